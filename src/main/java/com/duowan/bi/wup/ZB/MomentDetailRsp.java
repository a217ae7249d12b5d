/*
 * Reply struct for a moment's detail: a message (tag 0), the Moment (tag 1), hot comments (tag 2),
 * comments (tag 3), favors (tag 4) and a next begin id (tag 5). writeTo skips any null object
 * field, so its tag is absent, while lNextBeginId is always sent. readFrom reads the six tags in
 * order, all optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MomentDetailRsp extends JceStruct {
  public String sMsg = "";
  public Moment tMoment;
  public ArrayList<CommentEx> vHotComment;
  public ArrayList<CommentEx> vComment;
  public ArrayList<Favor> vFavor;
  /**
   * This field is written unconditionally, so a reply built without setting it carries 0.
   */
  public long lNextBeginId = 0;

  public MomentDetailRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sMsg) {
      _os.write(sMsg, 0);
    }
    if (null != tMoment) {
      _os.write(tMoment, 1);
    }
    if (null != vHotComment) {
      _os.write(vHotComment, 2);
    }
    if (null != vComment) {
      _os.write(vComment, 3);
    }
    if (null != vFavor) {
      _os.write(vFavor, 4);
    }
    _os.write(lNextBeginId, 5);
  }

  /**
   * Four static templates, one per object field. They are created lazily on the first decode and
   * shared by all instances.
   */
  static Moment cache_tMoment;
  static ArrayList<CommentEx> cache_vHotComment;
  static ArrayList<CommentEx> cache_vComment;
  static ArrayList<Favor> cache_vFavor;

  @Override
  public void readFrom(JceInputStream _is) {
    this.sMsg = _is.readString(0, false);
    if (null == cache_tMoment) {
      cache_tMoment = new Moment();
    }
    this.tMoment = (Moment) _is.read(cache_tMoment, 1, false);
    // Each list template gets one sample element, here a CommentEx, so the reader can tell what
    // type to build for each list entry.
    if (null == cache_vHotComment) {
      ArrayList<CommentEx> __var_vHotComment = new ArrayList<CommentEx>();
      __var_vHotComment.add(new CommentEx());
      cache_vHotComment = __var_vHotComment;
    }
    this.vHotComment = (ArrayList<CommentEx>) _is.read(cache_vHotComment, 2, false);
    if (null == cache_vComment) {
      ArrayList<CommentEx> __var_vComment = new ArrayList<CommentEx>();
      __var_vComment.add(new CommentEx());
      cache_vComment = __var_vComment;
    }
    this.vComment = (ArrayList<CommentEx>) _is.read(cache_vComment, 3, false);
    // Same template pattern, with a Favor as the sample element.
    if (null == cache_vFavor) {
      ArrayList<Favor> __var_vFavor = new ArrayList<Favor>();
      __var_vFavor.add(new Favor());
      cache_vFavor = __var_vFavor;
    }
    this.vFavor = (ArrayList<Favor>) _is.read(cache_vFavor, 4, false);
    this.lNextBeginId = _is.read(lNextBeginId, 5, false);
  }
}
