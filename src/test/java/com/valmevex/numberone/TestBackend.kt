package com.valmevex.numberone

import com.valmevex.numberone.stubs.StubBackend

/** One stand-in backend for the test JVM; the app's Supabase client and update check are pointed at it. */
object TestBackend {
    private val backend by lazy {
        StubBackend.start().also {
            System.setProperty("numberone.supabase.url", it.url)
            System.setProperty("numberone.supabase.key", it.anonKey)
            System.setProperty("numberone.update.url", it.url + "/app/version.json")
        }
    }

    fun ensure(): StubBackend = backend
}
