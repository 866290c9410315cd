// Stand-in for the API gateway, the debug-login tool, the city lookup, the APK download host and
// the avatar image host, which can't be had: answers are computed from stubs/server/data.json, the
// passport's and the SSO stand-in's users and what a test sets.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The gateway at http(s)://gateway.example/gateway, routed by the api query
 * parameter; replies {code, msg, data}. A user is a phone: a driver's or leader's (its driverId is
 * the passport's uid for that phone) or a supervisor's (its driverId is the supervisor's uid).
 * Also: debug login, dGeoReverse, the APK and the avatars of the data.
 */
public class Gateway {

    public static final int OK = 200;
    /** The app logs out on this code (ReqWrapper posts the msg as a token-invalid event). */
    public static final int TOKEN_INVALID = 999601;
    public static final int BAD_SIGN = 100001;
    public static final int UNKNOWN_API = 100002;
    public static final int BAD_REQUEST = 100003;
    /** Debug login for an account the data does not hold. */
    public static final int NO_ACCOUNT = 100004;
    public static final String APK_URL = "http://download.example/supervise.apk";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final Data mData;
    private final Passport mPassport;
    private final Sso mSso;
    private Data.App mVersion;
    private byte[] mApk;
    private boolean mCutDownloads;
    private final List<String> mVersionChecks = new ArrayList<>();

    Gateway(StubServer server, Data data, Passport passport, Sso sso) {
        mData = data;
        mPassport = passport;
        mSso = sso;
        mVersion = data.app;
        server.route("gateway.example", "/gateway", this::gateway);
        server.route("10.179.27.161:8000", "/tools/login.php", this::debugLogin);
        server.route("api.example", "/gulfstream/driver/v2/other/dGeoReverse", this::city);
        URI apk = URI.create(APK_URL);
        server.route(apk.getHost(), apk.getPath(), this::apk);
        for (Data.Driver driver : data.drivers) {
            if (driver.headImgUrl != null) {
                URI image = URI.create(driver.headImgUrl);
                server.route(image.getHost(), image.getPath(), request -> avatar(image.getPath()));
            }
        }
    }

    // -- what tests read and set ----------------------------------------------------------------

    /** Replaces the newest version that gs.dm.cici.latestAppVer answers. */
    public synchronized void setVersion(int versionCode, String versionName, String content, boolean forceUpdate) {
        Data.App app = new Data.App();
        app.versionCode = versionCode;
        app.versionName = versionName;
        app.content = content;
        app.forceUpdate = forceUpdate;
        mVersion = app;
    }

    /** The bytes served at APK_URL (404 until set). */
    public synchronized void setApk(byte[] apk) {
        mApk = apk;
    }

    /** When on, APK replies announce the full length but end after half the bytes (a failed download). */
    public synchronized void cutDownloads(boolean cut) {
        mCutDownloads = cut;
    }

    /** The currentCode of each gs.dm.cici.latestAppVer request so far, in order. */
    public synchronized List<String> versionChecks() {
        return new ArrayList<>(mVersionChecks);
    }

    /** Marks a task of the data done or not done (the app's "taskFinished" has no server request). */
    public synchronized void setTaskDone(long taskId, boolean done) {
        Data.Task task = mData.task(taskId);
        if (task == null) {
            throw new IllegalArgumentException("no task " + taskId + " in " + Data.FILE);
        }
        task.done = done;
    }

    /** The uid (driverId) of a user: a supervisor's own, else the passport's for the phone. */
    public long uidOf(String phone) {
        Data.Supervisor supervisor = mData.supervisor(phone);
        return supervisor != null ? supervisor.uid : mPassport.uid(phone);
    }

    /**
     * The phone a token stands for, null when unknown: a live passport or SSO ticket (also one
     * already logged out with loggedOutToo). In debug mode (api mode 1) KopBaseConfig sends the
     * user id in place of the token, so a token that is a user id the stand-ins handed out (a
     * passport uid, a supervisor's uid) also stands for that user. The stand-in takes this in every
     * mode; it cannot tell the modes apart.
     */
    public String phoneOfToken(String token, boolean loggedOutToo) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String phone = loggedOutToo ? mPassport.phoneOfAnyTicket(token) : mPassport.phoneOfTicket(token);
        if (phone == null) {
            Data.Supervisor supervisor = mData.supervisor(mSso.accountOfTicket(token, loggedOutToo));
            phone = supervisor != null ? supervisor.phone : null;
        }
        if (phone == null && token.matches("[0-9]{1,18}")) {
            phone = phoneOfUid(Long.parseLong(token));
        }
        return phone;
    }

    private String phoneOfUid(long uid) {
        Data.Supervisor supervisor = mData.supervisor(String.valueOf(uid));
        return supervisor != null ? supervisor.phone : mPassport.phoneOfUid(uid);
    }

    // -- gateway --------------------------------------------------------------------------------

    private synchronized StubServer.Response gateway(StubServer.Request request) {
        if (!signed(request.query)) {
            return envelope(BAD_SIGN, "sign does not match", null);
        }
        String phone = phoneOfToken(request.query.get("token"), false);
        if (phone == null) {
            return envelope(TOKEN_INVALID, "Your sign-in has expired, please sign in again", null);
        }
        JsonObject body = json(request.body);
        switch (String.valueOf(request.query.get("api"))) {
            case "gs.dm.getDriver":
                return driver(body);
            case "gs.dm.task.h5.count.tasks":
                return undoneTasks(phone, body);
            case "gs.dm.cici.latestAppVer":
                mVersionChecks.add(body.has("currentCode") ? body.get("currentCode").getAsString() : null);
                return latestVersion();
            default:
                return envelope(UNKNOWN_API, "unknown api " + request.query.get("api"), null);
        }
    }

    /**
     * The driver record of driverId with the fields of GetDriverInfoResp and GetVerifyStatusResp
     * (dates as epoch millis). No record (an unknown id, a supervisor): code 200 without data, so
     * the app's listener gets null; for a supervisor that keeps userType 2.
     */
    private StubServer.Response driver(JsonObject body) {
        Long id = number(body, "driverId");
        if (id == null) {
            return envelope(BAD_REQUEST, "driverId missing", null);
        }
        String phone = phoneOfUid(id);
        Data.Driver driver = phone == null ? null : mData.driver(phone);
        if (driver == null) {
            return envelope(OK, "no driver " + id, null);
        }
        Data.Driver leader = mData.driver(driver.leader);
        Data.City city = mData.city(driver.cityId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("driverId", id);
        data.put("driverName", driver.name);
        data.put("driverPhone", driver.phone);
        data.put("idCardNO", driver.idCard);
        data.put("headImgUrl", driver.headImgUrl);
        data.put("cityId", driver.cityId);
        data.put("cityName", city == null ? null : city.name);
        data.put("driverTag", driver.tag);
        data.put("joinModel", driver.joinModel);
        data.put("joinName", driver.joinName);
        data.put("companyId", driver.companyId);
        data.put("companyName", driver.companyName);
        data.put("approvedDate", driver.approved == null ? null
                : LocalDate.parse(driver.approved).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
        data.put("mentorInfoText", driver.mentorText);
        data.put("mentorInfoUrl", driver.mentorUrl);
        data.put("groupId", driver.groupId);
        data.put("groupName", driver.group);
        if (leader != null) {
            data.put("leaderId", uidOf(leader.phone));
            data.put("leaderName", leader.name);
            data.put("leaderPhone", leader.phone);
        }
        return envelope(OK, "ok", data);
    }

    /** Tasks not done of the token's user in the role roleId (the app's userType). */
    private StubServer.Response undoneTasks(String phone, JsonObject body) {
        Long role = number(body, "roleId");
        if (role == null) {
            return envelope(BAD_REQUEST, "roleId missing", null);
        }
        int count = 0;
        for (Data.Task task : mData.tasks) {
            if (task.owner.equals(phone) && task.role == role && !task.done) {
                count++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", uidOf(phone));
        data.put("userRoleId", role);
        data.put("undoneTaskNum", count);
        return envelope(OK, "ok", data);
    }

    private StubServer.Response latestVersion() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionCode", mVersion.versionCode);
        data.put("versionName", mVersion.versionName);
        data.put("content", mVersion.content);
        data.put("forceUpdate", mVersion.forceUpdate);
        data.put("apkUrl", APK_URL);
        data.put("apkSize", mApk == null ? null : String.valueOf(mApk.length));
        return envelope(OK, "ok", data);
    }

    // -- debug login, city, APK, avatars ----------------------------------------------------------

    /** type=passport: a driver's phone; type=sso: a supervisor's account (or phone). Signs in without a code. */
    private synchronized StubServer.Response debugLogin(StubServer.Request request) {
        if (!signed(request.query)) {
            return envelope(BAD_SIGN, "sign does not match", null);
        }
        String account = request.query.get("mobile");
        Map<String, Object> data = new LinkedHashMap<>();
        Data.Driver driver = mData.driver(account);
        Data.Supervisor supervisor = mData.supervisor(account);
        if ("passport".equals(request.query.get("type")) && driver != null) {
            data.put("ticket", mPassport.issueTicket(driver.phone));
            data.put("driverId", String.valueOf(mPassport.uid(driver.phone)));
            data.put("driverName", driver.name);
        } else if ("sso".equals(request.query.get("type")) && supervisor != null) {
            data.put("driverManagerId", String.valueOf(supervisor.uid));
            data.put("driverManagerName", supervisor.usernameZh == null || supervisor.usernameZh.isEmpty()
                    ? supervisor.username : supervisor.usernameZh);
            data.put("ticket", mSso.issueTicket(supervisor.account));
        } else {
            return envelope(NO_ACCOUNT, "no " + request.query.get("type") + " account " + account, null);
        }
        return envelope(OK, "ok", data);
    }

    /** The city whose box holds the query's lat/lng; errno 1 for none, 2 for no point. */
    private StubServer.Response city(StubServer.Request request) {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            double lat = Double.parseDouble(request.query.get("lat"));
            double lng = Double.parseDouble(request.query.get("lng"));
            Data.City city = mData.cityAt(lat, lng);
            reply.put("errno", city == null ? 1 : 0);
            reply.put("errmsg", city == null ? "no city at " + lat + "," + lng : "ok");
            if (city != null) {
                reply.put("area", city.id);
            }
        } catch (NullPointerException | NumberFormatException e) {
            reply.put("errno", 2);
            reply.put("errmsg", "lat and lng needed");
        }
        return StubServer.Response.json(reply);
    }

    /** The APK with Content-Length and ETag; Range "bytes=n-" gives 206 with Content-Range, a stale If-Match 412. */
    private synchronized StubServer.Response apk(StubServer.Request request) throws Exception {
        if (mApk == null || mApk.length == 0) {
            return StubServer.Response.text(404, "no APK");
        }
        String etag = "\"" + md5(mApk) + "\"";
        String ifMatch = request.headers.get("if-match");
        if (ifMatch != null && !ifMatch.equals(etag)) {
            return StubServer.Response.text(412, "the APK has changed");
        }
        String range = request.headers.get("range");
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        int from = matcher != null && matcher.matches() ? Integer.parseInt(matcher.group(1)) : 0;
        if (from >= mApk.length) {
            return StubServer.Response.text(416, "range past the end").header("Content-Range", "bytes */" + mApk.length);
        }
        int length = mApk.length - from;
        byte[] sent = Arrays.copyOfRange(mApk, from, from + (mCutDownloads ? length / 2 : length));
        StubServer.Response response = new StubServer.Response(range != null ? 206 : 200,
                "application/vnd.android.package-archive", sent)
                .header("Content-Length", String.valueOf(length))
                .header("ETag", etag)
                .header("Content-Disposition", "attachment; filename=\"supervise.apk\"");
        return range == null ? response
                : response.header("Content-Range", "bytes " + from + "-" + (mApk.length - 1) + "/" + mApk.length);
    }

    /** A small PNG in a colour of its own for each avatar path. */
    private static StubServer.Response avatar(String path) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 48, 48);
        g.setColor(Color.WHITE);
        g.fillOval(14, 8, 20, 20);
        g.fillOval(6, 30, 36, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StubServer.Response(200, "image/png", png.toByteArray());
    }

    // -- helpers --------------------------------------------------------------------------------

    /** sign = MD5 hex of the other parameters sorted by name as k1=v1&k2=v2 (SignParamImpl). */
    static boolean signed(Map<String, String> query) {
        Map<String, String> sorted = new TreeMap<>(query);
        String sign = sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(text.toString().getBytes(StandardCharsets.UTF_8)).equals(sign);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Response envelope(int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return StubServer.Response.json(reply);
    }

    /** The body as a JSON object (an empty one when it is none). */
    private static JsonObject json(byte[] body) {
        try {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** A number field, also when sent as text; null when missing or not a number. */
    private static Long number(JsonObject body, String name) {
        JsonElement value = body.get(name);
        try {
            return value == null || value.isJsonNull() ? null : Long.parseLong(value.getAsString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
