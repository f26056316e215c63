/*
 * Immutable request body holding the brand, brand_id and device_type values, all of them non-null
 * strings.
 */
package com.fenravel.coreapps.model.getDomain

data class GetDomainRequest(
    val brand: String,
    val brand_id: String,
    val device_type: String
)
