/*
 * Covers sign-up, sign-in, sign-out and role checks as suspending calls that return a Result.
 */
package com.valmevex.numberone.domain.repository

import com.valmevex.numberone.domain.model.UserProfile

interface UserRepository {
    suspend fun signUp(email: String, password: String): Result<Unit>
    suspend fun signIn(email: String, password: String): Result<UserProfile>
    suspend fun signOut(): Result<Unit>
    /**
     * A successful Result may still hold null, which is distinct from a failed lookup.
     */
    suspend fun getCurrentUser(): Result<UserProfile?>
    suspend fun isAdmin(): Result<Boolean>
}
