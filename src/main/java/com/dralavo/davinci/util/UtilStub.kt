/*
 * Declares UtilStub, a class with no members, state or behavior.
 */
package com.dralavo.davinci.util

class UtilStub
