// Replacement for the in-house common library (not served), written from its callers: JCE struct ZCOMM.UserId, who sends a request.
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class UserId extends JceStruct {
  public int iAppId = 0;
  public long lUid = 0;
  public String sVersion = "";
  public String sGuid = "";
  public String sCountry = "";

  public UserId() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iAppId, 0);
    _os.write(lUid, 1);
    if (null != sVersion) {
      _os.write(sVersion, 2);
    }
    if (null != sGuid) {
      _os.write(sGuid, 3);
    }
    if (null != sCountry) {
      _os.write(sCountry, 4);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.iAppId = _is.read(iAppId, 0, false);
    this.lUid = _is.read(lUid, 1, false);
    this.sVersion = _is.readString(2, false);
    this.sGuid = _is.readString(3, false);
    this.sCountry = _is.readString(4, false);
  }
}
