package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend web side: the HTML pages its urls point at (agreement, news
 * details, project and invite share pages), placeholder images, the course videos and the upgrade apk.
 */
final class Pages {
    /** A served answer: status, content type and bytes. */
    static final class Body {
        final int status;
        final String type;
        final byte[] bytes;

        Body(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        Body(String type, byte[] bytes) {
            this(200, type, bytes);
        }
    }

    private static final int[] COLORS = {0x4A90E2, 0xF5A623, 0x50B86C, 0xD9534F, 0x8E6CC8, 0x2BB3A6, 0x8B6B4A};

    static String apkPath(State st) {
        return "apk/WantToken-" + st.upgrade.get("version_code") + ".apk";
    }

    /** The GET answer for a path without its leading '/', or null when there is none. */
    static Body get(State st, String path) throws IOException {
        String[] p = path.split("/");
        if (path.equals("page/agreement")) {
            JsonObject a = st.data.getAsJsonObject("agreement");
            StringBuilder text = new StringBuilder();
            for (JsonElement line : a.getAsJsonArray("text")) {
                text.append("<p>").append(esc(line.getAsString())).append("</p>");
            }
            return html(a.get("title").getAsString(), text.toString());
        }
        if (path.matches("page/(news|project)/\\d+")) {
            boolean news = p[1].equals("news");
            JsonObject o = st.item(p[1], Integer.parseInt(p[2]));
            return o == null ? null : html(o.get(news ? "title" : "project_name").getAsString(), "<p>"
                    + o.get(news ? "published_time" : "create_time").getAsString() + "</p><p>"
                    + esc(o.get(news ? "content" : "project_introduction").getAsString()) + "</p>");
        }
        if (path.matches("page/invite(/\\d+)?")) {
            return html("邀请你加入Want Token", "<p>注册即得" + st.reward("candy_register") + "WT糖果</p>"
                    + (p.length == 3 ? "<p>邀请码：" + esc(p[2]) + "</p>" : ""));
        }
        if (path.matches("img/[\\w-]+\\.png")) {
            return new Body("image/png", png(COLORS[Math.floorMod(path.hashCode(), COLORS.length)]));
        }
        if (path.startsWith("media/") && st.courses.stream().anyMatch(c -> c.get("course_url").getAsString().equals(path))) {
            // Every course plays the same short clip.
            return new Body("video/mp4", Files.readAllBytes(Paths.get(System.getProperty("wt.data", "stubs/server/data.json"))
                    .resolveSibling("media/course.mp4")));
        }
        if (path.equals(apkPath(st))) {
            return new Body("application/vnd.android.package-archive", apk(st));
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Body html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>" + esc(title)
                + "</h3>" + body + "</body></html>";
        return new Body("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A 64x64 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            img.setRGB(i % 64, i / 64, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The upgrade package: a zip naming the latest version. */
    private static byte[] apk(State st) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Unlike a real upgrade apk, this package holds only version.txt, with no
            // AndroidManifest.xml and no signature, so Android's package installer cannot install
            // it.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("WantToken " + st.upgrade.get("latest_version").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
