/*
 * Holds one material with its selection flag, download progress from 0 to 1 and download state,
 * the mutable per-row state that MaterialEffectAdapter reads and updates.
 */
package com.yy.bi.videoeditor.component.camera

import com.duowan.bi.entity.MaterialItem
import java.io.Serializable

class MaterialItemInfo : Serializable {
	val materialItem: MaterialItem
	var selected: Boolean
	var progress: Float
	var downloadState: DownloadState

	/**
	 * The download state.
	 */
	enum class DownloadState {
		/**
		 * Downloaded.
		 */
		DOWNLOADED,  // 下载完成
		/**
		 * Downloading.
		 */
		DOWNLOADING, // 下载中

		/**
		 * None.
		 */
		NONE  // 未下载
	}

	constructor(materialItem: MaterialItem) : this(materialItem, false)

	/**
	 * Seeds progress and state from the material: 1 and DOWNLOADED if it is already downloaded,
	 * else 0 and NONE.
	 */
	constructor(materialItem: MaterialItem, selected: Boolean) {
		this.materialItem = materialItem
		this.selected = selected
		if (materialItem.isDownloaded) {
			progress = 1f
			downloadState = DownloadState.DOWNLOADED
		} else {
			progress = 0f
			downloadState = DownloadState.NONE
		}
	}
}
