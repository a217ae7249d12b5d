/*
 * Times each new OkHttp connection and reports the result to HiidoSDK as a return-code event.
 * connectStart records an uptime timestamp for the call. connectEnd or connectFailed then hands
 * off to reportConnect, which sends the sanitized URL, the elapsed milliseconds and a string code
 * derived from the failure, then writes a debug log. secureConnectStart only forwards to the base
 * class, so TLS setup falls inside the measured span.
 */
package com.bi.basesdk.http.event;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bi.basesdk.http.util.UrlSanitizer;
import com.bi.utils.NetworkUtilsKt;
import com.yy.hiidostatis.api.HiidoSDK;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import org.apache.http.conn.ConnectTimeoutException;

import tv.athena.klog.api.KLog;
import tv.athena.util.NetworkUtils;

/**
 * 监控连接新建速度
 */
@Deprecated
public class MetricsConnectEventListener extends EventListener {

  private Map<Call, Long> connectStartTimes = Collections.synchronizedMap(new ArrayMap<>());

  @Override
  public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    super.connectStart(call, inetSocketAddress, proxy);
    connectStartTimes.put(call, SystemClock.uptimeMillis());
  }

  @Override
  public void secureConnectStart(Call call) {
    super.secureConnectStart(call);
  }

  @Override
  public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
    super.connectEnd(call, inetSocketAddress, proxy, protocol);
    reportConnect(call, protocol, inetSocketAddress, null);
  }

  @Override
  public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
    super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    reportConnect(call, protocol, inetSocketAddress, ioe);
  }

  private void reportConnect(Call call, Protocol protocol, InetSocketAddress inetSocketAddress, IOException ioe) {
    try {
      // Removing the entry means each stored start is reported at most once. A call with no
      // recorded start, or one already reported, is skipped.
      Long connectStartTime = connectStartTimes.remove(call);
      if (connectStartTime == null) {
        return;
      }
      long speed = SystemClock.uptimeMillis() - connectStartTime;
      String address = inetSocketAddress.getAddress().getHostAddress();
      String host = call.request().url().host();
      String code = getErrorCode(ioe, call);
      String url = UrlSanitizer.sanitize(call.request().url().toString());
      // Uptime is used on both ends, so a start at 5000 and an end at 5120 sends 120.
      HiidoSDK.instance().reportReturnCode(50235, url, speed, code);
      KLog.debug("MetricsConnectEventListener", "Connect Host:%s address:%s Speed: %s Result: %s", host, address, speed, ioe);
    } catch (Throwable th) {
      // Any throwable, such as a null address from an unresolved InetSocketAddress, is logged here
      // instead of escaping into OkHttp.
      KLog.error("MetricsConnectEventListener", "Connect Host Failed", th, new Object[0]);
    }
  }

  /**
   * The order of checks decides the code. Success gives "0", and a cancelled call gives "-6"
   * before the exception type is examined. A java.net.ConnectException is a SocketException and
   * therefore yields "-10". UnknownHostException and unmatched types are split again by network
   * availability, giving "-9" or "7" and "-8" or "-2" respectively.
   */
  @SuppressLint("MissingPermission")
  private String getErrorCode(IOException e, Call call) {
    if (e == null) {
      return "0";
    }
    if (call.isCanceled()) {
      return "-6";
    }
    if (e instanceof ConnectTimeoutException) {
      return "-1";
    } else if (e instanceof SocketTimeoutException) {
      return "-3";
    } else if (e instanceof SSLException) {
      return "-4";
    } else if (e instanceof SocketException) {
      return "-10";
    } else if (e instanceof UnknownHostException) {
      if (!NetworkUtilsKt.isNetworkAvailable(NetworkUtils.INSTANCE)) {
        return "-9";
      } else {
        return "7";
      }
    } else {
      if (!NetworkUtilsKt.isNetworkAvailable(NetworkUtils.INSTANCE)) {
        return "-8";
      }
      return "-2";
    }
  }
}
