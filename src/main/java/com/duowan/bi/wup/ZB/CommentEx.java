/*
 * Tagged JCE record for a comment on tags 0 to 17: author display data, content items, reply
 * links, counters and nested child comments. Child comments are themselves CommentEx, so decoding
 * calls readFrom again for every level of nesting. writeTo and readFrom must give each field the
 * same tag. Null strings and lists are skipped on write, and the numeric fields are always
 * written.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CommentEx extends JceStruct {
  public long lComId = 0;
  public long lMomId = 0;
  public long lUid = 0;
  public String sNickname = "";
  public String sIconUrl = "";
  public int iUserType = 0;
  public String sContent = "";
  public ArrayList<ContentItem> vItem;
  public long lParentComId = 0;
  public long lReplyToComId = 0;
  public long lReplyToUid = 0;
  public String sReplyToNickname = "";
  public int iPostTime = 0;
  public int iFavorNum = 0;
  public int iOperate = 0;
  public int iIsHotComment = 0;
  public int iChildComNum = 0;
  /**
   * This list holds the owner's own type, so a reply tree of any depth encodes as nested lists
   * under tag 17.
   */
  public ArrayList<CommentEx> vChildComment;

  public CommentEx() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(lComId, 0);
    _os.write(lMomId, 1);
    _os.write(lUid, 2);
    if (null != sNickname) {
      _os.write(sNickname, 3);
    }
    if (null != sIconUrl) {
      _os.write(sIconUrl, 4);
    }
    _os.write(iUserType, 5);
    if (null != sContent) {
      _os.write(sContent, 6);
    }
    if (null != vItem) {
      _os.write(vItem, 7);
    }
    _os.write(lParentComId, 8);
    _os.write(lReplyToComId, 9);
    _os.write(lReplyToUid, 10);
    if (null != sReplyToNickname) {
      _os.write(sReplyToNickname, 11);
    }
    _os.write(iPostTime, 12);
    _os.write(iFavorNum, 13);
    _os.write(iOperate, 14);
    _os.write(iIsHotComment, 15);
    _os.write(iChildComNum, 16);
    if (null != vChildComment) {
      _os.write(vChildComment, 17);
    }
  }

  /**
   * Static prototypes shared by every instance. Each list carries one sample element only to tell
   * the stream the element type.
   */
  static ArrayList<ContentItem> cache_vItem;
  static ArrayList<CommentEx> cache_vChildComment;

  @Override
  public void readFrom(JceInputStream _is) {
    // Primitive reads default to the current field value, so absent tags keep whatever the
    // instance already held.
    this.lComId = _is.read(lComId, 0, false);
    this.lMomId = _is.read(lMomId, 1, false);
    this.lUid = _is.read(lUid, 2, false);
    this.sNickname = _is.readString(3, false);
    this.sIconUrl = _is.readString(4, false);
    this.iUserType = _is.read(iUserType, 5, false);
    this.sContent = _is.readString(6, false);
    if (null == cache_vItem) {
      ArrayList<ContentItem> __var_vItem = new ArrayList<ContentItem>();
      __var_vItem.add(new ContentItem());
      cache_vItem = __var_vItem;
    }
    this.vItem = (ArrayList<ContentItem>) _is.read(cache_vItem, 7, false);
    this.lParentComId = _is.read(lParentComId, 8, false);
    this.lReplyToComId = _is.read(lReplyToComId, 9, false);
    this.lReplyToUid = _is.read(lReplyToUid, 10, false);
    this.sReplyToNickname = _is.readString(11, false);
    this.iPostTime = _is.read(iPostTime, 12, false);
    this.iFavorNum = _is.read(iFavorNum, 13, false);
    this.iOperate = _is.read(iOperate, 14, false);
    this.iIsHotComment = _is.read(iIsHotComment, 15, false);
    this.iChildComNum = _is.read(iChildComNum, 16, false);
    // The cache is assigned before the read on the next step. When a nested child's readFrom
    // reaches this check, the prototype already exists and no further prototype is built.
    if (null == cache_vChildComment) {
      ArrayList<CommentEx> __var_vChildComment = new ArrayList<CommentEx>();
      __var_vChildComment.add(new CommentEx());
      cache_vChildComment = __var_vChildComment;
    }
    this.vChildComment = (ArrayList<CommentEx>) _is.read(cache_vChildComment, 17, false);
  }
}
