/*
 * Replaces the unzip completion signal with the url, zipPath and destDir of the
 * DownloadThenUnzipFunction that created it, in that order.
 */
package com.duowan.bi.tool.localvideoedit;

import io.reactivex.functions.Function;

class UnzipResultMapper implements Function<Object, Object[]> {
    final DownloadThenUnzipFunction outer;

    UnzipResultMapper(DownloadThenUnzipFunction outer) {
        this.outer = outer;
    }

    @Override
    public Object[] apply(Object o) throws Exception {
        return new Object[]{outer.url, outer.zipPath, outer.destDir};
    }
}
