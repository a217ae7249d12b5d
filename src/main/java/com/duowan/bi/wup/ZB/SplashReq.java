/*
 * Request of the caller's UserId (tag 0) and a string sMd5 (tag 1). writeTo drops either field
 * when null; readFrom decodes tId against a shared static UserId template and reads sMd5 as a
 * string.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class SplashReq extends JceStruct {
  public UserId tId;
  public String sMd5 = "";

  public SplashReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    if (null != sMd5) {
      _os.write(sMd5, 1);
    }
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.sMd5 = _is.readString(1, false);
  }
}
