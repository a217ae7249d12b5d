package com.bi.baseapi.music.service

import tv.athena.core.sly.SlyMessage

/**
 * The preview music's preparation went to state (1 preparing, 2 ready, 3 cached).
 */
class MusicPrepareStateEvent(val state: Int) : SlyMessage
