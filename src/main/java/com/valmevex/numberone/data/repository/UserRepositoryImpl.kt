/*
 * Turns each auth data-source call into a Result instead of a thrown exception, and adds the admin
 * flag to profiles from sign-in and current-user lookup.
 */
package com.valmevex.numberone.data.repository

import com.valmevex.numberone.data.remote.SupabaseAuthDataSource
import com.valmevex.numberone.domain.model.UserProfile
import com.valmevex.numberone.domain.repository.UserRepository

/**
 * User repository backed by Supabase Auth.
 */
class UserRepositoryImpl(
    private val authDataSource: SupabaseAuthDataSource,
) : UserRepository {

    // If the role lookup fails, the user stays a non-admin.
    private suspend fun attachUserRole(user: UserProfile): UserProfile {
        val isAdmin = runCatching { authDataSource.isAdmin() }.getOrDefault(false)
        return user.copy(isAdmin = isAdmin)
    }

    /**
     * A sign-in failure skips the role lookup, but a failed role lookup never fails the sign-in.
     */
    override suspend fun signIn(email: String, password: String): Result<UserProfile> = runCatching {
        val user = authDataSource.signIn(email, password)
        attachUserRole(user)
    }

    override suspend fun signUp(email: String, password: String): Result<Unit> = runCatching {
        // Only sign-up trims the email; passwords are never trimmed.
        authDataSource.signUp(email.trim(), password)
    }

    override suspend fun signOut(): Result<Unit> = runCatching {
        authDataSource.signOut()
    }

    override suspend fun getCurrentUser(): Result<UserProfile?> = runCatching {
        // With no signed-in user this gives a successful null result and makes no role lookup.
        val user = authDataSource.getCurrentUser() ?: return@runCatching null
        attachUserRole(user)
    }

    override suspend fun isAdmin(): Result<Boolean> = runCatching {
        authDataSource.isAdmin()
    }
}
