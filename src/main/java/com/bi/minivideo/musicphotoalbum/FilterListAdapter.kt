/*
 * Binds MaterialItem filter cells, each showing a thumbnail, a name, a download icon, a
 * download-progress overlay and a selection mark. onBindViewHolder stores any payloads on the
 * holder before the no-payload bind calls convert. A payload update then changes only the
 * selection or progress views, and an empty payload list falls through to a full bind.
 * loadMoreFail marks the parent's load-more state as failed by setting its private fields through
 * reflection.
 */
package com.bi.minivideo.musicphotoalbum

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bi.baseapi.service.image.IImageService
import com.duowan.bi.entity.MaterialItem
import com.bi.baseui.imageview.XuanCornerImageView
import com.bi.musicphotoalbum.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.dralavo.commonutil.util.context.ContextUtil
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class FilterListAdapter(list: MutableList<MaterialItem>) :
    BaseQuickAdapter<MaterialItem, FilterListAdapter.ExtendViewHolder>(
        R.layout.filter_list_item, list
    ) {

    companion object {
        private const val PAYLOAD_EVENT = "PAYLOAD_EVENT"
        private const val PAYLOAD_PARAM = "PAYLOAD_PARAM"
        /**
         * Payloads are maps whose PAYLOAD_EVENT entry holds one of these two values and whose
         * PAYLOAD_PARAM entry holds a Boolean for selection or an Int percentage for progress.
         */
        const val PAYLOAD_SELECTION = "selection"
        const val PAYLOAD_PROGRESS = "progress"
    }

    override fun onBindViewHolder(holder: ExtendViewHolder, position: Int, payloads: List<Any>) {
        // The holder carries the payloads so convert can tell a partial refresh from a full bind;
        // a full bind stores an empty list, which selects the full path.
        holder.payloads = payloads
        super.onBindViewHolder(holder, position)
    }

    //通过反射设置父类的 mLoading 和 mLoadMoreView
    override fun loadMoreFail() {
        // Without a load-more view there is no footer to mark as failed.
        if (loadMoreViewCount == 0) {
            return
        }
        // Looks up the fields on the direct superclass; if that lookup or the write fails, the
        // error is logged and the footer refresh below still runs.
        try {
            val superClass = FilterListAdapter::class.java.superclass!!
            val declaredField = superClass.getDeclaredField("mLoading")
            declaredField.isAccessible = true
            declaredField[this] = false

            val superClass1 = FilterListAdapter::class.java.superclass!!
            val declaredField1 = superClass1.getDeclaredField("mLoadMoreView")
            declaredField1.isAccessible = true
            val loadMoreView = declaredField1[this]
            if (loadMoreView is LoadMoreView) {
                loadMoreView.loadMoreStatus = LoadMoreView.STATUS_FAIL
            }

        } catch (e: Exception) {
            KLog.error(BaseQuickAdapter.TAG, "loadMoreFail", e)
        }
        // Refreshes the footer only while the context is still valid.
        if (mContext != null && ContextUtil.isValid(mContext)) {
            notifyItemChanged(loadMoreViewPosition)
        }
    }


    override fun convert(helper: ExtendViewHolder, item: MaterialItem?) {
        KLog.info("FilterListAdapter", "convert")
        if (helper.payloads != null) {
            val payloads = helper.payloads
            if (null != payloads && payloads.size > 0) {
                for (payload in payloads) {
                    // Every payload is cast to a Map, so a payload of any other type throws here.
                    val payloadItem = payload as Map<String, Any>
                    val event = payloadItem[PAYLOAD_EVENT]
                    val param = payloadItem[PAYLOAD_PARAM]
                    if (event == PAYLOAD_SELECTION) {
                        helper.setVisible(R.id.selected_view, param as Boolean)
                    } else if (event == PAYLOAD_PROGRESS) {
                        val progress = param as Int
                        val progressView = helper.getView<View>(R.id.progress_view)
                        if (progress < 100) {
                            KLog.info("FilterListAdapter", "updating progress $param")
                            val imageView: ImageView = helper.getView<XuanCornerImageView>(R.id.thumbnail)
                            if (progressView != null) {
                                progressView.visibility = View.VISIBLE
                            }
                            val layoutParams = progressView.layoutParams
                            // The overlay covers the part not yet downloaded: at progress 40 with
                            // a 200px thumbnail, height is (100-40)*200/100 = 120px, shrinking to
                            // 0 as progress nears 100.
                            layoutParams.height = (100 - progress) * imageView.height / 100
                            progressView.layoutParams = layoutParams
                            KLog.info("FilterListAdapter", "progress view height " + layoutParams.height)
                        } else {
                            // At 100 or more the download counts as finished, so the icon and the
                            // overlay are both hidden.
                            helper.setVisible(R.id.download_imageview, false)
                            progressView.visibility = View.INVISIBLE
                        }
                    }
                }
                // Skips the full rebind, so the thumbnail and the name are not reloaded on
                // progress ticks.
                return
            }
        }
        val imageView: ImageView? = helper.getView<XuanCornerImageView>(R.id.thumbnail)
        val url = item?.imgUrl()
        if (url != null) {
            // A URL not starting with "http" is treated as a local URI; clearing it first forces a
            // reload, since ImageView ignores a URI equal to the current one.
            if (!url.startsWith("http")) {
                imageView?.setImageURI(null)
                imageView?.setImageURI(Uri.parse(item!!.imgUrl()))
            } else {
                imageView?.let { imageView ->
                    val imageService = Axis.getService(IImageService::class.java)
                    imageService?.universalLoadUrl(item!!.imgUrl(), imageView, R.drawable.music_album_material_default_img, -1)
                }
            }
        }

        //文字显示
        helper.setText(R.id.filter_name_tv, item?.bi_name)
        val progressView = helper.getView<View>(R.id.progress_view)
        if (item?.isDownloaded()!!) {
            helper.setVisible(R.id.download_imageview, false)
            progressView?.visibility = View.INVISIBLE
        } else {
            helper.setVisible(R.id.download_imageview, true)
            // The overlay is made visible only once progress has reached 1.
            if (item!!.progress >= 1 && progressView != null) {
                progressView.visibility = View.VISIBLE
            }

            if (progressView != null) {
                val params = progressView.layoutParams
                if (params != null) {
                    // Same sizing as the payload path; at progress 0 the overlay covers the whole
                    // thumbnail height.
                    params.height = (100 - item.progress) * imageView!!.height / 100
                }
            }
        }
        // Every full bind resets the selection mark from the item's current state.
        helper.setVisible(R.id.selected_view, item!!.selected)
    }

    class ExtendViewHolder(val view: View) : BaseViewHolder(view) {
        var payloads: List<Any>? = null
    }
}
