/*
 * Wraps a list of BarInfo under tag 0. It is itself the element type of the list in TotalBarRsp,
 * so both classes decode nested lists through one-element template lists.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TotalBarItem extends JceStruct {
  public ArrayList<BarInfo> vBarInfo;

  public TotalBarItem() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vBarInfo) {
      _os.write(vBarInfo, 0);
    }
  }

  static ArrayList<BarInfo> cache_vBarInfo;

  @Override
  public void readFrom(JceInputStream _is) {
    // Built once; its single BarInfo tells the stream what each element of tag 0 is.
    if (null == cache_vBarInfo) {
      ArrayList<BarInfo> __var_vBarInfo = new ArrayList<BarInfo>();
      __var_vBarInfo.add(new BarInfo());
      cache_vBarInfo = __var_vBarInfo;
    }
    this.vBarInfo = (ArrayList<BarInfo>) _is.read(cache_vBarInfo, 0, false);
  }
}
