/*
 * Immutable domain lookup result holding allowed domains, a base URL and branding asset strings.
 */
package com.fenravel.coreapps.model.getDomain

data class GetDomainResponse(
    val allowed_domains: List<String>,
    val base_url: String,
    val brand_name: String,
    val domain_id: String,
    val fav_icon: String,
    val loader: String,
    val logo: String
)
