/*
 * Holds one run's clip settings: target clip times, input paths, and flags for keeping source
 * audio and looping the background. Both lists must be assigned before they are read.
 */
package com.bi.musicphotoalbum.util

import java.util.ArrayList

class ClipSettings {
    lateinit var clipTimes: List<Long>
    var keepAudio: Boolean = false
    lateinit var inputPaths: List<String>
    var loopBackground: Boolean = false

    class Options2(inputList: MutableList<String>,
                   clipList: MutableList<Long>,
                   keepAudio: Boolean,
                   loopBackground: Boolean) {

        constructor() : this(ArrayList<String>(), ArrayList<Long>(), true, false)
    }
}
