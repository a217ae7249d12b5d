/*
 * A function object whose invoke does nothing and just returns Unit.
 */
package com.bi.minivideo.musicphotoalbum

internal object ActivityResultNoopAction : () -> Unit {
    override fun invoke() {
    }
}
