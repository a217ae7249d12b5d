/*
 * Carries one moment record across fifteen numbered JCE tags, 0 through 14: ids, author, type,
 * text, content items, bar, counters and a URL. writeTo always emits the numeric fields and emits
 * the object and string fields only when they are non-null. readFrom reads every tag as optional
 * in the same order, so these tag numbers must stay in step with whatever peer encodes or decodes
 * this struct.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Moment extends JceStruct {
  public long lMomId = 0;
  public long lUid = 0;
  public UserBase tUserInfo;
  public int iType = 0;
  public String sContent = "";
  public ArrayList<ContentItem> vItem;
  public int iBarId = 0;
  public String sBarName = "";
  public int iFavorNum = 0;
  public int iCommentNum = 0;
  public int iShareNum = 0;
  public int iOperate = 0;
  public int iRelation = 0;
  public int iNum = 0;
  public String sUrl = "";

  public Moment() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // Primitives are written unconditionally, so a value left at its default of 0 is still sent on
    // the wire.
    _os.write(lMomId, 0);
    _os.write(lUid, 1);
    if (null != tUserInfo) {
      _os.write(tUserInfo, 2);
    }
    _os.write(iType, 3);
    if (null != sContent) {
      _os.write(sContent, 4);
    }
    if (null != vItem) {
      _os.write(vItem, 5);
    }
    _os.write(iBarId, 6);
    if (null != sBarName) {
      _os.write(sBarName, 7);
    }
    _os.write(iFavorNum, 8);
    _os.write(iCommentNum, 9);
    _os.write(iShareNum, 10);
    _os.write(iOperate, 11);
    _os.write(iRelation, 12);
    _os.write(iNum, 13);
    if (null != sUrl) {
      _os.write(sUrl, 14);
    }
  }

  /**
   * Static templates shared by all instances. They are created on the first readFrom and serve
   * only to tell the stream which types to build.
   */
  static UserBase cache_tUserInfo;
  static ArrayList<ContentItem> cache_vItem;

  @Override
  public void readFrom(JceInputStream _is) {
    // Each primitive read passes the field's current value, which the stream uses as the fallback
    // when the optional tag is missing.
    this.lMomId = _is.read(lMomId, 0, false);
    this.lUid = _is.read(lUid, 1, false);
    if (null == cache_tUserInfo) {
      cache_tUserInfo = new UserBase();
    }
    this.tUserInfo = (UserBase) _is.read(cache_tUserInfo, 2, false);
    this.iType = _is.read(iType, 3, false);
    this.sContent = _is.readString(4, false);
    // A single ContentItem sample gives the decoder the element type of the list under tag 5.
    if (null == cache_vItem) {
      ArrayList<ContentItem> __var_vItem = new ArrayList<ContentItem>();
      __var_vItem.add(new ContentItem());
      cache_vItem = __var_vItem;
    }
    this.vItem = (ArrayList<ContentItem>) _is.read(cache_vItem, 5, false);
    this.iBarId = _is.read(iBarId, 6, false);
    this.sBarName = _is.readString(7, false);
    this.iFavorNum = _is.read(iFavorNum, 8, false);
    this.iCommentNum = _is.read(iCommentNum, 9, false);
    this.iShareNum = _is.read(iShareNum, 10, false);
    this.iOperate = _is.read(iOperate, 11, false);
    this.iRelation = _is.read(iRelation, 12, false);
    this.iNum = _is.read(iNum, 13, false);
    this.sUrl = _is.readString(14, false);
  }
}
