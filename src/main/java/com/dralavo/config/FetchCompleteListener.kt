/*
 * Logs whether a fetch-and-activate task succeeded, then has ConfigCenter notify all registered
 * listeners; this happens after success and failure alike.
 */
package com.dralavo.config

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import tv.athena.klog.api.KLog

internal class FetchCompleteListener<TResult> : OnCompleteListener<Boolean> {
    override fun onComplete(it: Task<Boolean>) {
        KLog.info("RemoteConfigCenter", "fetchAndActivate successful: " + it.isSuccessful)
        ConfigCenter.dispatchChanges(ConfigCenter)
    }
}
