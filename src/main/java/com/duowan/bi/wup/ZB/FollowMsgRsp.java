/*
 * Response listing FollowMsg entries under tag 0, omitted when null, with the next paging start id
 * under tag 1.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FollowMsgRsp extends JceStruct {
  public ArrayList<FollowMsg> vMsg;
  public long lNextBeginId = 0;

  public FollowMsgRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vMsg) {
      _os.write(vMsg, 0);
    }
    _os.write(lNextBeginId, 1);
  }

  static ArrayList<FollowMsg> cache_vMsg;

  @Override
  public void readFrom(JceInputStream _is) {
    // This list is built once and shared by every instance. Its single FollowMsg only marks the
    // element type.
    if (null == cache_vMsg) {
      ArrayList<FollowMsg> __var_vMsg = new ArrayList<FollowMsg>();
      __var_vMsg.add(new FollowMsg());
      cache_vMsg = __var_vMsg;
    }
    this.vMsg = (ArrayList<FollowMsg>) _is.read(cache_vMsg, 0, false);
    this.lNextBeginId = _is.read(lNextBeginId, 1, false);
  }
}
