/*
 * Shows the list of image albums on the device, loading them with AlbumImageQuery off the main
 * thread and showing the result on it. onCreateView inflates the layout and binds the list and the
 * spinner, which onActivityCreated needs before it attaches the adapter and starts the query. On
 * success the adapter gets the buckets and the list replaces the spinner; on error the spinner is
 * hidden and the message is shown as a toast. The pending query's Disposable is kept so that
 * onDestroyView can cancel it before the views go away.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseui.utils.ToastUtil
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.data.AlbumImageQuery
import com.bi.minivideo.main.camera.localvideo.albumchoose.model.ImageBucket
import com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters.AllAlbumRVAdapter
import io.reactivex.MaybeObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class AllAlbumFragment : Fragment() {
    lateinit var rvAdapter: AllAlbumRVAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var loading: ProgressBar
    /**
     * Set in onSubscribe; onDestroyView disposes it so that a late result does not touch views
     * from a destroyed layout.
     */
    private var bucketsDisposable: Disposable? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be AvatarChooseAlbumActivity, since the cast throws for any other
        // activity.
        val activity = activity as AvatarChooseAlbumActivity
        rvAdapter = AllAlbumRVAdapter(activity)
        recyclerView.adapter = rvAdapter
        recyclerView.layoutManager = LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false)
        // The query runs on the io scheduler, and its callbacks run on the main thread, where the
        // views may be changed.
        AlbumImageQuery.loadImageBuckets()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MaybeObserver<List<ImageBucket>> {
                private lateinit var disposable: Disposable
                override fun onSuccess(t: List<ImageBucket>) {
                    rvAdapter.updateBuckets(t)
                    // A full refresh, because updateBuckets may replace the whole list.
                    rvAdapter.notifyDataSetChanged()
                    recyclerView.visibility = View.VISIBLE
                    // INVISIBLE hides the spinner but keeps its space in the layout.
                    loading.visibility = View.INVISIBLE
                    if (!disposable.isDisposed) {
                        disposable.dispose()
                    }
                }

                override fun onComplete() {
                    TODO("not implemented")
                }

                // The list stays hidden on failure, so only the toast remains.
                override fun onError(e: Throwable) {
                    loading.visibility = View.INVISIBLE
                    ToastUtil.showToast(e.message)
                    if (!disposable.isDisposed) {
                        disposable.dispose()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    // Also kept on the fragment, so that onDestroyView can reach a query that is
                    // still running.
                    bucketsDisposable = d
                }

            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        val view = inflater.inflate(R.layout.fragment_all_album, container, false)
        bindViews(view)
        return view
    }

    fun bindViews(viewRoot: View) {
        recyclerView = viewRoot.findViewById(R.id.all_album_rv)
        loading = viewRoot.findViewById(R.id.all_album_loading)
        // The activity may be null or of another type, and the title is set only for
        // AvatarChooseAlbumActivity. This also runs when the view is rebuilt after popping back
        // from a single album, so the title switches back from that album's name.
        val activity = activity
        if (activity is AvatarChooseAlbumActivity) {
            activity.setBucketTitle(getString(R.string.albums))
        }
    }

    override fun onDestroyView() {
        // Cancels a query still in flight so that its callbacks never touch the views released
        // here.
        bucketsDisposable?.dispose()
        bucketsDisposable = null
        super.onDestroyView()
    }
}
