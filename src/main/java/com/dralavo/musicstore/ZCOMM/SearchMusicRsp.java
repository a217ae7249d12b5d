package com.dralavo.musicstore.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * The music found by a search.
 */
public final class SearchMusicRsp extends JceStruct {
  public java.util.ArrayList<Music> vMusic;
  public String sMsg = "";

  public SearchMusicRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vMusic) {
      _os.write(vMusic, 0);
    }
    if (null != sMsg) {
      _os.write(sMsg, 1);
    }
  }

  static java.util.ArrayList<Music> cache_vMusic;

  @Override
  @SuppressWarnings("unchecked")
  public void readFrom(JceInputStream _is) {
    if (null == cache_vMusic) {
      cache_vMusic = new java.util.ArrayList<Music>();
      cache_vMusic.add(new Music());
    }
    this.vMusic = (java.util.ArrayList<Music>) _is.read(cache_vMusic, 0, false);
    this.sMsg = _is.readString(1, false);
  }
}
