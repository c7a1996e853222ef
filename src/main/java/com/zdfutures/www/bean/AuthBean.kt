package com.zdfutures.www.bean

/** KYC state of the user; each audit status is 0 pending, 1 approved, 2 rejected. */
data class AuthBean(
    val userId: String? = null,
    val idCardAuditStatus: Int? = null,
    val idCardAuditStatusName: String? = null,
    val idCard: String? = null,
    val idCardAuditReason: String? = null,
    val bankCardAuditStatus: Int? = null,
    val bankCardAuditStatusName: String? = null,
    val bankCard: String? = null,
    val bankCardAuditReason: String? = null
)
