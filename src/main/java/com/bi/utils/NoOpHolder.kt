/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.bi.utils

object NoOpHolder
