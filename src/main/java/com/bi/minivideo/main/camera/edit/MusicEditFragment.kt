/*
 * Runs the music panel of the video editor. It lists music by tab and previews candidates through
 * the IMusicStoreCore player, and on confirmation writes the choice into the draft's EditPrivate
 * and reapplies it as the camera filter's background music. The view model belongs to the activity
 * and holds the tabs, the lists, the positioned item and the no-music item; the adapters report
 * taps back through onSelect and onTabChanged. musicMode decides which source is heard: in
 * browsing and cut modes the preview player carries the music slider's level and the effect
 * holder's background music is muted, while in playing and selected modes the effect holder
 * carries it. The done and close buttons, the store's activity result and the clip dialog all end
 * in selectMusic or applyMusicSelection.
 */
package com.bi.minivideo.main.camera.edit

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.minivideo.main.music.core.IMusicStoreCore
import com.bi.minivideo.main.camera.record.game.http.MusicInfo
import com.bi.baseapi.music.service.MusicPrepareStateEvent
import com.bi.baseapi.music.service.OnMusicActionListener
import com.bi.baseapi.music.service.OnMusicClipListener
import com.bi.basesdk.util.NetworkUtils
import com.bi.basesdk.util.StringUtils2
import com.bi.baseui.utils.ToastUtil
import com.bi.minivideo.launcher.ActivityLauncher
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.draft.IEditDraftController
import com.bi.minivideo.main.camera.edit.effect.EffectApplierFragment
import com.yy.bi.videoeditor.callback.EffectHolder
import com.bi.minivideo.main.camera.edit.music.MusicAdapter
import com.bi.minivideo.main.camera.edit.music.MusicTabAdapter
import com.bi.minivideo.main.camera.edit.viewmodel.MusicEditViewModel
import com.bi.minivideo.main.camera.model.CameraModel
import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult
import com.bi.minivideo.main.camera.record.game.http.MusicBeatConfig
import com.bi.minivideo.main.camera.record.game.http.MusicDataRepository
import com.bi.minivideo.main.camera.record.model.MagicAudio
import com.bi.minivideo.main.camera.statistic.RecordStatistic
import com.bi.minivideo.main.uploadedmusic.EditStatReporter
import com.bi.minivideo.opt.EditPrivate
import com.bi.minivideo.widget.xrecyclerview.CustomFooterViewCallBack
import com.bi.minivideo.widget.xrecyclerview.XRecyclerView
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.MusicClipComponent
import com.ycloud.api.videorecord.IMediaInfoRequireListener
import com.ycloud.ymrmodel.MediaSampleExtraInfo
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.StringUtils
import com.yy.mobile.util.log.MLog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.File
import tv.athena.annotation.MessageBinding

