/*
 * Immutable request wrapper whose only field is a non-null Headers value.
 */
package com.fenravel.coreapps.model.getSetting

data class GetSettingRequest(
    val headers: Headers
)
