/*
 * Previews and shares one Davinci result image. newInstance stores the result and source paths in
 * the arguments, and createView reads them back and loads the result into the preview with Glide.
 * The share overrides hand the result file to WeChat, QQ or Douyin by package name. Posting sends
 * the source image, when known, followed by the result.
 */
package com.duowan.bi.tool

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.duowan.bi.R
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean
import com.duowan.bi.share.TikTokShareHelper
import com.duowan.bi.utils.ShareUtil
import java.io.File

class DaVinciEditResultFragment : MaterialEditResultBaseFragment() {
    private var srcPath: String? = null
    private var resultPath: String? = null

    override fun createView(inflater: LayoutInflater): View {
        // Both paths stay null until the view is created. Share and post calls made before
        // createView would see null paths.
        arguments?.apply {
            resultPath = this.getString(ARGS_RESULT_PATH)
            srcPath = this.getString(ARGS_SRC_PATH)
        }
        return inflater.inflate(R.layout.davinci_edit_result_fragment, null).apply {
            val previewSdv = requireViewById<ImageView>(R.id.previewSdv)
            Glide.with(this@DaVinciEditResultFragment).load(resultPath).into(previewSdv)
        }
    }

    override fun initData() {
    }

    override fun postToCommunity() {
        val materialList = ArrayList<PostSelectedResourceBean>()
        // The source image is added only when a source path exists, so the list holds one or two
        // entries with the result always last.
        srcPath?.apply {
            val postBean = PostSelectedResourceBean()
            postBean.mType = 1
            postBean.mPath = this
            materialList.add(postBean)
        }

        val postBean = PostSelectedResourceBean()
        postBean.mType = 1
        postBean.mPath = resultPath
        materialList.add(postBean)

        this.postResources(materialList, 24, "一键扣像", 7)
    }

    override fun shareToDouyin() {
        TikTokShareHelper.shareImage(context, resultPath, "")
    }

    override fun shareToQQ() {
        ShareUtil.shareImageToApp(context, File(resultPath), "com.tencent.mobileqq")
    }

    override fun shareToWechat() {
        ShareUtil.shareImageToApp(context, File(resultPath), "com.tencent.mm")
    }

    override fun addLayoutListener() {
    }

    override fun shareToMoments() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARGS_RESULT_PATH = "args_result_path"
        private const val ARGS_SRC_PATH = "args_src_path"

        @JvmStatic
        fun newInstance(resultPath: String?, srcPath: String?): DaVinciEditResultFragment {
            return DaVinciEditResultFragment().apply {
                arguments = Bundle().apply {
                    putString(ARGS_RESULT_PATH, resultPath)
                    putString(ARGS_SRC_PATH, srcPath)
                }
            }
        }
    }
}
