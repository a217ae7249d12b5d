/*
 * Turns the server's wire responses (menus, music lists, search results) into the music store's
 * own category and list models. The public entry points each take one response type and call
 * private helpers that map entries field by field. Null menu lists become empty lists, while null
 * music lists stay null.
 */
package com.dralavo.musicstore

import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.dralavo.musicstore.ZCOMM.Music
import com.dralavo.musicstore.ZCOMM.MusicListRsp
import com.dralavo.musicstore.ZCOMM.MusicMenu
import com.dralavo.musicstore.ZCOMM.MusicMenuRsp
import com.dralavo.musicstore.ZCOMM.SearchMusicRsp

class MusicDataConverter {

    companion object {
        /**
         * A null menu list gives an empty list rather than null, so callers of toMusicCategories
         * never get null. Each menu becomes one category from its type, name and icon.
         */
        private fun toCategories(menuEntities: List<MusicMenu>?): List<MusicCategory> {
            if (menuEntities == null) {
                return ArrayList()
            }
            val mCategories = ArrayList<MusicCategory>()
            for (mMusicMenu in menuEntities) {
                mCategories.add(MusicCategory(
                        mMusicMenu.iType,
                        mMusicMenu.sName,
                        mMusicMenu.sIcon))
            }
            return mCategories
        }

        /**
         * A negative lNextId marks the last page, so -1 gives noMore = true and 0 or 25 give
         * false. The id is passed on unchanged as the next cursor.
         */
        fun toMusicListData(searchMusicRsp: MusicListRsp): MusicListData {
            val nextId = searchMusicRsp.lNextId
            val noMore = nextId < 0
            return MusicListData(toMusicItems(searchMusicRsp.vMusic), 0, nextId, noMore)
        }

        /**
         * Search results are always treated as a single final page, with next id 0 and noMore
         * true, whatever the response holds.
         */
        fun toSearchMusicListData(searchMusicRsp: SearchMusicRsp): MusicListData {
            return MusicListData(toMusicItems(searchMusicRsp.vMusic), 0, 0, true)
        }

        fun toMusicCategories(musicMenuRsp: MusicMenuRsp): List<MusicCategory> {

            return toCategories(musicMenuRsp.vMenu)
        }

        /**
         * Unlike toCategories, a null input returns null. Null entries are dropped, so a list of 3
         * with one null yields 2 items.
         */
        private fun toMusicItems(musicEntityList: List<Music>?): List<MusicItem>? {
            if (musicEntityList == null) {
                return null
            }
            val musicItems = ArrayList<MusicItem>()
            for (mMusic in musicEntityList) {
                val musicItem = toMusicItem(mMusic)
                if (musicItem != null) {
                    musicItems.add(musicItem)
                }
            }
            return musicItems
        }

        private fun toMusicItem(musicEntity: Music?): MusicItem? {
            if (musicEntity == null) {
                return null
            }
            val musicItem = MusicItem()
            musicItem.id = musicEntity.lId
            musicItem.name = musicEntity.sName
            musicItem.singer = musicEntity.sSinger
            musicItem.musicUrl = musicEntity.sMusicUrl
            musicItem.musicSize = musicEntity.iSize
            musicItem.musicMd5 = musicEntity.sMD5
            musicItem.imgUrl = musicEntity.sPicUrl
            // The duration is widened from Int to Long to fit the item field.
            musicItem.musicDuration = musicEntity.iDuration.toLong()
            musicItem.beatConfigUrl = musicEntity.sSpectrum
            musicItem.beatConfigMd5 = musicEntity.sSpectrumMD5
            musicItem.lyricUrl = musicEntity.sLyricUrl
            return musicItem
        }
    }
}
