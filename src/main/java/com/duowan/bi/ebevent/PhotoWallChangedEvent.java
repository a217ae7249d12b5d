/*
 * Empty marker class with no fields; only its type means anything.
 */
package com.duowan.bi.ebevent;

public class PhotoWallChangedEvent {
}
