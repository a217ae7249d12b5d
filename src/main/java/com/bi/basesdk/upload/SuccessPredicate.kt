/*
 * RxJava Function that maps each Response to whether its code is 0.
 */
package com.bi.basesdk.upload

import io.reactivex.functions.Function

class SuccessPredicate<T,R> : Function<Response, Boolean> {
    override fun apply(t: Response): Boolean {
        return t.isSuccess()
    }
}
