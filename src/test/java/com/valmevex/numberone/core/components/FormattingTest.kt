/*
 * Checks the shared formatting helpers with the default locale set to Arabic (Syria) and the
 * default zone set to UTC, so digits, separators and clock times do not depend on the machine. The
 * Before hook sets both defaults. The After hook puts back the values captured when the instance
 * was built, which also undoes the zone change one test makes.
 */
package com.valmevex.numberone.core.components

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

import java.util.Locale
import java.util.TimeZone

class FormattingTest {
    /**
     * Read when JUnit builds the instance, before the Before hook runs, so these hold the
     * machine's own defaults.
     */
    private val savedLocale = Locale.getDefault()
    private val savedZone = TimeZone.getDefault()

    @Before
    fun arabicDeviceInUtc() {
        Locale.setDefault(Locale.forLanguageTag("ar-SY"))
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    @After
    fun restore() {
        Locale.setDefault(savedLocale)
        TimeZone.setDefault(savedZone)
    }

    @Test
    fun amountsKeepTwoDecimalsInLatinDigitsAndLtrIsolatesText() {
        assertEquals("12.50", formatAmount(12.5))
        // 1234.567 rounds half-up to 1234.57 and gets no grouping separator, even under an Arabic
        // locale.
        assertEquals("1234.57", formatAmount(1234.567))
        assertEquals("-3.00", formatAmount(-3.0))
        // ltr wraps its argument between the left-to-right isolate U+2066 and the
        // pop-directional-isolate U+2069.
        assertEquals("\u206612.50 USDT\u2069", ltr("${formatAmount(12.5)} USDT"))
    }

    @Test
    fun dateTimesReadServerShapesInTheDeviceZone() {
        assertEquals(ltr("2024/03/05 14:07"), formatDateTime("2024-03-05T14:07:33.123456+00:00"))
        assertEquals(ltr("2024/03/05 14:07"), formatDateTime("2024-03-05T16:07:00+02:00"))
        assertEquals(ltr("2024/03/05 14:07"), formatDateTime("2024-03-05 14:07:00"))
        assertEquals(ltr("2024/03/05 00:00"), formatDateTime("2024-03-05"))
        // Under GMT+03:00, midnight UTC reads as 03:00 on the same day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"))
        assertEquals(ltr("2024/12/31 03:00"), formatDateTime("2024-12-31T00:00:00Z"))
        assertEquals("—", formatDateTime(null))
        assertEquals("—", formatDateTime(" "))
        // Text that does not parse as a date comes back as it was, without the ltr wrapping.
        assertEquals("soon", formatDateTime("soon"))
    }

    @Test
    fun txIdIsSixtyFourHexWithOptionalPrefix() {
        // Twelve mixed-case hex characters five times, plus four more, gives 64.
        val hash = "a1B2c3D4e5F6".repeat(5) + "0a9f"
        assertTrue(isValidTxId(hash))
        assertTrue(isValidTxId("0x$hash"))
        // Surrounding spaces and an uppercase 0X prefix are accepted.
        assertTrue(isValidTxId(" 0X$hash "))
        assertFalse(isValidTxId(hash.dropLast(1)))
        assertFalse(isValidTxId(hash + "0"))
        assertFalse(isValidTxId(hash.dropLast(1) + "g"))
        assertFalse(isValidTxId("0x"))
        assertFalse(isValidTxId(""))
    }
}
