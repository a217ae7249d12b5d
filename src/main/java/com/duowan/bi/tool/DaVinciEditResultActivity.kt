/*
 * Shows the outcome of a Davinci edit. It parses the result from the launching intent and embeds a
 * DaVinciEditResultFragment in the header above a tabbed community pager. It also copies the
 * result image to the gallery, then routes the share buttons to that fragment while logging share
 * events. initData relies on the pager adapter built in initViews. The moments button carries its
 * own ShareEntity built from the result path, and its share event is logged by ShareInterceptor.
 */
package com.duowan.bi.tool

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bigger.share.IToShareInterceptor
import com.bigger.share.entity.ShareEntity
import com.duowan.bi.BaseActivity
import com.duowan.bi.R
import com.duowan.bi.biz.discovery.adapter.CommunityTopicPagerAdapter
import com.duowan.bi.net.ResultCallBack
import com.duowan.bi.statistics.StatisticsUtil
import com.duowan.bi.utils.FileUtils
import com.duowan.bi.utils.ShareUtil
import com.duowan.bi.share.view.WXMomentShareView
import com.duowan.bi.utils.UrlStringUtils
import com.duowan.bi.view.MaterialEditResultADLayout
import com.duowan.bi.view.ToastUtil
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dralavo.davinci.DavinciFacade
import com.dralavo.davinci.DavinciResult
import com.google.android.material.appbar.AppBarLayout
import java.io.File

class DaVinciEditResultActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned only when the intent yields a result; onClick checks isInitialized, so share taps
     * do nothing when no result was parsed.
     */
    private lateinit var mContainerFragment: MaterialEditResultBaseFragment
    private var pagerAdapter: CommunityTopicPagerAdapter? = null
    private var davinciResult: DavinciResult? = null

    /**
     * Each accessor looks the view up again on every read, and requireViewById throws if the id is
     * absent, so none of these may be read before setContentView in initViews.
     */
    private val viewPager: ViewPager get() = requireViewById(R.id.viewPager)
    private val pageTabStrip: SlidingTabLayout get() = requireViewById(R.id.pageTabStrip)
    private val appbar: AppBarLayout get() = requireViewById(R.id.appbar)
    private val editResultAdLayout: MaterialEditResultADLayout get() = requireViewById(R.id.editResultAdLayout)
    private val share_post_moment_iv: View get() = requireViewById(R.id.share_post_moment_iv)
    private val share_wx_iv: View get() = requireViewById(R.id.share_wx_iv)
    private val share_qq_iv: View get() = requireViewById(R.id.share_qq_iv)
    private val share_douyin_iv: View get() = requireViewById(R.id.share_douyin_iv)
    private val share_wx_circle_iv: WXMomentShareView get() = requireViewById(R.id.share_wx_circle_iv)

    override fun getPageId(): Int = 0

    override fun initViews(): Boolean {
        setContentView(R.layout.davinci_edit_result_activity)

        setTitle(R.string.str_change_pic)

        pagerAdapter = CommunityTopicPagerAdapter(supportFragmentManager).apply {
            setFragmentType(24)
        }

        viewPager.adapter = pagerAdapter
        pageTabStrip.setViewPager(viewPager)
        // The pager opens on its second page (index 1) instead of the first.
        viewPager.currentItem = 1

        // Selecting or reselecting any tab collapses the app bar with animation, giving the pager
        // content the full height.
        pageTabStrip.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                appbar.setExpanded(false, true)
            }

            override fun onTabReselect(position: Int) {
                appbar.setExpanded(false, true)
            }
        })

        return true
    }

    override fun initData() {
        editResultAdLayout.loadAd()

        // A null result skips adding the header fragment and saving to the gallery, but the pager
        // is still refreshed below.
        davinciResult = DavinciFacade.parseResult(intent)
        davinciResult?.also {
            mContainerFragment =
                DaVinciEditResultFragment.newInstance(it.resultPath, it.srcPath)
            // commitAllowingStateLoss lets the add proceed even after the activity state has been
            // saved, at the cost of the transaction not being restored later.
            supportFragmentManager.beginTransaction()
                .add(R.id.header_layout, mContainerFragment)
                .commitAllowingStateLoss()
            saveResultToGallery()
        }

        // The non-null assertion depends on initViews having created the adapter before initData
        // runs.
        pagerAdapter!!.refreshCurrentFragment()
    }

    override fun bindListeners() {
        share_post_moment_iv.setOnClickListener(this)
        share_wx_iv.setOnClickListener(this)
        share_qq_iv.setOnClickListener(this)
        share_douyin_iv.setOnClickListener(this)

        // The click listener is still set, but a disabled view receives no clicks, so Douyin
        // sharing is unreachable where it is unsupported.
        share_douyin_iv.isEnabled = ShareUtil.isDouyinShareSupported()

        share_wx_circle_iv.apply {
            shareEntity = ShareEntity.Builder().apply {
                setId("image_brean_result")
                setEnableSaveToAlbum(1)
                // The image file is attached only if the result has already been parsed when this
                // runs; otherwise the entity is built without one.
                davinciResult?.resultPath?.let { setImageFile(File(it)) }
            }
                .setShareType(2)
                .setShareCategory(1)
                .build()
            // The interceptor only logs the moments share event and returns false to the share
            // view.
            setToShareInterceptor(ShareInterceptor())
        }
    }

    override fun onClick(v: View?) {
        if (!::mContainerFragment.isInitialized) return
        when (v?.id) {
            R.id.share_wx_iv -> {
                mContainerFragment.shareToWechat()
                StatisticsUtil.onEventWithValue("DavinciShareEvent", "微信")
            }
            R.id.share_qq_iv -> {
                mContainerFragment.shareToQQ()
                StatisticsUtil.onEventWithValue("DavinciShareEvent", "QQ")
            }
            R.id.share_post_moment_iv -> {
                mContainerFragment.postToCommunity()
                StatisticsUtil.onEvent("DavinciPostClick")
            }
            R.id.share_douyin_iv -> {
                mContainerFragment.shareToDouyin()
                StatisticsUtil.onEventWithValue("DavinciShareEvent", "抖音")
            }
        }
    }

    /**
     * Copies the edited image into the gallery under the file name taken from the save path that
     * UrlStringUtils derives for it. A missing result file shows an error toast and stops before
     * any copy.
     */
    private fun saveResultToGallery() {
        davinciResult?.also { davinciResult ->
            if (!File(davinciResult.resultPath).exists()) {
                ToastUtil.showToastRes(R.string.str_error_for_file_no_exist)
                return@also
            }

            val srcFile = File(davinciResult.resultPath)
            val destPath = UrlStringUtils.getSavePath(UrlStringUtils.getFileName(davinciResult.resultPath))

            FileUtils.saveImageToGallery(
                this, srcFile, File(destPath).name,
                object : ResultCallBack {
                    override fun onResponse(result: Int, resultText: String) {
                        // The loading state is dismissed on both outcomes. A result of 1 shows
                        // success, and any other result shows the text returned by the save.
                        dismissLoading()

                        if (result == 1) {
                            ToastUtil.showSuccess("保存成功")
                        } else {
                            ToastUtil.showToast(resultText)
                        }
                    }
                })
        }
    }

    /**
     * Counts moments shares under the same event key as the other share buttons. setEntity ignores
     * the entity it receives.
     */
    class ShareInterceptor : IToShareInterceptor {
        override fun shareIntercept(): Boolean {
            StatisticsUtil.onEventWithValue("DavinciShareEvent", "朋友圈")
            return false
        }

        override fun setEntity(shareEntity: ShareEntity) {
        }
    }
}
