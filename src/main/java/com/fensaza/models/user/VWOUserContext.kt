package com.fensaza.models.user

/**
 * The reader a feature flag is decided for: a stable id (the same reader always gets the same
 * answer).
 */
data class VWOUserContext(val id: String)
