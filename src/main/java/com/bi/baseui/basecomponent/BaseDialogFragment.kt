/*
 * Base DialogFragment that guards showing and dismissing. Dismissals go through the
 * state-loss-tolerant path, with errors logged, and show checks a re-entry flag and the manager's
 * state before committing. isShowing is set once super.show succeeds and cleared in onViewCreated,
 * onDestroyView and onDetach, so it only blocks a second show issued before the first one's view
 * exists. Each created view registers this fragment with Sly and unregisters it before the view is
 * destroyed.
 */
package com.bi.baseui.basecomponent

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.yy.mobile.util.log.MLog

/**
 * 所有的对话框拓展
 */
open class BaseDialogFragment : DialogFragment() {

    companion object {
        private const val TAG = "BaseDialogFragment"
    }

    private var isShowing = false



    /**
     * Delegates to the parent's dismissAllowingStateLoss, so a saved state does not make it fail;
     * any throwable is logged, not propagated.
     */
    override fun dismiss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            MLog.info(
                TAG,
                "Dismiss Error! Dismiss now Hash: %d TAG:%s",
                hashCode(),
                tag
            )
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            MLog.info(
                TAG,
                "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s",
                hashCode(),
                tag
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        MLog.debug(TAG, "onAttach! ")
    }

    override fun onDestroyView() {
        tv.athena.core.sly.Sly.unSubscribe(this)
        super.onDestroyView()
        this.isShowing = false
        MLog.info(TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        this.isShowing = false
        MLog.debug(TAG, "onDetach! ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isShowing = false
        tv.athena.core.sly.Sly.subscribe(this)
        MLog.info(TAG, "onViewCreated created!!")
    }
    /**
     * Uses the given fragment's child manager, so the dialog belongs to that fragment; exceptions
     * from show are logged instead of thrown.
     */
    fun show(fragment: Fragment,tag: String) {
        try {
            show(fragment.childFragmentManager, tag)
        } catch (e: Exception) {
            MLog.error(TAG, "Dialog show failed:${e}")
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (this.isShowing) {
            MLog.warn(
                TAG,
                "Maybe Something Error! Fragment is Creating!!!! Trace: %s",
                Log.getStackTraceString(Exception())
            )
            return
        }
        // Committing after the state is saved or on a destroyed manager would throw, so the call
        // is dropped with a warning.
        if (manager.isStateSaved || manager.isDestroyed) {
            MLog.warn(
                TAG,
                "Fragment Manager State Invalid!show now Hash: %d TAG:%s",
                hashCode(),
                tag
            )
            return
        }

        // If already attached, the instance is reused when its dialog exists. Otherwise the
        // manager still references a dead fragment, which is removed before the fresh add below.
        if (isAdded || manager.fragments.contains(this)) {
            if (this.dialog != null) { //Fragment 尚在
                manager.beginTransaction().show(this).commit()
                MLog.info(
                    TAG,
                    "Fragment had Added! show now Hash: %d TAG:%s",
                    hashCode(),
                    tag
                )
                return
            } else { //Fragment已经被destory
                /*
                    Fragment出现了Dialog等于null (has an empty dialog )
                    但是FragmentManager仍然保持了对于该Fragment的引用
                 */
                manager.beginTransaction().remove(this).commitAllowingStateLoss()
                MLog.info(
                    TAG,
                    "Remove pre destoryed dialog! show now Hash: %d TAG:%s",
                    hashCode(),
                    tag
                )
            }
        }
        try {
            MLog.info(TAG, "Start create View! Hash:%d TAG:%s", hashCode(), tag)
            super.show(manager, tag)
            // Set only after super.show returns, so a throwing show leaves the flag false and a
            // later call can try again.
            this.isShowing = true
        } catch (e: Throwable) {
            MLog.info(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
        }
    }
}
