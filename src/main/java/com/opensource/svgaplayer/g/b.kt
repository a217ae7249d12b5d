/*
 * Exposes two private ints, each returned by the opposite-named method.
 */
package com.opensource.svgaplayer.g

class b {

    private var a: Int = 0
    private var b: Int = 0

    fun a(): Int = b

    fun b(): Int = a

}
