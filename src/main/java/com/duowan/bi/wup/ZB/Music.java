/*
 * Describes one music entry over eight JCE tags: an id (tag 0), five strings (tags 1 to 5), then
 * iDuration and iSize (tags 6 and 7). writeTo always sends the id and both ints, and sends each
 * string only when it is non-null. readFrom reads all eight tags as optional, in the same order.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class Music extends JceStruct {
  public long lNewId = 0;
  public String sName = "";
  public String sSinger = "";
  public String sPicUrl = "";
  public String sMusicUrl = "";
  public String sMD5 = "";
  public int iDuration = 0;
  public int iSize = 0;

  public Music() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(lNewId, 0);
    if (null != sName) {
      _os.write(sName, 1);
    }
    if (null != sSinger) {
      _os.write(sSinger, 2);
    }
    if (null != sPicUrl) {
      _os.write(sPicUrl, 3);
    }
    if (null != sMusicUrl) {
      _os.write(sMusicUrl, 4);
    }
    if (null != sMD5) {
      _os.write(sMD5, 5);
    }
    _os.write(iDuration, 6);
    _os.write(iSize, 7);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    // No static templates are needed here because every field is a primitive or a String, which
    // the stream reads directly.
    this.lNewId = _is.read(lNewId, 0, false);
    this.sName = _is.readString(1, false);
    this.sSinger = _is.readString(2, false);
    this.sPicUrl = _is.readString(3, false);
    this.sMusicUrl = _is.readString(4, false);
    this.sMD5 = _is.readString(5, false);
    this.iDuration = _is.read(iDuration, 6, false);
    this.iSize = _is.read(iSize, 7, false);
  }
}
