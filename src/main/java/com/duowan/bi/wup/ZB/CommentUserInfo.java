/*
 * JCE record of a nickname and an icon string on tags 0 and 1; either is omitted from the output
 * when null. Comment embeds it under tag 3.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class CommentUserInfo extends JceStruct {
  public String sNickname = "";
  public String sIcon = "";

  public CommentUserInfo() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sNickname) {
      _os.write(sNickname, 0);
    }
    if (null != sIcon) {
      _os.write(sIcon, 1);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.sNickname = _is.readString(0, false);
    this.sIcon = _is.readString(1, false);
  }
}
