/*
 * Reply holding a message at tag 0 and a Moment at tag 1; writeTo skips each when it is null, and
 * readFrom decodes both as optional tags.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PostMomentRsp extends JceStruct {
  public String sMsg = "";
  public Moment tMoment;

  public PostMomentRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sMsg) {
      _os.write(sMsg, 0);
    }
    if (null != tMoment) {
      _os.write(tMoment, 1);
    }
  }

  static Moment cache_tMoment;

  @Override
  public void readFrom(JceInputStream _is) {
    this.sMsg = _is.readString(0, false);
    // The Moment template is created once and reused by every later decode.
    if (null == cache_tMoment) {
      cache_tMoment = new Moment();
    }
    this.tMoment = (Moment) _is.read(cache_tMoment, 1, false);
  }
}
