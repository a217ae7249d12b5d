// Stand-in for the YY RPC service SDK (not served): extra data of a pushed message.
package com.irpcservice;

public interface MessageExtra {
}
