package com.zdfutures.www.utils

/**
 * STAND-IN: the app decrypts its bundled fallback node list (`assets/config.json`) here. By the
 * project's rule no working decoder is written: [decrypt] does not decode anything and always answers
 * an empty node list ("[]"), so the node list comes from the server's directory call only.
 */
object CryptoUtils {
    @Suppress("UNUSED_PARAMETER")
    fun decrypt(cipherText: String, key: String): String = "[]"
}
