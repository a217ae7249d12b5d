/*
 * Response on tags 0 to 3: a message, a single CommentEx, a list of CommentEx and the next paging
 * start id. A null message, comment or list is omitted on write, while lNextBeginId is always
 * written. Decoding tComment and each list element runs CommentEx.readFrom, including its child
 * comment lists.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CommentExDetailRsp extends JceStruct {
  public String sMsg = "";
  public CommentEx tComment;
  public ArrayList<CommentEx> vComment;
  public long lNextBeginId = 0;

  public CommentExDetailRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sMsg) {
      _os.write(sMsg, 0);
    }
    if (null != tComment) {
      _os.write(tComment, 1);
    }
    if (null != vComment) {
      _os.write(vComment, 2);
    }
    _os.write(lNextBeginId, 3);
  }

  static CommentEx cache_tComment;
  static ArrayList<CommentEx> cache_vComment;

  @Override
  public void readFrom(JceInputStream _is) {
    this.sMsg = _is.readString(0, false);
    // tComment and the list use separate prototypes: one struct for tag 1 and a one-element list
    // for tag 2.
    if (null == cache_tComment) {
      cache_tComment = new CommentEx();
    }
    this.tComment = (CommentEx) _is.read(cache_tComment, 1, false);
    if (null == cache_vComment) {
      ArrayList<CommentEx> __var_vComment = new ArrayList<CommentEx>();
      __var_vComment.add(new CommentEx());
      cache_vComment = __var_vComment;
    }
    this.vComment = (ArrayList<CommentEx>) _is.read(cache_vComment, 2, false);
    this.lNextBeginId = _is.read(lNextBeginId, 3, false);
  }
}
