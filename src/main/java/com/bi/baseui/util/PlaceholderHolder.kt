/*
 * Declares an empty class without members, state or behaviour.
 */
package com.bi.baseui.util

class PlaceholderHolder
