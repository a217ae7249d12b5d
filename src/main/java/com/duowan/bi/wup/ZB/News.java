/*
 * Encodes one news item across fourteen JCE tags, 0 through 13: type, id, title, content, a
 * picture list, a float ratio, video URL and time, album id, three counters plus iFavored, and a
 * list of comments. Numeric fields are always written, while strings and lists are written only
 * when non-null. readFrom reads the tags in the same order, all optional, and builds the two lists
 * from static one-element templates.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class News extends JceStruct {
  public int iType = 0;
  public long lNewsId = 0;
  public String sTitle = "";
  public String sContent = "";
  public ArrayList<String> vPic;
  public float fRatio = 0;
  public String sVideoUrl = "";
  public int iVideoTime = 0;
  public String sAlbumId = "";
  public int iCommentNum = 0;
  public int iFavorNum = 0;
  public int iFavored = 0;
  public int iShareNum = 0;
  public ArrayList<Comment> vComment;

  public News() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iType, 0);
    _os.write(lNewsId, 1);
    if (null != sTitle) {
      _os.write(sTitle, 2);
    }
    if (null != sContent) {
      _os.write(sContent, 3);
    }
    if (null != vPic) {
      _os.write(vPic, 4);
    }
    // fRatio goes out under tag 5 as a float, and readFrom reads it back through the float
    // overload with its current value as fallback.
    _os.write(fRatio, 5);
    if (null != sVideoUrl) {
      _os.write(sVideoUrl, 6);
    }
    _os.write(iVideoTime, 7);
    if (null != sAlbumId) {
      _os.write(sAlbumId, 8);
    }
    _os.write(iCommentNum, 9);
    _os.write(iFavorNum, 10);
    _os.write(iFavored, 11);
    _os.write(iShareNum, 12);
    if (null != vComment) {
      _os.write(vComment, 13);
    }
  }

  static ArrayList<String> cache_vPic;
  static ArrayList<Comment> cache_vComment;

  @Override
  public void readFrom(JceInputStream _is) {
    this.iType = _is.read(iType, 0, false);
    this.lNewsId = _is.read(lNewsId, 1, false);
    this.sTitle = _is.readString(2, false);
    this.sContent = _is.readString(3, false);
    // One String sample in the template tells the decoder that the list entries are strings. The
    // list is created once and shared.
    if (null == cache_vPic) {
      cache_vPic = new ArrayList<String>();
      cache_vPic.add("");
    }
    this.vPic = (ArrayList<String>) _is.read(cache_vPic, 4, false);
    this.fRatio = _is.read(fRatio, 5, false);
    this.sVideoUrl = _is.readString(6, false);
    this.iVideoTime = _is.read(iVideoTime, 7, false);
    this.sAlbumId = _is.readString(8, false);
    this.iCommentNum = _is.read(iCommentNum, 9, false);
    this.iFavorNum = _is.read(iFavorNum, 10, false);
    this.iFavored = _is.read(iFavored, 11, false);
    this.iShareNum = _is.read(iShareNum, 12, false);
    // A single Comment sample likewise fixes the element type for the comment list under tag 13.
    if (null == cache_vComment) {
      cache_vComment = new ArrayList<Comment>();
      cache_vComment.add(new Comment());
    }
    this.vComment = (ArrayList<Comment>) _is.read(cache_vComment, 13, false);
  }
}
