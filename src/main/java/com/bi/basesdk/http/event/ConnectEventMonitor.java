/*
 * Measures how long each new OkHttp connection takes to set up and writes the result to the debug
 * log. connectStart stores the start time and target address for the call. The first of
 * secureConnectStart, connectEnd or connectFailed removes that entry and logs the elapsed time.
 * Later events for the same call then find nothing and log nothing, so a TLS connection is logged
 * at secureConnectStart and its connectEnd is silent.
 */
package com.bi.basesdk.http.event;

import android.os.SystemClock;
import android.util.ArrayMap;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.yy.mobile.util.log.MLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * 监控连接新建速度
 */
@Deprecated
public class ConnectEventMonitor extends EventListener {

  /**
   * Keyed by Call and wrapped in a synchronized map so callbacks on separate threads can share it.
   * A second connectStart for the same call replaces the earlier entry.
   */
  private Map<Call, Pair<Long, InetSocketAddress>> connectStartTimes = Collections.synchronizedMap(new ArrayMap<>());

  @Override
  public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    super.connectStart(call, inetSocketAddress, proxy);
    connectStartTimes.put(call, new Pair<>(SystemClock.elapsedRealtime(), inetSocketAddress));
  }

  @Override
  public void secureConnectStart(Call call) {
    super.secureConnectStart(call);
    logConnectSpeed(call, true);
  }

  @Override
  public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
    super.connectEnd(call, inetSocketAddress, proxy, protocol);
    logConnectSpeed(call, false);
  }

  @Override
  public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
    super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    logConnectSpeed(call, true);
  }

  /**
   * Uses elapsedRealtime on both ends, so a start at 10000 ms and a log at 10230 ms reports 230.
   * The logged Result is the inverse of isError. Any throwable raised here, including from
   * logging, is caught so it never reaches OkHttp.
   */
  private void logConnectSpeed(Call call, boolean isError) {
    try {
      Pair<Long, InetSocketAddress> connectStartInfo = connectStartTimes.remove(call);
      if (connectStartInfo == null || connectStartInfo.first == null || connectStartInfo.second == null) {
        return;
      }
      long startTime = connectStartInfo.first;
      long speed = SystemClock.elapsedRealtime() - startTime;
      MLog.debug("ConnectEventMointor", "Connect Host %s(%s) Speed: %s Result: %s", call.request().url().host(), connectStartInfo.second.getAddress().getHostAddress(), speed, !isError);
    } catch (Throwable th) {
      MLog.error("ConnectEventMointor", "Connect Host Failed", th);
    }

  }
}
