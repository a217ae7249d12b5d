/*
 * Shows the device's videos in a 4-column grid beside the pictures' grid and lets the user pick
 * them for the import. The camera core's scan fills the grid through LocalMediaListEvent. The
 * fragment is the adapter's listener. Membership is kept in MultiClipViewModel.videoList and the
 * shown 1-based place in selectedList, and each change rebinds the whole grid. Removals from the
 * selection strip arrive as LocalInfoEvent.
 */
package com.bi.minivideo.main.camera.localvideo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseui.basecomponent.BaseLinkFragment
import com.bi.baseui.widget.WrapGridLayoutManager
import com.bi.minivideo.camera.LocalMediaInfo
import com.bi.minivideo.data.core.ICameraCore
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.events.LocalInfoEvent
import com.bi.minivideo.main.camera.localvideo.events.LocalMediaListEvent
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipConfig
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipViewModel
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.util.toast.ToastUtil

/**
 * The grid of the device's videos (the camera core's scan, told by LocalMediaListEvent) beside the
 * pictures' grid: a tap takes a video into the import's selection (MultiClipViewModel.addVideo) or
 * drops it.
 */
class VideoLocalFragment : BaseLinkFragment(), LocalAdapter.OnItemListener {

    private lateinit var adapter: LocalAdapter
    private lateinit var model: MultiClipViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_video_local_list_new, container, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.album_grid)
        recyclerView.layoutManager = WrapGridLayoutManager(context, 4)
        // Scoped to the activity, so the selection is shared with the other fragments of the
        // import screen.
        model = ViewModelProviders.of(requireActivity()).get(MultiClipViewModel::class.java)
        // The adapter dims cells by the size of model.selectedList, while select below limits by
        // videoList's size.
        adapter = LocalAdapter(this, model, MultiClipConfig.limits().video, 2, this)
        recyclerView.adapter = adapter
        // Without a camera core service no scan starts and the grid stays empty.
        Axis.getService(ICameraCore::class.java)?.scanLocalVideos()
        return view
    }

    @MessageBinding
    fun onLocalMediaList(event: LocalMediaListEvent) {
        // A failed or late event is ignored, and the grid keeps its items.
        if (event.success && isAdded) {
            adapter.setItems(event.mediaList)
        }
    }

    /** A video dropped from the selection strip. */
    @MessageBinding
    fun onItemRemove(event: LocalInfoEvent) {
        // Other types are left to the grid that shows them. The index is passed on, but unSelect
        // finds the entry by path.
        if (event.localInfo.type == 2) {
            unSelect(event.localInfo.path, event.localInfo.index, null)
        }
    }

    /**
     * Needs videoList to hold a value (!!). The first entry with the same path counts.
     */
    private fun selected(path: String): LocalInfo? = model.videoList.value!!.firstOrNull { it.path == path }

    /**
     * indexOfFirst gives -1 when absent, so not chosen gives 0. For example, the third entry gives
     * 3.
     */
    override fun getSelectedIndex(path: String): Int = model.selectedList.value!!.indexOfFirst { it.path == path } + 1

    override fun isSelected(path: String): Boolean = selected(path) != null

    override fun select(path: String, time: Long, position: Int) {
        // For example, with a limit of 3 and three videos already chosen, the toast shows and
        // nothing is added.
        if (model.videoList.value!!.size >= MultiClipConfig.limits().video) {
            ToastUtil.showToast(resources.getString(R.string.local_video_select_tips_d, MultiClipConfig.limits().video))
            return
        }
        // The grid position and the scanned duration go with the picked path.
        model.addVideo(LocalInfo(path, 2, position).apply { durationMs = time })
        // Rebinds every cell, since the places and the dimming of other cells may change.
        adapter.notifyDataSetChanged()
    }

    override fun unSelect(path: String, position: Int, iterator: MutableIterator<LocalMediaInfo>?) {
        // A path not among the chosen videos removes nothing, but the grid is still rebound.
        selected(path)?.let { model.removeVideo(it) }
        adapter.notifyDataSetChanged()
    }

    override fun toastFileNoExist() {
        ToastUtil.showToast(R.string.str_error_for_file_no_exist)
    }

    /**
     * Video cells always show their length.
     */
    override fun showTime(): Boolean = true
}
