/*
 * Empty class with no properties that serves as the type of Headers.headers.
 */
package com.fenravel.coreapps.model.getSetting

class HeadersX
