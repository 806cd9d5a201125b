package com.valmevex.numberone.data.remote

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemoryCodeVerifierCache
import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage
import kotlinx.serialization.json.Json
import java.io.File

/**
 * The one Supabase client every data source shares. The project URL and anon key come from the
 * system properties numberone.supabase.url and numberone.supabase.key; the defaults reach the
 * local stand-in backend.
 */
object SupabaseClientProvider {
    /**
     * Where the signed-in session is kept. AppContainer.initialize points it into the app's files
     * dir; while it is null the session lives in memory only.
     */
    @Volatile
    var sessionFile: File? = null

    val client: SupabaseClient by lazy { create() }

    fun create(): SupabaseClient = createSupabaseClient(
        supabaseUrl = System.getProperty("numberone.supabase.url", "http://127.0.0.1:54321"),
        supabaseKey = System.getProperty("numberone.supabase.key", "local-anon-key"),
    ) {
        install(Auth) {
            sessionManager = FileSessionManager { sessionFile }
            codeVerifierCache = MemoryCodeVerifierCache()
            // A session saved before a restart is loaded back when the client starts.
            autoLoadFromStorage = true
        }
        install(Postgrest)
        install(Functions)
        install(Storage)
    }
}

/**
 * Keeps the session as JSON in the app's own storage instead of java.util.prefs. An unreadable
 * file reads as no session.
 */
private class FileSessionManager(private val file: () -> File?) : SessionManager {
    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }

    override suspend fun saveSession(session: UserSession) {
        file()?.writeText(json.encodeToString(UserSession.serializer(), session))
    }

    override suspend fun loadSession(): UserSession? = file()?.takeIf { it.exists() }?.let {
        runCatching { json.decodeFromString(UserSession.serializer(), it.readText()) }.getOrNull()
    }

    override suspend fun deleteSession() {
        file()?.delete()
    }
}
