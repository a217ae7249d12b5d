/*
 * Carries an array of long ids as a Sly message.
 */
package com.bi.minivideo.draft.ids;

import tv.athena.core.sly.SlyMessage;

public class DraftIdsMessage implements SlyMessage {
    public long[] ids;
}
