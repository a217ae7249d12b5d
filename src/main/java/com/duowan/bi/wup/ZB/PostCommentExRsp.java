/*
 * Reply to posting a comment: a message at tag 0 and a CommentEx at tag 1, each omitted by writeTo
 * when null and read as optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PostCommentExRsp extends JceStruct {
  public String sMsg = "";
  public CommentEx tComment;

  public PostCommentExRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sMsg) {
      _os.write(sMsg, 0);
    }
    if (null != tComment) {
      _os.write(tComment, 1);
    }
  }

  static CommentEx cache_tComment;

  @Override
  public void readFrom(JceInputStream _is) {
    this.sMsg = _is.readString(0, false);
    // Built lazily and shared by every instance, because read needs a CommentEx instance as the
    // template for tag 1.
    if (null == cache_tComment) {
      cache_tComment = new CommentEx();
    }
    this.tComment = (CommentEx) _is.read(cache_tComment, 1, false);
  }
}
