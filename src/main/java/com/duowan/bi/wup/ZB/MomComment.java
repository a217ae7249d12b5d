/*
 * Pairs one Moment (tag 0) with a list of CommentEx entries (tag 1) for JCE serialization. writeTo
 * skips either field when it is null, so that tag is missing from the output, and readFrom reads
 * both as optional tags.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MomComment extends JceStruct {
  public Moment tMoment;
  public ArrayList<CommentEx> vHotComment;

  public MomComment() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tMoment) {
      _os.write(tMoment, 0);
    }
    if (null != vHotComment) {
      _os.write(vHotComment, 1);
    }
  }

  static Moment cache_tMoment;
  static ArrayList<CommentEx> cache_vHotComment;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tMoment) {
      cache_tMoment = new Moment();
    }
    this.tMoment = (Moment) _is.read(cache_tMoment, 0, false);
    // The list template holds one CommentEx so the reader knows the element type, which Java's
    // generic erasure would otherwise hide. It is built once and shared by every instance through
    // the static field.
    if (null == cache_vHotComment) {
      ArrayList<CommentEx> __var_vHotComment = new ArrayList<CommentEx>();
      __var_vHotComment.add(new CommentEx());
      cache_vHotComment = __var_vHotComment;
    }
    this.vHotComment = (ArrayList<CommentEx>) _is.read(cache_vHotComment, 1, false);
  }
}
