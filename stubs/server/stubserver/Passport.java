// Stand-in for the login passport and its captcha-image server, which can't be had: a plain sign-in
// service (SMS codes, RSA-encrypted passwords, tickets, captcha) kept in memory per phone; the ID
// cards it accepts are the drivers' of stubs/server/data.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Serves the passport routes under the release, pre-release and test bases, and
 * the captcha image. Requests are forms with q=JSON; replies are JSON with errno.
 * The errno values are the client's own (com.didi.one.login.model.ErrorNum).
 */
public class Passport {

    public static final int OK = 0;
    /** ErrorNum.ERRNO_CODE_WRONG: the SMS code does not match. */
    public static final int WRONG_CODE = -302;
    /** ErrorNum.ERRNO_PW_WRONG: LoginStore.passwordLogin4Driver counts it as a wrong password. */
    public static final int WRONG_PASSWORD = -414;
    /** ErrorNum.ERRNO_CAPTCHA_CODE: the captcha page has to be passed first. */
    public static final int NEED_CAPTCHA = 1003;
    /** ErrorNum.ERRNO_IDENTITY_ID_CARD: the ID card is missing or does not match. */
    public static final int ID_CARD = -461;
    /** Anything else that is refused (bad ticket, key, captcha text or request). */
    public static final int FAILED = -1;

    private static final String[][] BASES = {{"login.example", "/passport"}, {"login-pre.example", "/passport"},
            {"passport-test.example", "/passport"}};
    private static final String CAPTCHA_PATH = "/risk-pic/verification-code/img/create-get.htm";
    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Data mData;
    private final SecureRandom mRandom = new SecureRandom();
    private final KeyPair mKeys;
    private final String mRsaKey = UUID.randomUUID().toString();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, String> mCaptchas = new HashMap<>();
    private final Set<String> mCaptchaDemanded = new HashSet<>();
    private final Map<String, String> mTickets = new HashMap<>();
    /** Every ticket ever issued, also after logout (the push gateway still takes an unbind with it). */
    private final Map<String, String> mIssued = new HashMap<>();
    private final Map<String, Long> mUids = new HashMap<>();
    /** Replies that the next request on a route gets instead of its own, by route path. */
    private final Map<String, Map<String, Object>> mNext = new HashMap<>();

    Passport(StubServer server, Data data) throws Exception {
        mData = data;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        mKeys = generator.generateKeyPair();
        for (String[] base : BASES) {
            post(server, base, "/login/v2/gatekeeper", this::gatekeeper);
            post(server, base, "/login/v2/smsMt", this::sendCode);
            post(server, base, "/login/v2/smsMtNcu", this::sendCode);
            post(server, base, "/login/v2/sms", this::smsLogin);
            post(server, base, "/login/v2/getpublickey", q -> reply(OK).add("pubkey", pem()).add("rsakey", mRsaKey));
            post(server, base, "/login/v2/setpassword", this::setPassword);
            post(server, base, "/login/v2/driverPassword", this::passwordLogin);
            post(server, base, "/login/v2/captchaverify", this::verifyCaptcha);
            post(server, base, "/login/v2/identityAuth", this::identityAuth);
            post(server, base, "/login/v2/resetpassword", this::resetPassword);
            post(server, base, "/login/logout", q -> {
                mTickets.remove(text(q, "ticket"));
                return reply(OK);
            });
        }
        for (String host : new String[]{"captcha.example", "captcha-test.example"}) {
            server.route(host, CAPTCHA_PATH, request -> new StubServer.Response(200, "image/png", captcha(request.query.get("key"))));
        }
    }

    // -- what tests read and set ----------------------------------------------------------------

    /** The code last sent to the phone (null when none is pending). */
    public synchronized String lastSmsCode(String phone) {
        return mCodes.get(phone);
    }

    /** The text of the phone's last captcha image (null when none is pending). */
    public synchronized String captchaText(String phone) {
        return mCaptchas.get(phone);
    }

    /** Gives the phone a password (the gatekeeper then answers with the password path). */
    public synchronized void setPassword(String phone, String password) {
        mPasswords.put(phone, password);
    }

