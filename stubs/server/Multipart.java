// Stand-in for the app's servers (not the product's code): reads multipart/form-data bodies of uploads.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Splits a multipart/form-data body by the boundary taken from the content type, reading each
 * part's headers up to the blank line and its bytes up to the CRLF before the next delimiter. Only
 * quoted name and filename attributes are read, a repeated field name keeps its last part, and
 * parsing stops quietly at the closing delimiter or at a part lacking a following delimiter or
 * header end.
 */
final class Multipart {
    private Multipart() {
    }

    /** Text parts go to params, parts with a filename to files, both by field name. */
    static void parse(String contentType, byte[] body, Map<String, String> params, Map<String, StubServer.Part> files) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                return;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            String type = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(java.util.Locale.US).startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    files.put(name, new StubServer.Part(name, filename, type, data));
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        String token = " " + key + "=\"";
        int i = headers.indexOf(token);
        if (i < 0) {
            token = ";" + key + "=\"";
            i = headers.indexOf(token);
        }
        if (i < 0) {
            return null;
        }
        int from = i + token.length();
        int end = headers.indexOf('"', from);
        return end < 0 ? null : headers.substring(from, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
