package com.zdfutures.www.utils

/** Deletes log files older than 7 days, and names holding "__" (the rule LogUploadActivity applies). */
object LogFileCleaner {
    private const val RETENTION_MILLIS = 7 * 24 * 60 * 60 * 1000L

    fun clean() {
        val threshold = System.currentTimeMillis() - RETENTION_MILLIS
        LogUtils.logDir()?.listFiles()?.forEach {
            if (it.isFile && (it.lastModified() < threshold || it.nameWithoutExtension.contains("__"))) it.delete()
        }
    }
}
