/*
 * A no-argument function object whose invoke does nothing.
 */
package com.bi.minivideo.musicphotoalbum

internal object MusicLyricNoopAction2 : () -> Unit {
    override fun invoke() {
    }
}
