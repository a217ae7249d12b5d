/*
 * Declares a singleton object with no members or state.
 */
package com.bi.basesdk.image.misc

object NonInstantiable
