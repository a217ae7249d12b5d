/*
 * Serializes a menu entry as an int type under tag 0, always written, and a name string under tag
 * 1, written only when non-null. readFrom reads both as optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class MusicMenu extends JceStruct {
  public int iType = 0;
  public String sName = "";

  public MusicMenu() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iType, 0);
    if (null != sName) {
      _os.write(sName, 1);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.iType = _is.read(iType, 0, false);
    this.sName = _is.readString(1, false);
  }
}
