/*
 * JCE struct combining a BarInfo at tag 0, a MomComment list at tag 1 and lNextBeginId at tag 2;
 * null objects are not written, and readFrom treats each tag as optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BarMomentListRsp extends JceStruct {
  public BarInfo tInfo;
  public ArrayList<MomComment> vMomCom;
  public long lNextBeginId = 0;

  public BarMomentListRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tInfo) {
      _os.write(tInfo, 0);
    }
    if (null != vMomCom) {
      _os.write(vMomCom, 1);
    }
    _os.write(lNextBeginId, 2);
  }

  /**
   * Decoding templates, each created on first read and shared by all instances: a plain BarInfo,
   * and a list holding one MomComment to give the element type.
   */
  static BarInfo cache_tInfo;
  static ArrayList<MomComment> cache_vMomCom;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tInfo) {
      cache_tInfo = new BarInfo();
    }
    this.tInfo = (BarInfo) _is.read(cache_tInfo, 0, false);
    if (null == cache_vMomCom) {
      ArrayList<MomComment> __var_vMomCom = new ArrayList<MomComment>();
      __var_vMomCom.add(new MomComment());
      cache_vMomCom = __var_vMomCom;
    }
    this.vMomCom = (ArrayList<MomComment>) _is.read(cache_vMomCom, 1, false);
    this.lNextBeginId = _is.read(lNextBeginId, 2, false);
  }
}
