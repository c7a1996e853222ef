/*
 * Every public log call goes through write(), which prints to logcat and then appends a
 * timestamped line to the day's file. The toast methods only pass their message on to ToastUtils.
 * File writes are serialised on the object, so lines from threads in this process don't
 * interleave.
 */
package com.zdfutures.www.utils

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's logger: each line goes to logcat and to the day's file `zdfutures_yyyyMMdd.xlog` in
 * `getExternalFilesDir("XLog")`, the folder LogUploadActivity lists and uploads.
 */
object LogUtils {
    private const val TAG = "ZDFutures"

    fun debug(msg: String?) = write(Log.DEBUG, TAG, msg)

    fun debug(tag: String, msg: String?) = write(Log.DEBUG, tag, msg)

    fun info(msg: String?) = write(Log.INFO, TAG, msg)

    fun info(tag: String, msg: String?) = write(Log.INFO, tag, msg)

    fun logWithTag(tag: String, msg: String?) = write(Log.INFO, tag, msg)

    fun logWarning(msg: String?) = write(Log.WARN, TAG, msg)

    fun logWarning(tag: String, msg: String?) = write(Log.WARN, tag, msg)

    fun error(msg: String?) = write(Log.ERROR, TAG, msg)

    fun error(tag: String, msg: String?) = write(Log.ERROR, tag, msg)

    fun showToast(msg: String?) = ToastUtils.showToast(msg)

    fun showErrorToast(msg: String?) = ToastUtils.showToast(msg)

    /** The folder of the log files. */
    fun logDir(): File? = ActivityStack.application.getExternalFilesDir("XLog")

    private fun write(level: Int, tag: String, msg: String?) {
        // A null message is logged as the text "null" rather than skipped.
        val text = msg ?: "null"
        Log.println(level, tag, text)
        // Without external storage the line still reaches logcat, but no file is written.
        val dir = logDir() ?: return
        val now = Date()
        // The index follows Android's level constants 2..7 (VERBOSE to ASSERT), so INFO, which is
        // 4, gives 'I'; any other level is clamped into that span.
        val levelName = "??VDIWEA"[level.coerceIn(2, 7)]
        val line = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " $levelName/$tag: $text\n"
        // The folder is created inside the lock before each append. The file name uses the same
        // Date as the timestamp, so a line written at midnight lands in the file of its own date.
        synchronized(this) {
            dir.mkdirs()
            File(dir, "zdfutures_" + SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog").appendText(line)
        }
    }
}
