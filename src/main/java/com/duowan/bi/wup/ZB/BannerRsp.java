/*
 * JCE struct holding a map from Integer to Banner lists at tag 0, written only when non-null and
 * read as optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BannerRsp extends JceStruct {
  public Map<Integer, ArrayList<Banner>> mBanners;

  public BannerRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != mBanners) {
      _os.write(mBanners, 0);
    }
  }

  static Map<Integer, ArrayList<Banner>> cache_mBanners;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_mBanners) {
      // The template map has one entry, key 0 mapped to a one-Banner list, which gives the reader
      // the key, list and element types; it is built once and shared.
      ArrayList<Banner> __var_mBanners_v = new ArrayList<Banner>();
      __var_mBanners_v.add(new Banner());
      HashMap<Integer, ArrayList<Banner>> __var_mBanners = new HashMap<Integer, ArrayList<Banner>>();
      __var_mBanners.put(0, __var_mBanners_v);
      cache_mBanners = __var_mBanners;
    }
    this.mBanners = (Map<Integer, ArrayList<Banner>>) _is.read(cache_mBanners, 0, false);
  }
}
