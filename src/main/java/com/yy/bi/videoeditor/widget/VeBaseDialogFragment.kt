/*
 * DialogFragment base that logs dismiss and show failures instead of crashing, and stops one
 * instance from being shown twice. show sets the creating flag after committing, and
 * onViewCreated, onDestroyView and onDetach clear it; while the flag is set, further show calls
 * are ignored. dismiss goes through dismissAllowingStateLoss, so closing after the host saved its
 * state does not throw.
 */
package com.yy.bi.videoeditor.widget

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import tv.athena.klog.api.KLog

open class VeBaseDialogFragment : DialogFragment() {

    companion object {
        private const val TAG = "VeBaseDialogFragment"
    }

    /**
     * True from a successful super.show until the view is created, destroyed or detached. It
     * blocks a second show while the first transaction is still pending.
     */
    private var creating = false

    override fun dismiss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            KLog.info(
                TAG, "Dismiss Error! Dismiss now Hash: %d TAG:%s",
                hashCode(), tag
            )
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
        super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            KLog.info(
                TAG, "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s",
                hashCode(), tag
            )
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        creating = false
        KLog.info(
            TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(),
            tag
        )
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        KLog.debug(TAG, "onDetach! ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        creating = false
    }

    /**
     * Shows the dialog in the given fragment's child FragmentManager; any exception is only
     * logged.
     */
    fun show(fragment: Fragment, tag: String) {
        try {
            show(fragment.childFragmentManager, tag)

        } catch (e: Exception) {
            KLog.error(TAG, "Dialog show failed:$e")
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (creating) {
            KLog.warn(
                TAG,
                "Maybe Something Error! Fragment is Creating!!!! Trace: %s",
                Log.getStackTraceString(Exception())
            )
            return
        }
        // DialogFragment.show commits without allowing state loss, which throws once state is
        // saved, so in that case the dialog is skipped and only logged.
        if (manager.isStateSaved || manager.isDestroyed) {
            KLog.warn(
                TAG, "Fragment Manager State Invalid!show now Hash: %d TAG:%s", hashCode(),
                tag
            )
        } else {
            // If the fragment is already attached, a live dialog is just made visible again. If
            // its dialog is gone, the fragment is removed first so the add below starts fresh.
            if (isAdded || manager.fragments.contains(this)) {
                //已经执行过
                if (dialog != null) {
                    manager.beginTransaction().show(this).commit()
                    KLog.info(
                        TAG,
                        "Fragment had Added! show now Hash: %d TAG:%s",
                        hashCode(),
                        tag
                    )
                    return
                } else {
                    manager.beginTransaction().remove(this).commitAllowingStateLoss()
                    KLog.info(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s",
                        hashCode(), tag
                    )
                }
            }
            try {
                KLog.info(TAG, "Start create View! Hash:%d TAG:%s", hashCode(),
                    tag
                )
                super.show(manager, tag)
                // Set only after super.show returns, so a show that throws leaves the flag false.
                creating = true
            } catch (e: Throwable) {
                // Any failure while showing is only logged
                KLog.info(
                    TAG,
                    "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag
                )
            }
        }
    }
}
