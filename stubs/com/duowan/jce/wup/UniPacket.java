// Replacement for the JCE/WUP packet library, written from its callers: one request or response packet (TUP version 3).
package com.duowan.jce.wup;

import com.duowan.taf.jce.JceDecodeException;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Named values, each JCE-encoded on its own at tag 0, packed into a request packet
 * (1 iVersion, 2 cPacketType, 3 iMessageType, 4 iRequestId, 5 sServantName, 6 sFuncName,
 * 7 sBuffer = the encoded name->bytes map, 8 iTimeout, 9 context, 10 status). encode() puts a
 * 4-byte big-endian length (counting itself) before it; decode() takes the same frame.
 */
public class UniPacket {
    private static final short VERSION = 3;

    private HashMap<String, byte[]> data = new HashMap<String, byte[]>();
    private final HashMap<String, Object> cached = new HashMap<String, Object>();
    private String encodeName = "UTF-8";

    private short version = VERSION;
    private byte packetType;
    private int messageType;
    private int requestId;
    private String servantName = "";
    private String funcName = "";
    private int timeout;
    private Map<String, String> context = new HashMap<String, String>();
    private Map<String, String> status = new HashMap<String, String>();

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public <T> void put(String name, T t) {
        if (name == null) {
            throw new IllegalArgumentException("put key can not be null");
        }
        if (t == null) {
            throw new IllegalArgumentException("put value can not be null");
        }
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(t, 0);
        data.put(name, os.toByteArray());
        cached.remove(name);
    }

    /**
     * Decodes the value stored under name as the type of proxy (a struct, boxed number, String,
     * List or Map sample). Null when absent; a value that does not decode as that type throws.
     */
    @SuppressWarnings("unchecked")
    public <T> T getByClass(String name, T proxy) {
        if (!data.containsKey(name)) {
            return null;
        }
        Object hit = cached.get(name);
        if (hit != null && proxy != null && hit.getClass() == proxy.getClass()) {
            return (T) hit;
        }
        JceInputStream is = new JceInputStream(data.get(name));
        is.setServerEncoding(encodeName);
        Object o = is.read(proxy, 0, true);
        if (o != null) {
            cached.put(name, o);
        }
        return (T) o;
    }

    /** Like getByClass, with defaultValue for an absent name. */
    public <T> T get(String name, T defaultValue) {
        T t = getByClass(name, defaultValue);
        return t == null ? defaultValue : t;
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(data, 0);
        byte[] buffer = os.toByteArray();

        os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(version, 1);
        os.write(packetType, 2);
        os.write(messageType, 3);
        os.write(requestId, 4);
        os.write(servantName, 5);
        os.write(funcName, 6);
        os.write(buffer, 7);
        os.write(timeout, 8);
        os.write(context, 9);
        os.write(status, 10);
        byte[] body = os.toByteArray();
        ByteBuffer frame = ByteBuffer.allocate(body.length + 4);
        frame.putInt(body.length + 4).put(body);
        return frame.array();
    }

    public void decode(byte[] buffer) {
        if (buffer.length < 4) {
            throw new IllegalArgumentException("decode package must include size head");
        }
        JceInputStream is = new JceInputStream(buffer, 4);
        is.setServerEncoding(encodeName);
        version = is.read(version, 1, true);
        packetType = is.read(packetType, 2, true);
        messageType = is.read(messageType, 3, true);
        requestId = is.read(requestId, 4, true);
        servantName = is.readString(5, true);
        funcName = is.readString(6, true);
        byte[] buf = is.read(new byte[0], 7, true);
        timeout = is.read(timeout, 8, true);
        context = readStringMap(is, 9);
        status = readStringMap(is, 10);
        if (version != VERSION) {
            throw new JceDecodeException("unsupported packet version " + version);
        }

        JceInputStream bis = new JceInputStream(buf);
        bis.setServerEncoding(encodeName);
        HashMap<String, byte[]> sample = new HashMap<String, byte[]>();
        sample.put("", new byte[0]);
        HashMap<String, byte[]> read = bis.read(sample, 0, false);
        data = read != null ? read : new HashMap<String, byte[]>();
        cached.clear();
    }

    private static Map<String, String> readStringMap(JceInputStream is, int tag) {
        HashMap<String, String> sample = new HashMap<String, String>();
        sample.put("", "");
        HashMap<String, String> m = is.read(sample, tag, false);
        return m != null ? m : new HashMap<String, String>();
    }

    /** A response packet for this request: same request id, servant and function. */
    public UniPacket createResponse() {
        UniPacket packet = new UniPacket();
        packet.setEncodeName(encodeName);
        packet.setRequestId(requestId);
        packet.setServantName(servantName);
        packet.setFuncName(funcName);
        return packet;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getServantName() {
        return servantName;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }
}
