/*
 * Holds one notification over eleven JCE tags, 0 through 10: two ids, four strings for nickname,
 * icon, title and content, an int time, moment and comment ids, and two URL strings. writeTo
 * always emits the longs and the int, but each string only when non-null. readFrom reads every tag
 * as optional in the same order.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class Notification extends JceStruct {
  public long lId = 0;
  public long lUid = 0;
  public String sNickname = "";
  public String sIcon = "";
  public String sTitle = "";
  public String sContent = "";
  public int iTime = 0;
  public long lMomId = 0;
  public long lComId = 0;
  public String sPicUrl = "";
  public String sJumpUrl = "";

  public Notification() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(lId, 0);
    _os.write(lUid, 1);
    if (null != sNickname) {
      _os.write(sNickname, 2);
    }
    if (null != sIcon) {
      _os.write(sIcon, 3);
    }
    if (null != sTitle) {
      _os.write(sTitle, 4);
    }
    if (null != sContent) {
      _os.write(sContent, 5);
    }
    _os.write(iTime, 6);
    _os.write(lMomId, 7);
    _os.write(lComId, 8);
    if (null != sPicUrl) {
      _os.write(sPicUrl, 9);
    }
    if (null != sJumpUrl) {
      _os.write(sJumpUrl, 10);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    // With no object fields, no static templates are needed. Each primitive read passes the
    // current value as the fallback for a missing tag.
    this.lId = _is.read(lId, 0, false);
    this.lUid = _is.read(lUid, 1, false);
    this.sNickname = _is.readString(2, false);
    this.sIcon = _is.readString(3, false);
    this.sTitle = _is.readString(4, false);
    this.sContent = _is.readString(5, false);
    this.iTime = _is.read(iTime, 6, false);
    this.lMomId = _is.read(lMomId, 7, false);
    this.lComId = _is.read(lComId, 8, false);
    this.sPicUrl = _is.readString(9, false);
    this.sJumpUrl = _is.readString(10, false);
  }
}
