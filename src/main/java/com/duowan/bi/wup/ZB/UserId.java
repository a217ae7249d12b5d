/*
 * Identity carried by most requests here: a long uid, a byte array vGuid and three strings, under
 * tags 0 to 4. Only lUid is always written; the array and the strings are written only when
 * non-null.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class UserId extends JceStruct {
  public long lUid = 0;
  public byte[] vGuid;
  public String sVersion = "";
  public String sAccessToken = "";
  public String sCredit = "";

  public UserId() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(lUid, 0);
    if (null != vGuid) {
      _os.write(vGuid, 1);
    }
    if (null != sVersion) {
      _os.write(sVersion, 2);
    }
    if (null != sAccessToken) {
      _os.write(sAccessToken, 3);
    }
    if (null != sCredit) {
      _os.write(sCredit, 4);
    }
  }

  static byte[] cache_vGuid;

  @Override
  public void readFrom(JceInputStream _is) {
    this.lUid = _is.read(lUid, 0, false);
    // A one-byte array serves as the type template for reading tag 1 as bytes. It is created once
    // and shared.
    if (null == cache_vGuid) {
      cache_vGuid = new byte[] {0};
    }
    this.vGuid = _is.read(cache_vGuid, 1, false);
    this.sVersion = _is.readString(2, false);
    this.sAccessToken = _is.readString(3, false);
    this.sCredit = _is.readString(4, false);
  }
}
