/*
 * Pairs a base URL with an autoUrl, both held as plain strings.
 */
package com.fenravel.coreapps.model

data class CheckBaseUrlDetails(
    val baseUrl: String,
    val autoUrl: String
)
