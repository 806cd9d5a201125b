package com.valmevex.numberone.data.remote

import com.valmevex.numberone.domain.model.UserProfile
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

/**
 * Email and password accounts through Supabase Auth. The admin role is decided by the server
 * through the is_admin RPC.
 */
class SupabaseAuthDataSource {
    private val supabase = SupabaseClientProvider.client

    suspend fun signUp(email: String, password: String) {
        supabase.auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
    }

    suspend fun signIn(email: String, password: String): UserProfile {
        supabase.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
        return supabase.auth.currentUserOrNull()?.toProfile() ?: error("No session after sign-in")
    }

    suspend fun signOut() {
        supabase.auth.signOut()
    }

    /**
     * Waits until a session saved before a restart has been loaded, so a signed-in user is not
     * taken for signed out at start.
     */
    suspend fun getCurrentUser(): UserProfile? {
        supabase.auth.awaitInitialization()
        return supabase.auth.currentUserOrNull()?.toProfile()
    }

    suspend fun isAdmin(): Boolean {
        val raw = supabase.postgrest.rpcRaw("is_admin")
        return raw.trim().removePrefix("\"").removeSuffix("\"").toBooleanStrictOrNull() ?: false
    }

    private fun UserInfo.toProfile() = UserProfile(
        id = id,
        email = email,
        phone = phone,
        createdAt = createdAt?.toString(),
    )
}
