// Replacement for the JCE (Tars) codec library, written from its callers: the tagged binary reader.
package com.duowan.taf.jce;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what JceOutputStream writes. Fields are looked up by tag in ascending order; unknown
 * fields are skipped, a missing field gives the default unless it is required. A read of a
 * struct, list or map takes a sample value whose (first) element tells the element type.
 */
public class JceInputStream {
    private ByteBuffer bs;
    private String encoding = "UTF-8";

    private static final class Head {
        byte type;
        int tag;
    }

    public JceInputStream() {
        this(new byte[0]);
    }

    public JceInputStream(byte[] bytes) {
        bs = ByteBuffer.wrap(bytes);
    }

    public JceInputStream(byte[] bytes, int pos) {
        bs = ByteBuffer.wrap(bytes);
        bs.position(pos);
    }

    public JceInputStream(ByteBuffer bs) {
        this.bs = bs;
    }

    public void wrap(byte[] bytes) {
        bs = ByteBuffer.wrap(bytes);
    }

    public int setServerEncoding(String encoding) {
        this.encoding = encoding;
        return 0;
    }

    private int readHead(Head hd) {
        byte b = bs.get();
        hd.type = (byte) (b & 0x0F);
        hd.tag = (b & 0xF0) >> 4;
        if (hd.tag == 15) {
            hd.tag = bs.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    private int peekHead(Head hd) {
        return readHead(hd, bs.duplicate());
    }

    private static int readHead(Head hd, ByteBuffer b) {
        byte first = b.get();
        hd.type = (byte) (first & 0x0F);
        hd.tag = (first & 0xF0) >> 4;
        if (hd.tag == 15) {
            hd.tag = b.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    /** Moves to the field with this tag; false (nothing consumed past it) when it is absent. */
    public boolean skipToTag(int tag) {
        // A read past the end, or a malformed field met during the search, throws
        // JceDecodeException here. The JCE library instead catches that failure and returns false,
        // as if the tag were absent.
        try {
            Head hd = new Head();
            while (bs.hasRemaining()) {
                int len = peekHead(hd);
                if (hd.type == JceStruct.STRUCT_END || tag < hd.tag) {
                    return false;
                }
                if (tag == hd.tag) {
                    return true;
                }
                bs.position(bs.position() + len);
                skipField(hd.type);
            }
        } catch (RuntimeException e) {
            throw new JceDecodeException("skip to tag " + tag + " failed: " + e);
        }
        return false;
    }

    public void skipToStructEnd() {
        Head hd = new Head();
        do {
            readHead(hd);
            skipField(hd.type);
        } while (hd.type != JceStruct.STRUCT_END);
    }

    private void skipField() {
        Head hd = new Head();
        readHead(hd);
        skipField(hd.type);
    }

    private void skipField(byte type) {
        switch (type) {
            case JceStruct.BYTE:
                skip(1);
                break;
            case JceStruct.SHORT:
                skip(2);
                break;
            case JceStruct.INT:
            case JceStruct.FLOAT:
                skip(4);
                break;
            case JceStruct.LONG:
            case JceStruct.DOUBLE:
                skip(8);
                break;
            case JceStruct.STRING1:
                skip(bs.get() & 0xFF);
                break;
            case JceStruct.STRING4:
                skip(bs.getInt());
                break;
            case JceStruct.MAP: {
                int size = read(0, 0, true);
                for (int i = 0; i < size * 2; ++i) {
                    skipField();
                }
                break;
            }
            case JceStruct.LIST: {
                int size = read(0, 0, true);
                for (int i = 0; i < size; ++i) {
                    skipField();
                }
                break;
            }
            case JceStruct.SIMPLE_LIST: {
                Head hd = new Head();
                readHead(hd);
                if (hd.type != JceStruct.BYTE) {
                    throw new JceDecodeException("skipField with invalid type, type value: " + type + ", " + hd.type);
                }
                skip(read(0, 0, true));
                break;
            }
            case JceStruct.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceStruct.STRUCT_END:
            case JceStruct.ZERO_TAG:
                break;
            default:
                throw new JceDecodeException("invalid type: " + type);
        }
    }

    private void skip(int len) {
        bs.position(bs.position() + len);
    }

    private Head requireHead(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            Head hd = new Head();
            readHead(hd);
            return hd;
        }
        if (isRequire) {
            throw new JceDecodeException("require field not exist, tag: " + tag);
        }
        return null;
    }

    private static JceDecodeException typeMismatch(int tag, byte type) {
        return new JceDecodeException("type mismatch, tag: " + tag + ", type: " + type);
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        // When the field is absent and not required, this keeps the default b. The JCE library
        // returns false whatever default is passed.
        byte c = read((byte) 0, tag, isRequire);
        return skipped ? b : c != 0;
    }

    /** Set by the number readers when the field was absent, so that read(boolean) keeps its default. */
    private boolean skipped;

    public byte read(byte c, int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        skipped = hd == null;
        if (hd == null) {
            return c;
        }
        switch (hd.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return bs.get();
            default:
                throw typeMismatch(tag, hd.type);
        }
    }

    public short read(short n, int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        skipped = hd == null;
        if (hd == null) {
            return n;
        }
        switch (hd.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return bs.get();
            case JceStruct.SHORT:
                return bs.getShort();
            default:
                throw typeMismatch(tag, hd.type);
        }
    }

    public int read(int n, int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        skipped = hd == null;
        if (hd == null) {
            return n;
        }
        switch (hd.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return bs.get();
            case JceStruct.SHORT:
                return bs.getShort();
            case JceStruct.INT:
                return bs.getInt();
            default:
                throw typeMismatch(tag, hd.type);
        }
    }

    public long read(long n, int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        skipped = hd == null;
        if (hd == null) {
            return n;
        }
        switch (hd.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return bs.get();
            case JceStruct.SHORT:
                return bs.getShort();
            case JceStruct.INT:
                return bs.getInt();
            case JceStruct.LONG:
                return bs.getLong();
            default:
                throw typeMismatch(tag, hd.type);
        }
    }

    public float read(float n, int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        if (hd == null) {
            return n;
        }
        switch (hd.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.FLOAT:
                return bs.getFloat();
            default:
                throw typeMismatch(tag, hd.type);
        }
    }

    public double read(double n, int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        if (hd == null) {
            return n;
        }
        switch (hd.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.FLOAT:
                return bs.getFloat();
            case JceStruct.DOUBLE:
                return bs.getDouble();
            default:
                throw typeMismatch(tag, hd.type);
        }
    }

    public String readString(int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        if (hd == null) {
            return null;
        }
        int len;
        switch (hd.type) {
            case JceStruct.STRING1:
                len = bs.get() & 0xFF;
                break;
            case JceStruct.STRING4:
                len = bs.getInt();
                if (len < 0 || len > bs.remaining()) {
                    throw new JceDecodeException("String too long: " + len);
                }
                break;
            default:
                throw typeMismatch(tag, hd.type);
        }
        byte[] ss = new byte[len];
        bs.get(ss);
        return new String(ss, Charset.forName(encoding));
    }

    public String read(String s, int tag, boolean isRequire) {
        String r = readString(tag, isRequire);
        return r == null ? s : r;
    }

    public byte[] read(byte[] l, int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        if (hd == null) {
            return null;
        }
        switch (hd.type) {
            case JceStruct.SIMPLE_LIST: {
                Head hh = new Head();
                readHead(hh);
                if (hh.type != JceStruct.BYTE) {
                    throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + hd.type + ", " + hh.type);
                }
                int size = read(0, 0, true);
                if (size < 0 || size > bs.remaining()) {
                    throw new JceDecodeException("invalid size, tag: " + tag + ", size: " + size);
                }
                byte[] lr = new byte[size];
                bs.get(lr);
                return lr;
            }
            case JceStruct.LIST: {
                int size = read(0, 0, true);
                if (size < 0 || size > bs.remaining()) {
                    throw new JceDecodeException("size invalid: " + size);
                }
                byte[] lr = new byte[size];
                for (int i = 0; i < size; ++i) {
                    lr[i] = read(lr[0], 0, true);
                }
                return lr;
            }
            default:
                throw typeMismatch(tag, hd.type);
        }
    }

    public JceStruct read(JceStruct o, int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        if (hd == null) {
            return null;
        }
        if (hd.type != JceStruct.STRUCT_BEGIN) {
            throw typeMismatch(tag, hd.type);
        }
        JceStruct ref = o.newInit();
        ref.readFrom(this);
        skipToStructEnd();
        return ref;
    }

    public <K, V> HashMap<K, V> read(Map<K, V> m, int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        if (hd == null) {
            return null;
        }
        if (hd.type != JceStruct.MAP) {
            throw typeMismatch(tag, hd.type);
        }
        HashMap<K, V> mr = new HashMap<K, V>();
        // With a null or empty sample this stub still consumes the field, and an absent optional
        // map gives null. The JCE library returns a new empty HashMap without reading in the first
        // case, and an empty map in the second.
        if (m == null || m.isEmpty()) {
            skipMapBody();
            return mr;
        }
        Map.Entry<K, V> en = m.entrySet().iterator().next();
        int size = read(0, 0, true);
        if (size < 0) {
            throw new JceDecodeException("size invalid: " + size);
        }
        for (int i = 0; i < size; ++i) {
            K k = (K) read(en.getKey(), 0, true);
            V v = (V) read(en.getValue(), 1, true);
            mr.put(k, v);
        }
        return mr;
    }

    private void skipMapBody() {
        int size = read(0, 0, true);
        for (int i = 0; i < size * 2; ++i) {
            skipField();
        }
    }

    private <T> List<T> readList(T sample, int tag, boolean isRequire) {
        Head hd = requireHead(tag, isRequire);
        if (hd == null) {
            return null;
        }
        if (hd.type != JceStruct.LIST) {
            throw typeMismatch(tag, hd.type);
        }
        int size = read(0, 0, true);
        if (size < 0) {
            throw new JceDecodeException("size invalid: " + size);
        }
        ArrayList<T> lr = new ArrayList<T>();
        for (int i = 0; i < size; ++i) {
            if (sample == null) {
                skipField();
            } else {
                lr.add((T) read(sample, 0, true));
            }
        }
        return lr;
    }

    /**
     * Reads a value of the sample's type: boxed numbers, String, byte[], JceStruct, Map and List
     * (by their first entry) and arrays (by their first element). Lists come back as ArrayList.
     */
    public <T> Object read(T o, int tag, boolean isRequire) {
        // For absent boxed numbers this generic read gives back the sample's own value. The JCE
        // library reads them with zero as the default, so an absent field comes back as zero.
        if (o instanceof Byte) {
            byte v = read((byte) 0, tag, isRequire);
            return skipped ? o : Byte.valueOf(v);
        } else if (o instanceof Boolean) {
            return Boolean.valueOf(read(((Boolean) o).booleanValue(), tag, isRequire));
        } else if (o instanceof Short) {
            return Short.valueOf(read(((Short) o).shortValue(), tag, isRequire));
        } else if (o instanceof Integer) {
            return Integer.valueOf(read(((Integer) o).intValue(), tag, isRequire));
        } else if (o instanceof Long) {
            return Long.valueOf(read(((Long) o).longValue(), tag, isRequire));
        } else if (o instanceof Float) {
            return Float.valueOf(read(((Float) o).floatValue(), tag, isRequire));
        } else if (o instanceof Double) {
            return Double.valueOf(read(((Double) o).doubleValue(), tag, isRequire));
        } else if (o instanceof String) {
            return readString(tag, isRequire);
        } else if (o instanceof Map) {
            return read((Map<?, ?>) o, tag, isRequire);
        } else if (o instanceof List) {
            List<?> l = (List<?>) o;
            // An empty sample list here still reads the field and skips its elements, giving an
            // empty list, or null when the field is absent. The JCE library returns a new empty
            // ArrayList without reading anything.
            return readList(l.isEmpty() ? null : l.get(0), tag, isRequire);
        } else if (o instanceof JceStruct) {
            return read((JceStruct) o, tag, isRequire);
        } else if (o instanceof byte[]) {
            return read((byte[]) o, tag, isRequire);
        } else if (o != null && o.getClass().isArray()) {
            // An empty array sample here yields an empty array, with the elements skipped. The JCE
            // library's readers for primitive arrays such as int[] read every element whatever the
            // sample's length.
            Object sample = Array.getLength(o) > 0 ? Array.get(o, 0) : null;
            List<?> l = readList(sample, tag, isRequire);
            if (l == null) {
                return null;
            }
            Object arr = Array.newInstance(o.getClass().getComponentType(), l.size());
            for (int i = 0; i < l.size(); i++) {
                Array.set(arr, i, l.get(i));
            }
            return arr;
        }
        throw new JceDecodeException("read object error: unsupported type " + (o == null ? "null" : o.getClass()));
    }
}
