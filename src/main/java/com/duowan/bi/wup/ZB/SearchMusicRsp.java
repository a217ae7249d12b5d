/*
 * Reply holding a list of Music at tag 0; writeTo omits it when null, and readFrom decodes it as
 * an optional list.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SearchMusicRsp extends JceStruct {
  public ArrayList<Music> vMusic;

  public SearchMusicRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vMusic) {
      _os.write(vMusic, 0);
    }
  }

  static ArrayList<Music> cache_vMusic;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_vMusic) {
      // The one-element template list gives read the element type; it is static and built only
      // once.
      ArrayList<Music> __var_vMusic = new ArrayList<Music>();
      __var_vMusic.add(new Music());
      cache_vMusic = __var_vMusic;
    }
    this.vMusic = (ArrayList<Music>) _is.read(cache_vMusic, 0, false);
  }
}
