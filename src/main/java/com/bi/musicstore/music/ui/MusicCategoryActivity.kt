/*
 * Activity that shows a MusicCategoryFragment for the MusicCategory passed in its intent. The
 * static start method launches it for a result from either an Activity or a Fragment. onCreate
 * reads the category and adds the fragment once, so it is not duplicated when the activity is
 * recreated. The activity is subscribed to Sly from onCreate until onDestroy.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory
import java.security.InvalidParameterException
import tv.athena.core.sly.Sly

class MusicCategoryActivity : MSBaseActivity() {

    companion object {

        const val TAG = "MusicSearchActivity"

        /**
         * Private key: only start writes this extra and only onCreate reads it.
         */
        private const val EXTRA_CATEGORY = "musicstorecategoryactivity_extra_category"

        /**
         * 启动Activity
         *
         * @param fragmentOrActivity 启动用的Fragment或者Activity
         */
        fun start(fragmentOrActivity: Any?, category: MusicCategory, requestCode: Int) {
            // A Fragment with no context yet returns silently without launching. Any argument that
            // is neither an Activity nor a Fragment throws.
            val context = when (fragmentOrActivity) {
                is Activity -> fragmentOrActivity
                is Fragment -> fragmentOrActivity.context ?: return
                else -> throw InvalidParameterException("必须是Activity或者Fragment")
            }
            val intent = Intent(context, MusicCategoryActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY, category)
            // Launching through the Fragment sends the result to that fragment's onActivityResult
            // rather than to its host activity.
            when (fragmentOrActivity) {
                is Activity -> fragmentOrActivity.startActivityForResult(intent, requestCode)
                else -> (fragmentOrActivity as Fragment).startActivityForResult(intent, requestCode)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Allows vector drawables referenced from resources to load on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.music_store_activity_category)
        // Paired with Sly.unSubscribe(this) in onDestroy.
        Sly.subscribe(this)
        intent?.getParcelableExtra<MusicCategory>(EXTRA_CATEGORY)?.let { category ->
            val fragment = MusicCategoryFragment.newInstance(category)
            // After recreation the fragment manager has already restored the tagged fragment, so
            // the fresh instance is discarded instead of added twice.
            if (supportFragmentManager.findFragmentByTag(MusicCategoryFragment.TAG) == null) {
                supportFragmentManager
                        .beginTransaction()
                        .add(R.id.fragment_container, fragment, MusicCategoryFragment.TAG)
                        .commitAllowingStateLoss()
            }
        } ?: kotlin.run {
            // An intent without the category extra crashes the activity instead of showing an
            // empty screen.
            throw InvalidParameterException("category can not be null.")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, which has already stopped the audio player in
        // MSBaseActivity.
        Sly.unSubscribe(this)
    }
}
