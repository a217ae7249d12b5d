/*
 * Declares a final class with no members, so it can't be subclassed and holds no values.
 */
package com.yy.bi.videoeditor.common;

public final class CommonConstants {
}
