/*
 * Response describing one splash entry: an id, picture and link strings, an int iUrlOperType, app
 * and package names, and a show time, under tags 0 to 6 in declaration order.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class SplashRsp extends JceStruct {
  public long lAdId = 0;
  public String sPicUrl = "";
  public String sLink = "";
  public int iUrlOperType = 0;
  public String sAppName = "";
  public String sPkgName = "";
  public int iShowTime = 0;

  public SplashRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // Numbers are always written, but each string is written only when non-null, so a null string
    // reaches the reader as a missing tag.
    _os.write(lAdId, 0);
    if (null != sPicUrl) {
      _os.write(sPicUrl, 1);
    }
    if (null != sLink) {
      _os.write(sLink, 2);
    }
    _os.write(iUrlOperType, 3);
    if (null != sAppName) {
      _os.write(sAppName, 4);
    }
    if (null != sPkgName) {
      _os.write(sPkgName, 5);
    }
    _os.write(iShowTime, 6);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.lAdId = _is.read(lAdId, 0, false);
    this.sPicUrl = _is.readString(1, false);
    this.sLink = _is.readString(2, false);
    this.iUrlOperType = _is.read(iUrlOperType, 3, false);
    this.sAppName = _is.readString(4, false);
    this.sPkgName = _is.readString(5, false);
    this.iShowTime = _is.read(iShowTime, 6, false);
  }
}
