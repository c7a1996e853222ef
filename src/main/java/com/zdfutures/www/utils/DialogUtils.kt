package com.zdfutures.www.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/** The fingerprint prompt and the device id. */
object DialogUtils {
    /** Called when MainActivity builds its views; the prompt needs nothing prepared ahead. */
    fun init() {
    }

    /** Shows the system biometric prompt; its result goes to [cb]. */
    fun showBiometricPrompt(activity: FragmentActivity, title: String, cb: BiometricPrompt.AuthenticationCallback) {
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(activity.getString(android.R.string.cancel))
            .build()
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), cb).authenticate(info)
    }

    /** True when the device can't authenticate with a fingerprint now (no sensor or none enrolled). */
    fun isFingerprintUnavailable(ctx: Context): Boolean =
        BiometricManager.from(ctx).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) !=
            BiometricManager.BIOMETRIC_SUCCESS

    /** The device's Android id ("" when it has none). */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(ActivityStack.application.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
