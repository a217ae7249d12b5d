/*
 * Shows a four-column grid of device photos and lets the user pick them into a MultiClipViewModel
 * shared by the hosting activity. Image paths are queried on an io thread and handed on the main
 * thread to showResult, which fills the adapter or shows an empty status. The adapter calls back
 * into select, unSelect, isSelected and getSelectedIndex. The model's isEnabled flag decides both
 * the selection limit and which lists count toward it. LocalInfoEvent messages arriving through
 * onItemRemove unselect or rebind cells. onCreateView must run first, since model, mAdapter and
 * recyclerView are lateinit and set only there.
 */
package com.bi.minivideo.main.camera.localvideo

import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseui.basecomponent.BaseLinkFragment
import com.bi.baseui.recyclerview.GridItemDecoration
import com.bi.baseui.widget.WrapGridLayoutManager
import com.bi.minivideo.camera.LocalMediaInfo
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.data.AlbumImageQuery
import com.bi.minivideo.main.camera.localvideo.events.LocalInfoEvent
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipConfig
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipViewModel
import com.duowan.bi.view.DensityUtil2
import com.yy.mobile.util.FP
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.File
import tv.athena.annotation.MessageBinding
import tv.athena.util.common.ImageUtils
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.toast.ToastUtil

class PhotoLocalFragment : BaseLinkFragment(), LocalAdapter.OnItemListener {
    companion object {
        private const val TAG = "PhotoLocalFragment"

        fun newInstance() = PhotoLocalFragment()
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: LocalAdapter
    private lateinit var model: MultiClipViewModel
    /**
     * Starts at 10, but onCreateView replaces it with a MultiClipConfig count chosen by
     * model.isEnabled().
     */
    private var maxSelect = 10
    /**
     * 获取当前已选数量
     */
    private fun getCurrentSelectedCount(): Int {
        // Used when the model is enabled: photos already counted by the model plus pending
        // imageList entries. The !! requires imageList to hold a value.
        return model.countPhotos() + model.imageList.value!!.size
    }

    /**
     * 获取当前已选数量
     */
    private fun getAllSelectedCount(): Int {
        // Used when the model is not enabled, so local items, images and videos all count toward
        // the shared limit.
        return model.getLocalCount() + model.imageList.value!!.size + model.videoList.value!!.size
    }

    private fun loadImages() {
        // The selection argument is 20 * 1024 * 1024 = 20971520 bytes, so only images up to 20 MB
        // are returned.
        AlbumImageQuery.queryImagePaths(true, " " + MediaStore.MediaColumns.SIZE + " <= ? ", arrayOf((20 * 1024 * 1024).toString()))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                MLog.info(TAG, "getAllImagesObservable ", it);
                // Each path becomes an unselected entry whose thumbnail is the image itself and
                // whose time is 0.
                val tmps =ArrayList<LocalMediaInfo>()
                for (path in it) {
                    tmps.add(LocalMediaInfo().apply {
                        this.path = path
                        thumb = path
                        time = 0
                        select = false
                    })
                }
                showResult(tmps)

            }, {
                // On failure an empty list is still shown, so the user sees the empty status
                // instead of a blank grid.
                MLog.error(TAG, "getAllImagesObservable ", it);
                showResult(ArrayList())
            })
    }


    /**
     * Returns a 1-based position in selectedList, so the third selected item gives 3. A result of
     * 0 means the path is not in that list. This searches selectedList, while isSelected searches
     * imageList.
     */
    override fun getSelectedIndex(path: String): Int {
        model.selectedList.value!!.forEachIndexed { index, item ->
            if (path == item.path) {
                return index + 1
            }
        }
        return 0
    }

    override fun isSelected(path: String): Boolean {
        model.imageList.value!!.forEach {
            if (it.path == path) {
                return true
            }
        }
        return false
    }

    /**
     * Does nothing if the fragment is detached or onCreateView has not created the adapter yet.
     */
    fun refreshList() {
        if (!isAdded) {
            return
        }
        if (this::mAdapter.isInitialized) {
            // Runs on the main thread after 300 ms. A filled grid is rebound in place with payload
            // 1, while an empty one triggers a fresh query.
            TaskExecutor.task {
                val count: Int = mAdapter.getItemCount()
                if (count > 0) {
                    mAdapter.notifyItemRangeChanged(0, count, 1)
                } else {
                    loadImages()
                }
                count
            }.runOn(CoroutinesTask.MAIN).runDelay(300L)
        }
    }

    /**
     * 刷新列表并滑动 recyclerView 的展示位置至 顶部
     */
    fun refreshAndScrollTop() {
        if (!isAdded) {
            return
        }
        refreshList()
        // The scroll happens immediately, before the delayed refresh task runs.
        recyclerView.scrollToPosition(0)
    }
    /* override onCreateView.
     *
     * @param inflater           layout inflater object
     * @param container          container layout
     * @param savedInstanceState saved instance bundle
     * @return current inflated view
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_video_local_list_new, container, false)
        recyclerView = view.findViewById(R.id.album_grid)

        // Cells are 2 dp apart, with no spacing added at the outer edges.
        val itemSpace = DensityUtil2.dip2px(2.0)
        val itemDecoration = GridItemDecoration(itemSpace, 0)
        itemDecoration.setIncludeHorizontalEdge(false)
        itemDecoration.setIncludeVerticalEdge(false)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.setLayoutManager(WrapGridLayoutManager(getContext(), 4))
        // The model is scoped to the activity, so every fragment of that activity sees the same
        // selection lists.
        model = ViewModelProviders.of(requireActivity()).get(MultiClipViewModel::class.java)
        maxSelect = if (model.isEnabled()) MultiClipConfig.getDefaultPhotoCount() else MultiClipConfig.getDefaultCount()
        mAdapter = LocalAdapter(this, model, maxSelect, 1, this)
        recyclerView.setAdapter(mAdapter)
        return view
    }

    /**
     * 删除素材
     */
    @MessageBinding
    fun onItemRemove(event: LocalInfoEvent) {
        // Type 1 marks photo entries, as select creates them. If the cell at the event's index
        // still holds that path, it is unselected directly. Otherwise the whole grid is scanned by
        // path.
        if (event.localInfo.type == 1) {
            //恰巧是同一个，不必调用删除图片接口
            if (mAdapter.getItems().getOrNull(event.localInfo.index)?.path?.equals(event.localInfo.path) == true) {
                unSelect(event.localInfo.path, event.localInfo.index, null);
            } else {
                // The iterator is passed to unSelect so that a missing file can be dropped through
                // it while the loop runs; index tracks the position being visited.
                val iterator = mAdapter.getItems().iterator()
                var index = -1
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    index++
                    if (next.path.equals(event.localInfo.path)) {
                        unSelect(next.path, index, iterator);
                    }
                }
            }
        } else {
            // For other event types, photo entries in localInfos are rebound at their position in
            // the grid, found by path.
            event.localInfos?.forEach { localInfo ->
                if (localInfo.type == 1) {
                    val position = mAdapter.getItems().indexOfFirst { it.path == localInfo.path }
                    if (position >= 0) {
                        mAdapter.notifyItemChanged(position, 1)
                    }
                }
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so the adapter exists when showResult receives the query
        // result.
        loadImages()
    }

    override fun select(path: String, time: Long, position: Int) {
        MLog.info(TAG, "selectVideo path=$path");
        activity ?: return
        // The count is taken before adding, so the limit check below rejects a pick once count has
        // reached maxSelect.
        val count = if (model.isEnabled()) getCurrentSelectedCount() else getAllSelectedCount()
        if (model.isEnabled()) {
            if (count >= maxSelect) {
                ToastUtil.showToast(resources.getString(R.string.local_video_photo_tips_d, maxSelect))
                return
            }
        } else {
            if (count >= maxSelect) {
                ToastUtil.showToast(resources.getString(R.string.local_video_select_tips_d, maxSelect));
                return;
            }
        }
        //视频1G 限制
        val file = File(path)
        // 1024 * 1024 * 1024 = 1073741824 bytes, so any file above 1 GB is refused.
        if (file.length() > 1024 * 1024 * 1024) {
            ToastUtil.showToast(R.string.resource_not_valid)
            return
        }
        val videoSize = ImageUtils.getImageSize(path)
        // Rejects only when both sides exceed 5000. A 6000x4000 image passes but 6000x6000 fails.
        // A zero width or height means the size could not be read.
        val isVideoOutSize = videoSize[0] > 5000 && videoSize[1] > 5000
        val videoNotValid = videoSize[0] == 0 || videoSize[1] == 0
        if (isVideoOutSize || videoNotValid) {
            ToastUtil.showToast(R.string.resource_not_valid)
            return
        }
        // Checked after the validity tests, so re-picking an already chosen photo does nothing.
        if (isSelected(path)) {
            return
        }
        model.addImage(LocalInfo(path, 1, index = position));
        // With maxSelect 10 and 9 already chosen, this pick reaches the limit, so the whole grid
        // is redrawn. Otherwise only the tapped cell is rebound.
        if (count + 1 == maxSelect) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyItemChanged(position, listOf(1))
        }
    }

    override fun toastFileNoExist() {
        ToastUtil.showToast(R.string.local_photo_no_exist)
    }

    /**
     * Item unselect callback, removes the selection and notifies the adapter.
     *
     * @param path selected file path
     */
    override fun unSelect(path: String, position: Int, iterator: MutableIterator<LocalMediaInfo>?) {
        MLog.info(TAG, "unSelect path=$path")
        activity ?: return
        val count = if (model.isEnabled()) getCurrentSelectedCount() else getAllSelectedCount()
        // Decided before removal: if the limit was reached, freeing a slot affects every cell, so
        // the whole grid is redrawn.
        val needNotifyAll = count >= maxSelect
        val localInfo = removeSelectedByPath(path)
        localInfo?.let {
            if (needNotifyAll) {
                mAdapter.notifyDataSetChanged();
            } else {
                // Otherwise, every cell whose path is still in imageList is rebound, because its
                // selection number may have shifted. The unselected cell is then rebound as well.
                mAdapter.getItems().forEachIndexed { index, item ->
                    model.imageList.value!!.forEach {
                        if (it.path == item.path) {
                            mAdapter.notifyItemChanged(index, listOf(1))
                        }
                    }
                }
                mAdapter.notifyItemChanged(position, listOf(1))
            }
            // A file that no longer exists on disk is also dropped from the grid. Without an
            // iterator this goes through the adapter; with one, through the caller's scan.
            val fileExist = FileUtil.isFileExist(path);
            if (!fileExist) {
                if (iterator == null) {
                    mAdapter.removeItem(position);
                } else {
                    iterator.remove()
                    mAdapter.notifyItemRemoved(position)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 删除已选
     */
    private fun removeSelectedByPath(path: String?): LocalInfo? {
        // Removes the first imageList entry with this path from the model. Returns null when none
        // matches, and unSelect then skips all notifications.
        var image: LocalInfo? = null
        for (item in model.imageList.value!!) {
            if (item.path == path) {
                image = item
                break
            }
        }
        if (image != null) {
            model.removeImage(image)
        }
        return image
    }

    /**
     * show result.
     *
     * @param result local result.
     */
    private fun showResult(result: List<LocalMediaInfo>) {
        MLog.info(TAG, "showResult result = " + result.size);
        // An empty result shows the not-found status. A non-empty one is applied only if
        // onCreateView has already built the adapter.
        if (FP.empty(result)) {
            showEmptyStatus(0, R.string.local_photo_not_found)
        } else {
            hideStatus()
            if (this::mAdapter.isInitialized) {
                mAdapter.setItems(result);
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Answers the item listener with false; photo entries are created with time 0.
     */
    override fun showTime(): Boolean {
        return false
    }

}
