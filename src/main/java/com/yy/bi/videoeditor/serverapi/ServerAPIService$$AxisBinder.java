/*
 * Binds ServerAPIService to ServerAPIRepositoryImpl for the axis lookup; each buildAxisPoint call
 * creates a new instance.
 */
package com.yy.bi.videoeditor.serverapi;

import com.dralavo.videoeditor.ServerAPIRepositoryImpl;

import tv.athena.core.axis.AxisProvider;

/** axis service 绑定对象，不要手动修改 */
public final class ServerAPIService$$AxisBinder implements AxisProvider<ServerAPIService> {
  @Override
  public ServerAPIService buildAxisPoint(Class<ServerAPIService> point) {
    return new ServerAPIRepositoryImpl();
  }
}