    public synchronized String password(String phone) {
        return mPasswords.get(phone);
    }

    /** SMS and password requests for the phone get errno 1003 until captchaverify accepted its text. */
    public synchronized void demandCaptcha(String phone) {
        mCaptchaDemanded.add(phone);
    }

    /** The phone a live ticket belongs to (null after logout or for an unknown ticket). */
    public synchronized String phoneOfTicket(String ticket) {
        return mTickets.get(ticket);
    }

    /** The phone a ticket was issued to, also after logout (null for a ticket never issued). */
    public synchronized String phoneOfAnyTicket(String ticket) {
        return mIssued.get(ticket);
    }

    /** The phone's numeric user id, made on first use. */
    public synchronized long uid(String phone) {
        return mUids.computeIfAbsent(phone, p -> 1000001L + mUids.size());
    }

    /** The next request on the route (e.g. "/login/v2/getpublickey") gets this JSON reply instead of its own. */
    public synchronized void answerNext(String path, Map<String, Object> reply) {
        mNext.put(path, reply);
    }

    /** The phone that was given the uid (null when no phone has it yet). */
    public synchronized String phoneOfUid(long uid) {
        for (Map.Entry<String, Long> entry : mUids.entrySet()) {
            if (entry.getValue() == uid) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Signs the phone in without a code or password (the debug-login tool and tests): a new live ticket. */
    public synchronized String issueTicket(String phone) {
        uid(phone);
        String ticket = UUID.randomUUID().toString().replace("-", "");
        mTickets.put(ticket, phone);
        mIssued.put(ticket, phone);
        return ticket;
    }

    // -- routes ---------------------------------------------------------------------------------

    private void post(StubServer server, String[] base, String path, Function<JsonObject, Reply> handler) {
        server.route(base[0], base[1] + path, request -> {
            String q = request.form().get("q");
            JsonElement json = q == null ? null : JsonParser.parseString(q);
            if (json == null || !json.isJsonObject()) {
                return StubServer.Response.json(reply(FAILED).add("error", "no q").map);
            }
            synchronized (this) {
                Map<String, Object> next = mNext.remove(path);
                return StubServer.Response.json(next != null ? next : handler.apply(json.getAsJsonObject()).map);
            }
        });
    }

    private Reply gatekeeper(JsonObject q) {
        return reply(OK).add("gkflag", mPasswords.containsKey(text(q, "cell")) ? "2" : "1");
    }

    private Reply sendCode(JsonObject q) {
        String cell = text(q, "cell");
        if (mCaptchaDemanded.contains(cell)) {
            return reply(NEED_CAPTCHA).add("error", "captcha required");
        }
        String code = String.format("%04d", mRandom.nextInt(10000));
        mCodes.put(cell, code);
        System.out.println("[stub-server] SMS code for " + cell + ": " + code);
        return reply(OK);
    }

    private Reply smsLogin(JsonObject q) {
        String cell = text(q, "cell");
        if (!codeMatches(cell, text(q, "code"))) {
            return reply(WRONG_CODE).add("error", "wrong code");
        }
        mCodes.remove(cell);
        return login(cell).add("pop", mPasswords.containsKey(cell) ? "0" : "1").add("skip", "0");
    }

    private Reply setPassword(JsonObject q) {
        String cell = text(q, "cell");
        String ticket = text(q, "ticket");
        String password = decrypt(q, "password");
        if (cell == null || !cell.equals(mTickets.get(ticket)) || password == null) {
            return reply(FAILED).add("error", password == null ? "bad password data" : "not signed in");
        }
        mPasswords.put(cell, password);
        return reply(OK).add("ticket", ticket);
    }

    private Reply passwordLogin(JsonObject q) {
        String cell = text(q, "cell");
        if (mCaptchaDemanded.contains(cell)) {
            return reply(NEED_CAPTCHA).add("error", "captcha required");
        }
        String password = decrypt(q, "password");
        if (password == null || !password.equals(mPasswords.get(cell))) {
            return reply(WRONG_PASSWORD).add("error", "wrong password");
        }
        return login(cell);
    }

    private Reply verifyCaptcha(JsonObject q) {
        String cell = text(q, "cell");
        String expected = mCaptchas.remove(cell);
        String given = text(q, "verifycode");
        if (expected == null || !expected.equalsIgnoreCase(given)) {
            return reply(FAILED).add("error", "wrong captcha");
        }
        mCaptchaDemanded.remove(cell);
        return "true".equals(text(q, "sendsms")) ? sendCode(q) : reply(OK);
    }

    private Reply identityAuth(JsonObject q) {
        String cell = text(q, "cell");
        if (!codeMatches(cell, text(q, "code"))) {
            return reply(WRONG_CODE).add("error", "wrong code");
        }
        String idCard = text(q, "id_card");
        Data.Driver driver = mData.driver(cell);
        if (idCard == null || driver == null || !idCard.equalsIgnoreCase(driver.idCard)) {
            return reply(ID_CARD).add("error", idCard == null ? "ID card needed" : "ID card does not match");
        }
        mCodes.remove(cell);
        return login(cell).add("pop", "1");
    }

    private Reply resetPassword(JsonObject q) {
        String cell = text(q, "cell");
        String oldPassword = decrypt(q, "oldpassword");
        String newPassword = decrypt(q, "newpassword");
        if (cell == null || !cell.equals(mTickets.get(text(q, "ticket"))) || newPassword == null) {
            return reply(FAILED).add("error", newPassword == null ? "bad password data" : "not signed in");
        }
        if (oldPassword == null || !oldPassword.equals(mPasswords.get(cell))) {
            return reply(WRONG_PASSWORD).add("error", "wrong password");
        }
        mPasswords.put(cell, newPassword);
        return reply(OK);
    }

    // -- helpers --------------------------------------------------------------------------------

    /** A new ticket for the phone, with its numeric uid (also as pid) and role 2 (driver). */
    private Reply login(String cell) {
        String ticket = issueTicket(cell);
        long uid = uid(cell);
        return reply(OK).add("ticket", ticket).add("uid", uid).add("pid", uid).add("role", 2);
    }

    private boolean codeMatches(String cell, String code) {
        return code != null && code.equals(mCodes.get(cell));
    }

    /** Base64 of the PEM text, whose BEGIN/END lines end in "\n", as util/Crytor reads it. */
    private String pem() {
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(mKeys.getPublic().getEncoded());
        String pem = "-----BEGIN PUBLIC KEY-----\n" + body + "\n-----END PUBLIC KEY-----\n";
        return Base64.getEncoder().encodeToString(pem.getBytes(StandardCharsets.US_ASCII));
    }

    /** Undoes Crytor: URL-decode, Base64, RSA PKCS#1 with this server's key; null when that fails. */
    private String decrypt(JsonObject q, String field) {
        String value = text(q, field);
        if (value == null || !mRsaKey.equals(text(q, "rsakey"))) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKeys.getPrivate());
            byte[] crypt = Base64.getDecoder().decode(URLDecoder.decode(value, StandardCharsets.UTF_8));
            return new String(cipher.doFinal(crypt), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A PNG with a new random 4-letter text, kept for the phone. */
    private synchronized byte[] captcha(String phone) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(CAPTCHA_LETTERS.charAt(mRandom.nextInt(CAPTCHA_LETTERS.length())));
        }
        mCaptchas.put(String.valueOf(phone), text.toString());
        BufferedImage image = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 40);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 6; i++) {
            g.drawLine(mRandom.nextInt(96), mRandom.nextInt(40), mRandom.nextInt(96), mRandom.nextInt(40));
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString(text.toString(), 12, 29);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String text(JsonObject q, String name) {
        JsonElement value = q.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Reply reply(int errno) {
        return new Reply().add("errno", errno);
    }

    /** A JSON reply being built. */
    private static final class Reply {
        final Map<String, Object> map = new LinkedHashMap<>();

        Reply add(String name, Object value) {
            map.put(name, value);
            return this;
        }
    }
}
