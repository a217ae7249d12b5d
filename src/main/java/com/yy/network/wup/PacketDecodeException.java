package com.yy.network.wup;

/**
 * The server's answer could not be split into packets.
 */
public class PacketDecodeException extends Exception {
}
