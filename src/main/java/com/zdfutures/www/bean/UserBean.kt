package com.zdfutures.www.bean

/** The logged-in user returned by login; `token` is the login token and `userId` keys the trade pushes. */
data class UserBean(
    val userId: String? = null,
    val loginName: String? = null,
    val realName: String? = null,
    val token: String? = null
)
