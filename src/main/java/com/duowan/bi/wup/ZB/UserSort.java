/*
 * A user entry of lUid, four strings and a list of strings vPic, under tags 0 to 5. writeTo always
 * writes lUid and writes the strings and the list only when non-null; readFrom reads them back
 * with the same tags.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UserSort extends JceStruct {
  public long lUid = 0;
  public String sNickname = "";
  public String sIcon = "";
  public String sTitleUrl = "";
  public String sSortMsg = "";
  public ArrayList<String> vPic;

  public UserSort() {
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
    if (null != sTitleUrl) {
      _os.write(sTitleUrl, 3);
    }
    if (null != sSortMsg) {
      _os.write(sSortMsg, 4);
    }
    if (null != vPic) {
      _os.write(vPic, 5);
    }
  }

  static ArrayList<String> cache_vPic;

  @Override
  public void readFrom(JceInputStream _is) {
    this.lUid = _is.read(lUid, 0, false);
    this.sNickname = _is.readString(1, false);
    this.sIcon = _is.readString(2, false);
    this.sTitleUrl = _is.readString(3, false);
    this.sSortMsg = _is.readString(4, false);
    // The template list holds one empty string so that tag 5 decodes as a list of strings. It is
    // shared by all instances.
    if (null == cache_vPic) {
      ArrayList<String> __var_vPic = new ArrayList<String>();
      __var_vPic.add("");
      cache_vPic = __var_vPic;
    }
    this.vPic = (ArrayList<String>) _is.read(cache_vPic, 5, false);
  }
}
