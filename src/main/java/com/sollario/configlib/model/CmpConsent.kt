package com.sollario.configlib.model

/** The consent platform's account, privacy-manager and property settings. */
class CmpConsent(
    val accountId: String?,
    val ccpaPmId: String?,
    val gdprPmId: String?,
    val usnatPmId: String?,
    val pmId: String?,
    val propertyId: String?,
    val propertyName: String?
)
