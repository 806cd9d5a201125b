/*
 * Checks tr and trf. tr looks up an Arabic source string for the current AppStrings language and
 * returns the source itself when Arabic is chosen or no entry exists. trf translates first and
 * then fills {0}-style placeholders.
 */
package com.valmevex.numberone.core.localization

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class TranslationTest {

    @After
    fun resetLanguage() {
        AppStrings.language = AppLanguage.ARABIC
    }

    @Test
    fun trPicksTheLanguageAndFallsBackToArabic() {
        AppStrings.language = AppLanguage.ARABIC
        assertEquals("شحن الرصيد", tr("شحن الرصيد"))
        AppStrings.language = AppLanguage.ENGLISH
        // The result is compared after trim().
        assertEquals("Top up balance", tr("شحن الرصيد").trim())
        assertEquals("نص بلا ترجمة", tr("نص بلا ترجمة"))
    }

    @Test
    fun trfFillsPlaceholdersAfterTranslation() {
        AppStrings.language = AppLanguage.ENGLISH
        // The placeholder survives translation and is filled with 3 afterwards.
        assertEquals("3 message(s) • tap the code to copy", trf("{0} رسالة • اضغط على الرمز لنسخه", 3))
        AppStrings.language = AppLanguage.ARABIC
        assertEquals("3 رسالة • اضغط على الرمز لنسخه", trf("{0} رسالة • اضغط على الرمز لنسخه", 3))
    }
}
