/*
 * A DialogFragment that guards show and dismiss against an unusable FragmentManager and against
 * exceptions, logging failures instead of throwing. show returns early while an earlier show is
 * still creating the view, or while the manager has saved its state or been destroyed. It reuses
 * an instance that is already added and still has its dialog, removes one that has lost its
 * dialog, and then calls super.show. isCreatingView is set after super.show and cleared in
 * onViewCreated, onDestroyView and onDetach. The Sly subscription lasts from onViewCreated to
 * onDestroyView.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

open class BaseDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "BaseDialogFragment"
    }

    /**
     * True from a successful super.show until onViewCreated runs; in that window show returns
     * early, which blocks a second show of the same instance.
     */
    private var isCreatingView = false
    /**
     * Readable from outside but changed only by this class: set after show succeeds and cleared on
     * dismiss, view destruction and detach.
     */
    var isShowing: Boolean = false
        private set

    /**
     * Routes to the superclass dismissAllowingStateLoss, so dismissing after the state is saved
     * does not throw; isShowing is cleared first and stays false even if the dismiss fails.
     */
    override fun dismiss() {
        kotlin.runCatching {
            isShowing = false
            super.dismissAllowingStateLoss()
        }.onFailure {
            KLog.info(TAG, "Dismiss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun dismissAllowingStateLoss() {
        kotlin.runCatching {
            isShowing = false
            super.dismissAllowingStateLoss()
        }.onFailure {
            KLog.info(TAG, "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        KLog.debug(TAG, "onAttach! ")
    }

    override fun onDestroyView() {
        Sly.unSubscribe(this)
        super.onDestroyView()
        isCreatingView = false
        isShowing = false
        KLog.info(TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()

        isCreatingView = false
        isShowing = false
        KLog.debug(TAG, "onDetach! ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isCreatingView = false

        // Paired with Sly.unSubscribe(this) in onDestroyView()
        Sly.subscribe(this)
        KLog.info(TAG, "onViewCreated created!!")
    }

    /**
     * Shows the dialog in the given fragment's child FragmentManager; any exception from getting
     * that manager or from showing is logged and swallowed.
     */
    fun show(fragment: Fragment, tag: String) {
        try {
            show(fragment.childFragmentManager, tag)
        } catch (e: Exception) {
            KLog.error(TAG, "Dialog show failed:$e")
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (isCreatingView) {
            KLog.warn(TAG, "Maybe Something Error! Fragment is Creating!!!! Trace: %s", Log.getStackTraceString(Exception()));
            return
        }
        if (!manager.isStateSaved && !manager.isDestroyed) {
            // An already added instance is either shown again through a transaction if its dialog
            // exists, or removed so that super.show can add it afresh.
            if (isAdded || manager.fragments.contains(this)) {
                if (dialog != null) {
                    manager.beginTransaction().show(this).commit()
                    KLog.info(TAG, "Fragment had Added! show now Hash: %d TAG:%s", hashCode(), tag)
                    return
                }
                manager.beginTransaction().remove(this).commitAllowingStateLoss()
                KLog.info(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
            }
            kotlin.runCatching {
                KLog.info(TAG, "Start create View! Hash:%d TAG:%s", hashCode(), tag)
                super.show(manager, tag)
                // The flags are set only if super.show returns without throwing; on failure they
                // keep their old values.
                isCreatingView = true
                isShowing = true
            }.onFailure {
                KLog.info(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
            }
        } else {
            KLog.warn(TAG, "Fragment Manager State Invalid!show now Hash: %d TAG:%s", hashCode(), tag)
        }
    }
}
