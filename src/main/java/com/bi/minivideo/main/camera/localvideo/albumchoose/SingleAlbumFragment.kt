/*
 * Shows the image paths passed in the IMAGE_LIST argument as a four-column grid and hides the
 * loading spinner once the list is set. onCreateView binds the views, and onActivityCreated reads
 * the list, builds the adapter and fills the grid. When the argument is missing, the grid stays as
 * laid out and a toast reports the error.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseui.utils.ToastUtil
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters.SingleAlbumRVAdapter

class SingleAlbumFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: SingleAlbumRVAdapter
    lateinit var loadingView: ProgressBar

    /**
     * Stays null when there are no arguments or no IMAGE_LIST entry, and that null chooses the
     * error branch below.
     */
    private var imageList: ArrayList<String>? = null

    companion object {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewRoot = inflater.inflate(R.layout.fragment_single_album, container, false)
        initViews(viewRoot)
        return viewRoot
    }


    fun initViews(viewRoot: View) {
        recyclerView = viewRoot.findViewById(R.id.single_album_rv)
        loadingView = viewRoot.findViewById<ProgressBar>(R.id.single_album_loading)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        imageList = if (arguments == null) {
            null
        } else {
            arguments!!.getStringArrayList("IMAGE_LIST")
        }
        if (imageList != null) {
            // The adapter takes the host as AvatarChooseAlbumActivity, so the cast throws if the
            // host is any other activity.
            adapter = SingleAlbumRVAdapter(activity as AvatarChooseAlbumActivity)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = GridLayoutManager(activity, 4)
            adapter.setData(imageList!!)
            // The full refresh is done after setData so the grid draws the whole list. An empty
            // list still takes this branch, which shows an empty grid and hides the spinner.
            adapter.notifyDataSetChanged()
            recyclerView.visibility = View.VISIBLE
            // INVISIBLE hides the spinner but keeps its layout space.
            loadingView.visibility = View.INVISIBLE
        } else {
            ToastUtil.showToast("Loading images error")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
