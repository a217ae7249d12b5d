package com.bi.minivideo.main.camera.record.game.data;

import java.util.ArrayList;
import java.util.List;

/**
 * How to play a game, shown when it is chosen: 1 every time, 0 the first time only.
 */
public class GuideForGame {
    public String title;
    public String btnText;
    public List<GuideImage> images = new ArrayList<>();
    public int showFlag;
    /**
     * The id of the expression the guide was shown for, for the statistics.
     */
    public String statisticId;
}
