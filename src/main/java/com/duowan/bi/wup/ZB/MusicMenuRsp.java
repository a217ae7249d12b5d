/*
 * Reply struct whose only field is a list of MusicMenu entries under tag 0, left out on write when
 * null and read back as an optional tag.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MusicMenuRsp extends JceStruct {
  public ArrayList<MusicMenu> vMenu;

  public MusicMenuRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vMenu) {
      _os.write(vMenu, 0);
    }
  }

  static ArrayList<MusicMenu> cache_vMenu;

  @Override
  public void readFrom(JceInputStream _is) {
    // The template list with one MusicMenu sample tells the stream which type each entry decodes
    // to. It is shared by all instances.
    if (null == cache_vMenu) {
      ArrayList<MusicMenu> __var_vMenu = new ArrayList<MusicMenu>();
      __var_vMenu.add(new MusicMenu());
      cache_vMenu = __var_vMenu;
    }
    this.vMenu = (ArrayList<MusicMenu>) _is.read(cache_vMenu, 0, false);
  }
}
