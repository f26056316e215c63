/*
 * Immutable headers container in which the two lazy fields accept any value, including null.
 */
package com.fenravel.coreapps.model.getSetting

data class Headers(
    val headers: HeadersX,
    val lazyInit: Any?,
    val lazyUpdate: Any?,
    val normalizedNames: NormalizedNames
)
