/*
 * A follow notice on tags 0 to 4: user id, nickname, icon, remark and an int time. The two numbers
 * are always written and each string only when non-null. readFrom reads back the same tags in the
 * same order.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class FollowMsg extends JceStruct {
  public long lUid = 0;
  public String sNickname = "";
  public String sIcon = "";
  public String sRemark = "";
  public int iTime = 0;

  public FollowMsg() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(lUid, 0);
    if (null != sNickname) {
      _os.write(sNickname, 1);
    }
    if (null != sIcon) {
      _os.write(sIcon, 2);
    }
    if (null != sRemark) {
      _os.write(sRemark, 3);
    }
    _os.write(iTime, 4);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.lUid = _is.read(lUid, 0, false);
    this.sNickname = _is.readString(1, false);
    this.sIcon = _is.readString(2, false);
    this.sRemark = _is.readString(3, false);
    this.iTime = _is.read(iTime, 4, false);
  }
}
