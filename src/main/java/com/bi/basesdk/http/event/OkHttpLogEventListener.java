package com.bi.basesdk.http.event;

import android.text.TextUtils;
import android.util.Log;

import com.bi.basesdk.http.util.UrlSanitizer;
import com.yy.mobile.config.BasicConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.n;
import okhttp3.u;
import okhttp3.w;

import tv.athena.klog.api.KLog;

/**
 * 打印okhttp 请求log日志
 */
public class OkHttpLogEventListener extends EventListener {

  /**
   * Prefers X-traceid and falls back to traceid when that is null or empty. It never returns null:
   * missing headers or values give "".
   */
  public static String getTraceId(u headers) {
    if (headers == null) {
      return "";
    }
    String traceId = headers.a("X-traceid");
    if (TextUtils.isEmpty(traceId)) {
      traceId = headers.a("traceid");
    }
    return traceId == null ? "" : traceId;
  }

  /**
   * Every logged URL goes through UrlSanitizer, except in the response header log below.
   */
  public static String getUrl(Call call) {
    return UrlSanitizer.sanitize(call.request().h().toString());
  }

  @Override
  public void b(Call call) {
    super.b(call);
    KLog.debug("OkHttpEvent", "CallStart: URL: " + getUrl(call));
  }

  @Override
  public void c(Call call) {
    super.c(call);
    KLog.debug("OkHttpEvent", "request Body Start! URL: %s", getUrl(call));
  }

  @Override
  public void d(Call call) {
    super.d(call);
    KLog.debug("OkHttpEvent", "request Header Start! URL: %s", getUrl(call));
  }

  @Override
  public void e(Call call) {
    super.e(call);
    KLog.debug("OkHttpEvent", "response Body Start! URL: %s", getUrl(call));
  }

  @Override
  public void f(Call call) {
    super.f(call);
    KLog.debug("OkHttpEvent", "response Header Start! URL: %s", getUrl(call));
  }

  @Override
  public void g(Call call) {
    super.g(call);
    KLog.debug("OkHttpEvent", "Secure Connect Start: URL: %s", getUrl(call));
  }

  @Override
  public void b(Call call, Connection connection) {
    super.b(call, connection);
    KLog.debug("OkHttpEvent", "Connect Released: URL: %s   Connection: %s   HashCode:%d   ConnectSocket:%s ", getUrl(call), connection, connection.hashCode(), connection.socket());
  }

  @Override
  public void a(Call call, String domainName) {
    super.a(call, domainName);
    KLog.debug("OkHttpEvent", "Dns Start: Domain: %s  URL: %s ", domainName, getUrl(call));
  }

  @Override
  public void a(Call call, String domainName, List<InetAddress> inetAddressList) {
    super.a(call, domainName, inetAddressList);
    KLog.info("OkHttpEvent", "Dns End: Domain: %s   Ips: %s", domainName, inetAddressList);
  }

  @Override
  public void b(Call call, long byteCount) {
    super.b(call, byteCount);
    KLog.debug("OkHttpEvent", "response Body End! URL: %s BodySize: %d", getUrl(call), byteCount);
  }

  @Override
  public void a(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    super.a(call, inetSocketAddress, proxy);
    KLog.debug("OkHttpEvent", "Connect Start: URL: %s   Address: %s  Proxy: %s ", getUrl(call), inetSocketAddress, proxy);
  }

  @Override
  public void a(Call call, n handshake) {
    super.a(call, handshake);
    KLog.debug("OkHttpEvent", "Secure Connect End: URL: %s Handshake: %s", getUrl(call), handshake);
  }

  @Override
  public void a(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
    super.a(call, inetSocketAddress, proxy, protocol);
    KLog.debug("OkHttpEvent", "Connect End: URL: %s Protocol:%s  Address: %s  Proxy: %s ", getUrl(call), protocol, inetSocketAddress, proxy);
  }

  @Override
  public void a(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
    super.a(call, inetSocketAddress, proxy, protocol, ioe);
    // The full stack trace is logged, not only the message; Log.getStackTraceString gives "" for a
    // null exception.
    KLog.warn("OkHttpEvent", "Connect Failed: URL: %s   Address: %s  Proxy: %s Protocol:%s \n Exception:%s", getUrl(call), inetSocketAddress, proxy, protocol, Log.getStackTraceString(ioe));
  }

  @Override
  public void a(Call call, Connection connection) {
    super.a(call, connection);
    // Connection may be null here, so hashCode and socket fall back to "".
    KLog.info("OkHttpEvent", "Connect Acquired: URL: %s   Connection: %s   HashCode:%d   ConnectSocket:%s ", getUrl(call), connection, connection != null ? connection.hashCode() : "", connection != null ? connection.socket() : "");
  }

  @Override
  public void a(Call call, u httpHeaders) {
    super.a(call, httpHeaders);
    KLog.debug("OkHttpEvent", "request Headers End! URL: %s  Headers: %s", getUrl(call), httpHeaders.c());
  }

  @Override
  public void a(Call call, long byteCount) {
    super.a(call, byteCount);
    KLog.debug("OkHttpEvent", "request Body End! URL: %s SIZE:%d", getUrl(call), byteCount);
  }

  @Override
  public void a(Call call, w response) {
    super.a(call, response);
    // This runs only in debuggable builds, because the line prints the unsanitized URL and all
    // response headers.
    if (BasicConfig.getInstance().isDebuggable()) {
      KLog.debug("OkHttpEvent", "response Header End! URL: %s TraceId:%s  HttpCode:%s Headers: %s ", call.request().h(), getTraceId(response.y()), response.g(), response.o());
    }
  }

  @Override
  public void a(Call call) {
    super.a(call);
    KLog.debug("OkHttpEvent", "Call End! URL: %s ", getUrl(call));
  }

  @Override
  public void a(Call call, IOException ioe) {
    super.a(call, ioe);
    KLog.warn("OkHttpEvent", "Call Failed! URL: %s Exception: %s", getUrl(call), Log.getStackTraceString(ioe));
  }
}
