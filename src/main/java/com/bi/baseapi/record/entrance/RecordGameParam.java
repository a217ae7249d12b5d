package com.bi.baseapi.record.entrance;

/**
 * How the record screen was entered: the material, music and topic to start with (from the
 * launch bundle; -1 for an id not given).
 */
public class RecordGameParam {

    public int materialId = -1;
    public int[] mArrayMaterialIds;
    public String materialType;
    public int resourceType;
    public String topic;
    public int musicId = -1;
    public int operate = -1;
    public int recordTimeMode = -1;
}
