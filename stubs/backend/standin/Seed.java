// Stand-in for the app's backend (which cannot be had), written for this project's runs and tests:
// the shapes of its seed data (standin/seed.json), read once per server instance.
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Seed {
    public List<Ring> rings = new ArrayList<>();
    public List<Album> albums = new ArrayList<>();
    public List<String> hotWords = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Tab> videoTabs = new ArrayList<>();
    public List<Video> videos = new ArrayList<>();
    public Map<String, Release> releases = new LinkedHashMap<>();
    public List<Push> pushes = new ArrayList<>();
    /** Image name (without .png) → colour and size; others get a colour from a hash of the name. */
    public Map<String, Image> images = new LinkedHashMap<>();

    /** A ring of the catalogue. lists: 1 = newest, 2 = hot/real-person; the coloured list is computed. */
    public static class Ring {
        public String id, ringName, singerName, ringPlayTime, ringingPalyTime, ringingType, ringingId,
                operateType, ringingPlayAmount, ringingListenUrl, ringingDownloadUrl, added;
        public List<Integer> lists = new ArrayList<>();
        public int toneHz;

        public boolean coloured() {
            return "2".equals(ringingType) && "2".equals(operateType) && ringingId != null && !ringingId.isEmpty();
        }

        public long amount() {
            try { return Long.parseLong(ringingPlayAmount); } catch (Exception e) { return 0; }
        }
    }

    public static class Album { public String albumId, name; public List<String> rings = new ArrayList<>(); }

    public static class Banner { public String title, picture, externalLink; }

    /** A video tab; aliases are other typeIds the app asks the list for (its recommend tab swaps ids). */
    public static class Tab { public String name, typeId; public List<String> aliases = new ArrayList<>(); }

    public static class Video {
        public String videoId, typeId, name, showIcon, authorIcon, author, playTime, ringName, vrbtId, videoUrl;
        public int likeNum, commentNum, videoType, operateType;
    }

    public static class Push { public int pushCode; public String type, title, content; }

    /** A release held for a versionChannel; apk is the file name (without .apk) served under /files/apk/. */
    public static class Release {
        public int code, isForced;
        public String name, versionDesc, apk;

        public Release() { }

        public Release(int code, String name, String versionDesc, int isForced, String apk) {
            this.code = code; this.name = name; this.versionDesc = versionDesc; this.isForced = isForced; this.apk = apk;
        }
    }

    public static class Image { public String color; public int w, h; }

    /** Reads standin/seed.json from the class path (or, failing that, from stubs/backend/standin/ under the working directory). */
    public static Seed load() {
        try (InputStream in = open(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read seed.json", e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = Seed.class.getResourceAsStream("/standin/seed.json");
        if (in != null) return in;
        Path p = Path.of("stubs", "backend", "standin", "seed.json");
        if (Files.exists(p)) return Files.newInputStream(p);
        throw new IOException("standin/seed.json is not on the class path");
    }
}
