package com.dralavo.musicstore.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * The music categories.
 */
public final class MusicMenuRsp extends JceStruct {
  public java.util.ArrayList<MusicMenu> vMenu;
  public String sMsg = "";

  public MusicMenuRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vMenu) {
      _os.write(vMenu, 0);
    }
    if (null != sMsg) {
      _os.write(sMsg, 1);
    }
  }

  static java.util.ArrayList<MusicMenu> cache_vMenu;

  @Override
  @SuppressWarnings("unchecked")
  public void readFrom(JceInputStream _is) {
    if (null == cache_vMenu) {
      cache_vMenu = new java.util.ArrayList<MusicMenu>();
      cache_vMenu.add(new MusicMenu());
    }
    this.vMenu = (java.util.ArrayList<MusicMenu>) _is.read(cache_vMenu, 0, false);
    this.sMsg = _is.readString(1, false);
  }
}
