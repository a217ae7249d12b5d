/*
 * Reply struct with a list of MomComment entries under tag 0 and a next begin id under tag 1.
 * writeTo drops the list when it is null but always writes the id, and readFrom decodes both as
 * optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MomentListRsp extends JceStruct {
  public ArrayList<MomComment> vMomCom;
  public long lNextBeginId = 0;

  public MomentListRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vMomCom) {
      _os.write(vMomCom, 0);
    }
    _os.write(lNextBeginId, 1);
  }

  static ArrayList<MomComment> cache_vMomCom;

  @Override
  public void readFrom(JceInputStream _is) {
    // The one-element list template tells the stream the entry type, MomComment, which generic
    // erasure would otherwise hide.
    if (null == cache_vMomCom) {
      ArrayList<MomComment> __var_vMomCom = new ArrayList<MomComment>();
      __var_vMomCom.add(new MomComment());
      cache_vMomCom = __var_vMomCom;
    }
    this.vMomCom = (ArrayList<MomComment>) _is.read(cache_vMomCom, 0, false);
    this.lNextBeginId = _is.read(lNextBeginId, 1, false);
  }
}
