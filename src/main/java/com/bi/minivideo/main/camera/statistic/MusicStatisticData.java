/*
 * Collects what one record session used for the statistics. Per-segment lists and '_'-joined state
 * strings grow as segments are recorded. flush takes the last segment's entry back out of them,
 * and reset returns the session values to their starting values. getInfoText joins the values into
 * one semicolon-separated line.
 */
package com.bi.minivideo.main.camera.statistic;

import java.util.ArrayList;
import java.util.List;

/**
 * What one recording session used (camera, speeds, filters, faces, music, edit effects), collected
 * for the statistics until reset. The state strings grow by one "_0"/"_1" per recorded segment.
 */
public class MusicStatisticData {
    public String countDownStates = "";
    public String flashStates = "";
    public String facingStates = "";
    public String shadowStates = "";
    public List<Integer> captureReadyModes = new ArrayList<>();
    public List<Integer> clickModes = new ArrayList<>();
    public List<Integer> facingList = new ArrayList<>();
    public List<Integer> filterIds = new ArrayList<>();
    public List<Float> speeds = new ArrayList<>();
    public List<String> magicMusicIds = new ArrayList<>();
    public boolean magicMusicWithoutFace;
    /**
     * Private so it can only be appended to through addFaceId, one entry per segment; getFaceIds
     * returns this same list object.
     */
    private final List<String> faceIds = new ArrayList<>();

    public String musicId = "";
    public String musicFlag = "0";
    /**
     * The volumes start at 100 and reset puts them back to 100.
     */
    public int musicVolume = 100;
    public int voiceVolume = 100;
    public int musicStartTime;
    public int voiceStartTime;
    public int captureMaxTime;

    /**
     * Where the music was picked, by source type ("1", "2", other).
     */
    public String adRetried = "";
    public String musicId1 = "";
    public String musicFrom1 = "";
    public String musicId2 = "";
    public String musicFrom2 = "";
    public String musicIdOther = "";
    public String musicFromOther = "";

    public String editMusicId = "";
    public String editMusicSource = "";
    public String effectIds = "";
    public String brushIds = "";
    public String textEffectIds = "";

    /**
     * The face effect of one segment; "" for none.
     */
    public void addFaceId(String faceId) {
        faceIds.add(faceId);
    }

    public List<String> getFaceIds() {
        return faceIds;
    }

    /**
     * The collected values as one line, for the publish statistics.
     */
    public String getInfoText() {
        // Lists print through List.toString, so speeds holding 1.0 and 2.0 appear as "speeds=[1.0,
        // 2.0]".
        return "speeds=" + speeds + ";filters=" + filterIds + ";faces=" + faceIds + ";magicMusic=" + magicMusicIds
                + ";music=" + musicId + ";countDown=" + countDownStates + ";flash=" + flashStates
                + ";facing=" + facingStates + ";shadow=" + shadowStates + ";readyModes=" + captureReadyModes
                + ";clickModes=" + clickModes + ";maxTime=" + captureMaxTime + ";effects=" + effectIds
                + ";brush=" + brushIds + ";textEffects=" + textEffectIds;
    }

    /**
     * Drops the last segment's entries (the segment was deleted).
     */
    public void flush() {
        // Only the per-segment values are trimmed here; filterIds, captureReadyModes and
        // magicMusicIds keep all their entries.
        removeLast(speeds);
        removeLast(faceIds);
        removeLast(facingList);
        removeLast(clickModes);
        countDownStates = dropLastState(countDownStates);
        flashStates = dropLastState(flashStates);
        facingStates = dropLastState(facingStates);
        shadowStates = dropLastState(shadowStates);
    }

    private static void removeLast(List<?> list) {
        // An empty list is left alone, so flushing with no segment recorded does not throw.
        if (!list.isEmpty()) {
            list.remove(list.size() - 1);
        }
    }

    private static String dropLastState(String states) {
        // Cuts at the last underscore: "_1_0" becomes "_1", "_1" becomes "", and a string without
        // an underscore becomes "".
        int index = states.lastIndexOf('_');
        return index < 0 ? "" : states.substring(0, index);
    }

    /**
     * adRetried and the musicId1 to musicFromOther pick-source fields are not touched here and
     * keep their values.
     */
    public void reset() {
        countDownStates = "";
        flashStates = "";
        facingStates = "";
        shadowStates = "";
        captureReadyModes.clear();
        clickModes.clear();
        facingList.clear();
        filterIds.clear();
        speeds.clear();
        magicMusicIds.clear();
        magicMusicWithoutFace = false;
        faceIds.clear();
        musicId = "";
        musicFlag = "0";
        musicVolume = 100;
        voiceVolume = 100;
        musicStartTime = 0;
        voiceStartTime = 0;
        captureMaxTime = 0;
        editMusicId = "";
        editMusicSource = "";
        effectIds = "";
        brushIds = "";
        textEffectIds = "";
    }
}
