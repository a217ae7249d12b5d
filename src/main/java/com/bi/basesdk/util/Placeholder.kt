/*
 * Empty class with no members or behaviour.
 */
package com.bi.basesdk.util

class Placeholder {
}
