/*
 * Response carrying a list of Comment records under tag 0 and the id to start the next page from
 * under tag 1. The list is omitted when null.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class DraftDetailRsp extends JceStruct {
  public ArrayList<Comment> vComment;
  public long lNextBeginId = 0;

  public DraftDetailRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vComment) {
      _os.write(vComment, 0);
    }
    _os.write(lNextBeginId, 1);
  }

  static ArrayList<Comment> cache_vComment;

  @Override
  public void readFrom(JceInputStream _is) {
    // The one-element prototype list is built once and shared. Its Comment only signals the
    // element type; each decoded element runs Comment.readFrom.
    if (null == cache_vComment) {
      ArrayList<Comment> __var_vComment = new ArrayList<Comment>();
      __var_vComment.add(new Comment());
      cache_vComment = __var_vComment;
    }
    this.vComment = (ArrayList<Comment>) _is.read(cache_vComment, 0, false);
    this.lNextBeginId = _is.read(lNextBeginId, 1, false);
  }
}
