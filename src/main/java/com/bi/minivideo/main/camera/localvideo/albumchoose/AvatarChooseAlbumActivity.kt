/*
 * Hosts an avatar picker whose fragments share two containers: one for the album list or a single
 * album, and one for the image being edited. onCreate lays out the screen, then shows either the
 * edit screen for a photo passed in the intent or the list of all albums. Picking an album
 * replaces the list with that album on the back stack. Picking an image puts the edit fragment in
 * the other container under its own tag, so popAvatarEdit can return to the album. The fragments
 * report back through onEditCanceled, onAvatarFileSaved and onAvatarUpdated, which set the
 * activity result and close it.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.model.ImageBucket

class AvatarChooseAlbumActivity : AppCompatActivity() {
    lateinit var allAlbumFragment: AllAlbumFragment
    lateinit var singleAlbumFragment: SingleAlbumFragment
    lateinit var avatarEditFragment: AvatarEditFragment
    /**
     * The album views and the edit screen use separate containers, so the edit screen can be shown
     * and popped without replacing the album list below it.
     */
    private var albumFragmentContainerId = R.id.album_fragment_container
    private var imageTargetContainerId = R.id.image_target_fragment_container
    val timestamp: Long = 0

    /**
     * The three fragments are created here, so showBucketAlbum and showAvatarEdit depend on this
     * having run first.
     */
    private fun showInitialFragment() {
        allAlbumFragment = AllAlbumFragment()
        singleAlbumFragment = SingleAlbumFragment()
        avatarEditFragment = AvatarEditFragment()
        val intent = intent
        val isFromTakePhoto = if (intent != null) {//photo just taked by camera
            intent.getBooleanExtra(EXTRA_BITMAP_AFTER_TAKE_PHOTO, false)
        } else {
            false
        }

        val imagePath = if (getIntent() != null) {
            getIntent().getStringExtra(EXTRA_IMAGE_PATH)
        } else {
            null
        }
        // Both conditions must hold. A taken-photo flag with an empty path falls back to the album
        // list.
        if (isFromTakePhoto && !TextUtils.isEmpty(imagePath)) {
            val bundle = Bundle()
            bundle.putString(EXTRA_IMAGE_PATH, imagePath)
            bundle.putBoolean(EXTRA_BITMAP_AFTER_TAKE_PHOTO, true)
            avatarEditFragment.arguments = bundle
            // This goes on no back stack, so back from this edit screen closes the activity.
            supportFragmentManager.beginTransaction()
                .replace(imageTargetContainerId, avatarEditFragment)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(albumFragmentContainerId, allAlbumFragment)
                .commit()
        }
    }

    private fun initViews() {
        // Cancel goes through onBackPressed, so an open album or edit screen is popped before the
        // activity closes.
        findViewById<TextView>(R.id.cancelEntry).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The same fragment instance is reused, and its arguments are replaced on each call.
     */
    fun showBucketAlbum(imageBucket: ImageBucket) {
        val bundle = Bundle()
        bundle.putStringArrayList(EXTRA_KEY_IMAGE_LIST, imageBucket.imageList)
        singleAlbumFragment.arguments = bundle
        // Back returns to the all-album list, which sets its title again when its view is rebuilt.
        supportFragmentManager.beginTransaction()
            .replace(albumFragmentContainerId, singleAlbumFragment)
            .addToBackStack(TAG_SINGLE_ALBUM)
            .commit()
        val title = findViewById<TextView>(R.id.bucket_name_title)
        title.text = imageBucket.bucketName
    }

    fun showAvatarEdit(image: String) {
        val bundle = Bundle()
        bundle.putString(EXTRA_IMAGE_PATH, image)
        avatarEditFragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(imageTargetContainerId, avatarEditFragment)
            .addToBackStack(TAG_IMAGE_TARGET)
            .commit()
    }

    fun popAvatarEdit() {
        // INCLUSIVE also pops the entry with this tag, not only the entries above it.
        supportFragmentManager.popBackStack(TAG_IMAGE_TARGET, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews and showInitialFragment look up views and
        // containers.
        setContentView(R.layout.activity_avatar_choose_album)
        initViews()
        showInitialFragment()
    }

    fun setBucketTitle(title: String) {
        val titleText = findViewById<TextView>(R.id.bucket_name_title)
        titleText.text = title
    }

    fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The edit screen was left with cancel: back to the album it was opened from.
     */
    fun onEditCanceled() {
        popAvatarEdit()
    }

    /**
     * The cropped avatar is saved: the caller gets RESULT_OK whatever becomes of the profile
     * update. Called on the saving thread.
     */
    fun onAvatarFileSaved() {
        // finishWithResult sets the same result again, so a later onAvatarUpdated does not change
        // what the caller gets.
        setResult(Activity.RESULT_OK)
    }

    /**
     * The profile took the new avatar: hand it back.
     */
    fun onAvatarUpdated() {
        finishWithResult()
    }

    fun changeBackgroundColor(@ColorInt color: Int) {
        // The window may be null, in which case nothing changes.
        window?.decorView?.setBackgroundColor(color)
        applyStatusBarColor(color)
    }

    fun applyStatusBarColor(@ColorInt color: Int) {
        // Window.statusBarColor exists only from LOLLIPOP on, so older versions keep their status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
            window.statusBarColor = color
        }
    }

    companion object {
        /**
         * The same keys are used both for intent extras and for fragment argument bundles.
         */
        const val EXTRA_BITMAP_AFTER_TAKE_PHOTO = "BITMAP_AFTER_TAKE_PHOTO"
        const val EXTRA_IMAGE_PATH = "IMAGE_PATH"
        const val EXTRA_KEY_IMAGE_LIST = "IMAGE_LIST"
        const val TAG_SINGLE_ALBUM = "SINGLE_ALBUM"
        const val TAG_IMAGE_TARGET = "IMAGE_TARGET"
    }
}
