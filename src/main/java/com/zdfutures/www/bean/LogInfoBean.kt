package com.zdfutures.www.bean

import java.io.File

/** A log file offered for upload and whether it is selected. */
class LogInfoBean(val file: File) {
    var isSelect: Boolean = false
}
