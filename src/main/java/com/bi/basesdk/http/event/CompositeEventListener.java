/*
 * Fans each OkHttp event out to a fixed array of listeners, so one OkHttp client can drive several
 * monitors at once. Every forwarding method walks the array in constructor order and calls the
 * same callback with the same arguments on each element. It also implements HttpMetricsListener.
 * report goes only to elements that implement that interface, and disableMetrics asks those
 * elements in turn for a timestamp. The array is the only state and is never reassigned after
 * construction.
 */
package com.bi.basesdk.http.event;

import android.os.SystemClock;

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

import org.jetbrains.annotations.NotNull;

/**
 * okhttp event listener集合
 */
public final class CompositeEventListener extends EventListener implements HttpMetricsListener {

  /**
   * Kept exactly as passed to the constructor, so its order fixes the order in which listeners see
   * every event. An empty array turns every forward into a no-op.
   */
  private final EventListener[] listeners;

  public CompositeEventListener(EventListener... eventListeners) {
    this.listeners = eventListeners;
  }

  /**
   * None of these loops catch exceptions. If one listener throws, the listeners after it miss that
   * event and the exception propagates out of this method.
   */
  @Override
  public void dnsStart(Call call, String domainName) {
    for (EventListener listener : listeners) {
      listener.dnsStart(call, domainName);
    }
  }

  @Override
  public void callStart(Call call) {
    for (EventListener listener : listeners) {
      listener.callStart(call);
    }
  }

  @Override
  public void requestBodyStart(Call call) {
    for (EventListener listener : listeners) {
      listener.requestBodyStart(call);
    }
  }

  @Override
  public void requestHeadersStart(Call call) {
    for (EventListener listener : listeners) {
      listener.requestHeadersStart(call);
    }
  }

  /**
   * Returns the first strictly positive value from a metrics-capable listener, skipping plain
   * EventListeners and any answer of zero or less. For example, answers of 0 then 1500 yield 1500,
   * and a third listener is never asked. If no listener answers positively, it falls back to the
   * current SystemClock.uptimeMillis().
   */
  @Override
  public long disableMetrics(@NotNull Call call) {
    for (EventListener listener : listeners) {
      if (listener instanceof HttpMetricsListener) {
        long ts = ((HttpMetricsListener) listener).disableMetrics(call);
        if (ts > 0) {
          return ts;
        }
      }
    }
    return SystemClock.uptimeMillis();
  }

  @Override
  public void responseBodyStart(Call call) {
    for (EventListener listener : listeners) {
      listener.responseBodyStart(call);
    }
  }

  @Override
  public void responseHeadersStart(Call call) {
    for (EventListener listener : listeners) {
      listener.responseHeadersStart(call);
    }
  }

  @Override
  public void secureConnectStart(Call call) {
    for (EventListener listener : listeners) {
      listener.secureConnectStart(call);
    }
  }

  /**
   * Unlike the event callbacks, the metrics object reaches only listeners that implement
   * HttpMetricsListener, and the rest are skipped without notice.
   */
  @Override
  public void report(@NotNull HttpMetricsCompanion metrics) {
    for (EventListener listener : listeners) {
      if (listener instanceof HttpMetricsListener) {
        ((HttpMetricsListener) listener).report(metrics);
      }
    }
  }

  @Override
  public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
    for (EventListener listener : listeners) {
      listener.dnsEnd(call, domainName, inetAddressList);
    }
  }

  @Override
  public void connectionReleased(Call call, Connection connection) {
    for (EventListener listener : listeners) {
      listener.connectionReleased(call, connection);
    }
  }

  @Override
  public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    for (EventListener listener : listeners) {
      listener.connectStart(call, inetSocketAddress, proxy);
    }
  }

  @Override
  public void responseBodyEnd(Call call, long byteCount) {
    for (EventListener listener : listeners) {
      listener.responseBodyEnd(call, byteCount);
    }
  }

  @Override
  public void secureConnectEnd(Call call, Handshake handshake) {
    for (EventListener listener : listeners) {
      listener.secureConnectEnd(call, handshake);
    }
  }

  @Override
  public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
    for (EventListener listener : listeners) {
      listener.connectEnd(call, inetSocketAddress, proxy, protocol);
    }
  }

  @Override
  public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
    for (EventListener listener : listeners) {
      listener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }
  }

  @Override
  public void connectionAcquired(Call call, Connection connection) {
    for (EventListener listener : listeners) {
      listener.connectionAcquired(call, connection);
    }
  }

  @Override
  public void requestHeadersEnd(Call call, Request httpHeaders) {
    for (EventListener listener : listeners) {
      listener.requestHeadersEnd(call, httpHeaders);
    }
  }

  @Override
  public void requestBodyEnd(Call call, long byteCount) {
    for (EventListener listener : listeners) {
      listener.requestBodyEnd(call, byteCount);
    }
  }

  @Override
  public void responseHeadersEnd(Call call, Response response) {
    for (EventListener listener : listeners) {
      listener.responseHeadersEnd(call, response);
    }
  }

  @Override
  public void callEnd(Call call) {
    for (EventListener listener : listeners) {
      listener.callEnd(call);
    }
  }

  @Override
  public void callFailed(Call call, IOException ioe) {
    for (EventListener listener : listeners) {
      listener.callFailed(call, ioe);
    }
  }
}
