/*
 * Keeps the generic type ArrayList of HolderItem so Gson can parse such lists.
 */
package com.yy.bi.videoeditor.pojo.timeline;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class ListTypeToken extends TypeToken<ArrayList<TimelineHolder.HolderItem>> {
}
