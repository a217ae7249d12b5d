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
import okhttp3.n;
import okhttp3.u;
import okhttp3.w;

import org.jetbrains.annotations.NotNull;

/**
 * okhttp event listener集合
 */
public final class CompositeEventListener extends EventListener implements HttpMetricsListener {

  /**
   * The array is kept as passed. If it is empty, every callback does nothing.
   */
  private final EventListener[] listeners;

  public CompositeEventListener(EventListener... eventListeners) {
    this.listeners = eventListeners;
  }

  @Override
  public void a(Call call, String domainName) {
    // Every callback forwards to the listeners in array order. An exception from one listener
    // skips the rest for that event and propagates to the caller.
    for (EventListener listener : listeners) {
      listener.a(call, domainName);
    }
  }

  @Override
  public void b(Call call) {
    for (EventListener listener : listeners) {
      listener.b(call);
    }
  }

  @Override
  public void c(Call call) {
    for (EventListener listener : listeners) {
      listener.c(call);
    }
  }

  @Override
  public void d(Call call) {
    for (EventListener listener : listeners) {
      listener.d(call);
    }
  }

  /**
   * Returns the first positive value from an HttpMetricsListener, and later listeners are not
   * asked. If none is positive, it falls back to the current uptime in milliseconds.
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
  public void e(Call call) {
    for (EventListener listener : listeners) {
      listener.e(call);
    }
  }

  @Override
  public void f(Call call) {
    for (EventListener listener : listeners) {
      listener.f(call);
    }
  }

  @Override
  public void g(Call call) {
    for (EventListener listener : listeners) {
      listener.g(call);
    }
  }

  @Override
  public void report(@NotNull HttpMetricsCompanion metrics) {
    // Every HttpMetricsListener gets the metrics, and other listeners are skipped. Unlike
    // disableMetrics, there is no early return.
    for (EventListener listener : listeners) {
      if (listener instanceof HttpMetricsListener) {
        ((HttpMetricsListener) listener).report(metrics);
      }
    }
  }

  @Override
  public void a(Call call, String str, List<InetAddress> list) {
    for (EventListener listener : listeners) {
      listener.a(call, str, list);
    }
  }

  @Override
  public void b(Call call, Connection connection) {
    for (EventListener listener : listeners) {
      listener.b(call, connection);
    }
  }

  @Override
  public void a(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    for (EventListener listener : listeners) {
      listener.a(call, inetSocketAddress, proxy);
    }
  }

  @Override
  public void b(Call call, long byteCount) {
    for (EventListener listener : listeners) {
      listener.b(call, byteCount);
    }
  }

  @Override
  public void a(Call call, n handshake) {
    for (EventListener listener : listeners) {
      listener.a(call, handshake);
    }
  }

  @Override
  public void a(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
    for (EventListener listener : listeners) {
      listener.a(call, inetSocketAddress, proxy, protocol);
    }
  }

  @Override
  public void a(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
    for (EventListener listener : listeners) {
      listener.a(call, inetSocketAddress, proxy, protocol, ioe);
    }
  }

  @Override
  public void a(Call call, Connection connection) {
    for (EventListener listener : listeners) {
      listener.a(call, connection);
    }
  }

  @Override
  public void a(Call call, u httpHeaders) {
    for (EventListener listener : listeners) {
      listener.a(call, httpHeaders);
    }
  }

  @Override
  public void a(Call call, long byteCount) {
    for (EventListener listener : listeners) {
      listener.a(call, byteCount);
    }
  }

  @Override
  public void a(Call call, w response) {
    for (EventListener listener : listeners) {
      listener.a(call, response);
    }
  }

  @Override
  public void a(Call call) {
    for (EventListener listener : listeners) {
      listener.a(call);
    }
  }

  @Override
  public void a(Call call, IOException ioe) {
    for (EventListener listener : listeners) {
      listener.a(call, ioe);
    }
  }
}
