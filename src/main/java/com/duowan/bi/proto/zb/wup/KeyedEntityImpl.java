/*
 * A concrete KeyedEntity that adds nothing, so it can be instantiated.
 */
package com.duowan.bi.proto.zb.wup;

public class KeyedEntityImpl extends KeyedEntity{

}
