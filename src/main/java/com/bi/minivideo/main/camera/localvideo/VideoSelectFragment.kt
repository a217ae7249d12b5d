/*
 * Shows the items held in a shared MultiClipViewModel as a bottom strip. The strip grows from 60dp
 * to 150dp when the selection becomes non-empty and shrinks back when it empties. initData runs
 * before observeData because the observer compares the LiveData list with the adapter's contents
 * to choose between clearing, removing one item or replacing everything. Deletion taps are posted
 * as a LocalInfoEvent rather than applied here, and the confirm button hands off to the hosting
 * VideoLocalActivity.
 */
package com.bi.minivideo.main.camera.localvideo

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseui.basecomponent.BaseLinkFragment
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipViewModel
import com.bi.minivideo.main.camera.localvideo.events.LocalInfoEvent
import com.yy.bi.videoeditor.component.camera.CenterLayoutManager
import com.bi.minivideo.utils.FastClickUtils
import com.duowan.bi.view.DensityUtil2
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import tv.athena.core.sly.Sly
import tv.athena.util.common.FileUtils
import tv.athena.util.toast.ToastUtil

class VideoSelectFragment : BaseLinkFragment(), Animator.AnimatorListener {

    private var viewModel: MultiClipViewModel? = null// 该界面显示选择了的视频和图片

    private var adapter: VideoSelectAdapter? = null

    private lateinit var rootView: View

