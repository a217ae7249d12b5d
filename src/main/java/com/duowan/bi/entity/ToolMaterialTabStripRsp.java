/*
 * A serializable ArrayList of ToolTabStripMaterial that adds no members of its own.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ToolMaterialTabStripRsp extends ArrayList<ToolTabStripMaterial> implements Serializable {
}
