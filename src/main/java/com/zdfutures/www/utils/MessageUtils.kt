package com.zdfutures.www.utils

/** A message toast (the same as [ToastUtils.showToast]). */
object MessageUtils {
    fun showMessage(msg: String?) = ToastUtils.showToast(msg)
}

/** The toast of a failed log zip (the same as [ToastUtils.showToast]). */
object ErrorTip {
    fun show(msg: String?) = ToastUtils.showToast(msg)
}
