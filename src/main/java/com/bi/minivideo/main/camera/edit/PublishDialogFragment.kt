/*
 * Shows a full-screen, bottom-anchored dialog where the user edits a draft's description, toggles
 * private and save-locally options, and taps the cover or the post button. onCreateView fills the
 * views from the arguments bundle and attaches listeners that report events. The post button calls
 * publish, which runs fast-click, login and network checks before passing the options and text to
 * the OnPublishCallback given to setPublishCallback. A missing login stores a retry in
 * pendingAction, which onResume runs once the user is logged in. onStart and onPause also notify a
 * hosting EditActivity.
 */
package com.bi.minivideo.main.camera.edit

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentManager
import com.bi.baseapi.service.image.IImageService
import com.bi.baseapi.service.image.ImageLoadOptions
import com.bi.baseapi.service.login.ILoginService
import com.bi.basesdk.app.AppContextHolder
import com.bi.basesdk.util.NetworkUtils
import com.bi.baseui.utils.ToastUtil
import com.bi.baseui.widget.SimpleTextWatcher
import com.bi.minivideo.main.R
import com.bi.minivideo.utils.FastClickUtils
import com.bi.minivideo.widget.KeyListenerEditText
import com.bi.minivideo.widget.OnKeyPressedListener
import com.bi.utils.HiidoReporter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.trello.rxlifecycle3.components.support.RxDialogFragment
import com.yy.mobile.util.ImeUtil
import com.yy.mobile.util.ResolutionUtils
import com.yy.mobile.util.pref.CompatPref
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class PublishDialogFragment : RxDialogFragment() {
    private lateinit var editText: KeyListenerEditText
    private lateinit var postButton: TextView
    private lateinit var editLabel: TextView
    private lateinit var coverImage: ImageView
    private lateinit var privateCheckBox: CheckBox
    private lateinit var saveLocalCheckBox: CheckBox
    private lateinit var saveContainer: View

    /**
     * Read once in onCreate; dismissIfTouchedOutside compares the view's bottom edge against it.
     */
    private var screenHeight: Int = 0
    /**
     * Set by setPublishCallback; while null, cover taps and publish requests are dropped.
     */
    private var callback: OnPublishCallback? = null
    /**
     * Holds a publish retry queued by ensureLoggedIn; onResume runs it only when the user is
     * logged in and clears it either way, so a failed login discards the retry.
     */
    private var pendingAction: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.PublishInputDialog)
        screenHeight = ResolutionUtils.getScreenHeight(context)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // ADJUST_RESIZE shrinks the window while the keyboard is open, and STATE_HIDDEN keeps the
        // keyboard closed when the dialog first appears.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return dialog
    }

    override fun dismiss() {
        KLog.debug(TAG, "dismiss")
        // Closes only while added to a manager and attached to an activity that isn't finishing;
        // otherwise the call does nothing and the dialog stays as it is.
        if (fragmentManager != null && isAdded) {
            val activity = activity
            if (activity != null && !activity.isFinishing) {
                hideKeyboard()
                super.dismiss()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_publish_bottom, container, false)
        editText = view.findViewById(R.id.input_et)
        coverImage = view.findViewById(R.id.cover_image)
        privateCheckBox = view.findViewById(R.id.private_visible)
        saveLocalCheckBox = view.findViewById(R.id.save_local)
        saveContainer = view.findViewById(R.id.save_container)
        postButton = view.findViewById(R.id.post_btn)
        editLabel = view.findViewById(R.id.edit_tv)
        // getBoolean returns false for an absent key, so the label shows only when EDIT_COVER is
        // true or the arguments bundle is null.
        editLabel.visibility = if (arguments?.getBoolean(EDIT_COVER) == false) View.GONE else View.VISIBLE
        privateCheckBox.isChecked = arguments?.getBoolean(PRIVATE) == true

        // The hint toast appears only when the box becomes checked while the flag is unset. The
        // flag is written on every change, including unchecking, so after the first toggle of
        // either kind the hint never appears again.
        privateCheckBox.setOnCheckedChangeListener { _, isChecked ->
            val hasPrivateShow = CompatPref.instance().get(context, PREFERENCE_SHOW_PUBLISH_PRIVATE, false) as Boolean
            if (!hasPrivateShow && isChecked) {
                ToastUtil.showToast(R.string.publish_option_private_hint)
            }
            CompatPref.instance().put(PREFERENCE_SHOW_PUBLISH_PRIVATE, true)

            // publish设置私密
            HiidoReporter.reportEvent(
                "14106",
                "0003",
                mapOf(
                    "key1" to arguments?.getInt("from", 2).toString(),
                    "key2" to arguments?.getLong("draft_id", -1).toString()
                )
            )
        }

        // The save-locally row and its preset value appear only when PUBLISH_LOCAL is true;
        // otherwise the row is hidden and the box keeps its layout default.
        if (arguments?.getBoolean(PUBLISH_LOCAL) == true) {
            saveContainer.visibility = View.VISIBLE
            saveLocalCheckBox.isChecked = arguments?.getBoolean(SAVE_LOCAL) == true
        } else {
            saveContainer.visibility = View.GONE
        }
        saveLocalCheckBox.setOnCheckedChangeListener { _, _ ->
            // publish设置保存到本地
            HiidoReporter.reportEvent(
                "14106",
                "0004",
                mapOf(
                    "key1" to arguments?.getInt("from", 2).toString(),
                    "key2" to arguments?.getLong("draft_id", -1).toString()
                )
            )
        }

        postButton.setOnClickListener { publish() }
        coverImage.setOnClickListener {
            callback?.chooseCover()
        }
        // The input's back key and the nav-back view both go through dismissIfTouchedOutside
        // rather than dismissing directly.
        editText.setKeyPressedListener(object : OnKeyPressedListener {
            override fun onBackPressed(textView: EditText) {
                dismissIfTouchedOutside()
            }
        })

        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Caps the description at 100 characters: pasting 120 keeps the first 100 and puts
                // the caret at the end. setText calls this watcher again, but the new length of
                // 100 doesn't exceed the cap, so it stops there.
                if ((editable?.length ?: 0) > 100) {
                    ToastUtil.showToast(getString(R.string.ms_keyword_length_limited, 100))
                    editText.setText(editable?.subSequence(0, 100))
                    editText.setSelection(100)
                }
            }
        })

        editText.setOnTouchListener { _, motionEvent ->
            if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_DOWN) {
                // publish点击描述输入框
                HiidoReporter.reportEvent(
                    "14106",
                    "0002",
                    mapOf(
                        "key1" to arguments?.getInt("from", 2).toString(),
                        "key2" to arguments?.getLong("draft_id", -1).toString()
                    )
                )
            }
            // Returns false so the touch isn't consumed and the EditText still takes focus and
            // moves its cursor.
            false
        }

        view.findViewById<View>(R.id.nav_back).setOnClickListener {
            dismissIfTouchedOutside()
        }

        if (arguments != null) {
            // 有草稿的封面和描述
            editText.setText(arguments!!.getString(ARGS_DESCRIPTION))
            (arguments!!.getString(ARGS_COVER_PATH))?.let {
                // Runs only when the cover key holds a non-null string; the description key may be
                // absent, which gives null text.
                loadCover(it)
            }
        }
        // Outside touches never cancel the dialog; it closes only through dismiss or the back
        // handling.
        dialog?.setCanceledOnTouchOutside(false)
        return view
    }

    /**
     * 检查publish complete时的前置条件（登录状态，网络和点击频率）
     */
    private fun checkPublishPreconditions(): Boolean {
        // 防止快速点击
        if (FastClickUtils.isFastClick()) {
            // A true result tells publish to stop. The fast-click check comes first, so a quick
            // repeat tap exits before any login prompt or network toast.
            return true
        }
        // 当前没有登录
        if (!ensureLoggedIn()) {
            // The user isn't logged in: hide the keyboard and stop; ensureLoggedIn may already
            // have queued a retry.
            hideKeyboard()
            return true
        }
        // 网络错误
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.net_error_tip)
            return true
        }
        // All checks passed; the keyboard closes before the callback receives the text.
        hideKeyboard()
        return false
    }

    /**
     * 保证登录状态
     */
    private fun ensureLoggedIn(): Boolean {
        if (!AppContextHolder.isLoggedIn()) {
            // With no activity the login dialog can't be shown, so it returns false without
            // queuing a retry.
            if (activity == null) {
                return false
            }

            // Shows the login dialog and queues publish again; when onResume runs that retry, all
            // the precondition checks run again too.
            Axis.getService(ILoginService::class.java)!!
                .showLoginDialog(activity, 2)

            // 登录返回后继续发布
            pendingAction = Runnable { publish() }

            return false
        }
        return true
    }

    /**
     * 隐藏 IME
     */
    private fun hideKeyboard() {
        KLog.debug(TAG, "hideKeyboard")
        val context = context
        if (isAdded && context != null) {
            ImeUtil.hideIME(context, editText)
        }
    }

    /**
     * Hides the keyboard, then sends back to the activity only when the view's top plus its height
     * plus 200px exceeds screenHeight. With screenHeight 2000 and the view at y=1000, a height of
     * 850 gives 2050 and triggers back, while a height of 700 gives 1900 and only hides the
     * keyboard. Back is sent only to a ComponentActivity.
     */
    private fun dismissIfTouchedOutside() {
        val view = view
        if (activity != null && view != null) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            hideKeyboard()
            val y = location[1]
            val height = view.height
            // 视图底部距屏幕底部不足200px时执行返回
            if (y + height + 200 > screenHeight) {
                if (activity is ComponentActivity) {
                    (activity as ComponentActivity).onBackPressed()
                }
            }
        }
    }

    private fun publish() {
        if (checkPublishPreconditions()) {
            return
        }
        callback?.onPublishClick(privateCheckBox.isChecked, saveLocalCheckBox.isChecked, editText.text.toString())
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
        val activity = activity
        // A hosting EditActivity that isn't finishing is told only when its
        // shouldPauseOnDialogPause is set.
        if (activity is EditActivity && !activity.isFinishing) {
            if (activity.shouldPauseOnDialogPause) {
                activity.onPublishDialogPaused()
            }
        }
        // After a pause the window switches to the no-animation style, which later window
        // transitions of this dialog use.
        val dialog = dialog
        if (dialog != null) {
            val attributes = dialog.window?.attributes
            if (attributes != null) {
                attributes.windowAnimations = R.style.InputDialogStyleNoAnimation
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppContextHolder.isLoggedIn()) {
            // 已经登录
            pendingAction?.run()
        }
        pendingAction = null
    }

    /**
     * Each start resizes the dialog window to fill the screen, with bottom gravity.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.window?.run {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setGravity(Gravity.BOTTOM)
            }
        }

        // Tells a hosting EditActivity that the dialog started, unless that activity is finishing.
        val activity = activity
        if (activity is EditActivity && !activity.isFinishing) {
            activity.onPublishDialogStarted()
        }
    }

    fun setPublishCallback(callback: OnPublishCallback) {
        this.callback = callback
    }

    /**
     * Does nothing while the fragment isn't added; otherwise it loads the path into coverImage
     * with DiskCacheStrategy.NONE, which turns off Glide's disk cache.
     */
    fun loadCover(coverPath: String) {
        if (!isAdded)
            return
        Axis.getService(IImageService::class.java)?.universalLoadUrl(
            coverPath,
            coverImage,
            R.drawable.bg_default_local,
            ImageLoadOptions(true, DiskCacheStrategy.NONE),
            -1
        )
    }

    companion object {
        /**
         * Argument keys read in onCreateView. createInstance never sets them, so on instances it
         * builds they all read as false.
         */
        const val EDIT_COVER = "edit_cover"

        const val PUBLISH_LOCAL = "show_local"

        const val SAVE_LOCAL = "save_local"

        const val PRIVATE = "private"

        private const val TAG = "PublishDialogFragment"

        private const val ARGS_DESCRIPTION = "description"

        private const val ARGS_COVER_PATH = "cover"

        private const val PREFERENCE_SHOW_PUBLISH_PRIVATE = "PREFERENCE_SHOW_PUBLISH_PRIVATE"

        private fun findExistingFragment(manager: FragmentManager): PublishDialogFragment? {
            return manager.findFragmentByTag(TAG) as? PublishDialogFragment
        }

        /**
         * Returns the fragment already registered under TAG, or else a new one with an empty cover
         * path.
         */
        fun getOrCreate(fragmentManager: FragmentManager, draftId: Long, from: Int) =
            findExistingFragment(fragmentManager) ?: createInstance("", draftId, from)

        /**
         * The event reports read draft_id and from back from these arguments, falling back to -1
         * and 2 when they are absent.
         */
        private fun createInstance(cover: String, draftId: Long, from: Int): PublishDialogFragment {
            return PublishDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARGS_COVER_PATH, cover)
                    putLong("draft_id", draftId)
                    putInt("from", from)
                }
            }
        }
    }
}