class MusicEditFragment : EffectApplierFragment(),
        MusicTabAdapter.OnItemClickListener, MusicAdapter.OnItemSelectListener, OnMusicClipListener, MediaCallback, OnMusicActionListener {
    /**
     * Obtained from the activity in onCreate, so its tabs, lists and positioned item outlive this
     * fragment's views and are shared with anything else asking the same activity's provider.
     */
    private lateinit var viewModel: MusicEditViewModel
    private lateinit var musicRecyclerView: XRecyclerView
    private lateinit var tabRecyclerView: RecyclerView
    private lateinit var musicAddButton: ImageView
    private lateinit var musicDoneButton: ImageView
    private lateinit var musicCloseButton: ImageView
    private lateinit var videoSeekBar: SeekBar
    private lateinit var musicSeekBar: SeekBar
    private lateinit var musicLoadingLayout: View
    private lateinit var musicLoadingView: View
    private lateinit var musicLoadingText: TextView

    /**
     * Both are resolved in onCreateView before bindViews and initSeekBars run, because those read
     * editPrivate and effectHolder; effectHolder plays the edited video and takes its volumes,
     * filter and background music.
     */
    private lateinit var editDraftController: IEditDraftController
    private lateinit var effectHolder: EffectHolder
    /**
     * The item the panel treats as chosen or previewed; onProgress reads its musicStartTime to
     * re-seek the preview, and the done button compares it with viewModel.currentMusic to decide
     * which statistics to report.
     */
    private var currentMusicInfo: MusicInfo?=null

    /**
     * Panel modes as ints, read through the shared INSTANCE; the private constructor limits
     * ModeValues to that one object. The values are only ever compared for equality against
     * musicMode.
     */
    interface MusicEditMode{
        class ModeValues private constructor(){
            private val MODE_DEFAULT = 0
            private val MODE_PLAYING = 1
            private val MODE_SELECTED = 2
            private val MODE_CUT = 3
            private val MODE_BROWSING = 4
            private val MODE_LOCAL = 5

            fun getDefaultMode() : Int{
               return MODE_DEFAULT
            }

            fun getPlayingMode():Int{
                return MODE_PLAYING
            }

            fun getSelectedMode() : Int{
                return MODE_SELECTED
            }

            fun getCutMode() : Int{
                return MODE_CUT
            }

            fun getBrowsingMode():Int{
                return MODE_BROWSING
            }

            fun getLocalMode():Int{
                return MODE_LOCAL
            }

            companion object{
               val INSTANCE : ModeValues = ModeValues()
            }
        }
        companion object{
            val INSTANCE : MusicEditFragment.MusicEditMode.ModeValues = ModeValues.INSTANCE
        }
    }
    /**
     * Playing after restoreMusicState or selectMusic, selected after a store result, cut after the
     * clip dialog finishes, browsing while a list item is previewed, and local once the no-music
     * item is tapped. The seek-bar handler, onProgress, onResume and updateSeekBarState all branch
     * on it.
     */
    private var musicMode : Int?= MusicEditMode.INSTANCE.getDefaultMode()

    private var videoSeekTouched = false
    private var musicSeekTouched = false
    /**
     * Reset to false whenever a new preview starts and set true by onMusicPrepareState; onProgress
     * re-seeks the preview only while it is true.
     */
    private var musicPrepared : Boolean? = false

    /**
     * Collects the beat-config subscriptions made by playSelectedMusic; disposed in onDestroyView.
     */
    private val disposables = CompositeDisposable()
    /**
     * The open MusicClipComponent, if any; onProgress and onMusicClipResponse skip their work
     * while its dialog is showing, and dismissClipDialog clears it.
     */
    private var clipDialog: DialogFragment? = null

    private lateinit var editPrivate: EditPrivate

    /**
     * Slider scale: a progress of 0 to 100 divided by this gives a 0 to 1 volume, e.g. progress 35
     * gives 0.35, and stored rates are multiplied by it to set the sliders back, e.g. 0.25 gives
     * 25.
     */
    private val progressMax= 100f;


    /**
     * onViewCreated installs an instance whose onVolumeChanged does nothing; the video slider
     * handler only checks the field.
     */
    interface OnVolumeChangeListener {
        fun onVolumeChanged(videoVolume: Float, musicVolume: Float)
    }

    companion object {
        const val TAG = "MusicEditFragment"
    }


     /**
      * Back is treated as confirming: the done button's handler applies the positioned choice,
      * reports and closes the panel, and false is returned afterwards.
      */
     fun onBackPressed():Boolean{
        musicDoneButton.performClick()
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(MusicEditViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_music_edit, container, false)
        // An empty click listener makes the root clickable, so taps on empty parts of the panel
        // are consumed rather than passing to views underneath.
        rootView.setOnClickListener { }


        editDraftController = getEditDraftController()
        effectHolder = getEffectHolder()
        editPrivate =editDraftController.editPrivate
        // Starts playback callbacks such as onProgress; onHiddenChanged toggles the registration
        // and onDestroyView removes it.
        effectHolder.addVideoListener(this)

        bindViews(rootView)
        initMusicList()
        initTabList()
        initSeekBars()

        // Runs last: if the camera filter already has music, the draft's item is positioned in the
        // view model and musicMode becomes playing, which the music slider handler depends on.
        restoreMusicState()
        return rootView
    }


    override fun reportEnterEdit() {
        super.reportEnterEdit()
        EditStatReporter.reportEnter(EditStatReporter.getSource("edit_music_from_edit"))
    }

    private fun bindViews(rootView: View) {
        musicRecyclerView = rootView.findViewById(R.id.music_list)
        tabRecyclerView = rootView.findViewById(R.id.music_tab_list)

        musicAddButton = rootView.findViewById(R.id.music_add)
        musicAddButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The same duration divided by 1000 is what checkMusicClipDialog passes to
                // MusicClipComponent, so the store and the clip dialog get one length.
                val duration = effectHolder.duration / 1000
                ActivityLauncher.openMusicStore(requireActivity(), 5, duration, "music_from_edit")
                EditStatReporter.reportAddMusicClick()
            }
        })
        musicDoneButton = rootView.findViewById(R.id.music_done)
        musicDoneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var musicId :String = ""
                // Reads the positioned item; when it is null both branches are skipped and only
                // the reporting and closing below run.
                currentMusicInfo = viewModel.getPositionMusic()
                if (currentMusicInfo != null) {
                    if (currentMusicInfo != viewModel.noMusicItem) {
                        musicId = currentMusicInfo!!.id.toString()
                        // In selected mode onActivityResult has already applied the store's
                        // choice, so nothing is reapplied here.
                        if(musicMode!= MusicEditMode.INSTANCE.getSelectedMode()) {
                            // A cut or browsed item that differs from the one the panel opened
                            // with is recorded as the edit music in RecordStatistic.
                            if (musicMode == MusicEditMode.INSTANCE.getCutMode() || musicMode == MusicEditMode.INSTANCE.getBrowsingMode()){
                               if(currentMusicInfo != viewModel.currentMusic){
                                   RecordStatistic.recordInfo.editMusicId=musicId;
                                   RecordStatistic.recordInfo.editMusicSource="4";
                               }

                            }
                            // If no downloaded MusicItem exists for the id, the adapter downloads
                            // it when the network is up (or a toast explains it cannot) and
                            // nothing is applied yet; otherwise it is applied with the start
                            // chosen in the list or clip dialog.
                            val findMusic = viewModel.findMusicItem(currentMusicInfo!!.id, currentMusicInfo!!.isLocalMusic)
                            if (findMusic == null) {
                                if( NetworkUtils.isNetworkAvailable()==true) {
                                    (musicRecyclerView.getAdapter() as MusicAdapter).startDownload(currentMusicInfo!!, 1)

                                }else{
                                    ToastUtil.show(getString(R.string.str_network_less_music))

                                }
                            } else {
                                selectMusic(findMusic, currentMusicInfo!!.musicStartTime)


                            }
                        }
                    } else {
                        // The no-music choice goes through the same selectMusic path, so the
                        // draft's music fields are overwritten from the no-music item, and the
                        // effect holder's background volume is then forced to 0.
                        val noMusic: MusicItem = MusicDataRepository.getInstance().toMusicItem(currentMusicInfo)
                        selectMusic(noMusic, 0)
                        effectHolder.setBackgroundMusicVolume(0f)
                        RecordStatistic.recordInfo.editMusicId="0";
                        RecordStatistic.recordInfo.editMusicSource="0";
                    }
                }

                //涵养统计
                if(currentMusicInfo == viewModel.currentMusic){//如果未做修改
                    EditStatReporter.reportMusicResult("5",musicId,"0");
                }else {
                    val reportId = EditStatReporter.getSource("edit_music_from_edit")
                    EditStatReporter.reportMusicResult(reportId,musicId,viewModel.currentTabId.toString())
                }
                // The panel closes before reportMusicUsed, which fires only for a real item that
                // differs from the one the panel opened with.
                getEditActivity().closeEditPanel()
                if( currentMusicInfo!=null&&currentMusicInfo != viewModel.noMusicItem&&currentMusicInfo != viewModel.currentMusic) {
                    EditStatReporter.reportMusicUsed(currentMusicInfo!!.id.toString())
                }
            }
        })

        musicCloseButton = rootView.findViewById(R.id.music_close)
        musicCloseButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // Unlike the done button, closing ignores the positioned item and always applies
                // the no-music item with start 0.
                currentMusicInfo = viewModel.noMusicItem
                val noMusic = MusicDataRepository.getInstance().toMusicItem(currentMusicInfo)
                selectMusic(noMusic, 0)

                //涵养统计
                RecordStatistic.recordInfo.editMusicId="0"
                RecordStatistic.recordInfo.editMusicSource="0";
                val reportId = EditStatReporter.getSource("edit_music_from_edit")
                EditStatReporter.reportMusicResult(reportId,"","1")

                getEditActivity().closeEditPanel()
            }
        })

        videoSeekBar = rootView.findViewById(R.id.record_seekbar)
        musicSeekBar = rootView.findViewById(R.id.music_seekbar)

        musicLoadingLayout = rootView.findViewById(R.id.loading)
        musicLoadingView = rootView.findViewById(R.id.loading_progress)
        musicLoadingText = rootView.findViewById(R.id.content)
    }

    private fun initMusicList() {
        // Hidden at first; FooterViewCallback shows it only while a load-more is running.
        val footerView: View = LayoutInflater.from(requireContext()).inflate(R.layout.edit_music_load_more_item, null)
        footerView.setVisibility(View.GONE)
        musicRecyclerView.setFootView(footerView, FooterViewCallback())
        musicRecyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {}
            override fun onLoadMore() {
                // Once the current tab has all its data the list is marked as having no more and
                // no request is sent; otherwise loadMusicData asks for more of the current tab,
                // and the currentMusicList observer later calls loadMoreComplete.
                if (viewModel.isCurrentTabLoaded()) {
                    musicRecyclerView.setNoMore(true)
                    return
                }
                viewModel.loadMusicData(true, viewModel.currentTabId)
            }
        })
        musicRecyclerView.setAdapter(MusicAdapter(this, viewModel))
        (musicRecyclerView.getAdapter() as MusicAdapter).setMusicList(viewModel.getCurrentMusicListValue())
        viewModel.currentMusicList.observe(viewLifecycleOwner, object : Observer<List<MusicInfo?>?> {
            override fun onChanged(musicInfos: List<MusicInfo?>?) {
                MLog.info(TAG,"mCurrentMusicList observe %s",musicInfos)
                (musicRecyclerView.getAdapter() as MusicAdapter).setMusicList(musicInfos?.filterNotNull())
                musicRecyclerView.loadMoreComplete()
                // Elvis binds tighter than ==, so a null list counts as size 0: null or empty
                // shows the no-music hint, anything else hides the loader.
                if (musicInfos?.size ?: 0 == 0) {
                    showEmptyHint()
                } else {
                    hideLoading()
                }
            }
        })
        (musicRecyclerView.getAdapter() as MusicAdapter).setItemSelectListener(this)
        musicRecyclerView.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
    }

    /**
     * Drives the load-more footer: visible from onLoadingMore until the load completes; setting
     * no-more also hides it.
     */
    private class FooterViewCallback : CustomFooterViewCallBack {
        override fun onLoadingMore(yourFooterView: View) {
            yourFooterView.setVisibility(View.VISIBLE)
        }

        override fun onLoadMoreComplete(yourFooterView: View) {
            yourFooterView.setVisibility(View.GONE)
        }

        override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
            yourFooterView.setVisibility(View.GONE)
        }
    }

    /**
     * Assigned in onViewCreated, which runs before any user slider change can arrive.
     */
    private lateinit var volumeListener: OnVolumeChangeListener



    private fun initSeekBars() {
        musicSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val value = progress / progressMax
                    MLog.info(TAG, " setMusicVolume = $value" )
                    // In playing or selected mode the effect holder's background music carries the
                    // level and the preview player is muted; in cut or browsing mode the preview
                    // player carries it and the background music is muted, so only one source is
                    // heard. Default and local mode touch neither.
                    if( musicMode == MusicEditMode.INSTANCE.getPlayingMode()|| musicMode == MusicEditMode.INSTANCE.getSelectedMode()) {
                        effectHolder.setBackgroundMusicVolume(value)
                        val cameraModel = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
                        if( cameraModel!=null){
                            cameraModel.setVolume(0F,0F)
                        }
                    }   else if(musicMode == MusicEditMode.INSTANCE.getCutMode()||musicMode == MusicEditMode.INSTANCE.getBrowsingMode()){
                        val cameraModel = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
                        if( cameraModel!=null){
                            cameraModel.setVolume(value,value)
                        }
                        effectHolder.setBackgroundMusicVolume(0F)
                    }
                    // Saved on every user change whatever the mode, so playSelectedMusic and
                    // updateSeekBarState later use this level.
                    editPrivate.mMusicRate=value
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                musicSeekTouched = true

                RecordStatistic.reportEvent20311("0006")
                MLog.info(TAG, "onStopTrackingTouch")
            }
        })

        videoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val value = progress / progressMax
                    MLog.info(TAG, " setVideoVolume = $value")
                    if (volumeListener != null) {
                        // Unlike the music slider, the video level goes to the effect holder and
                        // draft with no mode check.
                        effectHolder.setVideoVolume(value)

                        editPrivate.mVideoRate=value
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                videoSeekTouched = true

                RecordStatistic.reportEvent20311("0005")
                MLog.info(TAG, "onStopTrackingTouch")

            }
        })

        val cameraModel = CameraModel.getInstance()
        val filter = cameraModel.filter
        if (filter != null) {

            // When the music path is non-empty, the video slider is enabled only if the video has mic
            // audio. Otherwise the music slider is disabled.
            var isHaveMusic: Boolean = !(StringUtils2.isEmpty(filter.musicPath))
            if (isHaveMusic) {
                videoSeekBar.setEnabled(effectHolder.haveMicAudio())
                videoSeekBar.setThumb(resources.getDrawable(if (videoSeekBar.isEnabled) R.drawable.icon_beauty_seekbar else R.drawable.icon_beauty_seekbar_unable))
                musicSeekBar.setEnabled(true)
                musicSeekBar.setThumb(resources.getDrawable(R.drawable.icon_beauty_seekbar))
                // Both sliders show the draft's saved rates, e.g. mVideoRate 0.25 gives progress
                // 25.
                videoSeekBar.setProgress((editPrivate.mVideoRate * progressMax).toInt())
                musicSeekBar.setProgress((editPrivate.mMusicRate * progressMax).toInt())
            } else {
                videoSeekBar.setEnabled(true)
                videoSeekBar.setThumb(resources.getDrawable(R.drawable.icon_beauty_seekbar))
                musicSeekBar.setEnabled(false)
                musicSeekBar.setThumb(resources.getDrawable(R.drawable.icon_beauty_seekbar_unable))

                videoSeekBar.setProgress((editPrivate.mVideoRate * progressMax).toInt())
                musicSeekBar.setProgress((editPrivate.mMusicRate * progressMax).toInt())
            }
            // Runs after the sliders were set, so the defaults it writes into editPrivate are not
            // shown here; they reach the sliders through updateSeekBarState and the filter through
            // playSelectedMusic.
            computeDefaultVolumeRates()
        }
    }

    /**
     * Overwrites both rates from what the draft contains, later rules winning. Music means
     * musicPath or mBackMusicPath is non-empty. No music and no magic audio gives 0.5 and 0.5; no
     * music with magic audio gives music 1 and video 0; music with magic audio gives 0.5 and 0.25;
     * music alone gives 1 and 0. A game expression with a musicPath forces 1 and 0, and source 1
     * finally forces 0.5 and 0.5 over everything before. Rates the user set earlier are replaced
     * each time this runs.
     */
    private fun computeDefaultVolumeRates() {
        val magicAudioList = MagicAudio.convertJsonToMagicAudioList(editPrivate.mMagicAudioPathList)
         if(TextUtils.isEmpty(editPrivate.musicPath).equals(true)&&TextUtils.isEmpty(editPrivate.mBackMusicPath).equals(true)){
            if (!magicAudioList.isEmpty()) {
                editPrivate.mMusicRate = 1f
                editPrivate.mVideoRate = 0f
            } else {
                editPrivate.mMusicRate = .5f
                editPrivate.mVideoRate = .5f
            }
        } else{
           //如果有音乐
             if (!magicAudioList.isEmpty()){
                 editPrivate.mMusicRate = .5f
                 editPrivate.mVideoRate = 0.25f
             }else{
                 editPrivate.mMusicRate = 1f
                 editPrivate.mVideoRate = 0f
             }
        }

        //如果有动作
        if (editPrivate.mHasGameExpression) {
            if (!TextUtils.isEmpty(editPrivate.musicPath)) {
                editPrivate.mMusicRate = 1f
                editPrivate.mVideoRate = 0f
            }
        }

        if (editPrivate.source == 1) {
            editPrivate.mMusicRate = .5f
            editPrivate.mVideoRate = .5f
        }
    }

    private fun initTabList() {
        tabRecyclerView.setAdapter(MusicTabAdapter())
        (tabRecyclerView.getAdapter() as MusicTabAdapter).setTabList(viewModel.getMusicTabsOrEmpty())
        viewModel.musicTabs.observe(viewLifecycleOwner, object : Observer<List<EditMusicDataResult.MusicTabInfo?>?> {
            override fun onChanged(musicTabInfos: List<EditMusicDataResult.MusicTabInfo?>?) {
                (tabRecyclerView.getAdapter() as MusicTabAdapter).setTabList(musicTabInfos)
            }
        })
        (tabRecyclerView.getAdapter() as MusicTabAdapter).setOnItemClickListener(this)
        tabRecyclerView.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
    }

    private fun hideLoading() {
        musicLoadingLayout.setVisibility(View.GONE)
    }

    private fun showLoading() {
        musicLoadingLayout.setVisibility(View.VISIBLE)
        musicLoadingView.setVisibility(View.VISIBLE)
        musicLoadingText.setVisibility(View.VISIBLE)
        musicLoadingText.setText(R.string.loading)
    }

    /**
     * Same layout as showLoading but with the spinner hidden and the no-music text shown.
     */
    private fun showEmptyHint() {
        musicLoadingLayout.setVisibility(View.VISIBLE)
        musicLoadingView.setVisibility(View.GONE)
        musicLoadingText.setVisibility(View.VISIBLE)
        musicLoadingText.setText(R.string.no_music)
    }

    /**
     * With at least one tab, selects the first and scrolls the music list to its start; with no
     * tabs it does nothing.
     */
    private fun resetTabSelection() {
        if ((tabRecyclerView.getAdapter()?.itemCount ?: 0) > 0) {
            (tabRecyclerView.getAdapter() as MusicTabAdapter).selectTab(0)
            musicRecyclerView.scrollToPosition(0)
        }
    }


    /**
     * Playback callbacks follow visibility, so onProgress stops re-seeking the preview while the
     * panel is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        MLog.info(TAG, "onHiddenChanged : $hidden")
        if (hidden) {
            effectHolder.removeVideoListener(this)
        } else {
            effectHolder.addVideoListener(this)
        }
    }

    /**
     * The video is restarted from 0 when the preview music starts, so the two begin together.
     */
    override fun onMusicStart() {
        effectHolder.seekTo(0)
    }

    /**
     * Closing the clip dialog is handled as finishing it, with the positioned item's existing
     * start or 0 if nothing is positioned, so the preview still enters cut mode.
     */
    override fun onMusicActionClose(music: MusicItem, musicDuration: Int) {
        var musicStartTime = 0
        val mpositionMusic = viewModel.getPositionMusic()
        if (mpositionMusic != null) {
            musicStartTime = mpositionMusic.musicStartTime;
        }
        onMusicActionDone(music, musicStartTime, musicDuration, viewModel.currentTabId)
    }

    override fun onMusicActionDone(music: MusicItem, musicStartTime: Int, musicDuartion: Int, tabId: Int) {
        MLog.info(TAG, "onMusicActionDone = " + music.name + " musicStartTime = " + musicStartTime + " tabId = " + tabId)
        dismissClipDialog()
        val mpositionMusic = viewModel.getPositionMusic()
        if (mpositionMusic != null) {
            // The chosen start is stored on the positioned item so onProgress, onResume and the
            // done button all reuse it.
            mpositionMusic.musicStartTime = musicStartTime;
        }
        currentMusicInfo = viewModel.getPositionMusic()
        // Cut mode hands the level to the preview player; clearing musicPrepared blocks onProgress
        // re-seeks until the next cache-finished event.
        musicMode = MusicEditMode.INSTANCE.getCutMode();
        musicPrepared=false;
        val cameraModel = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
        if( cameraModel!=null){
            // playMusic comes before seekMusic, so the preview starts from musicStartTime rather
            // than from the beginning.
            cameraModel.playMusic(music.musicPath,true);
        }
        val seekToCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
        if( seekToCore!=null){
            seekToCore.seekMusic(musicStartTime);
        }
        val volumeCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
        if(volumeCore != null) {
            // The preview takes the music slider's level, e.g. progress 70 gives 0.7 on both
            // channels.
            val value = musicSeekBar.progress /progressMax;
            volumeCore.setVolume(value, value);
        }
      // The video restarts from 0 at the video slider's level with its background music at 0, so
      // only the preview is heard.
      effectHolder.seekTo(0)
        effectHolder.setVolume(videoSeekBar.progress/progressMax,0F)
    }

    /**
     * Called through the generated binder when a MusicPrepareStateEvent arrives; it acts only
     * while resumed, marking the preview ready and restarting the video from 0 with its music
     * muted so the loop re-seek in onProgress can begin.
     */
    @MessageBinding
    fun onMusicPrepareState(busEventArgs: MusicPrepareStateEvent) {
        // state 3: the music has finished caching
        if (isResumed && 3 == busEventArgs.state) {
            MLog.info(TAG, "onMusicPrepareState music cache finish")
            musicPrepared = true
            effectHolder.seekTo(0)
            effectHolder.setVolume(videoSeekBar.progress / progressMax, 0F)
        }
    }

    /**
     * Keeps the preview in step with the video: in browsing or cut mode, once prepared, every time
     * the video reports position 0 the preview is sought back to the current item's start (0 if
     * there is none). It is skipped while the clip dialog is showing, so the preview is not moved
     * while a start is being picked.
     */
    override fun onProgress(curTime: Long, duration: Long) {
        if( musicMode ==   MusicEditMode.INSTANCE.getBrowsingMode() || musicMode ==   MusicEditMode.INSTANCE.getCutMode()) {
            if( musicPrepared==true&&curTime==0L) {
                if (clipDialog != null && clipDialog!!.getDialog() != null && clipDialog!!.getDialog()!!.isShowing()) {
                    MLog.info(TAG, "musicClipCompoent is showing ")
                    return
                }

                val startTime = if( currentMusicInfo!=null) currentMusicInfo!!.musicStartTime else 0
                MLog.info(TAG,"onProgress curTime = $curTime, startTime = "+startTime+", duration = "+duration)
                val seekToCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
                if( seekToCore!=null){
                    seekToCore.seekMusic(startTime);
                }
            }
        }
    }

    override fun onPrepared() {}
    override fun onStartPlay() {}
    override fun onStopPlay() {}
    override fun onRenderStart() {}
    /**
     * Disposes the beat-config subscriptions, stops playback callbacks and calls the adapter's
     * onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.dispose()
        effectHolder.removeVideoListener(this)
        (musicRecyclerView.getAdapter() as MusicAdapter).onDestroy()
    }

    /**
     * The video pauses only if the panel is visible; restorePlayMusic(false) is sent to the
     * preview service either way.
     */
    override fun onPause() {
        super.onPause()
        if (!isHidden()) {
            effectHolder.pause()
        }
        val pauseCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
        if( pauseCore != null){
            pauseCore.restorePlayMusic(false);
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden()) {
            effectHolder.resume()
        }
        // Only browsing and cut modes restart the preview on resume: the positioned item's local
        // file if it exists, otherwise its URL, at the music slider's level. Other modes leave the
        // preview alone.
        if( musicMode ==   MusicEditMode.INSTANCE.getBrowsingMode() || musicMode ==   MusicEditMode.INSTANCE.getCutMode()) {

        val positionMusic = viewModel.getPositionMusic()
        currentMusicInfo = positionMusic
        MLog.info(TAG,"onResume")
        var musicPath: String?
        if( FileUtil.isFileExist(positionMusic?.musicPath)){
           musicPath= positionMusic?.musicPath
        }else{
            musicPath=  positionMusic?.musicUrl
        }
        var cameraModel = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
        if( cameraModel!=null) {
            cameraModel.playMusic(musicPath, true);
        }
        val volumeCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
        if( volumeCore!=null) {
            val value = musicSeekBar.progress /progressMax;
            volumeCore.setVolume(value, value);
        }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MLog.info(TAG, "onDestroy :")
        // Resets the preview service by clearing its cached state, turning off auto-play after
        // download and releasing playback; each call is skipped when the service is absent.
        tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)?.resetCachedMusicState()
        tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)?.setEnableAutoPlayAfterDownloaded(false)
        tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)?.releasePlayState()
    }

    fun setVolumeChangeListener(l: OnVolumeChangeListener?) {
        // A null argument throws here because of the !! operator.
        volumeListener = l!!
    }

    /**
     * Handles the music store's result; without data or a music_info item nothing changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (null == data) {
            return
        }
        val musicItem = data.getParcelableExtra<MusicItem>("music_info")
        if (musicItem != null) {
            val musicStartTime = data.getIntExtra("music_start_time", 0)
            // The old positioned item is unselected before the new one, with the returned start,
            // is handed to onMusicSelected.
            viewModel.getPositionMusic()?.selected =false
            var selectMusic = MusicDataRepository.getInstance().toMusicInfo(musicItem)
            selectMusic.musicStartTime =musicStartTime
            viewModel.onMusicSelected(selectMusic)
            resetTabSelection()
            currentMusicInfo = MusicDataRepository.getInstance().toMusicInfo(musicItem)
            // Selected mode: the chosen music plays through the effect holder, so the preview
            // player is given an empty path and volume 0.
            musicMode = MusicEditMode.INSTANCE.getSelectedMode()
            val pauseCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
            if( pauseCore != null){
                pauseCore.playMusic("",false);
            }
            val seekToCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
            if( seekToCore!=null){
                seekToCore.setVolume(0f,0f);
            }
             // The video and music slider positions become effect-holder volumes, e.g. 50 and 80
             // give 0.5 and 0.8.
             var maxVolume:Int =videoSeekBar.progress ;
             var minVolume:Int =musicSeekBar.progress ;
            var videoVolume =  maxVolume/progressMax;
            var musicVolume =  minVolume/progressMax;
            effectHolder.setVolume(videoVolume, musicVolume)
            applyMusicSelection(musicItem, musicStartTime)
        }
    }

    /**
     * The order matters: the draft is written first because playSelectedMusic and
     * updateSeekBarState read the path and rates from editPrivate.
     */
    private fun applyMusicSelection(musicItem: MusicItem?, musicStartTime: Int) {
        saveMusicToDraft(musicItem, musicStartTime)
        playSelectedMusic()
        refreshSeekBars()
    }

    private fun refreshSeekBars() {
        updateSeekBarState()
    }

    /**
     * Does nothing for a null item. Otherwise it re-reads editPrivate from the controller, copies
     * the item's id, locality, name, singer, path and beat config plus the start time, and saves
     * with updateDraft(true); only ids above 0 go to RecordStatistic.
     */
    private fun saveMusicToDraft(musicItem: MusicItem?, musicStartTime: Int) {
        if(musicItem != null && getEditDraftController()?.editPrivate!=null){
            editPrivate=getEditDraftController()!!.editPrivate
            editPrivate.musicId=musicItem.id
            editPrivate.mLocalMusic=musicItem.isLocalMusic
            editPrivate.musicName=musicItem.name
            editPrivate.artistName=musicItem.singer
            editPrivate.musicPath=musicItem.musicPath
            editPrivate.beatConfigPath=musicItem.beatConfigPath
            editPrivate.mMusicStartTime=musicStartTime
            getEditDraftController()!!.updateDraft(true)
            if (musicItem.id> 0) {
                RecordStatistic.recordInfo.musicId=musicItem.id .toString()
            }
        }
    }

    /**
     * Opens the clip panel for the chosen music over the video's length; it answers through
     * onMusicActionClose/onMusicActionDone. The start already chosen stays on the positioned item.
     */
    fun checkMusicClipDialog(music: MusicItem, musicStartTime: Int) {
        MLog.info(TAG, "checkMusicClipDialog " + music.name + " musicStartTime = " + musicStartTime)
        dismissClipDialog()
        // The video duration divided by 1000 is passed as a Long; the anonymous listener forwards
        // the dialog's done callback with the current tab id added.
        val clip = MusicClipComponent.newInstance(music, (effectHolder.getDuration() / 1000).toLong(), object : com.bi.musicstore.music.ui.OnMusicActionListener {
            override fun onMusicActionClose(item: MusicItem, musicDuration: Int) {
                this@MusicEditFragment.onMusicActionClose(item, musicDuration)
            }

            override fun onMusicActionDone(item: MusicItem, startTime: Int, duration: Int) {
                this@MusicEditFragment.onMusicActionDone(item, startTime, duration, viewModel.currentTabId)
            }
        })
        // Kept so a later call, onProgress and onMusicClipResponse can find or dismiss this
        // dialog.
        clipDialog = clip
        clip.show(childFragmentManager, "MusicClipComponent")
    }

    fun dismissClipDialog() {
        if (clipDialog != null) {
            // dismissAllowingStateLoss lets this run after the state has been saved without
            // throwing; clearing the field makes a second call do nothing.
            clipDialog!!.dismissAllowingStateLoss()
            clipDialog = null
        }
    }


    /**
     * Beat-config errors are only logged; the music still plays, just without rhythm data.
     */
    private val ErrorLogger = Consumer<Throwable> { throwable -> MLog.warn(TAG, throwable.toString()) }

    /**
     * If the draft's path is not an existing file, the filter gets that path with music rate 0 and
     * the method returns before playback is restarted. Otherwise the filter gets both rates and
     * the start time, the beat-config request is subscribed, and the filter is reapplied and
     * started right after subscribing.
     */
    fun playSelectedMusic() {
        if (!FileUtil.isFileExist(editPrivate.musicPath)) {
           val filter = CameraModel.getInstance().filter
            val musicPath = editPrivate.musicPath
            val videoRate = editPrivate.mVideoRate
            filter.setBackgroundMusic(musicPath, videoRate, 0.0f, editPrivate.mMusicStartTime)
            return
        }
        val filter = CameraModel.getInstance().filter
        val musicPath = editPrivate.musicPath
        val videoRate = editPrivate.mVideoRate
        val musicRate = editPrivate.mMusicRate
        filter.setBackgroundMusic(musicPath, videoRate, musicRate,editPrivate.mMusicStartTime)
        // Clears the listener left by an earlier selection, so that selection's beat config is not
        // applied to the new music.
        getEffectHolder().setMediaInfoRequireListener(null)
        disposables.add(MusicDataRepository.getInstance().getMusicBeatConfig(editPrivate.musicId, editPrivate.beatConfigPath).subscribe(Consumer<MusicBeatConfig?> { config ->
            getEffectHolder().setMediaInfoRequireListener(object : IMediaInfoRequireListener {
                override fun onRequireMediaInfo(mediaSampleExtraInfo: MediaSampleExtraInfo) {
                    // The one-argument form uses the video's current position as the audio time.
                    onRequireMediaInfo(mediaSampleExtraInfo, getEffectHolder().getCurrentVideoPosition().toLong())
                }

                override fun onRequireMediaInfo(info: MediaSampleExtraInfo, audioTime: Long) {
                    if (config != null && audioTime > 0) {
                        // Rhythm is looked up at the music start plus the audio time, e.g. start
                        // 3000 and audioTime 500 look up 3500; a null config or an audioTime of 0
                        // leaves info untouched.
                        val rhythmInfo = config.findRhythmInfoBeat(editPrivate.mMusicStartTime + audioTime)
                        if (rhythmInfo != null) {
                            MLog.debug(TAG, "[audioTime:%d][quality:%f]", audioTime, rhythmInfo.quality)
                            info.setRhythmQuality(rhythmInfo.quality)
                        }
                        val pcmInfo = config.findRhythmInfoPcm(editPrivate.mMusicStartTime + audioTime)
                        if (pcmInfo != null) {
                            MLog.debug(TAG, "[audioTime:%d][strength_ratio:%f][smooth_strength_ratio:%f]", audioTime, pcmInfo.strengthRatio, pcmInfo.smoothStrengthRatio)
                            info.setRhythmStrengthRatio(pcmInfo.strengthRatio)
                            info.setRhythmSmoothRatio(pcmInfo.smoothStrengthRatio)
                        }
                    }
                }
            })
        }, ErrorLogger))
        getEffectHolder().setVideoFilter(filter)
        getEffectHolder().start()
    }

    /**
     * The video slider is enabled only when the video has mic audio. Outside local mode the music
     * slider is enabled and both sliders load the draft's rates; in local mode the music slider is
     * disabled and both keep their current positions.
     */
    fun updateSeekBarState() {
        videoSeekBar.setEnabled(effectHolder.haveMicAudio())
        videoSeekBar.setThumb(resources.getDrawable(if (videoSeekBar.isEnabled()) R.drawable.icon_beauty_seekbar else R.drawable.icon_beauty_seekbar_unable))
        musicSeekBar.setEnabled(true)
        musicSeekBar.setThumb(resources.getDrawable(R.drawable.icon_beauty_seekbar))
        if( musicMode != MusicEditMode.INSTANCE.getLocalMode()) {
            videoSeekBar.setProgress((editPrivate.mVideoRate * progressMax).toInt())
            musicSeekBar.setProgress((editPrivate.mMusicRate * progressMax).toInt())
        }else{
            musicSeekBar.setEnabled(false)
            musicSeekBar.setThumb(resources.getDrawable(R.drawable.icon_beauty_seekbaar_unable))
        }
    }

    /**
     * Acts only when the camera filter already has music. mLocalMusic 1 is looked up as local and
     * any other value as not local; a found item is positioned with the draft's start, a missing
     * one leaves the no-music item unselected. Either way the mode becomes playing; without filter
     * music it stays default.
     */
    private fun restoreMusicState() {
        val cameraModel = CameraModel.getInstance()

        val drawFilter = cameraModel.filter

        if (drawFilter != null) {
            if (!StringUtils2.isEmpty(drawFilter.musicPath)) {
                val item = viewModel.findMusicItem(editPrivate.musicId, if (editPrivate.mLocalMusic == 1) 1 else 0)
                if (item != null) {
                    val selectMusic = MusicDataRepository.getInstance().toMusicInfo(item)
                    selectMusic.musicStartTime = editPrivate.mMusicStartTime;
                    viewModel.onMusicSelected(selectMusic)
                } else {
                    viewModel.noMusicItem.selected = false
                }
                musicMode = MusicEditMode.INSTANCE.getPlayingMode();
            }
        }
    }

    /**
     * Applies the item to the draft, filter and sliders, sends playMusic(false) to the preview
     * service, then switches to playing mode so the music slider drives the effect holder.
     */
    fun selectMusic(musicInfo: MusicItem, startTime: Int) {
        applyMusicSelection(musicInfo, startTime);
        tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)?.playMusic(false)
        musicMode = MusicEditMode.INSTANCE.getPlayingMode()
    }

    /**
     * Tapping the no-music item enters local mode, which mutes the preview and gives it an empty
     * path. Any other item enters browsing mode and previews from its local file if it exists,
     * otherwise from its URL, at the music slider's level. Both cases mute the effect holder's
     * background music and clear musicPrepared.
     */
    override fun onSelect(musicInfo: MusicInfo) {
        if( musicInfo == viewModel.noMusicItem){
            musicMode = MusicEditMode.INSTANCE.getLocalMode()
        }else{
            musicMode = MusicEditMode.INSTANCE.getBrowsingMode()
        }
        updateSeekBarState()
        MLog.info(TAG,"musicProgress " + musicSeekBar.progress + " videoProgress " + videoSeekBar.progress)
        currentMusicInfo = musicInfo
        effectHolder.setBackgroundMusicVolume(0f)
        musicPrepared=false
        if( musicMode != MusicEditMode.INSTANCE.getLocalMode()) {

            // A null musicPath becomes an empty path, which names no existing file, so the URL is
            // used.
            if(File(musicInfo.musicPath?:"").exists()){
                var pauseCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
                if( pauseCore != null){
                    pauseCore.playMusic(currentMusicInfo?.musicPath,true);
                }
            } else{
                var pauseCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
                if( pauseCore != null){
                    pauseCore.playMusic(currentMusicInfo?.musicUrl,true);
                }
            }

            var cameraModel = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
            if( cameraModel!=null) {
                cameraModel.setVolume(musicSeekBar.progress/ progressMax, musicSeekBar.progress / progressMax);
            }
        }else{
            var pauseCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
            if( pauseCore != null){
                pauseCore.setVolume(0.0F,0.0F)
            }
            val pauseMusiCore = tv.athena.core.axis.Axis.getService(IMusicStoreCore::class.java)
            pauseMusiCore?.playMusic("", false)
        }

    }

    fun onMusicClipResponse(musicInfo: MusicItem, startTime: Int) {
        // Returns early while the clip dialog is showing.
        if (clipDialog != null && clipDialog!!.getDialog() != null && clipDialog!!.getDialog()!!.isShowing()) {
            MLog.info(TAG, "onMusicClipResponse short 500")
            return
        }
        StringUtils.isEmpty(musicInfo.musicPath)
    }

    override fun onTabChanged(tabId: Int) {
        // The spinner (online) or the empty hint (offline) appears only when the tab has never
        // been loaded or its list is empty; a tab with cached items switches without a loader, and
        // switchTab runs in every case.
        if(!viewModel.musicDataMap.containsKey(tabId)||(viewModel.musicDataMap.get(tabId) != null &&viewModel.musicDataMap.get(tabId)!!.getValue()?.size == 0)) {
            if( NetworkUtils.isNetworkAvailable()==true) {
                showLoading()
            }else{
                showEmptyHint()
            }
        }
        viewModel.switchTab(tabId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ensures volumeListener is initialised before any slider callback reads it.
        setVolumeChangeListener(object : OnVolumeChangeListener {
            override fun onVolumeChanged(videoVolume: Float, musicVolume: Float) {}
        })
    }

}
