/*
 * Reply with one int iRelation at tag 0, always written and read as optional, so a missing tag
 * keeps the current value.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class RelationRsp extends JceStruct {
  public int iRelation = 0;

  public RelationRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iRelation, 0);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.iRelation = _is.read(iRelation, 0, false);
  }
}
