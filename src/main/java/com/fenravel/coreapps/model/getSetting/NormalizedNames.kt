/*
 * Empty class with no properties that serves as the type of Headers.normalizedNames.
 */
package com.fenravel.coreapps.model.getSetting

class NormalizedNames
