/*
 * Header progress state: whether the bar shows, and its progress value.
 */
package com.fenravel.coreapps.model

data class HeaderProgressBarModel(
    val isProgressBarOn: Boolean,
    val progress: Int
)
