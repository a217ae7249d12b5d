/*
 * Empty singleton object; it declares no members.
 */
package com.bi.basesdk.util

object StaticUtils {
}
