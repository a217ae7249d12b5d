/*
 * Reply holding a list of UserProfile at tag 0, written only when non-null and decoded as
 * optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SearchUserRsp extends JceStruct {
  public ArrayList<UserProfile> vUser;

  public SearchUserRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vUser) {
      _os.write(vUser, 0);
    }
  }

  static ArrayList<UserProfile> cache_vUser;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_vUser) {
      // The template list, holding one blank UserProfile, tells read the element type; it is
      // static and shared by every instance.
      ArrayList<UserProfile> __var_vUser = new ArrayList<UserProfile>();
      __var_vUser.add(new UserProfile());
      cache_vUser = __var_vUser;
    }
    this.vUser = (ArrayList<UserProfile>) _is.read(cache_vUser, 0, false);
  }
}
