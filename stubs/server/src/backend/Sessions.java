package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend sessions and for the SMS gateway: login codes issued per
 * phone (logged, and readable in-process), and session tokens carried by the cookie wt_session.
 */
final class Sessions {
    static final String COOKIE = "wt_session";
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();

    /** Issues a fresh 6-digit code for the phone, replacing an earlier one, and logs it. */
    synchronized String issueCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("[WTServer] SMS to " + phone + ": 验证码 " + code);
        return code;
    }

    synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** True when the code is the one issued for the phone; a matching code is used up. */
    synchronized boolean useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    synchronized String open(int userId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, userId);
        return token;
    }

    synchronized void close(String token) {
        sessions.remove(token);
    }

    synchronized void closeAll() {
        sessions.clear();
    }

    /** The user id of the session token, or null. */
    synchronized Integer userOf(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The wt_session token in the Cookie headers, or null. */
    static String token(List<String> cookieHeaders) {
        Matcher m = Pattern.compile("(?:^|[;,]\\s*)" + COOKIE + "=([^;,]*)").matcher(cookieHeaders == null ? "" : String.join(";", cookieHeaders));
        return m.find() ? m.group(1) : null;
    }
}
