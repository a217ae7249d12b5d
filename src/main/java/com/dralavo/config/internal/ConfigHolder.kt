/*
 * Declares an empty singleton object with no state or members.
 */
package com.dralavo.config.internal

object ConfigHolder
