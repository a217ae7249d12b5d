/*
 * Declares an empty final class with no fields or methods.
 */
package com.yy.bi.videoeditor;

public final class VideoEditPlaceholder {
}
