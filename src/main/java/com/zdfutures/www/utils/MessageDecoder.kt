package com.zdfutures.www.utils

/**
 * Turns a trade-socket text frame into the JSON text `{"code","errorCode","message","serialNum","data"}`.
 * The server sends that JSON as plain text, so decoding only drops the surrounding whitespace.
 */
object MessageDecoder {
    fun decode(frame: String): String = frame.trim()
}
