// Replacement for the in-house common library (not served), written from its callers: JCE struct ZCOMM.STSReq, a request for upload (STS) credentials.
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class STSReq extends JceStruct {
  public UserId tId;

  public STSReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
  }
}
