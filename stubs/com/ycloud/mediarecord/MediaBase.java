// Stand-in for the YY video SDK's FFmpeg runner (not served): executeCmd reads the ffmpeg command's inputs (-i) and output (last word) and, with no ffmpeg here, writes the output itself: a plain black image for an image output, otherwise a copy of the first input; then progress 1 and end (or an error) to the listener, on the calling thread.
package com.ycloud.mediarecord;

import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.MediaJobs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaBase {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)");
    private static final Pattern SCALE = Pattern.compile("scale=(\\d+):(\\d+)");

    private IMediaListener listener;

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    /** Runs the command to its end; true when the output was written. */
    public boolean executeCmd(String command) {
        List<String> words = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(command == null ? "" : command);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1)
                    : matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i + 1 < words.size(); i++) {
            if ("-i".equals(words.get(i))) {
                inputs.add(words.get(i + 1));
            }
        }
        String output = words.isEmpty() ? null : words.get(words.size() - 1);
        Matcher scale = SCALE.matcher(command == null ? "" : command);
        int width = scale.find() ? Integer.parseInt(scale.group(1)) : 320;
        int height = scale.find(0) ? Integer.parseInt(scale.group(2)) : 240;
        return MediaJobs.runNow(listener, () -> {
            if (inputs.isEmpty() || output == null || inputs.contains(output)) {
                throw new java.io.IOException("unsupported command: " + command);
            }
            String lower = output.toLowerCase(Locale.US);
            if (lower.contains("%")) {
                File dir = new File(output).getParentFile();
                MediaJobs.writeImage(new File(dir, String.format(Locale.US, new File(output).getName(), 1)).getPath(), width, height);
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp")) {
                if (!new File(inputs.get(0)).isFile()) {
                    throw new java.io.IOException("input not found: " + inputs.get(0));
                }
                MediaJobs.writeImage(output, width, height);
            } else {
                MediaJobs.copy(inputs.get(0), output);
            }
        });
    }

    public void release() {
        listener = null;
    }
}
