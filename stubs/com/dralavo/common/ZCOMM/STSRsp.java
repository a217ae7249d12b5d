// Replacement for the in-house common library (not served), written from its callers: JCE struct ZCOMM.STSRsp, temporary OSS credentials and where to put the file.
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class STSRsp extends JceStruct {
  public String sAccessKeyId = "";
  public String sAccessKeySecret = "";
  public String sSecurityToken = "";
  public String sEndpoint = "";
  public String sBucketName = "";
  public String sFilename = "";
  public String sDomain = "";

  public STSRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != sAccessKeyId) {
      _os.write(sAccessKeyId, 0);
    }
    if (null != sAccessKeySecret) {
      _os.write(sAccessKeySecret, 1);
    }
    if (null != sSecurityToken) {
      _os.write(sSecurityToken, 2);
    }
    if (null != sEndpoint) {
      _os.write(sEndpoint, 3);
    }
    if (null != sBucketName) {
      _os.write(sBucketName, 4);
    }
    if (null != sFilename) {
      _os.write(sFilename, 5);
    }
    if (null != sDomain) {
      _os.write(sDomain, 6);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.sAccessKeyId = _is.readString(0, false);
    this.sAccessKeySecret = _is.readString(1, false);
    this.sSecurityToken = _is.readString(2, false);
    this.sEndpoint = _is.readString(3, false);
    this.sBucketName = _is.readString(4, false);
    this.sFilename = _is.readString(5, false);
    this.sDomain = _is.readString(6, false);
  }
}
