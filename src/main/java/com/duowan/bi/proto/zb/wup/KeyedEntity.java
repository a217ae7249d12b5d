/*
 * Gives subclasses equality and hashing based solely on a nullable string key.
 */
package com.duowan.bi.proto.zb.wup;

public abstract class KeyedEntity {
	protected String key;
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof KeyedEntity) {
			KeyedEntity models = (KeyedEntity)o;
			// Two null keys count as equal, and hashCode maps a null key to 0 to stay consistent
			// with this. Any two KeyedEntity subclasses with the same key compare equal, whatever
			// their concrete types.
			if(key == null && models.key == null) {
				return true;
			} else if(key != null && key.equals(models.key)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}
}
