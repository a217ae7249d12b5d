/*
 * Carries a list of Draft records under tag 0, encoded by writeTo and decoded by readFrom through
 * the JCE tagged stream. A null list writes nothing, so the reader finds tag 0 absent.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SelectedDraftRsp extends JceStruct {
  public ArrayList<Draft> vSelected;

  public SelectedDraftRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vSelected) {
      _os.write(vSelected, 0);
    }
  }

  static ArrayList<Draft> cache_vSelected;

  @Override
  public void readFrom(JceInputStream _is) {
    // A one-element list is built once and shared by all instances; it gives the stream the
    // element type to decode.
    if (null == cache_vSelected) {
      ArrayList<Draft> __var_vSelected = new ArrayList<Draft>();
      __var_vSelected.add(new Draft());
      cache_vSelected = __var_vSelected;
    }
    this.vSelected = (ArrayList<Draft>) _is.read(cache_vSelected, 0, false);
  }
}
