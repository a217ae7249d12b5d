// Stand-in for the YY RPC service SDK (not served): the header of a pushed message.
package com.irpcservice;

public interface MessageHeader {
    String getModule();

    String getCommand();
}
