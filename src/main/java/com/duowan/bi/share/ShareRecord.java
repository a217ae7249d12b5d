/*
 * Declares an empty type with no fields or methods.
 */
package com.duowan.bi.share;

public class ShareRecord {
}
