/*
 * Reply with a single message string at tag 0; writeTo skips it when null, and readFrom reads the
 * tag as optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class RemoveMomentRsp extends JceStruct {
  public String sMsg = "";

  public RemoveMomentRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sMsg) {
      _os.write(sMsg, 0);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.sMsg = _is.readString(0, false);
  }
}
