/*
 * Shows a chosen image in a zoomable view under a blurring overlay and lets the user save the
 * centered crop as a JPEG or cancel. onCreateView inflates the layout, binds both views and wires
 * the done and cancel buttons; onActivityCreated then reads the arguments, links the overlay to
 * the image and loads the image. Saving runs on an io thread, writes the crop to the avatar
 * directory and reports to the host activity, and outcomes are handled on the main thread. Host
 * callbacks and the background color changes happen only when the host is an
 * AvatarChooseAlbumActivity.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bi.baseapi.service.image.IImageService
import com.bi.baseapi.service.image.ImageLoadOptions
import com.bi.baseapi.service.user.IUserInfo
import com.bi.baseui.blurview.AvatarEditBlurringView
import com.bi.baseui.imageview.xuanimageview.XuanImageView
import com.bi.baseui.utils.ToastUtil
import com.bi.minivideo.main.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.FileOutputStream
import tv.athena.core.axis.Axis

class AvatarEditFragment : Fragment() {

    /**
     * Assigned in initViews, so it is set before onActivityCreated and saveAvatar use it; it also
     * supplies the center-cropped bitmap that gets saved.
     */
    lateinit var blurringView: AvatarEditBlurringView
    lateinit var avatarImage: XuanImageView

    /**
     * Holds the IMAGE_PATH argument, or an empty string when the argument is missing; the saved
     * file's path in saveAvatar is a separate local of the same name.
     */
    lateinit var imagePath: String

    /**
     * Chooses what cancel does: true finishes the whole activity, false hands back to the activity
     * through onEditCanceled.
     */
    var fromTakePhoto: Boolean = false

    companion object {

        val TAG = "AvatarEditFragment"
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewRoot = inflater.inflate(R.layout.fragment_avatar_edit, container, false)
        initViews(viewRoot)
        return viewRoot
    }

    private fun initViews(viewRoot: View) {
        // Darkens the host background while this editor is shown; onDestroy sets it to a different
        // dark color.
        if (activity != null && activity is AvatarChooseAlbumActivity) {
            (activity as AvatarChooseAlbumActivity).changeBackgroundColor(Color.parseColor("#1f1f1f"))
        }

        // The saving toast is shown before the asynchronous save starts, so it appears at once on
        // tap.
        viewRoot.findViewById<TextView>(R.id.doneEntry).setOnClickListener {
            if (activity != null && activity is AvatarChooseAlbumActivity) {
                ToastUtil.showToast(getString(R.string.saving))
                saveAvatar()
            }
        }

        viewRoot.findViewById<TextView>(R.id.cancelEntry).setOnClickListener {
            if (activity != null && activity is AvatarChooseAlbumActivity) {
                if (fromTakePhoto) {
                    activity!!.finish()
                } else {
                    (activity as AvatarChooseAlbumActivity).onEditCanceled()
                }
                ToastUtil.showToast(getString(R.string.canceled))
            }
        }

        avatarImage = viewRoot.findViewById<XuanImageView>(R.id.avatar)
        blurringView = viewRoot.findViewById<AvatarEditBlurringView>(R.id.blurring_view)
    }

    /**
     * 对裁剪后的图片保存
     */
    private fun saveAvatar() {
        // The first stage crops the image and writes it to a file named avatar_edit_<millis>.jpg,
        // then emits that path. The io scheduler is set below, so this stage runs off the main
        // thread.
        Observable.create(ObservableOnSubscribe<String> { emitter ->
            var croppedBitmap: Bitmap? = blurringView.getCenterCroppedBitmap()

            // No crop available ends the stream with an error, which shows the saving-failed
            // toast.
            if (croppedBitmap == null) {
                emitter.onError(Throwable("Error crop avatar"))
                return@ObservableOnSubscribe
            }

            val avatarPath = BasicConfig.getAvatarSavePath()
            // A null save directory also ends the stream with an error before any file is opened.
            if (avatarPath == null) {
                emitter.onError(Throwable("Error create file on SD card"))
                return@ObservableOnSubscribe
            }

            var os: FileOutputStream? = null
            try {
                // The millisecond timestamp keeps each saved name distinct, e.g.
                // avatar_edit_1700000000000.jpg.
                val imagePath = avatarPath + "avatar_edit_" + System.currentTimeMillis() + ".jpg"
                os = FileOutputStream(imagePath)
                // JPEG at quality 90 of 100.
                croppedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, os)
                os!!.flush()
                os.close()

                emitter.onNext(imagePath)
                emitter.onComplete()
            } catch (e: Exception) {
                // Closes the stream if it was opened before the failure and passes only the
                // exception message on.
                os?.close()
                emitter.onError(Throwable(e.message))
            }

        }).flatMap { filePath ->
            if (activity != null && activity is AvatarChooseAlbumActivity) {
                (activity as AvatarChooseAlbumActivity).onAvatarFileSaved()
            }
            // The next stage emits user info or an error to the subscribers below, which run on
            // the main thread because of observeOn.
            Observable.create(ObservableOnSubscribe<IUserInfo> { e ->
                e.onError(Throwable("error update avatar"))
            })
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { userInfo ->
                    if (isDetached) {
                        // Skips the toast and host callback once the fragment is detached.
                        return@Consumer
                    }

                    ToastUtil.showToast(R.string.saving_succeed)
                    if (activity != null && activity is AvatarChooseAlbumActivity) {
                        (activity as AvatarChooseAlbumActivity).onAvatarUpdated()
                    }
                }) { throwable ->
                    if (isDetached) {
                        return@subscribe
                    }

                    // The failure path logs the message under TAG.
                    ToastUtil.showToast(R.string.saving_failed)
                    MLog.error(TAG, throwable.message)
                }

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Links the overlay to the image, and the callback redraws the overlay each time the image
        // view invalidates, so the blur follows pan and zoom.
        blurringView.setBlurredView(avatarImage)
        avatarImage.setInvalidateCallback(object : Runnable {
            override fun run() {
                blurringView.invalidate()
            }
        })

        // Defaults to false when there are no arguments or the key is absent.
        fromTakePhoto = if (arguments != null) {
            if (arguments!!.containsKey("BITMAP_AFTER_TAKE_PHOTO")) {
                arguments!!.getBoolean("BITMAP_AFTER_TAKE_PHOTO")
            } else {
                false
            }
        } else {
            false
        }
        imagePath = if (arguments != null) {
            if (arguments!!.containsKey("IMAGE_PATH")) {
                arguments!!.getString("IMAGE_PATH")
            } else {
                ""
            }
        } else {
            ""
        }

        // When no image service is registered, nothing is loaded. The options pass Glide's
        // DiskCacheStrategy.NONE, so the decoded file is not stored in the disk cache.
        val imageService = Axis.getService<IImageService>(IImageService::class.java)
        imageService?.universalLoadUrl(imagePath, avatarImage, 0, false, false,
            ImageLoadOptions(true, DiskCacheStrategy.NONE), false, -1)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restores the host background when this fragment is destroyed.
        if (activity != null && activity is AvatarChooseAlbumActivity) {
            (activity as AvatarChooseAlbumActivity).changeBackgroundColor(Color.parseColor("#080808"))
        }
    }
}
