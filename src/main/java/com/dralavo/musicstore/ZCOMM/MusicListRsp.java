package com.dralavo.musicstore.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * A page of music; lNextId is where the next page starts, negative after the last page.
 */
public final class MusicListRsp extends JceStruct {
  public java.util.ArrayList<Music> vMusic;
  public long lNextId = 0;
  public String sMsg = "";

  public MusicListRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vMusic) {
      _os.write(vMusic, 0);
    }
    _os.write(lNextId, 1);
    if (null != sMsg) {
      _os.write(sMsg, 2);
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
    this.lNextId = _is.read(lNextId, 1, false);
    this.sMsg = _is.readString(2, false);
  }
}
