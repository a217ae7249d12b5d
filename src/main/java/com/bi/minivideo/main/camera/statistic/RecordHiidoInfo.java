package com.bi.minivideo.main.camera.statistic;

import java.util.ArrayList;
import java.util.List;

/**
 * What the exported video was made with, sent with the export result (event 14101/0012). The
 * state strings hold one "_"-joined value per segment, the first one reported.
 */
public class RecordHiidoInfo {
    public int flashLevel;
    public String hasShadow = "";
    public String cameraOrientation = "";
    public String efffectPattern;
    public String effectText;
    public String graffitiPatern;
    /**
     * "0" when no music, else the music id first.
     */
    public String hasMusic = "0";
    public List<Float> recordSpeed = new ArrayList<>();
    /**
     * Count-down codes: 0 none, 1 three seconds, 2 six seconds.
     */
    public List<Integer> secondDelay = new ArrayList<>();
    public List<String> hasFaceList = new ArrayList<>();
    public List<String> hasMusicMagic = new ArrayList<>();
    public float beautyLevel;
    public String reservedInfo = "";
    public String extraEffectInfo = "";
    /**
     * When the export started (elapsed real time), then how long it took.
     */
    public long exportStartTime;
}
