/*
 * Shows downloadable effect materials as rows with a circular preview and download-state icons,
 * and downloads a material's resource when it is selected. selectPosition moves the selected flag,
 * redraws the old and new rows with a partial payload, then either reports the data to listener or
 * calls startDownload. Download events update each item's state and progress on the main thread
 * and redraw its row without reloading the image. Each row's layout position is its data index
 * plus 1.
 */
package com.yy.bi.videoeditor.component.camera

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.duowan.bi.view.DensityUtil2
import com.dralavo.commonutil.util.net.NetworkUtils
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.services.VeServices
import com.yy.mobile.http.download.DownloadMgr
import com.yy.mobile.http.download.FileInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.klog.api.KLog

class MaterialEffectAdapter(private val context: Context, items: List<MaterialItemInfo>) :
	BaseQuickAdapter<MaterialItemInfo, ExtendViewHolder>(R.layout.ve_effect_item, items) {

	private val disposables = CompositeDisposable()

	/**
	 * 60dp converted to pixels; Glide decodes previews at this size.
	 */
	private val iconSize = DensityUtil2.dip2px(60.0)

	// 为 true 时只显示选中项
	var hideNonSelected = false

	var listener: IOnItemActionListener? = null

	init {
		// Resets each item's state from whether its material is downloaded, discarding any
		// progress or DOWNLOADING state the caller's objects held.
		data.forEach {
			if (it.materialItem.isDownloaded) {
				it.progress = 1f
				it.downloadState = MaterialItemInfo.DownloadState.DOWNLOADED
			} else {
				it.progress = 0f
				it.downloadState = MaterialItemInfo.DownloadState.NONE
			}
		}
	}

	/**
	 * Returns the data index of the first selected item, or 1 when none is selected, so visibility
	 * checks then keep layout position 2 visible.
	 */
	fun getSelectedIndex(): Int {
		data.forEachIndexed { index, item ->
			if (item.selected) {
				return index
			}
		}
		return 1
	}

	interface IOnItemActionListener {
		fun onItemClick(position: Int)

		fun onDataChanged(data: List<MaterialItemInfo>)
	}

	override fun createBaseViewHolder(view: View?): ExtendViewHolder {
		return ExtendViewHolder(view)
	}

	/**
	 * Stores the payloads on the holder before the base bind, because convert receives only the
	 * holder and needs them to choose a partial or full update.
	 */
	override fun onBindViewHolder(holder: ExtendViewHolder, position: Int, payloads: MutableList<Any>) {
		holder.payloads = payloads
		super.onBindViewHolder(holder, position, payloads)
	}

	override fun convert(helper: ExtendViewHolder?, item: MaterialItemInfo?) {
		if ((helper?.payloads?.size ?: 0) > 0) {
			val data = helper?.payloads?.getOrNull(0)
			// PAYLOAD_VISIBILITY only hides or shows the row, keeping the selected row visible
			// under hideNonSelected, and returns before the click listener is set again.
			if (data == PAYLOAD_VISIBILITY) {
				val pos = helper!!.layoutPosition
				if (hideNonSelected && pos != getSelectedIndex() + 1) {
					helper.itemView?.visibility = View.INVISIBLE
				} else {
					helper.itemView?.visibility = View.VISIBLE
				}
				return
			} else {
				// Any other payload also only toggles visibility under hideNonSelected; otherwise
				// it refreshes the download icon, filter overlay and progress view from
				// downloadState.
				if (hideNonSelected) {
					if (helper?.layoutPosition != (getSelectedIndex() + 1)) {
						helper?.itemView?.visibility = View.INVISIBLE
					} else {
						helper?.itemView?.visibility = View.VISIBLE
					}
					return
				} else {
					helper?.itemView?.visibility = View.VISIBLE
					helper?.setVisible(
						R.id.ve_effect_record_download_img,
						item?.downloadState == MaterialItemInfo.DownloadState.NONE
					)
					helper?.setVisible(
						R.id.ve_effect_record_filter_img,
						item?.downloadState == MaterialItemInfo.DownloadState.DOWNLOADING
					)
					when (item?.downloadState) {
						null -> {
						}

						MaterialItemInfo.DownloadState.NONE -> {
							val paintView =
								helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)
							paintView?.hide()
						}

						MaterialItemInfo.DownloadState.DOWNLOADING -> {
							val paintView =
								helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)
							paintView?.show()
						}

						MaterialItemInfo.DownloadState.DOWNLOADED -> {
							val paintView =
								helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)
							paintView?.hide()
						}
					}
				}
			}
		} else {
			// No payload means a full bind: the preview is loaded and cropped to a circle, and all
			// three indicator views are set for the current state.
			helper?.getView<ImageView>(R.id.ve_effect_record_img)?.let {
				Glide.with(context)
					.load(item?.materialItem?.previewImgUrl)
					.override(iconSize, iconSize)
					.centerCrop()
					.placeholder(R.drawable.placeholder_default)
					.apply(RequestOptions.bitmapTransform(CircleCrop()))
					.into(it)
			}
			when (item?.downloadState) {
				null -> {
				}

				MaterialItemInfo.DownloadState.NONE -> {
					helper?.setVisible(R.id.ve_effect_record_download_img, true)
					helper?.setVisible(R.id.ve_effect_record_download_progress, false)
					helper?.setVisible(R.id.ve_effect_record_filter_img, false)
					val paintView =
						helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)
					paintView?.hide()
				}

				MaterialItemInfo.DownloadState.DOWNLOADING -> {
					helper?.setVisible(R.id.ve_effect_record_download_img, false)
					helper?.setVisible(R.id.ve_effect_record_download_progress, true)
					helper?.setVisible(R.id.ve_effect_record_filter_img, true)
					val paintView =
						helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)
					paintView?.show()
				}

				MaterialItemInfo.DownloadState.DOWNLOADED -> {
					helper?.setVisible(R.id.ve_effect_record_download_img, false)
					helper?.setVisible(R.id.ve_effect_record_download_progress, false)
					helper?.setVisible(R.id.ve_effect_record_filter_img, false)
					val paintView =
						helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)
					paintView?.hide()
				}
			}
		}
		// layoutPosition is read at click time, so the listener receives the data index plus 1.
		helper?.itemView?.setOnClickListener {
			listener?.onItemClick(helper.layoutPosition)
		}
	}

	/**
	 * Takes the last flagged index, or 0 if none, as the old selection. Picking that same index
	 * returns at once, so with nothing selected, picking 0 changes nothing.
	 */
	fun selectPosition(position: Int) {
		var oldSelect = 0
		data.forEachIndexed { index, item ->
			if (item.selected) {
				oldSelect = index
			}
		}
		if (oldSelect == position) {
			return
		}
		data.getOrNull(oldSelect)?.selected = false
		notifyItemChanged(oldSelect + 1, PAYLOAD_UPDATE)
		data.getOrNull(position)?.selected = true
		notifyItemChanged(position + 1, PAYLOAD_UPDATE)
		// A downloaded item is reported at once; otherwise onDataChanged waits until its download
		// finishes.
		data.getOrNull(position)?.let { item ->
			if (item.downloadState == MaterialItemInfo.DownloadState.DOWNLOADED) {
				listener?.onDataChanged(data)
			} else {
				this.startDownload(item, position + 1)
			}
		}
	}

	/**
	 * 启动下载
	 */
	fun startDownload(item: MaterialItemInfo, position: Int) {
		// Items already downloading or downloaded are skipped, so repeated selection starts no
		// second download.
		if (item.downloadState == MaterialItemInfo.DownloadState.DOWNLOADING || item.downloadState == MaterialItemInfo.DownloadState.DOWNLOADED) {
			return
		}
		// Network type -1 counts as offline: a toast is shown and the state is left unchanged.
		if (NetworkUtils.getNetworkType() == -1) {
			VeServices.getInstance().toastSrv.showResource(R.string.str_null_network)
			return
		}
		KLog.e("MaterialEffectAdapter", "downloadMaterial")
		item.downloadState = MaterialItemInfo.DownloadState.DOWNLOADING
		item.progress = 0f
		notifyItemChanged(position, PAYLOAD_UPDATE)
		// Runs the download on the IO scheduler and handles its events on the main thread, where
		// item state and row notifications change.
		disposables.add(
			DownloadMgr.getIns()
				.downloadWithProgress(item.materialItem.resourceURL(), item.materialItem.resourcePath())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(Consumer<FileInfo> {
					// On completion the data is reported only if the item is still selected, so a
					// download overtaken by another selection does not trigger onDataChanged.
					if (it.mIsDone) {
						KLog.e("MaterialEffectAdapter", "download finished")
						item.downloadState = MaterialItemInfo.DownloadState.DOWNLOADED
						item.progress = 1f
						if (item.selected) {
							listener?.onDataChanged(data)
						}
					} else {
						KLog.e("MaterialEffectAdapter", "download progress ${it.mProgress}")
						item.downloadState = MaterialItemInfo.DownloadState.DOWNLOADING
						// Divides by 100, e.g. 45 gives 0.45.
						item.progress = it.mProgress / 100f
					}
					notifyItemChanged(position, PAYLOAD_UPDATE)
				}, Consumer<Throwable> {
					// On error the item returns to NONE with zero progress, so a later selection
					// can start the download again.
					item.downloadState = MaterialItemInfo.DownloadState.NONE
					item.progress = 0f
					notifyItemChanged(position, PAYLOAD_UPDATE)
					it.printStackTrace()
				})
		)
	}

	/**
	 * clear disposes every pending download but leaves the container usable for later
	 * startDownload calls.
	 */
	fun clearDisposables() {
		this.disposables.clear()
	}

	/**
	 * convert checks only for PAYLOAD_VISIBILITY and treats any other payload as a state refresh.
	 */
	companion object {
		// 刷新单项状态
		private const val PAYLOAD_UPDATE = 1

		// 只切换显示/隐藏
		private const val PAYLOAD_VISIBILITY = 2
	}
}
