/*
 * JCE response struct holding a News list at tag 0 and lNextBeginId at tag 1; a null list is not
 * written, the long always is.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AlbumListRsp extends JceStruct {
  public ArrayList<News> vNews;
  public long lNextBeginId = 0;

  public AlbumListRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vNews) {
      _os.write(vNews, 0);
    }
    _os.write(lNextBeginId, 1);
  }

  static ArrayList<News> cache_vNews;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_vNews) {
      // A one-element list whose News entry gives the reader the element type for tag 0.
      ArrayList<News> __var_vNews = new ArrayList<News>();
      __var_vNews.add(new News());
      cache_vNews = __var_vNews;
    }
    this.vNews = (ArrayList<News>) _is.read(cache_vNews, 0, false);
    this.lNextBeginId = _is.read(lNextBeginId, 1, false);
  }
}
