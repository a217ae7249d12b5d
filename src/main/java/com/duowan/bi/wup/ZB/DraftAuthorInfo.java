/*
 * Author display record on tags 0 to 4: nickname, icon, level, draft count and title URL. It is
 * decoded under tag 2 of Draft.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class DraftAuthorInfo extends JceStruct {
  public String sNickname = "";
  public String sIcon = "";
  public int iLevel = 0;
  public int iDraftNum = 0;
  public String sTitleUrl = "";

  public DraftAuthorInfo() {
  }

  /**
   * The arguments are assigned as given. Passing null for a string leaves that field null, and
   * writeTo then omits its tag.
   */
  public DraftAuthorInfo(String sNickname, String sIcon, int iLevel, int iDraftNum, String sTitleUrl) {
    this.sNickname = sNickname;
    this.sIcon = sIcon;
    this.iLevel = iLevel;
    this.iDraftNum = iDraftNum;
    this.sTitleUrl = sTitleUrl;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sNickname) {
      _os.write(sNickname, 0);
    }
    if (null != sIcon) {
      _os.write(sIcon, 1);
    }
    _os.write(iLevel, 2);
    _os.write(iDraftNum, 3);
    if (null != sTitleUrl) {
      _os.write(sTitleUrl, 4);
    }
  }

  /**
   * Each tag read here must match the one writeTo uses for the same field.
   */
  @Override
  public void readFrom(JceInputStream _is) {
    this.sNickname = _is.readString(0, false);
    this.sIcon = _is.readString(1, false);
    this.iLevel = _is.read(iLevel, 2, false);
    this.iDraftNum = _is.read(iDraftNum, 3, false);
    this.sTitleUrl = _is.readString(4, false);
  }
}
