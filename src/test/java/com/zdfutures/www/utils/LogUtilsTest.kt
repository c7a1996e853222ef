/*
 * Writes lines through LogUtils into the app's external XLog directory and reads the file back. It
 * then checks that LogFileCleaner removes an old file and a file whose name holds "__", while
 * today's file stays.
 */
package com.zdfutures.www.utils

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogUtilsTest {
    private val xlogDir: File
        get() = RuntimeEnvironment.getApplication().getExternalFilesDir("XLog")!!

    @Test
    fun writesLinesIntoAnXlogFileTheUploadScreenLists() {
        // With a tag, info writes "I/Splash: …"; error, called without a tag, falls back to the
        // default tag seen in the assertion below.
        LogUtils.info("Splash", "node 1 answered")
        LogUtils.error("exchange list failed")

        // LogUploadActivity keeps files whose extension holds "xlog" and whose name has no "__".
        val files = xlogDir.listFiles()!!.filter { it.extension.contains("xlog") && !it.nameWithoutExtension.contains("__") }
        // Both calls must land in a single file.
        assertEquals(1, files.size)
        val lines = files[0].readLines()
        assertTrue(lines[0].endsWith(" I/Splash: node 1 answered"))
        assertTrue(lines[1].endsWith(" E/ZDFutures: exchange list failed"))
    }

    @Test
    fun cleanerDeletesOldAndCacheNamedLogsOnly() {
        // Writing one line creates today's file, and single() requires it to be the only file in
        // the directory.
        LogUtils.debug("today")
        val today = xlogDir.listFiles()!!.single()
        // Backdated by eight days (8 × 86 400 000 ms) so that the cleaner treats the file as old.
        val old = File(xlogDir, "zdfutures_20200101.xlog").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 8 * 86_400_000L) }
        // A name holding "__" must be deleted even though the file is new.
        val cache = File(xlogDir, "zdfutures__.xlog").apply { writeText("x") }

        LogFileCleaner.clean()

        assertTrue(today.exists())
        assertFalse(old.exists())
        assertFalse(cache.exists())
    }
}
