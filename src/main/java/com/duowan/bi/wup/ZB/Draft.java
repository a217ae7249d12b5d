/*
 * JCE record for a draft on tags 0 to 7: draft and user ids, author info, a picture list, like,
 * dislike and comment counters, and an operate number. Only tAuthorInfo and vPic can be left out
 * of the output, when they are null; every counter is written. readFrom decodes the same tags that
 * writeTo emits, in the same order.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Draft extends JceStruct {
  public long lDraftId = 0;
  public long lUid = 0;
  public DraftAuthorInfo tAuthorInfo;
  public ArrayList<String> vPic;
  public int iLikeNum = 0;
  public int iDislikeNum = 0;
  public int iCommentNum = 0;
  public int iOperate = 0;

  public Draft() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(lDraftId, 0);
    _os.write(lUid, 1);
    if (null != tAuthorInfo) {
      _os.write(tAuthorInfo, 2);
    }
    if (null != vPic) {
      _os.write(vPic, 3);
    }
    _os.write(iLikeNum, 4);
    _os.write(iDislikeNum, 5);
    _os.write(iCommentNum, 6);
    _os.write(iOperate, 7);
  }

  /**
   * Static prototypes shared by every Draft. The author struct names the type for tag 2, and the
   * list's single empty string marks string elements for tag 3.
   */
  static DraftAuthorInfo cache_tAuthorInfo;
  static ArrayList<String> cache_vPic;

  @Override
  public void readFrom(JceInputStream _is) {
    this.lDraftId = _is.read(lDraftId, 0, false);
    this.lUid = _is.read(lUid, 1, false);
    if (null == cache_tAuthorInfo) {
      cache_tAuthorInfo = new DraftAuthorInfo();
    }
    this.tAuthorInfo = (DraftAuthorInfo) _is.read(cache_tAuthorInfo, 2, false);
    if (null == cache_vPic) {
      ArrayList<String> __var_vPic = new ArrayList<String>();
      __var_vPic.add("");
      cache_vPic = __var_vPic;
    }
    this.vPic = (ArrayList<String>) _is.read(cache_vPic, 3, false);
    // When a counter's tag is missing, the counter keeps its current value, which is 0 for a fresh
    // Draft.
    this.iLikeNum = _is.read(iLikeNum, 4, false);
    this.iDislikeNum = _is.read(iDislikeNum, 5, false);
    this.iCommentNum = _is.read(iCommentNum, 6, false);
    this.iOperate = _is.read(iOperate, 7, false);
  }
}
