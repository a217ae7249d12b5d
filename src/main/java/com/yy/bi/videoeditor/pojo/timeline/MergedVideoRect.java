package com.yy.bi.videoeditor.pojo.timeline;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Where a merged (duet) video sits in an effect's frame, as the timeline JSON gives it; nothing
 * reads its content here.
 */
@Keep
public class MergedVideoRect implements Serializable {
}
