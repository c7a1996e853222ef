package com.zdfutures.www.utils

/** The toast of a failed log zip (the same as [ToastUtils.showToast]). */
object ErrorTip {
    fun show(msg: String?) = ToastUtils.showToast(msg)
}
