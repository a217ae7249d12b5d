/*
 * Reply pairing a string sMsg at tag 0 with an int iOp at tag 1; readFrom reads both as optional,
 * in the same order writeTo writes them.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PostCommentExFavorRsp extends JceStruct {
  public String sMsg = "";
  public int iOp = 0;

  public PostCommentExFavorRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // The null check keeps null from being passed to write, so an instance whose sMsg is null
    // still encodes.
    if (null != sMsg) {
      _os.write(sMsg, 0);
    }
    _os.write(iOp, 1);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.sMsg = _is.readString(0, false);
    this.iOp = _is.read(iOp, 1, false);
  }
}
