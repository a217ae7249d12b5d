/*
 * A serializable ArrayList of GetFontByNameResult with no extra members.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetFontByNameRsp extends ArrayList<GetFontByNameResult> implements Serializable {
}
