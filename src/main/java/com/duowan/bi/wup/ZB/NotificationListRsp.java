/*
 * Reply struct with a list of Notification entries under tag 0 and a next id under tag 1. A null
 * list is left out on write while lNextId is always sent, and readFrom decodes both as optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class NotificationListRsp extends JceStruct {
  public ArrayList<Notification> vNotification;
  public long lNextId = 0;

  public NotificationListRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vNotification) {
      _os.write(vNotification, 0);
    }
    _os.write(lNextId, 1);
  }

  static ArrayList<Notification> cache_vNotification;

  @Override
  public void readFrom(JceInputStream _is) {
    // One sample Notification forms the template that tells the decoder the entry type. It is
    // created once and shared by all instances.
    if (null == cache_vNotification) {
      ArrayList<Notification> __var_vNotification = new ArrayList<Notification>();
      __var_vNotification.add(new Notification());
      cache_vNotification = __var_vNotification;
    }
    this.vNotification = (ArrayList<Notification>) _is.read(cache_vNotification, 0, false);
    this.lNextId = _is.read(lNextId, 1, false);
  }
}
