/*
 * Holds a reply made of a message string under tag 0 and a UserBase under tag 1. writeTo leaves
 * out a field that is null, so its tag is absent from the output, and readFrom reads both tags as
 * optional, in the same order.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ModUserInfoRsp extends JceStruct {
  public String sMsg = "";
  public UserBase tBase;

  public ModUserInfoRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sMsg) {
      _os.write(sMsg, 0);
    }
    if (null != tBase) {
      _os.write(tBase, 1);
    }
  }

  static UserBase cache_tBase;

  @Override
  public void readFrom(JceInputStream _is) {
    this.sMsg = _is.readString(0, false);
    // The UserBase template is created on the first decode and reused by every later decode of
    // this class.
    if (null == cache_tBase) {
      cache_tBase = new UserBase();
    }
    this.tBase = (UserBase) _is.read(cache_tBase, 1, false);
  }
}
