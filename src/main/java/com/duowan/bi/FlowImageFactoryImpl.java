/*
 * Gives the flow-image module a music picker and a statistics sink backed by this app.
 * createMusicSrc opens the music store through the Axis service lookup, capped to a clip length,
 * and turns its result into the path of an existing clip file. createStatSrv maps the module's
 * event ids to this app's analytics event names. For composition failures it also reports the
 * failure reason.
 */
package com.duowan.bi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bi.baseapi.music.service.IMusicStoreService;
import com.bi.musicstore.music.MusicStoreAPI;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.StatisticsUtil2;
import com.yy.flowimage.api.FlowImageFactory;
import com.yy.flowimage.api.IMusicSrc;
import com.yy.flowimage.api.IStatSrv;

import java.io.File;
import java.util.HashMap;

import tv.athena.core.axis.Axis;

public class FlowImageFactoryImpl implements FlowImageFactory {

    /**
     * 截取音乐的最大时长
     */
    private static final int MAX_MUSIC_DURATION = 15 * 1000;

    @Override
    @NonNull
    public IMusicSrc createMusicSrc(Context context) {
        return new IMusicSrc() {
            @Override
            public void openMusicSelectorForResult(Activity activity, RequestInfo source, int reqId) {
                // The store takes seconds, so 15000 ms is passed as 15.
                Axis.INSTANCE.getService(IMusicStoreService.class).start(activity, MAX_MUSIC_DURATION / 1000, null, reqId);
            }

            @Override
            public void openMusicSelectorForResult(Fragment fragment, RequestInfo source, int reqId) {
                Axis.INSTANCE.getService(IMusicStoreService.class).start(fragment, MAX_MUSIC_DURATION / 1000, null, reqId);
            }

            @Nullable
            @Override
            public ResultInfo parseResult(int resCode, Intent data) {
                // Returns info only for RESULT_OK with a non-empty clip path whose file exists. A
                // cancel, a missing item or a deleted file all give null.
                if (resCode == Activity.RESULT_OK) {
                    MusicStoreAPI.MSResultWrapper ret = Axis.INSTANCE.getService(IMusicStoreService.class).parseResult(resCode, data);
                    if (ret != null && ret.item != null &&
                            !TextUtils.isEmpty(ret.item.musicClipPath) && new File(ret.item.musicClipPath).exists()) {
                        ResultInfo info = new ResultInfo();
                        info.musicPath = ret.item.musicClipPath;
                        // Only the path is handed back; no parcelable is attached.
                        info.musicParcelable = null;
                        return info;
                    }
                }
                return null;
            }
        };
    }

    @Nullable
    @Override
    public IStatSrv createStatSrv(Context context) {
        return new IStatSrv() {
            @Override
            public void onEvent(String id) {
                // Each known id maps to one event name, and ids that are not recognised are
                // dropped.
                if ("fi_animate_arrow_btn_click".equals(id)) {
                    StatisticsUtil2.onEvent("FlowImageAnimateArrowBtnClick");
                } else if ("fi_mask_btn_click".equals(id)) {
                    StatisticsUtil2.onEvent("FlowImageMaskBtnClick");
                } else if ("fi_music_btn_click".equals(id)) {
                    StatisticsUtil2.onEvent("FlowImageMusicBtnClick");
                } else if ("fi_next_btn_click".equals(id)) {
                    StatisticsUtil2.onEvent("FlowImageNextBtnClick");
                } else if ("fi_anchor_btn_click".equals(id)) {
                    StatisticsUtil2.onEvent("FlowImageAnchorBtnClick");
                } else if ("fi_guide_btn_click".equals(id)) {
                    StatisticsUtil2.onEvent("FlowImageGuideBtnClick");
                } else if ("fi_compose_success".equals(id)) {
                    StatisticsUtil2.onEvent("FlowImageComposeSuccess");
                } else if ("fi_compose_failed".equals(id)) {
                    StatisticsUtil2.onEvent("FlowImageComposeFailed");
                }
            }

            @Override
            public void onEvent(String id, Throwable t, HashMap<String, String> extInfo) {
                // Only composition failure is handled and other ids are ignored. A null map is
                // replaced so the reason can be added, and "" + message turns a null message into
                // the text "null".
                if ("fi_compose_failed".equals(id)) {
                    if (extInfo == null) {
                        extInfo = new HashMap<String, String>();
                    }

                    if (t != null) {
                        extInfo.put("reason", "" + t.getMessage());
                    }

                    // Counts the failure under the same name as the one-argument event, then sends
                    // the reason map as a separate event.
                    StatisticsUtil2.onEvent("FlowImageComposeFailed");
                    StatisticsReporter.reportEvent("FlowImageComposeFailReason", "", extInfo);
                }
            }

            @Override
            public void onEvent(String id, String label) {

            }
        };
    }

}
