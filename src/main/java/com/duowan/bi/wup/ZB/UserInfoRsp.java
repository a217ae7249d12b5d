/*
 * Response holding one UserProfile at tag 0, which in turn nests a UserId and a UserBase. readFrom
 * decodes it against a static UserProfile template built on its first call.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class UserInfoRsp extends JceStruct {
  public UserProfile tProfile;

  public UserInfoRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tProfile) {
      _os.write(tProfile, 0);
    }
  }

  static UserProfile cache_tProfile;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tProfile) {
      cache_tProfile = new UserProfile();
    }
    this.tProfile = (UserProfile) _is.read(cache_tProfile, 0, false);
  }
}
