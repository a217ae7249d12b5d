/*
 * Starts one batch download for a list of font items, saving each item's cover URL to its
 * description path, or emits a marker string when the list is null or empty.
 */
package com.duowan.bi.tool.localvideoedit;

import com.yy.bi.retrofithttpclient.HttpClientManager;
import com.yy.bi.retrofithttpclient.callback.HttpCallback;
import com.yy.bi.retrofithttpclient.callback.ProgressListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

final class FontDownloadFunction implements Function<ArrayList<LocalVideoItem>, ObservableSource<?>> {
    ProgressListener progressListener;
    HttpCallback resultCallback;

    @Override
    public ObservableSource<?> apply(ArrayList<LocalVideoItem> fontBeans) throws Exception {
        // An empty list is handled like null: no download request is made, and downstream gets a
        // plain String instead of a download result.
        if (null != fontBeans && fontBeans.size() > 0) {
            List<String> urls = new ArrayList<>();
            List<String> pathes = new ArrayList<>();
            // urls and pathes stay index-aligned, so the i-th URL is saved to the i-th path.
            for (LocalVideoItem bean : fontBeans) {
                urls.add(bean.cover);
                pathes.add(bean.description);
            }
            return HttpClientManager.getInstance().downloadFiles(urls, pathes, progressListener, resultCallback);
        }
        return Observable.just("fontBeans is null");
    }
}
