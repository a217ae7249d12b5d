/*
 * Tagged JCE record for a comment: three ids, an optional author info struct, text, a picture
 * list, an optional reply target and an int time, on tags 0 to 7. writeTo and readFrom walk the
 * fields under the same tags. Reference fields that are null are left out of the output, and every
 * read passes false for required.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Comment extends JceStruct {
  public long lComId = 0;
  public long lDraftId = 0;
  public long lUid = 0;
  public CommentUserInfo tUserInfo;
  public String sContent = "";
  public ArrayList<String> vPic;
  public CommentReply tReply;
  public int iComTime = 0;

  public Comment() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(lComId, 0);
    _os.write(lDraftId, 1);
    _os.write(lUid, 2);
    if (null != tUserInfo) {
      _os.write(tUserInfo, 3);
    }
    if (null != sContent) {
      _os.write(sContent, 4);
    }
    if (null != vPic) {
      _os.write(vPic, 5);
    }
    if (null != tReply) {
      _os.write(tReply, 6);
    }
    _os.write(iComTime, 7);
  }

  static CommentUserInfo cache_tUserInfo;
  static ArrayList<String> cache_vPic;
  static CommentReply cache_tReply;

  @Override
  public void readFrom(JceInputStream _is) {
    // Each primitive read passes the field's current value as the default. A tag absent from the
    // input therefore leaves the field unchanged, which is 0 on a fresh instance.
    this.lComId = _is.read(lComId, 0, false);
    this.lDraftId = _is.read(lDraftId, 1, false);
    this.lUid = _is.read(lUid, 2, false);
    // These static prototypes are shared by all Comment instances and only name the type each tag
    // holds.
    if (null == cache_tUserInfo) {
      cache_tUserInfo = new CommentUserInfo();
    }
    this.tUserInfo = (CommentUserInfo) _is.read(cache_tUserInfo, 3, false);
    this.sContent = _is.readString(4, false);
    // The one empty string in the prototype list tells the stream that tag 5 holds strings.
    if (null == cache_vPic) {
      ArrayList<String> __var_vPic = new ArrayList<String>();
      __var_vPic.add("");
      cache_vPic = __var_vPic;
    }
    this.vPic = (ArrayList<String>) _is.read(cache_vPic, 5, false);
    if (null == cache_tReply) {
      cache_tReply = new CommentReply();
    }
    this.tReply = (CommentReply) _is.read(cache_tReply, 6, false);
    this.iComTime = _is.read(iComTime, 7, false);
  }
}
