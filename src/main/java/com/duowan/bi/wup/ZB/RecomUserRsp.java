/*
 * Reply with a name, a list of UserProfile, a list of UserSort and a single UserSort tSelf on tags
 * 0 to 3. Every field is optional in both directions: writeTo drops nulls, and readFrom reads
 * every tag as optional. Three static templates give read the types to decode.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class RecomUserRsp extends JceStruct {
  public String sName = "";
  public ArrayList<UserProfile> vUser;
  public ArrayList<UserSort> vUserSort;
  public UserSort tSelf;

  public RecomUserRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sName) {
      _os.write(sName, 0);
    }
    if (null != vUser) {
      _os.write(vUser, 1);
    }
    if (null != vUserSort) {
      _os.write(vUserSort, 2);
    }
    if (null != tSelf) {
      _os.write(tSelf, 3);
    }
  }

  /**
   * The templates are shared by every instance and filled on first use; each list holds one
   * element so that read knows the element type.
   */
  static ArrayList<UserProfile> cache_vUser;
  static ArrayList<UserSort> cache_vUserSort;
  static UserSort cache_tSelf;

  @Override
  public void readFrom(JceInputStream _is) {
    this.sName = _is.readString(0, false);
    if (null == cache_vUser) {
      ArrayList<UserProfile> __var_vUser = new ArrayList<UserProfile>();
      __var_vUser.add(new UserProfile());
      cache_vUser = __var_vUser;
    }
    this.vUser = (ArrayList<UserProfile>) _is.read(cache_vUser, 1, false);
    // vUserSort and tSelf both use UserSort but keep separate templates, one for a list and one
    // for a single struct.
    if (null == cache_vUserSort) {
      ArrayList<UserSort> __var_vUserSort = new ArrayList<UserSort>();
      __var_vUserSort.add(new UserSort());
      cache_vUserSort = __var_vUserSort;
    }
    this.vUserSort = (ArrayList<UserSort>) _is.read(cache_vUserSort, 2, false);
    if (null == cache_tSelf) {
      cache_tSelf = new UserSort();
    }
    this.tSelf = (UserSort) _is.read(cache_tSelf, 3, false);
  }
}
