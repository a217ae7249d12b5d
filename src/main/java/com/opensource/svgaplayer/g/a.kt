package com.opensource.svgaplayer.g

/**
 * Only x and y are stored; z is accepted but never kept.
 */
class a(x: Float, y: Float, z: Float) {

    private val a: Float = x
    private val b: Float = y

    fun a(): Float = a

    fun b(): Float = b
}
