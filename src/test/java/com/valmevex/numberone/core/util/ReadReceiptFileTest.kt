/*
 * Runs readReceiptFile under Robolectric against a fake picker. Each picked Uri carries its MIME
 * type in a type query parameter, which PickerProvider reports back, and its bytes are registered
 * on the shadow ContentResolver. One test accepts a JPEG whose bytes match its label. The other
 * expects a UserFacingException with a fixed Arabic message for a file that is empty, too large,
 * not an image, or labelled PNG while holding the JPEG bytes.
 */
package com.valmevex.numberone.core.util

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import androidx.test.core.app.ApplicationProvider

import com.valmevex.numberone.core.error.UserFacingException

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReadReceiptFileTest {

    /** Labels content Uris the way the photo picker does; the bytes are registered per Uri below. */
    class PickerProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * The resolver's type for each Uri is whatever the test put in the type parameter.
         */
        override fun getType(uri: Uri): String? = uri.getQueryParameter("type")
        /**
         * Metadata queries get no cursor, so size and name checks must work from the bytes and the
         * type alone.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Four header bytes padded with 60 zeros make 64 bytes in all; the same bytes under an
     * image/png label are refused below.
     */
    private val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()) + ByteArray(60)

    @Before
    fun registerPicker() {
        Robolectric.setupContentProvider(PickerProvider::class.java, AUTHORITY)
    }

    private fun picked(name: String, type: String, bytes: ByteArray): Uri {
        val uri = Uri.parse("content://$AUTHORITY/$name?type=$type")
        // After this, opening an input stream on the Uri yields these bytes.
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        return uri
    }

    /**
     * Returns the refusal's message; fail throws an AssertionError, which this catch does not
     * take, so an accepted file fails the test.
     */
    private fun refusal(uri: Uri): String? = try {
        readReceiptFile(context, uri)
        fail("accepted $uri")
        null
    } catch (e: UserFacingException) {
        e.message
    }

    @Test
    fun acceptsAMatchingImage() {
        val file = readReceiptFile(context, picked("ok.jpg", "image/jpeg", jpeg))
        assertArrayEquals(jpeg, file.bytes)
        assertEquals("image/jpeg", file.mimeType)
        assertEquals("jpg", file.extension)
    }

    @Test
    fun refusesEmptyOversizedWrongTypeAndMislabelledFiles() {
        assertEquals("ملف الإيصال فارغ", refusal(picked("empty.jpg", "image/jpeg", ByteArray(0))))
        // 5 MiB of padding on top of the 64 image bytes exceeds the size limit readReceiptFile
        // applies.
        assertEquals(
            "الصورة كبيرة جداً. اختر لقطة شاشة أصغر للإيصال.",
            refusal(picked("big.jpg", "image/jpeg", jpeg + ByteArray(5 * 1024 * 1024))),
        )
        val notImage = "الملف المختار ليس صورة قابلة للقراءة. اختر لقطة شاشة للإيصال (JPG أو PNG)."
        assertEquals(notImage, refusal(picked("doc.pdf", "application/pdf", "%PDF-1.7 receipt".toByteArray())))
        // JPEG bytes under an image/png label get the same refusal as a PDF.
        assertEquals(notImage, refusal(picked("fake.png", "image/png", jpeg)))
    }

    private companion object {
        const val AUTHORITY = "com.valmevex.numberone.test.picker"
    }
}
