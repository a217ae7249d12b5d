package com.dralavo.musicstore.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * One music category: its type id, name and icon address.
 */
public final class MusicMenu extends JceStruct {
  public int iType = 0;
  public String sName = "";
  public String sIcon = "";

  public MusicMenu() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iType, 0);
    if (null != sName) {
      _os.write(sName, 1);
    }
    if (null != sIcon) {
      _os.write(sIcon, 2);
    }
  }


  @Override
  @SuppressWarnings("unchecked")
  public void readFrom(JceInputStream _is) {
    this.iType = _is.read(iType, 0, false);
    this.sName = _is.readString(1, false);
    this.sIcon = _is.readString(2, false);
  }
}
