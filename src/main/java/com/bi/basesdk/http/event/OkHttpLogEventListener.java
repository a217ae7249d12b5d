/*
 * Writes one KLog line for each OkHttp lifecycle event, so a request can be followed from call
 * start through DNS, connect, TLS, headers and bodies to its end or failure. Each override first
 * calls the base class and then logs, mostly with the URL passed through UrlSanitizer. Most events
 * log at debug level. DNS results and acquired connections use info, and connect or call failures
 * use warn with the full stack trace. Header contents are logged only when BasicConfig reports a
 * debuggable build.
 */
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
import okhttp3.Handshake;
import okhttp3.Request;
import okhttp3.Response;

import tv.athena.klog.api.KLog;

/**
 * 打印okhttp 请求log日志
 */
public class OkHttpLogEventListener extends EventListener {

  /**
   * Tries X-traceid first and falls back to traceid when that is null or empty. A null request or
   * absent headers give "" rather than null, so the result can go straight into a format string.
   */
  public static String getTraceId(Request headers) {
    if (headers == null) {
      return "";
    }
    String traceId = headers.header("X-traceid");
    if (TextUtils.isEmpty(traceId)) {
      traceId = headers.header("traceid");
    }
    return traceId == null ? "" : traceId;
  }

  /**
   * Shared by the overrides below, so the logged URL is the sanitized form of the call's original
   * request URL.
   */
  public static String getUrl(Call call) {
    return UrlSanitizer.sanitize(call.request().url().toString());
  }

  @Override
  public void callStart(Call call) {
    super.callStart(call);
    KLog.debug("OkHttpEvent", "CallStart: URL: " + getUrl(call));
  }

  @Override
  public void requestBodyStart(Call call) {
    super.requestBodyStart(call);
    KLog.debug("OkHttpEvent", "request Body Start! URL: %s", getUrl(call));
  }

  @Override
  public void requestHeadersStart(Call call) {
    super.requestHeadersStart(call);
    KLog.debug("OkHttpEvent", "request Header Start! URL: %s", getUrl(call));
  }

  @Override
  public void responseBodyStart(Call call) {
    super.responseBodyStart(call);
    KLog.debug("OkHttpEvent", "response Body Start! URL: %s", getUrl(call));
  }

  @Override
  public void responseHeadersStart(Call call) {
    super.responseHeadersStart(call);
    KLog.debug("OkHttpEvent", "response Header Start! URL: %s", getUrl(call));
  }

  @Override
  public void secureConnectStart(Call call) {
    super.secureConnectStart(call);
    KLog.debug("OkHttpEvent", "Secure Connect Start: URL: %s", getUrl(call));
  }

  @Override
  public void connectionReleased(Call call, Connection connection) {
    super.connectionReleased(call, connection);
    // The connection's hash code is logged next to its socket so that acquired and released lines
    // for the same connection can be matched.
    KLog.debug("OkHttpEvent", "Connect Released: URL: %s   Connection: %s   HashCode:%d   ConnectSocket:%s ", getUrl(call), connection, connection.hashCode(), connection.socket());
  }

  @Override
  public void dnsStart(Call call, String domainName) {
    super.dnsStart(call, domainName);
    KLog.debug("OkHttpEvent", "Dns Start: Domain: %s  URL: %s ", domainName, getUrl(call));
  }

  @Override
  public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
    super.dnsEnd(call, domainName, inetAddressList);
    // Logged at info rather than debug, with the full resolved address list and without the URL.
    KLog.info("OkHttpEvent", "Dns End: Domain: %s   Ips: %s", domainName, inetAddressList);
  }

  @Override
  public void responseBodyEnd(Call call, long byteCount) {
    super.responseBodyEnd(call, byteCount);
    KLog.debug("OkHttpEvent", "response Body End! URL: %s BodySize: %d", getUrl(call), byteCount);
  }

  @Override
  public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    super.connectStart(call, inetSocketAddress, proxy);
    KLog.debug("OkHttpEvent", "Connect Start: URL: %s   Address: %s  Proxy: %s ", getUrl(call), inetSocketAddress, proxy);
  }

  @Override
  public void secureConnectEnd(Call call, Handshake handshake) {
    super.secureConnectEnd(call, handshake);
    KLog.debug("OkHttpEvent", "Secure Connect End: URL: %s Handshake: %s", getUrl(call), handshake);
  }

  @Override
  public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
    super.connectEnd(call, inetSocketAddress, proxy, protocol);
    KLog.debug("OkHttpEvent", "Connect End: URL: %s Protocol:%s  Address: %s  Proxy: %s ", getUrl(call), protocol, inetSocketAddress, proxy);
  }

  @Override
  public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
    super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    KLog.warn("OkHttpEvent", "Connect Failed: URL: %s   Address: %s  Proxy: %s Protocol:%s \n Exception:%s", getUrl(call), inetSocketAddress, proxy, protocol, Log.getStackTraceString(ioe));
  }

  @Override
  public void connectionAcquired(Call call, Connection connection) {
    super.connectionAcquired(call, connection);
    // Guards against a null connection, logging empty strings for the hash code and socket in that
    // case.
    KLog.info("OkHttpEvent", "Connect Acquired: URL: %s   Connection: %s   HashCode:%d   ConnectSocket:%s ", getUrl(call), connection, connection != null ? connection.hashCode() : "", connection != null ? connection.socket() : "");
  }

  @Override
  public void requestHeadersEnd(Call call, Request httpHeaders) {
    super.requestHeadersEnd(call, httpHeaders);
    // Full header lists appear only in debuggable builds; otherwise this event logs nothing.
    if (BasicConfig.getInstance().isDebuggable()) {
      KLog.debug("OkHttpEvent", "request Headers End! URL: %s  Headers: %s", getUrl(call), httpHeaders.headers());
    }
  }

  @Override
  public void requestBodyEnd(Call call, long byteCount) {
    super.requestBodyEnd(call, byteCount);
    KLog.debug("OkHttpEvent", "request Body End! URL: %s SIZE:%d", getUrl(call), byteCount);
  }

  @Override
  public void responseHeadersEnd(Call call, Response response) {
    super.responseHeadersEnd(call, response);
    if (BasicConfig.getInstance().isDebuggable()) {
      // The trace id is read from response.request(), the request that produced this response, and
      // is logged with the status code and response headers.
      KLog.debug("OkHttpEvent", "response Header End! URL: %s TraceId:%s  HttpCode:%s Headers: %s ", call.request().url(), getTraceId(response.request()), response.code(), response.headers());
    }
  }

  @Override
  public void callEnd(Call call) {
    super.callEnd(call);
    KLog.debug("OkHttpEvent", "Call End! URL: %s ", getUrl(call));
  }

  @Override
  public void callFailed(Call call, IOException ioe) {
    super.callFailed(call, ioe);
    // getStackTraceString renders the whole exception trace, so the cause appears in the same
    // warning line.
    KLog.warn("OkHttpEvent", "Call Failed! URL: %s Exception: %s", getUrl(call), Log.getStackTraceString(ioe));
  }
}
