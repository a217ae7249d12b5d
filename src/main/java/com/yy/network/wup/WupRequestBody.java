/*
 * Builds the whole POST body of one batch of WUP requests when it is constructed. For each handler
 * in order it takes a new request id from WupExecutor.nextId(), then encodes a UTF-8 UniPacket
 * holding that id, the handler's servant name, function name and every extra argument. The encoded
 * packets are concatenated into one byte array, which is then both the reported length and the
 * exact bytes written to the sink, so writing the body again sends the same bytes.
 */
package com.yy.network.wup;

import com.duowan.jce.wup.UniPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * The POST body of one batch: each request's UniPacket (servant, function, arguments and a fresh request id)
 * one after another.
 */
class WupRequestBody extends RequestBody {
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/multipart-formdata");
    private final byte[] content;

    WupRequestBody(WupResponseHandler<?>[] requests) throws IOException {
        this(Arrays.asList(requests));
    }

    WupRequestBody(List<WupResponseHandler<?>> requests) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (WupResponseHandler<?> handler : requests) {
            // The id is set on the handler first and then read back into the packet, so packet and
            // handler carry the same id; building a second body from the same handlers gives them
            // new ids.
            handler.setRequestId(WupExecutor.nextId());
            UniPacket packet = new UniPacket();
            packet.setEncodeName("UTF-8");
            packet.setRequestId(handler.getRequestId());
            packet.setServantName(handler.params.servantName);
            packet.setFuncName(handler.params.funcName);
            for (Map.Entry<String, Object> e : handler.params.extras.entrySet()) {
                packet.put(e.getKey(), e.getValue());
            }
            // Packets are appended back to back with no separator or count between them.
            out.write(packet.encode());
        }
        content = out.toByteArray();
    }

    @Override
    public MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public long contentLength() {
        // Because the content is fixed at construction, the exact length is known before writing
        // and never changes.
        return content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content);
    }
}
