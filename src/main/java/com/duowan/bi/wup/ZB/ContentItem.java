/*
 * One content entry on tags 0 to 2: a type number, a picture URL string and an optional VideoBase.
 * CommentEx lists these under tag 7. All three fields are encoded whatever the type value is, and
 * only null references are skipped.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ContentItem extends JceStruct {
  public int iContentType = 0;
  public String sPicUrl = "";
  public VideoBase tVideo;

  public ContentItem() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iContentType, 0);
    if (null != sPicUrl) {
      _os.write(sPicUrl, 1);
    }
    if (null != tVideo) {
      _os.write(tVideo, 2);
    }
  }

  static VideoBase cache_tVideo;

  @Override
  public void readFrom(JceInputStream _is) {
    this.iContentType = _is.read(iContentType, 0, false);
    this.sPicUrl = _is.readString(1, false);
    if (null == cache_tVideo) {
      cache_tVideo = new VideoBase();
    }
    this.tVideo = (VideoBase) _is.read(cache_tVideo, 2, false);
  }
}
