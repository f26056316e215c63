/*
 * Pairs whether a payment started with its PaymentStatus and a message.
 */
package com.fenravel.coreapps.model

import com.fenravel.coreapps.utils.PaymentStatus

data class PaymentStatusModel(
    val isPaymentStarted: Boolean,
    val paymentStatus: PaymentStatus,
    val message: String
)
