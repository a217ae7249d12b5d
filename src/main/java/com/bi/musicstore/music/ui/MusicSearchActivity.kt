/*
 * Hosts the search fragment in a container and keeps a Sly event-bus subscription for the
 * activity's lifetime. onCreate subscribes and adds the fragment only when none with its tag
 * exists. onDestroy removes the subscription. The companion start launches this activity for a
 * result from either an activity or a fragment.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bi.musicstore.R
import java.security.InvalidParameterException
import tv.athena.core.sly.Sly

/**
 * Music search activity
 */
class MusicSearchActivity : MSBaseActivity() {
    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_activity_search)
        Sly.subscribe(this)
        val fragmentManager = supportFragmentManager
        // After recreation the fragment manager restores the tagged fragment, so skipping the add
        // avoids a second copy.
        if (fragmentManager.findFragmentByTag("MusicStoreSearchFragment") as MusicSearchFragment? == null) {
            val fragment = MusicSearchFragment.newInstance()
            // commitAllowingStateLoss lets the add go through even after state has been saved,
            // though such a commit may then be lost.
            fragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment, "MusicStoreSearchFragment")
                .commitAllowingStateLoss()
        }
    }

    companion object {
        /**
         * An Activity starts it directly, and a Fragment uses its own startActivityForResult so
         * the result returns to that fragment. A fragment without a context makes the call return
         * silently. Any other argument, including null, throws InvalidParameterException.
         */
        fun start(fragmentOrActivity: Any?, requestCode: Int) {
            val activity: Context = when {
                fragmentOrActivity is Activity -> {
                    fragmentOrActivity
                }
                fragmentOrActivity is androidx.fragment.app.Fragment -> {
                    fragmentOrActivity.context ?: return
                }
                else -> {
                    throw InvalidParameterException("必须是Activity或者Fragment")
                }
            }
            val intent = Intent(activity, MusicSearchActivity::class.java)
            if (fragmentOrActivity is Activity) {
                fragmentOrActivity.startActivityForResult(intent, requestCode)
            } else {
                (fragmentOrActivity as androidx.fragment.app.Fragment).startActivityForResult(intent, requestCode)
            }
        }
    }
}
