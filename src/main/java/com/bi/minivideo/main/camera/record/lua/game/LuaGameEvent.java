package com.bi.minivideo.main.camera.record.lua.game;

import java.util.Map;

/**
 * What a game (run by the effect engine's Lua) reports to the record page.
 */
public class LuaGameEvent {

    /**
     * How a game went in a segment, kept with the draft.
     */
    public static class GameDetails {
        public String gameId;
        public int score;
    }

    /**
     * A statistics event the game asks to be reported.
     */
    public static class GameStatistic {
        public String statisticEvent;
        public String statisticLabel;
        public Map<String, String> params;
    }
}
