package com.dralavo.musicstore.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * One music: id, name, singer, cover, file and its md5, length (ms), size, lyric, and its beat config file and md5.
 */
public final class Music extends JceStruct {
  public long lId = 0;
  public String sName = "";
  public String sSinger = "";
  public String sPicUrl = "";
  public String sMusicUrl = "";
  public String sMD5 = "";
  public int iDuration = 0;
  public int iSize = 0;
  public String sLyricUrl = "";
  public String sSpectrum = "";
  public String sSpectrumMD5 = "";

  public Music() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(lId, 0);
    if (null != sName) {
      _os.write(sName, 1);
    }
    if (null != sSinger) {
      _os.write(sSinger, 2);
    }
    if (null != sPicUrl) {
      _os.write(sPicUrl, 3);
    }
    if (null != sMusicUrl) {
      _os.write(sMusicUrl, 4);
    }
    if (null != sMD5) {
      _os.write(sMD5, 5);
    }
    _os.write(iDuration, 6);
    _os.write(iSize, 7);
    if (null != sLyricUrl) {
      _os.write(sLyricUrl, 8);
    }
    if (null != sSpectrum) {
      _os.write(sSpectrum, 9);
    }
    if (null != sSpectrumMD5) {
      _os.write(sSpectrumMD5, 10);
    }
  }


  @Override
  @SuppressWarnings("unchecked")
  public void readFrom(JceInputStream _is) {
    this.lId = _is.read(lId, 0, false);
    this.sName = _is.readString(1, false);
    this.sSinger = _is.readString(2, false);
    this.sPicUrl = _is.readString(3, false);
    this.sMusicUrl = _is.readString(4, false);
    this.sMD5 = _is.readString(5, false);
    this.iDuration = _is.read(iDuration, 6, false);
    this.iSize = _is.read(iSize, 7, false);
    this.sLyricUrl = _is.readString(8, false);
    this.sSpectrum = _is.readString(9, false);
    this.sSpectrumMD5 = _is.readString(10, false);
  }
}
