/*
 * Enumerates payment outcomes: success, failure, pending, or NIL.
 */
package com.fenravel.coreapps.utils

enum class PaymentStatus {
    SUCCESS,
    FAILURE,
    PENDING,
    NIL
}
