/*
 * Small JCE record naming a reply by comment id, user id and nickname on tags 0 to 2. Only the
 * nickname is skipped when null. Comment embeds it under tag 6.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class CommentReply extends JceStruct {
  public long lComId = 0;
  public long lUid = 0;
  public String sNickname = "";

  public CommentReply() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(lComId, 0);
    _os.write(lUid, 1);
    if (null != sNickname) {
      _os.write(sNickname, 2);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.lComId = _is.read(lComId, 0, false);
    this.lUid = _is.read(lUid, 1, false);
    this.sNickname = _is.readString(2, false);
  }
}
