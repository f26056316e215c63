/*
 * The flows apiCallRequest checks; only GET_DOMAIN_FLOW lets it fetch.
 */
package com.fenravel.coreapps.utils

enum class AppFlowType {
    GET_DOMAIN_FLOW
}
