/*
 * Response wrapper for the tab music list request. HttpResult carries an EditMusicData payload:
 * one page of MusicInfo, the list of tabs, the current tab id and a nextId value. The nested types
 * are plain public-field holders whose toString output is used for logging.
 */
package com.bi.minivideo.main.camera.record.game.http;

import com.bi.minivideo.main.camera.record.game.http.MusicInfo;
import com.bi.basesdk.http.HttpResult;
import com.bi.minivideo.main.R;
import com.yy.mobile.util.DontProguardClass;

import java.util.ArrayList;

import tv.athena.util.RuntimeInfo;

@DontProguardClass
public class EditMusicDataResult extends HttpResult<EditMusicDataResult.EditMusicData> {
    @DontProguardClass
    public static class EditMusicData {
        public long nextId;
        public int tabId;
        public ArrayList<MusicInfo> dataList;
        public ArrayList<MusicTabInfo> tabList;

        @Override
        public String toString() {
            return "EditMusicData { nextId = " + nextId + " dataList = " + dataList + " tabId = " + tabId + " tabList = " + tabList + " }";
        }
    }

    @DontProguardClass
    public static class MusicTabInfo {

        /**
         * Built when MusicTabInfo is first loaded, reading its name from RuntimeInfo.sAppContext,
         * so that context must already be set at that moment; it has id 0 and an empty imageUrl.
         */
        public static MusicTabInfo DEFAULT = new MusicTabInfo(0, RuntimeInfo.sAppContext.getString(R.string.default_music_tab_name), "");

        public int id;
        public String name;
        public String imageUrl;

        public MusicTabInfo() {
        }

        @Override
        public String toString() {
            return "MusicTabInfo { id = " + id + " name = " + name + " }";
        }

        public MusicTabInfo(int id, String name, String imageUrl) {
            this.id = id;
            this.name = name;
            this.imageUrl = imageUrl;
        }
    }

    @Override
    public String toString() {
        return super.toString() + " \n data = " + data;
    }
}
