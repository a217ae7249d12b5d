/*
 * Reply struct carrying a list of MomentMenu entries under tag 0, omitted on write when null.
 * Because MomentMenu writes and reads no fields, each decoded entry is an empty struct.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MomentMenuRsp extends JceStruct {
  public ArrayList<MomentMenu> vPostMenu;

  public MomentMenuRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vPostMenu) {
      _os.write(vPostMenu, 0);
    }
  }

  static ArrayList<MomentMenu> cache_vPostMenu;

  @Override
  public void readFrom(JceInputStream _is) {
    // The sample MomentMenu in the template fixes the list's element type for the decoder.
    if (null == cache_vPostMenu) {
      ArrayList<MomentMenu> __var_vPostMenu = new ArrayList<MomentMenu>();
      __var_vPostMenu.add(new MomentMenu());
      cache_vPostMenu = __var_vPostMenu;
    }
    this.vPostMenu = (ArrayList<MomentMenu>) _is.read(cache_vPostMenu, 0, false);
  }
}
