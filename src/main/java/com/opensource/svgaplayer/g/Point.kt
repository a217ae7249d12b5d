/*
 * Holds an x and a y coordinate, read back through x() and y().
 */
package com.opensource.svgaplayer.g

class Point(x: Float, y: Float, z: Float) {

    private val x: Float = x
    private val y: Float = y

    fun x(): Float = x

    fun y(): Float = y
}
