/*
 * Declares an empty class with no fields or methods.
 */
package com.duowan.bi.biz.comment.utils;

public class PlaceholderUtils {
}
