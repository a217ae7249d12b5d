// Stand-in data of the app's servers (not the product's code): the zip of a local template material (bi_cate_type
// local_sdk_video), made from the material's own entry: every file its video_input and input_list name, as a
// placeholder in the format the template video editor reads there, plus the template's uiinfo.conf.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class VideoEditorTemplates {
    /** Timed lyric lines (ms), as a JSON list of {start, finish, text}: the lines of the .lrc placeholder. */
    private static final String LYRIC_LINES =
            "[{\"start\":0,\"finish\":1000,\"text\":\"第一句\"},{\"start\":1000,\"finish\":2000,\"text\":\"第二句\"}]";

    private VideoEditorTemplates() {
    }

    /** The zip of the template that the material (a JSON object of the material table) names. */
    public static byte[] zip(JsonObject material) {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("uiinfo.conf", uiInfo(material).getBytes(StandardCharsets.UTF_8));
        JsonObject videoInput = object(material, "video_input");
        if (videoInput != null) {
            add(entries, text(videoInput, "videoPath"));
            add(entries, text(videoInput, "videoEffect"));
            JsonArray effects = array(videoInput, "multiVideoEffect");
            for (int i = 0; effects != null && i < effects.size(); i++) {
                add(entries, effects.get(i).getAsString());
            }
            JsonObject music = object(videoInput, "videoMusic");
            if (music != null && object(music, "bgMusic") != null) {
                add(entries, text(object(music, "bgMusic"), "path"));
            }
        }
        JsonArray inputs = array(material, "input_list");
        for (int i = 0; inputs != null && i < inputs.size(); i++) {
            JsonObject input = inputs.get(i).getAsJsonObject();
            String path = text(input, "path");
            JsonArray keys = array(input, "keys");
            if (path != null && keys != null) {
                // a text input writes into this JSON file at its keys: the file holds replace_value there
                entries.put(path, withKeys(effectJson(), keys).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path != null && !"image".equals(text(input, "type")) && !"video".equals(text(input, "type"))
                    && !path.endsWith("/")) {
                add(entries, path);
            }
            // a lyric row's file, and a music row's lyric file in JSON, hold the timed lines the editor reads
            if ("lyric".equals(text(input, "type")) && path != null) {
                entries.put(path, LYRIC_LINES.getBytes(StandardCharsets.UTF_8));
            }
            if (text(input, "lyricPath") != null && text(input, "lyricPath").endsWith(".json")) {
                entries.put(text(input, "lyricPath"), LYRIC_LINES.getBytes(StandardCharsets.UTF_8));
            }
            add(entries, text(input, "lyricPath"));
            add(entries, text(input, "segmentRelativePath"));
            add(entries, text(input, "fontPath"));
            add(entries, text(input, "mask"));
            add(entries, text(input, "uiinfoPath"));
            JsonArray dropdown = array(input, "dropdown");
            for (int d = 0; dropdown != null && d < dropdown.size(); d++) {
                JsonObject choice = dropdown.get(d).getAsJsonObject();
                add(entries, text(choice, "path"));
                add(entries, text(choice, "uiinfoPath"));
                add(entries, text(choice, "videoPath"));
            }
            JsonArray cameras = array(input, "multiCameraInfo");
            for (int c = 0; cameras != null && c < cameras.size(); c++) {
                JsonObject camera = cameras.get(c).getAsJsonObject();
                add(entries, text(camera, "effectPath"));
                add(entries, text(camera, "backgroundMusic"));
            }
            JsonArray effects = array(input, "imageEffect");
            for (int e = 0; effects != null && e < effects.size(); e++) {
                JsonObject effect = effects.get(e).getAsJsonObject();
                add(entries, text(effect, "imagePath"));
                add(entries, text(effect, "effectPath"));
                add(entries, text(effect, "backgroundPath"));
            }
            VideoEditorRowFiles.add(entries, input);
        }
        return zip(entries);
    }

    private static void add(Map<String, byte[]> entries, String path) {
        if (path == null || path.isEmpty() || entries.containsKey(path)) {
            return;
        }
        entries.put(path, placeholder(path));
    }

    /** A file in the format its extension names, as the editor reads it. */
    static byte[] placeholder(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "ofeffect":
                // each effect file names its own path, so a copied choice can be told from the others
                JsonObject effect = effectJson();
                effect.addProperty("name", path);
                return effect.toString().getBytes(StandardCharsets.UTF_8);
            case "json":
                return effectJson().toString().getBytes(StandardCharsets.UTF_8);
            case "conf":
                return "{\"editable\":true}".getBytes(StandardCharsets.UTF_8);
            case "jpg":
            case "jpeg":
                return image("jpg");
            case "png":
                return image("png");
            case "mp4":
                return mp4();
            case "mp3":
                return mp3(2);
            case "wav":
                return wav(1);
            case "lrc":
                return "[00:00.00]第一句\n[00:01.00]第二句\n".getBytes(StandardCharsets.UTF_8);
            default:
                return new byte[0];
        }
    }

    /** uiinfo.conf: the material's "uiinfo" object when it has one, else an editable template. */
    private static String uiInfo(JsonObject material) {
        JsonObject conf = object(material, "uiinfo");
        if (conf == null) {
            conf = new JsonObject();
            conf.addProperty("editable", true);
            conf.addProperty("textEditable", true);
            conf.addProperty("aspect", 0.5625);
            conf.addProperty("width", 720);
        }
        return conf.toString();
    }

    /** An OrangeFilter effect file: its duration and one filter of the video's size. */
    private static JsonObject effectJson() {
        JsonObject size = new JsonObject();
        size.addProperty("Width", 720);
        size.addProperty("Height", 1280);
        JsonObject filter = new JsonObject();
        filter.add("paramf", size);
        filter.addProperty("duration", 3000);
        JsonArray filters = new JsonArray();
        filters.add(filter);
        JsonObject effect = new JsonObject();
        effect.addProperty("duration", 3000);
        effect.add("filter_list", filters);
        return effect;
    }

    /** Puts each key's replace_value at its dotted path ("a.b"), so the editor finds the text to replace. */
    private static JsonObject withKeys(JsonObject json, JsonArray keys) {
        for (JsonElement k : keys) {
            JsonObject key = k.getAsJsonObject();
            String[] names = text(key, "key").split("\\.");
            JsonObject node = json;
            for (int i = 0; i < names.length - 1; i++) {
                if (!node.has(names[i]) || !node.get(names[i]).isJsonObject()) {
                    node.add(names[i], new JsonObject());
                }
                node = node.getAsJsonObject(names[i]);
            }
            String value = text(key, "replace_value");
            node.addProperty(names[names.length - 1], value == null ? "" : value);
        }
        return json;
    }

    private static byte[] image(String format) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, 0x3F7FBF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An MP4 file with its type box and an empty media box. */
    private static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", "isom\u0000\u0000\u0002\u0000isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
        box(out, "mdat", new byte[0]);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] body) {
        int size = 8 + body.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        out.write(body, 0, body.length);
    }

    /** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes, 1152 samples each). */
    private static byte[] mp3(int seconds) {
        int frames = seconds * 44100 / 1152;
        byte[] bytes = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            bytes[i * 417] = (byte) 0xFF;
            bytes[i * 417 + 1] = (byte) 0xFB;
            bytes[i * 417 + 2] = (byte) 0x90;
            bytes[i * 417 + 3] = (byte) 0x64;
        }
        return bytes;
    }

    /** Silent 16-bit mono PCM at 16 kHz in a RIFF WAVE file. */
    private static byte[] wav(int seconds) {
        int data = seconds * 16000 * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ascii(out, "RIFF");
        le(out, 36 + data, 4);
        ascii(out, "WAVEfmt ");
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 16000, 4);
        le(out, 32000, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        ascii(out, "data");
        le(out, data, 4);
        out.write(new byte[data], 0, data);
        return out.toByteArray();
    }

    private static void ascii(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1), 0, s.length());
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i));
        }
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static JsonObject object(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** The material entry as JSON text, parsed. */
    public static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
