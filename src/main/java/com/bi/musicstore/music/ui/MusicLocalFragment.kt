/*
 * Shows the device's local music list once storage read permission is granted, and lets the user
 * open a clip dialog for a track whose chosen section is returned to the hosting activity.
 * onViewCreated builds the adapter and list, gives a separately inflated status view to the
 * adapter as its empty view, subscribes to the view model's list LiveData, and then requests the
 * permission. The permission result decides between two paths. Either the view model loads music
 * within the launch option's duration bounds, or the status view shows the permission error text.
 * Loaded lists arrive through the observer, which resets the status view and replaces the adapter
 * data.
 */
package com.bi.musicstore.music.ui

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.PermissionChecker
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.adapter.LocalMusicAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicLocalViewModel
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.dralavo.widget.MultiStatusView
import tv.athena.util.RuntimeInfo

/**
 * Local list fragment.
 */
class MusicLocalFragment : MSBaseFragment() {

    /**
     * Created in initViews and released through its own onDestroy when the fragment is destroyed.
     */
    private var mAdapter: LocalMusicAdapter? = null
    /**
     * Inflated alongside the fragment's view but not added to it; initListeners hands it to the
     * adapter as the empty view, and later steps change its status for loaded data or a denied
     * permission.
     */
    private var mMultiStatusView: MultiStatusView? = null

    private val mViewModel by viewModels<MusicLocalViewModel>()

    /**
     * Passed to every clip dialog this fragment opens; a finished clip returns the item, start
     * time and duration to the host activity, while closing does nothing here.
     */
    private val mOnMusicActionListener =
        object : OnMusicActionListener {
            override fun onMusicActionDone(item: MusicItem, startTime: Int, duration: Int) {
                (activity as MSBaseActivity?)?.returnResult(item, startTime, duration)
            }

            override fun onMusicActionClose(item: MusicItem, duration: Int) {
            }
        }

    /**
     * Recorded from setUserVisibleHint; no code shown here reads it.
     */
    private var visibleToUser : Boolean = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.visibleToUser = isVisibleToUser
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        b: Bundle?
    ): View? {
        // Not attached to the container, so the view is free to be given to the adapter as its
        // empty view.
        mMultiStatusView = inflater.inflate(
            R.layout.music_store_multi_status,
            container,
            false
        ) as MultiStatusView
        return inflater.inflate(R.layout.music_store_fragment_local, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initListeners needs mAdapter from initViews, so these calls must keep this order.
        initViews()
        initListeners()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.onDestroy()
    }

    private fun initViews() {
        mAdapter = LocalMusicAdapter(activity as MSBaseActivity, object : OnMusicClipListener{
            override fun onClipClick(item: MusicItem) {
                onMusicClip(item)
            }
        })
        // view is non-null here because this runs from onViewCreated.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun initListeners() {
        mAdapter?.setEmptyView(mMultiStatusView?.apply {
            setEmptyText(R.string.music_store_local_no_data)
            setStatus(1)
        })
        // Tied to viewLifecycleOwner, so updates stop once the fragment's view is destroyed.
        mViewModel.localMusicListLiveData.observe(viewLifecycleOwner,
            Observer<List<MusicItem>> {
                mMultiStatusView?.setStatus(0)
                mAdapter?.setNewData(it)
            })
    }

    private fun initData() {
        // The result arrives in onRequestPermissionsResult, which starts the load or shows the
        // error.
        requestPermissions(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            PERMISSION_CODE
        )
    }

    private fun onMusicClip(item: MusicItem) {
        // Repeated taps within the debounce window are dropped.
        if (MusicStoreUtils.isFastClick()) {
            return
        }
        // Opens the dialog only for items with a path and only when none with this tag is already
        // showing, which keeps a second tap from stacking dialogs.
        if (!item.musicPath.isNullOrEmpty()
            && childFragmentManager.findFragmentByTag("MusicClipComponent") == null
        ) {
            val fragment = MusicClipComponent.newInstance(item, MSServices.launchOption.clipDurationS, mOnMusicActionListener)
            fragment.show(
                childFragmentManager,
                "MusicClipComponent"
            )
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission is rechecked directly, ignoring requestCode and grantResults, so any
        // permission result delivered to this fragment takes one of these two branches.
        if (PermissionChecker.checkSelfPermission(
                RuntimeInfo.sAppContext, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PermissionChecker.PERMISSION_GRANTED
        ) {
            // Results come back through localMusicListLiveData, observed in initListeners.
            mViewModel.loadLocalMusic(
                MSServices.launchOption.minDurationMs, MSServices.launchOption.maxDurationMs
            )
        } else {
            mMultiStatusView?.setErrorText(R.string.music_store_external_permission)
            mMultiStatusView?.setStatus(2)
        }
    }

    companion object {
        private const val TAG = "LocalMusicFragment"

        private const val PERMISSION_CODE = 8

        fun newInstance(): MusicLocalFragment {
            return MusicLocalFragment()
        }
    }
}
