package com.bi.minivideo.main

import android.content.Intent

import com.alibaba.android.arouter.facade.annotation.Route
import com.bi.minivideo.main.camera.record.RecordActivity

@Route(path = "/guide/activity")
class GuideRecordActivity : TransparentGuideActivity() {

    override fun startGuideFlow() {
        // 去录制页
        val recordIntent = Intent(this@GuideRecordActivity, RecordActivity::class.java).apply {
            putExtra("source_from", "99")
            this.replaceExtras(intent)
            data = intent.data
        }
        // RecordActivity gets the launching intent's extras and link; finish then removes this guide
        // from the back stack.
        this@GuideRecordActivity.startActivity(recordIntent)
        finish()
    }

}
