/*
 * Checks that AppPreferences persists language and theme: values written through one instance are
 * read back through a fresh instance over the same application context. It also checks that
 * setTheme throws on an unknown theme name and leaves the stored theme unchanged.
 */
package com.valmevex.numberone.data.local

import androidx.test.core.app.ApplicationProvider
import com.valmevex.numberone.core.localization.AppLanguage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {

    @Test
    fun languageAndThemeAreSavedAndReadBack() = runBlocking {
        val preferences = AppPreferences(ApplicationProvider.getApplicationContext())
        preferences.setLanguage(AppLanguage.ARABIC)
        preferences.setTheme("light")
        // A second instance reads the same store, as the app does after a restart.
        val reread = AppPreferences(ApplicationProvider.getApplicationContext())
        assertEquals(AppLanguage.ARABIC, reread.appLanguage.first())
        assertEquals("light", reread.appTheme.first())
        // The refused value must not reach the store: the fresh instance, which was not used for
        // the write, still reads light afterwards.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { preferences.setTheme("blue") } }
        assertEquals("light", reread.appTheme.first())
    }
}
