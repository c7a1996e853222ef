package com.zdfutures.www.utils

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.File

/** The log upload: where its zip goes and a request body that reports upload progress. */
object FileUploadUtils {
    interface ProgressListener {
        fun onProgress(currentBytes: Long, totalBytes: Long)
    }

    /** The path of the zip named [baseName] in the app's cache folder. */
    fun getZipPath(baseName: String): String = File(ActivityStack.application.cacheDir, "$baseName.zip").absolutePath

    /** The file as a request body; [listener] hears the bytes written so far after each chunk. */
    fun createProgressBody(file: File, contentType: MediaType?, listener: ProgressListener): RequestBody =
        object : RequestBody() {
            override fun contentType(): MediaType? = contentType

            override fun contentLength(): Long = file.length()

            override fun writeTo(sink: BufferedSink) {
                val total = file.length()
                var written = 0L
                file.source().use { source ->
                    while (true) {
                        val read = source.read(sink.buffer, 8192)
                        if (read == -1L) break
                        written += read
                        sink.flush()
                        listener.onProgress(written, total)
                    }
                }
            }
        }
}
