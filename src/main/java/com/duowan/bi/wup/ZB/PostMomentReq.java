/*
 * Request made of a UserId, an int iBarId, text, a list of ContentItem, iType, iNum and sUrl,
 * encoded on JCE tags 0 to 6. writeTo skips null objects, strings and the list but always writes
 * the three ints, and readFrom reads each tag as optional in the same order.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PostMomentReq extends JceStruct {
  public UserId tId;
  public int iBarId = 0;
  public String sContent = "";
  public ArrayList<ContentItem> vItem;
  public int iType = 0;
  public int iNum = 0;
  public String sUrl = "";

  public PostMomentReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(iBarId, 1);
    if (null != sContent) {
      _os.write(sContent, 2);
    }
    // A null vItem drops tag 3, so a request without parts sends no list at all.
    if (null != vItem) {
      _os.write(vItem, 3);
    }
    _os.write(iType, 4);
    _os.write(iNum, 5);
    if (null != sUrl) {
      _os.write(sUrl, 6);
    }
  }

  static UserId cache_tId;
  static ArrayList<ContentItem> cache_vItem;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.iBarId = _is.read(iBarId, 1, false);
    this.sContent = _is.readString(2, false);
    // This static one-element list is shared across instances and gives read the element type for
    // tag 3.
    if (null == cache_vItem) {
      ArrayList<ContentItem> __var_vItem = new ArrayList<ContentItem>();
      __var_vItem.add(new ContentItem());
      cache_vItem = __var_vItem;
    }
    this.vItem = (ArrayList<ContentItem>) _is.read(cache_vItem, 3, false);
    this.iType = _is.read(iType, 4, false);
    this.iNum = _is.read(iNum, 5, false);
    // sUrl is read at tag 6, matching the last write in writeTo.
    this.sUrl = _is.readString(6, false);
  }
}
