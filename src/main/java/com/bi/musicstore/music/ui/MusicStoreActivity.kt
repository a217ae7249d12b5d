package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.ui.adapter.MusicStorePagerAdapter
import com.google.android.material.tabs.TabLayout

/**
 * The music store: local music and featured music as tabs, with search and (when the launch
 * option offers it) the upload of the user's own music. A music chosen on any of its screens is
 * returned as this screen's result.
 */
class MusicStoreActivity : MSBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_activity_main)
        val pager = findViewById<ViewPager>(R.id.music_store_view_pager)
        val adapter = MusicStorePagerAdapter(this, supportFragmentManager)
        pager.adapter = adapter
        findViewById<TabLayout>(R.id.music_store_tab_layout).setupWithViewPager(pager)
        // featured music first
        pager.currentItem = 1
        findViewById<View>(R.id.music_store_back).setOnClickListener { finish() }
        findViewById<View>(R.id.music_store_search).setOnClickListener {
            MusicSearchActivity.start(this, REQUEST_CODE_SEARCH)
        }
        findViewById<ImageView>(R.id.music_store_upload).apply {
            visibility = if (MSServices.launchOption.showUploadEntry) View.VISIBLE else View.GONE
            setOnClickListener { MusicUploadActivity.start(this@MusicStoreActivity) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // a music chosen on the search screen is this screen's answer too
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    companion object {
        private const val REQUEST_CODE_SEARCH = 1101
    }
}
