/*
 * Response on tags 0 to 4 with a state number, a level, a title, a title URL and a message. Both
 * ints are always written and the three strings only when non-null. On read, an absent int tag
 * keeps the field's current value.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class LevelTaskRsp extends JceStruct {
  public int iState = 0;
  public int iLevel = 0;
  public String sTitle = "";
  public String sTitleUrl = "";
  public String sMsg = "";

  public LevelTaskRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iState, 0);
    _os.write(iLevel, 1);
    if (null != sTitle) {
      _os.write(sTitle, 2);
    }
    if (null != sTitleUrl) {
      _os.write(sTitleUrl, 3);
    }
    if (null != sMsg) {
      _os.write(sMsg, 4);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.iState = _is.read(iState, 0, false);
    this.iLevel = _is.read(iLevel, 1, false);
    this.sTitle = _is.readString(2, false);
    this.sTitleUrl = _is.readString(3, false);
    this.sMsg = _is.readString(4, false);
  }
}
