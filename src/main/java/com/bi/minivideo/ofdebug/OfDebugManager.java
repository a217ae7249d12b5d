/*
 * Keeps at most one debug connection at a time. connect moves the state from disconnected to
 * connecting and starts a daemon reader thread. That thread connects, reads line by line and,
 * however it ends, resets the state and reports status 0. Every report reaches the LiveData
 * through the main thread's handler.
 */
package com.bi.minivideo.ofdebug;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yy.mobile.util.log.MLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The connection to the OrangeFilter debug tool on a developer's computer ("host" or
 * "host:port", default port 8989). The tool sends one JSON command per line ({"cmdType": n, ...});
 * each is posted to {@link OfDebugCmdLiveData}, as are the connection's state changes.
 */
public final class OfDebugManager {

    public static final OfDebugManager INSTANCE = new OfDebugManager();

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private static final String TAG = "OfDebugManager";
    private static final int DEFAULT_PORT = 8989;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private volatile int connectState = STATE_DISCONNECTED;
    private volatile Socket socket;

    private OfDebugManager() {
    }

    /**
     * LiveData.setValue must run on the main thread, but reports come from the reader thread, so
     * each one is posted.
     */
    private static void dispatch(OfDebugCmd cmd) {
        MAIN_HANDLER.post(() -> OfDebugCmdLiveData.instance.setValue(cmd));
    }

    public int getConnectState() {
        return connectState;
    }

    public synchronized void connect(String address) {
        // A call is ignored while a connection is being made or is open, and when the address is
        // empty.
        if (connectState != STATE_DISCONNECTED || TextUtils.isEmpty(address)) {
            return;
        }
        connectState = STATE_CONNECTING;
        Thread thread = new Thread(() -> run(address), "of-debug");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Only closes the socket. The blocked read then fails, and the reader thread's finally block
     * resets the state and reports status 0. Before the connection is up the socket is still null,
     * so nothing happens.
     */
    public void disconnect() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void run(String address) {
        String host = address.trim();
        int port = DEFAULT_PORT;
        int colon = host.lastIndexOf(':');
        // With no colon, or a colon at index 0, the whole text stays the host and port 8989 is
        // used. "pc:9000" gives host "pc" and port 9000. If the text after the colon is not a
        // number, the host keeps its colon and the default port is used.
        if (colon > 0) {
            try {
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            } catch (NumberFormatException ignored) {
            }
        }
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket = s;
            connectState = STATE_CONNECTED;
            dispatch(new OfDebugCmd(1, 0, null));
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    // A line without cmdType is still dispatched, with cmdType -1. A line that is
                    // not JSON is logged and skipped, and the connection stays open.
                    int cmdType = new JSONObject(line).optInt("cmdType", -1);
                    dispatch(new OfDebugCmd(1, cmdType, line));
                } catch (Exception e) {
                    MLog.error(TAG, "bad debug command " + line, e);
                }
            }
        } catch (Exception e) {
            MLog.error(TAG, "debug connection to " + address + " failed", e);
        } finally {
            // Runs after a failed connect too, so every connect attempt ends with exactly one
            // status 0 report.
            socket = null;
            connectState = STATE_DISCONNECTED;
            dispatch(new OfDebugCmd(0, 0, null));
        }
    }
}
