/*
 * Response with one int state under tag 0; readFrom passes the current iState, 0 on a new object,
 * as the value to use when the tag is missing.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class SignInStateRsp extends JceStruct {
  public int iState = 0;

  public SignInStateRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iState, 0);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.iState = _is.read(iState, 0, false);
  }
}
