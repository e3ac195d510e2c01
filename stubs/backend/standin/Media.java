// Stand-in for the app's backend (which cannot be had), written for this project's runs and tests:
// the files it serves, all computed here (no binary files in the repository).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
    private Media() { }

    /** A mono 16-bit PCM WAV tone: RIFF header, then seconds * rate samples of a sine with short fades. */
    static byte[] wav(int hz, double seconds, int rate) {
        int n = (int) (rate * seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + n * 2).put(ascii("WAVE"));
        b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put(ascii("data")).putInt(n * 2);
        int fade = rate / 50;
        for (int i = 0; i < n; i++) {
            double env = Math.min(1.0, Math.min(i, n - 1 - i) / (double) fade);
            b.putShort((short) Math.round(Math.sin(2 * Math.PI * hz * i / rate) * 12000 * env));
        }
        return b.array();
    }

    /** A solid-colour RGB PNG of w x h (IHDR, one zlib IDAT, IEND, each with its CRC32). */
    static byte[] png(int w, int h, int rgb) {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
            for (int y = 0; y < h; y++) z.write(row);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(ascii(type));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(ascii(type));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** "#RRGGBB" from the seed, or a colour made from a hash of the name. */
    static int colour(String hex, String name) {
        if (hex != null && hex.matches("#?[0-9a-fA-F]{6}")) return Integer.parseInt(hex.replace("#", ""), 16);
        int h = name.hashCode() * 0x9E3779B1;
        return 0x404040 | (h & 0xBFBFBF);
    }

    /** Bytes shaped like the start of an MP4 (ftyp box, then a free box of bytes computed from the id). */
    static byte[] mp4(String videoId) {
        byte[] fill = noise(videoId, 4096);
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + fill.length);
        b.putInt(24).put(ascii("ftyp")).put(ascii("isom")).putInt(512).put(ascii("isom")).put(ascii("mp42"));
        b.putInt(8 + fill.length).put(ascii("free")).put(fill);
        return b.array();
    }

    /** A small zip (an apk is one) naming the release, with a few KB of computed bytes. */
    static byte[] apk(String name, Seed.Release r, String channel) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/standin.txt"));
            zip.write(("stand-in apk " + name + "\nversionChannel=" + channel + "\nversionCode=" + r.code
                    + "\nversionName=" + r.name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.bin"));
            zip.write(noise(name, 3072));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static byte[] page(String title, String name) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>stand-in page: " + name.replace("<", "&lt;") + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** Deterministic bytes from a seed string (a small LCG). */
    private static byte[] noise(String seed, int n) {
        byte[] b = new byte[n];
        long x = seed.hashCode() & 0xffffffffL;
        for (int i = 0; i < n; i++) {
            x = x * 6364136223846793005L + 1442695040888963407L;
            b[i] = (byte) (x >>> 56);
        }
        return b;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
