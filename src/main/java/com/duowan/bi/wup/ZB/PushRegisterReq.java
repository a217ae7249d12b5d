/*
 * Message pairing a UserId with an int iPushType and the strings sChannelId, sPushUserId and
 * sToken on tags 0 to 4.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PushRegisterReq extends JceStruct {
  public UserId tId;
  public int iPushType = 0;
  public String sChannelId = "";
  public String sPushUserId = "";
  public String sToken = "";

  public PushRegisterReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(iPushType, 1);
    // Each of the three strings is checked on its own, so any of them can be left off the wire by
    // setting it to null.
    if (null != sChannelId) {
      _os.write(sChannelId, 2);
    }
    if (null != sPushUserId) {
      _os.write(sPushUserId, 3);
    }
    if (null != sToken) {
      _os.write(sToken, 4);
    }
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    // Reads follow the write order, and every tag is optional, so a message with only some tags
    // still decodes.
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.iPushType = _is.read(iPushType, 1, false);
    this.sChannelId = _is.readString(2, false);
    this.sPushUserId = _is.readString(3, false);
    this.sToken = _is.readString(4, false);
  }
}
