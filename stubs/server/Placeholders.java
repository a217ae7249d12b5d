// Stand-in for the app's servers (not the product's code): plain placeholder files made by code (pictures of one
// colour, a zip, silent MP3), so that no binary is checked in.
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class Placeholders {
    private Placeholders() {
    }

    /** The placeholder for a file name by its extension (png, jpg, jpeg, gif, webp as png, zip, mp3), else null. */
    static byte[] forName(String path) {
        switch (extension(path)) {
            case "png":
            case "webp":
                return image("png", 64, 64, 0x3F7FBF);
            case "jpg":
            case "jpeg":
                return image("jpg", 64, 64, 0x3F7FBF);
            case "gif":
                return image("gif", 64, 64, 0x3F7FBF);
            case "zip":
                return zip(Collections.singletonMap("placeholder.txt", "placeholder".getBytes(StandardCharsets.UTF_8)));
            case "mp3":
                return mp3(1);
            default:
                return null;
        }
    }

    static String contentType(String path) {
        switch (extension(path)) {
            case "png":
            case "webp":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "zip":
                return "application/zip";
            case "mp3":
                return "audio/mpeg";
            default:
                return "application/octet-stream";
        }
    }

    private static String extension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** A picture of one colour (rgb) in the format ImageIO names ("png", "jpg", "gif"). */
    public static byte[] image(String format, int width, int height, int rgb) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A zip of the named entries. */
    public static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Silent MPEG-1 layer III at 128 kbit/s, 44.1 kHz: 417-byte frames of 1152 samples each. */
    public static byte[] mp3(int seconds) {
        int frames = seconds * 44100 / 1152 + 1;
        byte[] out = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            out[i * 417] = (byte) 0xFF;
            out[i * 417 + 1] = (byte) 0xFB;
            out[i * 417 + 2] = (byte) 0x90;
            out[i * 417 + 3] = (byte) 0x64;
        }
        return out;
    }
}
