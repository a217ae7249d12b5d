/*
 * Request on tags 0 to 3 carrying a UserId, an int eMod, a UserBase and a Location. Each struct
 * field is skipped when null, and eMod is always written.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ModUserInfoReq extends JceStruct {
  public UserId tId;
  public int eMod = 0;
  public UserBase tBase;
  public Location tLoc;

  public ModUserInfoReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(eMod, 1);
    if (null != tBase) {
      _os.write(tBase, 2);
    }
    if (null != tLoc) {
      _os.write(tLoc, 3);
    }
  }

  /**
   * Three static prototypes shared by every instance. Each is created on the first decode and used
   * only to name the struct type for its tag.
   */
  static UserId cache_tId;
  static UserBase cache_tBase;
  static Location cache_tLoc;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.eMod = _is.read(eMod, 1, false);
    if (null == cache_tBase) {
      cache_tBase = new UserBase();
    }
    this.tBase = (UserBase) _is.read(cache_tBase, 2, false);
    // Location has no fields, so tag 3 encodes as an empty struct.
    if (null == cache_tLoc) {
      cache_tLoc = new Location();
    }
    this.tLoc = (Location) _is.read(cache_tLoc, 3, false);
  }
}
