/*
 * A Handler subclass carrying a type parameter and adding no behavior of its own.
 */
package com.duowan.bi.common;

import android.os.Handler;

public class BaseHandler<T> extends Handler {
}
