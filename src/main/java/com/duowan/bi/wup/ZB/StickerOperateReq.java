/*
 * Request naming a sticker operation: caller UserId (tag 0), sticker id string (tag 1) and three
 * ints iOp, iFrom and iFlag (tags 2 to 4). writeTo skips a null object or string but always writes
 * the three ints; readFrom reads the same tags back, using a static UserId template for tag 0.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class StickerOperateReq extends JceStruct {
  public UserId tId;
  public String sStickerId = "";
  public int iOp = 0;
  public int iFrom = 0;
  public int iFlag = 0;

  public StickerOperateReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    if (null != sStickerId) {
      _os.write(sStickerId, 1);
    }
    _os.write(iOp, 2);
    _os.write(iFrom, 3);
    _os.write(iFlag, 4);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.sStickerId = _is.readString(1, false);
    this.iOp = _is.read(iOp, 2, false);
    this.iFrom = _is.read(iFrom, 3, false);
    this.iFlag = _is.read(iFlag, 4, false);
  }
}
