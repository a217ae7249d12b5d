/*
 * A class with no fields: only its type carries meaning.
 */
package com.duowan.bi.ebevent;

public class AddFaceEvent {
}
