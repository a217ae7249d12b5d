/*
 * Response holding a list of TotalBarItem under tag 0, where each item holds its own BarInfo list,
 * so decoding runs two levels deep. writeTo omits a null list.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TotalBarRsp extends JceStruct {
  public ArrayList<TotalBarItem> vItem;

  public TotalBarRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vItem) {
      _os.write(vItem, 0);
    }
  }

  static ArrayList<TotalBarItem> cache_vItem;

  @Override
  public void readFrom(JceInputStream _is) {
    // The template list holds one TotalBarItem so the stream knows the element type.
    if (null == cache_vItem) {
      ArrayList<TotalBarItem> __var_vItem = new ArrayList<TotalBarItem>();
      __var_vItem.add(new TotalBarItem());
      cache_vItem = __var_vItem;
    }
    this.vItem = (ArrayList<TotalBarItem>) _is.read(cache_vItem, 0, false);
  }
}
