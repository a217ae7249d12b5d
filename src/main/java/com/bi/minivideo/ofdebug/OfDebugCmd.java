package com.bi.minivideo.ofdebug;

/**
 * What the OF debug connection reports: its state (status 1 connected, 0 failed or closed) or a
 * command from the debug tool (cmdType 3: the debug material was updated).
 */
public class OfDebugCmd {
    private final int status;
    private final int cmdType;
    private final String data;

    public OfDebugCmd(int status, int cmdType, String data) {
        this.status = status;
        this.cmdType = cmdType;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public int getCmdType() {
        return cmdType;
    }

    /**
     * The command as the tool sent it (JSON), or null for a state report.
     */
    public String getData() {
        return data;
    }
}
