/*
 * Carries no fields: writeTo writes nothing and readFrom reads nothing, so an instance encodes as
 * empty.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class AntiCodeRsp extends JceStruct {

  public AntiCodeRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
  }

  @Override
  public void readFrom(JceInputStream _is) {
  }
}
