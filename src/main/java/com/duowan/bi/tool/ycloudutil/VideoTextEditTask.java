/*
 * Sends the bid and words as query parameters of a GET request on the shared OkHttp client and
 * parses the JSON reply into a VideoTextUploadEditResult whose data list goes to the callback as
 * an array. The fields must be set before run(), which blocks on whatever thread runs it. Any
 * exception while encoding, sending or parsing ends in callback.onError().
 */
package com.duowan.bi.tool.ycloudutil;

import android.text.TextUtils;

import com.duowan.bi.entity.VideoTextUploadEditResult;
import com.funbox.lang.wup.WupMaster;
import com.google.gson.Gson;

import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

final class VideoTextEditTask implements Runnable {

    String bid;
    String[] words;
    VideoTextEditUtil.VideoTextEditCallback callback;

    @Override
    public void run() {
        try {
            // Without a bid or at least one word the task ends with no request and no callback.
            if (TextUtils.isEmpty(bid) || words == null || words.length <= 0) {
                return;
            }

            String uploadUrl = "http://video.server.example/videoText.php?bid=" + URLEncoder.encode(bid, "UTF-8");

            for (int i = 0; i < words.length; ++i) {
                // Parameters are numbered from 1, so words {"a", "b"} append "&word1=a&word2=b";
                // String.valueOf turns a null entry into the text "null".
                uploadUrl += "&word" + (i + 1) + "=" + URLEncoder.encode(String.valueOf(words[i]), "UTF-8");
            }

            Request request = new Request.Builder()
                    .get()
                    .url(uploadUrl)
                    .build();

            Response response = WupMaster.getOkHttpClient().newCall(request).execute();

            if (response.isSuccessful()) {
                String json = response.body().string();
                VideoTextUploadEditResult videoTextUploadEditResult = new Gson().fromJson(json, VideoTextUploadEditResult.class);
                // A reply whose data is null or empty produces no callback.
                if (this.callback != null && videoTextUploadEditResult != null && videoTextUploadEditResult.data != null && videoTextUploadEditResult.data.size() > 0) {
                    this.callback.onSuccess(videoTextUploadEditResult.data.toArray(new String[]{}));
                }
            } else {
                response.close();
            }
        } catch (Exception e) {
            if (this.callback != null) {
                this.callback.onError();
            }
        }
    }
}
