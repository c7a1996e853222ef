/*
 * Writes a 20000-byte file at the path getZipPath gives, wraps it with createProgressBody, and
 * writes the body into an okio Buffer. The bytes sent must equal the file, and the listener must
 * see the running count after each chunk, with the total fixed at the file length.
 */
package com.zdfutures.www.utils

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileUploadUtilsTest {
    @Test
    fun progressBodySendsTheZipAndReportsEveryChunk() {
        // getZipPath appends ".zip" to the base name it is given.
        val zip = File(FileUploadUtils.getZipPath("zdfutures_20250314"))
        assertTrue(zip.name == "zdfutures_20250314.zip")
        // Byte i holds i cut down to a byte, so the content varies and a skipped or reordered
        // chunk would change it.
        zip.writeBytes(ByteArray(20_000) { it.toByte() })
        val progress = mutableListOf<Long>()
        val body = FileUploadUtils.createProgressBody(zip, "multipart/form-data".toMediaTypeOrNull(), object : FileUploadUtils.ProgressListener {
            override fun onProgress(currentBytes: Long, totalBytes: Long) {
                assertEquals(20_000L, totalBytes)
                progress.add(currentBytes)
            }
        })

        val sent = Buffer().also { body.writeTo(it) }

        assertTrue(sent.readByteArray().contentEquals(zip.readBytes()))
        // Chunks of 8192 bytes give 8192, then 16384, and the last 3616 bytes bring the count to
        // 20000.
        assertEquals(listOf(8192L, 16384L, 20000L), progress)
    }
}
