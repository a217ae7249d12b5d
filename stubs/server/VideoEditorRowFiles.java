// Stand-in data of the app's servers (not the product's code): the files of a local template that the smart video
// and sequence frame input rows read, added to the template's zip (see VideoEditorTemplates): the segment lengths
// of a smart video ({"segments": [seconds, ...]}, one a slot of its multiPath, from the slot's maxLength) and the
// frames that a sequence frame input replaces (sequenceFrameCfg.framePathList).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class VideoEditorRowFiles {

    private VideoEditorRowFiles() {
    }

    /** Adds (or sets) the files that this input of the material names. */
    static void add(Map<String, byte[]> entries, JsonObject input) {
        String type = input.has("type") ? input.get("type").getAsString() : "";
        if ("smart_video".equals(type) && input.has("segmentRelativePath") && input.has("multiPath")) {
            JsonArray segments = new JsonArray();
            for (JsonElement slot : input.getAsJsonArray("multiPath")) {
                JsonObject s = slot.getAsJsonObject();
                segments.add(s.has("maxLength") ? s.get("maxLength").getAsInt() / 1000.0 : 1.0);
            }
            JsonObject json = new JsonObject();
            json.add("segments", segments);
            entries.put(input.get("segmentRelativePath").getAsString(), json.toString().getBytes(StandardCharsets.UTF_8));
        }
        if ("sequence_frame".equals(type) && input.has("sequenceFrameCfg")) {
            JsonObject cfg = input.getAsJsonObject("sequenceFrameCfg");
            if (cfg.has("framePathList")) {
                for (JsonElement frame : cfg.getAsJsonArray("framePathList")) {
                    entries.putIfAbsent(frame.getAsString(), VideoEditorTemplates.placeholder(frame.getAsString()));
                }
            }
        }
    }
}
