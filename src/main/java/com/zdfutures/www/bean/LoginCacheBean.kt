package com.zdfutures.www.bean

/** One remembered login (server name, account and password). */
data class LoginCacheBean(
    val loginAddress: String,
    val loginName: String,
    var loginPassword: String,
    val isRememberPwd: Boolean
)
