/*
 * Request carrying a UserId, a moment id, text, a list of ContentItem, parent and reply-to comment
 * ids, a reply-to uid, iMomSrc and an author uid on JCE tags 0 to 8. writeTo emits each field at
 * its tag and skips null objects, strings and the list; readFrom decodes the same tags as
 * optional. The tag numbers form the wire layout, so renumbering one breaks decoding on the other
 * side while reordering the field declarations does not.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PostCommentExReq extends JceStruct {
  public UserId tId;
  public long lMomId = 0;
  public String sContent = "";
  public ArrayList<ContentItem> vItem;
  public long lParentComId = 0;
  public long lReplyToComId = 0;
  public long lReplyToUid = 0;
  public int iMomSrc = 0;
  public long lAuthorUid = 0;

  public PostCommentExReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(lMomId, 1);
    if (null != sContent) {
      _os.write(sContent, 2);
    }
    // A null vItem leaves tag 3 out entirely, which differs on the wire from writing an empty
    // list.
    if (null != vItem) {
      _os.write(vItem, 3);
    }
    _os.write(lParentComId, 4);
    _os.write(lReplyToComId, 5);
    _os.write(lReplyToUid, 6);
    _os.write(iMomSrc, 7);
    _os.write(lAuthorUid, 8);
  }

  static UserId cache_tId;
  /**
   * These static templates are shared by every instance and built lazily on the first readFrom.
   */
  static ArrayList<ContentItem> cache_vItem;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.lMomId = _is.read(lMomId, 1, false);
    this.sContent = _is.readString(2, false);
    if (null == cache_vItem) {
      // The single blank ContentItem only tells read which element type to build; the decoded list
      // is whatever read returns.
      ArrayList<ContentItem> __var_vItem = new ArrayList<ContentItem>();
      __var_vItem.add(new ContentItem());
      cache_vItem = __var_vItem;
    }
    this.vItem = (ArrayList<ContentItem>) _is.read(cache_vItem, 3, false);
    this.lParentComId = _is.read(lParentComId, 4, false);
    this.lReplyToComId = _is.read(lReplyToComId, 5, false);
    this.lReplyToUid = _is.read(lReplyToUid, 6, false);
    this.iMomSrc = _is.read(iMomSrc, 7, false);
    this.lAuthorUid = _is.read(lAuthorUid, 8, false);
  }
}
