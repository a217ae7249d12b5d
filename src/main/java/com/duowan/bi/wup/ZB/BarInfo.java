/*
 * JCE struct of six tags: iBarId 0, sName 1, sIcon 2, sJumpUrl 3, iMomNum 4 and a UserSort at 5.
 * writeTo always writes the two ints and skips null strings and a null tUser; readFrom reads every
 * tag as optional, in the same order.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class BarInfo extends JceStruct {
  public int iBarId = 0;
  public String sName = "";
  public String sIcon = "";
  public String sJumpUrl = "";
  public int iMomNum = 0;
  public UserSort tUser;

  public BarInfo() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iBarId, 0);
    if (null != sName) {
      _os.write(sName, 1);
    }
    if (null != sIcon) {
      _os.write(sIcon, 2);
    }
    if (null != sJumpUrl) {
      _os.write(sJumpUrl, 3);
    }
    _os.write(iMomNum, 4);
    if (null != tUser) {
      _os.write(tUser, 5);
    }
  }

  static UserSort cache_tUser;

  @Override
  public void readFrom(JceInputStream _is) {
    this.iBarId = _is.read(iBarId, 0, false);
    this.sName = _is.readString(1, false);
    this.sIcon = _is.readString(2, false);
    this.sJumpUrl = _is.readString(3, false);
    this.iMomNum = _is.read(iMomNum, 4, false);
    // The UserSort template is created on first read and shared by all instances.
    if (null == cache_tUser) {
      cache_tUser = new UserSort();
    }
    this.tUser = (UserSort) _is.read(cache_tUser, 5, false);
  }
}