    /**
     * Records the target state rather than the current height, so repeated requests in the same
     * direction are ignored even while an animation is still running.
     */
    private var isExpanded = false
    /**
     * Holds only the latest height animation, so the next one can cancel it first.
     */
    private var animator: Animator? = null

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending frames from resizing rootView after the fragment is destroyed.
        animator?.cancel()
        animator?.removeListener(this)
        animator?.removeAllListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating through a themed context applies the translucent dialog style to this layout
        // only.
        val sContext = ContextThemeWrapper(activity, R.style.full_screen_translucent_fragment_dialog)
        val localInflater = inflater.cloneInContext(sContext)
        rootView = localInflater.inflate(R.layout.fragment_video_local_choose, null)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        observeData()
    }

    private fun initData() {
        // Scoped to the activity, so this fragment shares one selection list with the rest of the
        // picker.
        viewModel = ViewModelProviders.of(requireActivity()).get(MultiClipViewModel::class.java)
        val tvHint = requireView().findViewById<TextView>(R.id.choose_tips)
        tvHint?.text = getString(R.string.local_video_tab_tips)

        val recyclerView: RecyclerView = requireView().findViewById(R.id.local_selected_recyclerview) ?: return
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = CenterLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)

        adapter = VideoSelectAdapter(ArrayList<LocalInfo>())
        adapter?.itemClickListener = object : VideoSelectAdapter.ISelectItemClickListener {
            override fun onDeleteClick(pos: Int, item: LocalInfo) {
                // Sends the item and the adapter's current list instead of editing the adapter;
                // the strip itself only changes through the selectedList observer.
                Sly.postMessage(LocalInfoEvent(item, adapter?.data))
            }

            override fun onVideoClick(pos: Int, item: LocalInfo) {
                // Only reports a missing file; a file that exists triggers nothing here.
                if (!FileUtils.isFileExists(item.path)) {
                    ToastUtil.showToast(R.string.str_error_for_file_no_exist)
                }
            }

            override fun onImageClick(pos: Int, item: LocalInfo) {
                if (!FileUtils.isFileExists(item.path)) {
                    ToastUtil.showToast(R.string.str_error_for_file_no_exist)
                }
            }

        }

        recyclerView.adapter = adapter

        val animator = DefaultItemAnimator()
        recyclerView.itemAnimator = animator

        // Seeds the adapter with any existing selection, so the observer's first call sees equal
        // sizes and returns early.
        viewModel?.selectedList?.value?.let { adapter?.addData(it as List<LocalInfo>) }
    }

    private fun animateCollapse() {
        if (!isExpanded) {
            return
        }
        isExpanded = false
        val v = rootView
        // The heights are fixed, so a collapse always starts from the full 150dp rather than from
        // the current height.
        val startHeight = DensityUtil2.dip2px(150.0)
        val endHeight = DensityUtil2.dip2px(60.0)
        val lp = v.layoutParams
        // Cancels and detaches the previous animator so that two animators never write the same
        // layout params.
        animator?.cancel()
        animator?.removeListener(this)
        animator?.removeAllListeners()
        val va = ValueAnimator.ofInt(startHeight, endHeight)
        va.duration = 150
        va.interpolator = LinearInterpolator()
        // Unlike animateExpand, no animator listener is added, so collapsing does not trigger the
        // adapter refreshes below.
        va.addUpdateListener(CollapseUpdateListener(lp, v, this))
        va.start()
        animator = va
    }

    private fun observeData() {
        viewModel?.selectedList?.observe(viewLifecycleOwner, Observer { list ->
            list ?: return@Observer
            // Text is fully opaque when anything is selected and at half alpha (0x80) otherwise.
            val isSelect = list.size >= 1
            requireView().findViewById<TextView>(R.id.local_confirm_text)?.isSelected = isSelect
            if (isSelect) {
                requireView().findViewById<TextView>(R.id.local_confirm_text)?.setTextColor(0xFF1C1C1C.toInt())
            } else {
                requireView().findViewById<TextView>(R.id.local_confirm_text)?.setTextColor(0x801C1C1C.toInt())
            }

            // The sizes decide the action: a shorter list removes one adapter item, a longer one
            // replaces all data, and an equal one leaves the strip unchanged.
            val removeOne = list.size < (adapter?.itemCount ?: 0)
            val addOne = list.size > (adapter?.itemCount ?: 0)
            val skipAction = list.size == (adapter?.itemCount ?: 0)

            if (list.isEmpty()) {
                animateCollapse()
            } else {
                animateExpand()
            }
            if (list.size == 0) {
                // The count is read before clearing because notifyItemRangeRemoved needs the old
                // size.
                val itemCount = adapter?.itemCount ?: 0
                adapter?.data?.clear()
                adapter?.notifyItemRangeRemoved(0, itemCount)
                return@Observer
            }
            if (skipAction) {
                return@Observer
            }
            if (removeOne) {
                // Removes the first adapter entry whose path differs at the same index. For
                // example, adapter [a,b,c] and list [a,c] differ at index 1, so b is removed.
                // indexOf returns the first equal element, so duplicates resolve to the earlier
                // index.
                for (clip in list) {
                    val curIndex = list.indexOf(clip)
                    val path = clip.path
                    val pathAdapter = adapter?.data?.get(curIndex)?.path
                    if (path != pathAdapter) {
                        adapter?.remove(curIndex)
                        return@Observer
                    }
                }
                // No index differed, so the removed item was the last one in the adapter.
                adapter?.remove((adapter?.itemCount ?: 1) - 1)//移除最新的
            } else if (addOne) {
                // Replacing the whole data set also covers several items added at once.
                adapter?.replaceData(list)
            }
            if (list.size > 0) {
                // Keeps the newest item, at the end of the list, in view.
                requireView().findViewById<RecyclerView>(R.id.local_selected_recyclerview)?.smoothScrollToPosition(list.size - 1)
            }
        })
        requireView().findViewById<TextView>(R.id.local_confirm_text)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Debounces repeated taps.
                if (FastClickUtils.isFastClick()) {
                    return
                }
                // Checks the adapter's count rather than the ViewModel list before confirming.
                if ((adapter?.itemCount ?: 0) == 0) {
                    ToastUtil.showToast(R.string.select_local_video_min_msg)
                    return
                }
                (activity as? VideoLocalActivity)?.confirmSelection()
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun animateExpand() {
        if (isExpanded) {
            return
        }

        isExpanded = true
        val v = rootView
        val startHeight = DensityUtil2.dip2px(60.0)
        val endHeight = DensityUtil2.dip2px(150.0)
        val lp = v.layoutParams
        animator?.cancel()
        animator?.removeListener(this)
        animator?.removeAllListeners()
        val va = ValueAnimator.ofInt(startHeight, endHeight)
        va.duration = 150
        va.interpolator = LinearInterpolator()
        va.addUpdateListener(ExpandUpdateListener(lp, v, this))
        va.addListener(this)
        va.start()
        animator = va
    }


    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        // Only the expand animator registers this listener; the full refresh after it ends is
        // delayed 200 ms on the main thread.
        YYTaskExecutor.postToMainThread(Runnable { adapter?.notifyDataSetChanged() }, 200)
    }

    override fun onAnimationCancel(animation: Animator?) {
        // Starting or cancelling an expansion refreshes every item immediately.
        adapter?.notifyDataSetChanged()
    }

    override fun onAnimationStart(animation: Animator?) {
        adapter?.notifyDataSetChanged()
    }
}
