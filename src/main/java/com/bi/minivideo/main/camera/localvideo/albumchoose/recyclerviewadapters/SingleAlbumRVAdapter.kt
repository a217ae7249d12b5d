/*
 * Shows one album's image paths as a grid of square thumbnails for AvatarChooseAlbumActivity.
 * setData copies the paths in, and each cell is an ImageView a quarter of the screen wide. The
 * image service loads the path into the cell, and a tap passes that path to the activity's
 * showAvatarEdit.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseapi.service.image.IImageService
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity
import tv.athena.core.axis.Axis

/**
 * The pictures of one album as square cells; a tap opens the picture in the avatar editor.
 */
class SingleAlbumRVAdapter(private val activity: AvatarChooseAlbumActivity) : RecyclerView.Adapter<SingleAlbumRVAdapter.ImageHolder>() {

    private val images = ArrayList<String>()

    /**
     * Copies the entries but does not notify RecyclerView; the caller has to notify the adapter
     * for the grid to redraw.
     */
    fun setData(list: List<String>) {
        images.clear()
        images.addAll(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val image = ImageView(parent.context)
        // Integer division of the screen width: 1080 px gives 270 px cells, and 1082 px also gives
        // 270.
        val side = parent.resources.displayMetrics.widthPixels / 4
        image.layoutParams = RecyclerView.LayoutParams(side, side)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(image)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val path = images[position]
        // When Axis has no IImageService, the safe call skips the load and a recycled cell keeps
        // its old picture, while the tap still opens this path.
        Axis.getService(IImageService::class.java)?.universalLoadUrl(path, holder.image, 0, -1)
        holder.image.setOnClickListener { activity.showAvatarEdit(path) }
    }

    override fun getItemCount(): Int = images.size

    class ImageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
