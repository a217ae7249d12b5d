/*
 * Empty final class that declares no constants, fields or methods.
 */
package com.duowan.bi.ad;

public final class AdConstants {
}
