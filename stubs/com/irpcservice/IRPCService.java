// Stand-in for the YY RPC service SDK (not served): the service that pushes messages to listeners (none here).
package com.irpcservice;

public interface IRPCService {
    void addMessageListener(MessageListener listener);

    interface MessageListener {
        void onRecv(MessageHeader header, MessagePayload payload);

        void onRecv(MessageHeader header, String content, MessagePayload payload);

        void onRecv(MessageHeader header, MessageExtra extra, MessagePayload payload);
    }
}
