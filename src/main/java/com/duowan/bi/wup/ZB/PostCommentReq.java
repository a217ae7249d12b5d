/*
 * Request keyed by a long lDraftId, carrying text, a list of picture strings and the comment id
 * and uid being replied to, with a UserId, on JCE tags 0 to 5. readFrom mirrors writeTo tag for
 * tag, and every tag is optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PostCommentReq extends JceStruct {
  public UserId tId;
  public long lDraftId = 0;
  public String sContent = "";
  public ArrayList<String> vPic;
  public long lReplyerComId = 0;
  public long lReplyerUid = 0;

  public PostCommentReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(lDraftId, 1);
    if (null != sContent) {
      _os.write(sContent, 2);
    }
    // vPic is optional on the wire; when it is null, tag 3 is not written at all.
    if (null != vPic) {
      _os.write(vPic, 3);
    }
    _os.write(lReplyerComId, 4);
    _os.write(lReplyerUid, 5);
  }

  static UserId cache_tId;
  static ArrayList<String> cache_vPic;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.lDraftId = _is.read(lDraftId, 1, false);
    this.sContent = _is.readString(2, false);
    // The template holds one empty string so that read knows tag 3 is a list of strings.
    if (null == cache_vPic) {
      ArrayList<String> __var_vPic = new ArrayList<String>();
      __var_vPic.add("");
      cache_vPic = __var_vPic;
    }
    this.vPic = (ArrayList<String>) _is.read(cache_vPic, 3, false);
    // If tags 4 or 5 are missing, the fields keep the values they already hold, which is 0 on a
    // fresh object.
    this.lReplyerComId = _is.read(lReplyerComId, 4, false);
    this.lReplyerUid = _is.read(lReplyerUid, 5, false);
  }
}
