package com.allalin.articlelibrary.ui

/**
 * Case-insensitive equality, as the link handlers compare schemes and hosts.
 */
fun String.ignoreCaseEqual(other: String?): Boolean = equals(other, ignoreCase = true)
