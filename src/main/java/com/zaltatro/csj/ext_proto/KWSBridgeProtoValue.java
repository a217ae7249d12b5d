/*
 * Declares an interface with no members, so types can implement it as a marker.
 */
package com.zaltatro.csj.ext_proto;

public interface KWSBridgeProtoValue {
}
