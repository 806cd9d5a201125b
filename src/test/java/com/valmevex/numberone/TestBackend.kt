package com.valmevex.numberone

import com.valmevex.numberone.stubs.StubBackend
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * One stand-in backend for the test JVM; the app's Supabase client and update check are pointed at it.
 * The admin account (ADMIN_EMAIL, ADMIN_PASSWORD) is signed up through the ordinary sign-up call.
 */
object TestBackend {
    const val ADMIN_EMAIL = "admin@numberone.local"
    const val ADMIN_PASSWORD = "admin-pass-123"

    private val backend by lazy {
        StubBackend.start(admins = listOf(ADMIN_EMAIL)).also {
            System.setProperty("numberone.supabase.url", it.url)
            System.setProperty("numberone.supabase.key", it.anonKey)
            System.setProperty("numberone.update.url", it.url + "/app/version.json")
            val signUp = HttpRequest.newBuilder(URI.create(it.url + "/auth/v1/signup")).header("apikey", it.anonKey)
                .POST(HttpRequest.BodyPublishers.ofString("""{"email":"$ADMIN_EMAIL","password":"$ADMIN_PASSWORD"}""")).build()
            HttpClient.newHttpClient().send(signUp, HttpResponse.BodyHandlers.discarding())
        }
    }

    fun ensure(): StubBackend = backend
}
