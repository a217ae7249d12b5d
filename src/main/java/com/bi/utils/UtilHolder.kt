/*
 * Declares a class with an empty companion object and no members.
 */
package com.bi.utils

class UtilHolder {
    companion object
}
