package com.bi.musicstore.music.player

import com.bi.musicstore.music.MusicItem

/*
 * What the store's player tells the screens (posted on the Sly bus): music is the path played,
 * musicItem the music it belongs to.
 */

/** The play state changed (MSPlayerImpl's state values). */
class MSPlayerStateChangedEvent(val state: Int, val music: String?, val musicItem: MusicItem?)

/** The player is ready to play the music. */
class MSPlayerPreparedEvent(val music: String?, val musicItem: MusicItem?)

/** A seek finished. */
class MSPlayerSeekCompletedEvent(val music: String?, val musicItem: MusicItem?)

/** The music could not be played (the player's error code). */
class MSPlayerErrorEvent(val what: Int, val music: String?, val musicItem: MusicItem?)
