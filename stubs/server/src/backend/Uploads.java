package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Qiniu's upload host: hands out upload tokens (for get_portrait_token), takes the
 * SDK's multipart form upload (fields token, key, file), stores the file and serves it back.
 */
final class Uploads {
    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(?:[^\\r]*\\r\\nContent-Type: ([^\\r]*))?[\\s\\S]*?\\r\\n\\r\\n");
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Pages.Body> files = new HashMap<>();

    /** A token shaped as Qiniu's: accessKey:sign:urlsafe-base64(put policy with scope and deadline). */
    synchronized String issueToken(String key) {
        String policy = "{\"scope\":\"wantoken:" + key + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        // Qiniu's middle part is an HMAC-SHA1 signature of the encoded put policy under the secret
        // key, but here it is a random UUID. Upload only checks that the token was issued here and
        // never reads its policy back, so a token past its deadline is still accepted, where Qiniu
        // answers 401.
        String token = "wt-stand-in:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        tokens.put(token, key);
        return token;
    }

    synchronized Pages.Body file(String key) {
        return files.get(key);
    }

    /** Takes one form upload and answers as Qiniu does: {"key","hash"}, or {"error"} with 401/400/403. */
    synchronized Pages.Body upload(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        String type = "application/octet-stream";
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = contentType == null ? "" : contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : text.split("\r?\n?--" + Pattern.quote(boundary))) {
            Matcher m = PART.matcher(part);
            if (m.find()) {
                fields.put(m.group(1), part.substring(m.end()));
                type = m.group(1).equals("file") && m.group(2) != null ? m.group(2) : type;
            }
        }
        String token = fields.get("token");
        if (token == null || !tokens.containsKey(token)) {
            return json(401, "{\"error\":\"bad token\"}");
        }
        if (!fields.containsKey("file")) {
            return json(400, "{\"error\":\"file is empty\"}");
        }
        byte[] data = fields.get("file").getBytes(StandardCharsets.ISO_8859_1);
        String hash = etag(data);
        String key = fields.containsKey("key") ? new String(fields.get("key").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : hash;
        if (!key.equals(tokens.get(token))) {
            return json(403, "{\"error\":\"key doesn't match with scope\"}");
        }
        files.put(key, new Pages.Body(type, data));
        System.out.println("[WTServer] upload stored: " + key + " (" + data.length + " bytes)");
        return json(200, "{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}");
    }

    private static Pages.Body json(int status, String json) {
        return new Pages.Body(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu's file hash: SHA-1 of the file (or of its 4 MB blocks' SHA-1s), prefixed, url-safe base64. */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            for (int i = 0; data.length > block && i < data.length; i += block) {
                sha1.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            }
            byte[] out = new byte[21];
            out[0] = (byte) (data.length > block ? 0x96 : 0x16);
            System.arraycopy(data.length > block ? sha1.digest() : sha1.digest(data), 0, out, 1, 20);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
