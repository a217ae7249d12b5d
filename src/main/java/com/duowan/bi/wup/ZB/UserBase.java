/*
 * Profile fields of a user are encoded under tags 0 to 15 in declaration order: nickname, icon,
 * gender, age and other strings, a long lQQ, a picture list and several counters. writeTo always
 * writes the numeric fields and writes strings and the list only when non-null. readFrom reads
 * every tag as optional with the same tag numbers, so the two methods must be changed together.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UserBase extends JceStruct {
  public String sNickname = "";
  public String sIcon = "";
  /**
   * eGender is held as a plain int, not an enum type, and is written as one at tag 2.
   */
  public int eGender = 0;
  public String sAge = "";
  public String sConstellation = "";
  public String sRemark = "";
  public String sPhone = "";
  public long lQQ = 0;
  /**
   * Null by default, so a new UserBase writes no tag 8 until a list is assigned.
   */
  public ArrayList<String> vPic;
  public int iUserType = 0;
  public int iLevel = 0;
  public String sTitle = "";
  public String sTitleUrl = "";
  public int iLikeNum = 0;
  public int iFollowNum = 0;
  public int iFansNum = 0;

  public UserBase() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sNickname) {
      _os.write(sNickname, 0);
    }
    if (null != sIcon) {
      _os.write(sIcon, 1);
    }
    _os.write(eGender, 2);
    if (null != sAge) {
      _os.write(sAge, 3);
    }
    if (null != sConstellation) {
      _os.write(sConstellation, 4);
    }
    if (null != sRemark) {
      _os.write(sRemark, 5);
    }
    if (null != sPhone) {
      _os.write(sPhone, 6);
    }
    _os.write(lQQ, 7);
    if (null != vPic) {
      _os.write(vPic, 8);
    }
    _os.write(iUserType, 9);
    _os.write(iLevel, 10);
    if (null != sTitle) {
      _os.write(sTitle, 11);
    }
    if (null != sTitleUrl) {
      _os.write(sTitleUrl, 12);
    }
    _os.write(iLikeNum, 13);
    _os.write(iFollowNum, 14);
    _os.write(iFansNum, 15);
  }

  /**
   * Template for decoding tag 8: a list with one empty string, which marks the elements as
   * strings. It is built once and shared by all instances.
   */
  static ArrayList<String> cache_vPic;

  @Override
  public void readFrom(JceInputStream _is) {
    this.sNickname = _is.readString(0, false);
    this.sIcon = _is.readString(1, false);
    this.eGender = _is.read(eGender, 2, false);
    this.sAge = _is.readString(3, false);
    this.sConstellation = _is.readString(4, false);
    this.sRemark = _is.readString(5, false);
    this.sPhone = _is.readString(6, false);
    this.lQQ = _is.read(lQQ, 7, false);
    if (null == cache_vPic) {
      ArrayList<String> __var_vPic = new ArrayList<String>();
      __var_vPic.add("");
      cache_vPic = __var_vPic;
    }
    this.vPic = (ArrayList<String>) _is.read(cache_vPic, 8, false);
    this.iUserType = _is.read(iUserType, 9, false);
    this.iLevel = _is.read(iLevel, 10, false);
    this.sTitle = _is.readString(11, false);
    this.sTitleUrl = _is.readString(12, false);
    this.iLikeNum = _is.read(iLikeNum, 13, false);
    this.iFollowNum = _is.read(iFollowNum, 14, false);
    this.iFansNum = _is.read(iFansNum, 15, false);
  }
}
