package com.zdfutures.www.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import java.math.BigDecimal
import java.math.RoundingMode

/** Toasts (from any thread), resource strings and number formatting. */
object ToastUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Shows a short toast; a null or empty message shows nothing. */
    fun showToast(msg: String?) {
        if (msg.isNullOrEmpty()) return
        mainHandler.post { Toast.makeText(ActivityStack.application, msg, Toast.LENGTH_SHORT).show() }
    }

    fun getResString(ctx: Context, @StringRes id: Int): String = ctx.getString(id)

    fun formatResString(ctx: Context, @StringRes id: Int, vararg args: Any): String = ctx.getString(id, *args)

    fun getColor(ctx: Context, @ColorRes id: Int): Int = ContextCompat.getColor(ctx, id)

    /** `value` rounded half-up to `digits` places, e.g. (3500.0 - 0.2, 2) gives "3499.80". */
    fun formatDecimal(value: Double, digits: Int): String =
        BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString()

    /** The number without exponent or trailing zeros, e.g. 1.0E-4 gives "0.0001". */
    fun Double.toPlain(): String = BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()

    /** A lot count: whole numbers without ".0". */
    fun formatVolume(volume: Double): String = volume.toPlain()
}
