/*
 * Response on tags 0 to 2 with a message, a page of Favor records and the next start id. The
 * message and list are written only when non-null, and lNextBeginId is always written.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FavorDetailRsp extends JceStruct {
  public String sMsg = "";
  public ArrayList<Favor> vFavor;
  public long lNextBeginId = 0;

  public FavorDetailRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sMsg) {
      _os.write(sMsg, 0);
    }
    if (null != vFavor) {
      _os.write(vFavor, 1);
    }
    _os.write(lNextBeginId, 2);
  }

  static ArrayList<Favor> cache_vFavor;

  @Override
  public void readFrom(JceInputStream _is) {
    this.sMsg = _is.readString(0, false);
    // One sample Favor in the shared list lets the stream decode tag 1 as a list of Favor.
    if (null == cache_vFavor) {
      ArrayList<Favor> __var_vFavor = new ArrayList<Favor>();
      __var_vFavor.add(new Favor());
      cache_vFavor = __var_vFavor;
    }
    this.vFavor = (ArrayList<Favor>) _is.read(cache_vFavor, 1, false);
    this.lNextBeginId = _is.read(lNextBeginId, 2, false);
  }
}
