/*
 * Lists each image bucket as a text row for AvatarChooseAlbumActivity. updateBuckets copies a new
 * list in, and onCreateViewHolder builds each row in code as a full-width, padded TextView.
 * onBindViewHolder labels the row with the bucket name and picture count, and routes a tap back to
 * the activity's showBucketAlbum.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity
import com.bi.minivideo.main.camera.localvideo.albumchoose.model.ImageBucket

/**
 * The albums, one row each ("name (count)"); a tap opens the album's pictures.
 */
class AllAlbumRVAdapter(private val activity: AvatarChooseAlbumActivity) : RecyclerView.Adapter<AllAlbumRVAdapter.BucketHolder>() {

    private val buckets = ArrayList<ImageBucket>()

    /**
     * Copies the entries but does not notify RecyclerView, so the rows change on screen only after
     * the caller notifies the adapter.
     */
    fun updateBuckets(list: List<ImageBucket>) {
        buckets.clear()
        buckets.addAll(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BucketHolder {
        val text = TextView(parent.context)
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 16 dp in pixels, for example 24 px on each side at density 1.5; toInt drops any
        // fraction.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        return BucketHolder(text)
    }

    override fun onBindViewHolder(holder: BucketHolder, position: Int) {
        val bucket = buckets[position]
        holder.title.text = "${bucket.bucketName} (${bucket.imageList.size})"
        // The listener captures this position's bucket, so a recycled holder gets a new listener
        // on every bind.
        holder.title.setOnClickListener { activity.showBucketAlbum(bucket) }
    }

    override fun getItemCount(): Int = buckets.size

    class BucketHolder(val title: TextView) : RecyclerView.ViewHolder(title)
}
