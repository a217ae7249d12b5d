/*
 * Pairs a UserId (tag 0) with a UserBase (tag 1). Each nested struct is written only when
 * non-null, and readFrom decodes each one against its own static template, created lazily the
 * first time readFrom runs.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class UserProfile extends JceStruct {
  public UserId tId;
  public UserBase tBase;

  public UserProfile() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    if (null != tBase) {
      _os.write(tBase, 1);
    }
  }

  static UserId cache_tId;
  static UserBase cache_tBase;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    if (null == cache_tBase) {
      cache_tBase = new UserBase();
    }
    this.tBase = (UserBase) _is.read(cache_tBase, 1, false);
  }
}
