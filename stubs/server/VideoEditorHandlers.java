// Stand-in for the app's servers (not the product's code): what the template video editor asks for. The zips of the
// local template materials (made from their entries, see VideoEditorTemplates), text to speech (proto API
// "index.php", funcName tools/Translator: a list of {result_code, url, msg}, the audio then downloaded from the url),
// and the weather of a place (GET /forecastrss?lat=&lon=&format=json, the app's address setting "weather.address").
package server;

import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoEditorHandlers {

    private VideoEditorHandlers() {
    }

    public static void register(StubServer server) {
        Store store = server.store();
        for (JsonObject material : store.list("materials")) {
            if (material.has("video_input") && material.has("video_source")) {
                String path = URI.create(Store.text(material, "video_source")).getPath();
                server.file(path, VideoEditorTemplates.zip(material), "application/zip");
            }
        }

        // Text to speech: keeps what was asked, answers one result a text, whose audio is a file of the server.
        server.proto("index.php", "tools/Translator", req -> {
            String text = req.param("text", "");
            if (text.isEmpty() || "{}".equals(text)) {
                return StubServer.error(-1, "text is empty");
            }
            JsonObject asked = new JsonObject();
            asked.addProperty("text", text);
            asked.addProperty("voice_name", req.param("voice_name", ""));
            asked.addProperty("speed", req.intParam("speed", 0));
            asked.addProperty("volume", req.intParam("volume", 0));
            store.add("tts", asked);
            List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("result_code", 1);
            result.put("url", server.url("/files/tts-" + store.list("tts").size() + ".mp3"));
            results.add(result);
            return StubServer.ok(results);
        });

        // The weather where lat/lon are: the nearest place of the "weather" table.
        System.setProperty("weather.address", server.url("/forecastrss"));
        server.json("GET", "/forecastrss", req -> {
            double lat = Double.parseDouble(req.param("lat", "0"));
            double lon = Double.parseDouble(req.param("lon", "0"));
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonObject place : store.list("weather")) {
                JsonObject location = place.getAsJsonObject("location");
                double dLat = location.get("lat").getAsDouble() - lat;
                double dLon = location.get("long").getAsDouble() - lon;
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    nearest = place;
                }
            }
            if (nearest == null) {
                return new StubServer.Answer(404, "application/json", "{}".getBytes("UTF-8"));
            }
            return nearest.toString();
        });
    }
}
