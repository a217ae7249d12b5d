/*
 * Describes a video with three URL strings, an int duration, width and height, and an MD5 string,
 * under tags 0 to 6. It has no nested structs or lists, so readFrom needs no templates.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class VideoBase extends JceStruct {
  public String sVideoUrl = "";
  public String sCoverUrl = "";
  public String sOrigPicUrl = "";
  public int iDuration = 0;
  public int iWidth = 0;
  public int iHeight = 0;
  public String sMD5 = "";

  public VideoBase() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sVideoUrl) {
      _os.write(sVideoUrl, 0);
    }
    if (null != sCoverUrl) {
      _os.write(sCoverUrl, 1);
    }
    if (null != sOrigPicUrl) {
      _os.write(sOrigPicUrl, 2);
    }
    // The ints are always written, so a reader always sees tags 3 to 5, while a null string drops
    // its tag.
    _os.write(iDuration, 3);
    _os.write(iWidth, 4);
    _os.write(iHeight, 5);
    if (null != sMD5) {
      _os.write(sMD5, 6);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.sVideoUrl = _is.readString(0, false);
    this.sCoverUrl = _is.readString(1, false);
    this.sOrigPicUrl = _is.readString(2, false);
    this.iDuration = _is.read(iDuration, 3, false);
    this.iWidth = _is.read(iWidth, 4, false);
    this.iHeight = _is.read(iHeight, 5, false);
    this.sMD5 = _is.readString(6, false);
  }
}
