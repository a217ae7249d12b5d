/*
 * Login response on tags 0 to 2 carrying a state number, a message and an optional UserProfile.
 * The message and profile are skipped when null.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class LoginRsp extends JceStruct {
  public int iState = 0;
  public String sMsg = "";
  public UserProfile tProfile;

  public LoginRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iState, 0);
    if (null != sMsg) {
      _os.write(sMsg, 1);
    }
    if (null != tProfile) {
      _os.write(tProfile, 2);
    }
  }

  static UserProfile cache_tProfile;

  @Override
  public void readFrom(JceInputStream _is) {
    this.iState = _is.read(iState, 0, false);
    this.sMsg = _is.readString(1, false);
    // This shared prototype only tells the stream to decode tag 2 as a UserProfile struct.
    if (null == cache_tProfile) {
      cache_tProfile = new UserProfile();
    }
    this.tProfile = (UserProfile) _is.read(cache_tProfile, 2, false);
  }
}
