/*
 * Declares an empty class with no members or behavior.
 */
package com.yy.framework.marker

class Placeholder
