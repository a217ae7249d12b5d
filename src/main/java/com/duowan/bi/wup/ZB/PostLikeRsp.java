/*
 * Reply with a single int iOp at tag 0, always written; when the tag is absent on read, the
 * current value (0 on a new object) stays.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PostLikeRsp extends JceStruct {
  public int iOp = 0;

  public PostLikeRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iOp, 0);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.iOp = _is.read(iOp, 0, false);
  }
}
