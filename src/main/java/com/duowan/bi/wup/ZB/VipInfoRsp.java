/*
 * Response with a single int iUserType at tag 0, always written and read back as an optional int.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class VipInfoRsp extends JceStruct {
  public int iUserType = 0;

  public VipInfoRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iUserType, 0);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.iUserType = _is.read(iUserType, 0, false);
  }
}
