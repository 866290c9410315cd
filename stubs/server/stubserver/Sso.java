// Stand-in for the supervisors' single-sign-on server, which can't be had: a plain sign-in service
// handing out one-time codes and tickets for the supervisor accounts of stubs/server/data.json.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * https://sso.example: the login page hands out a code, check_code turns a code
 * into a ticket, and the ticket names the supervisor. Replies are {errno, errmsg, data}.
 */
public class Sso {

    public static final int OK = 0;
    /** An unknown or used code, an unknown ticket, an unknown account. */
    public static final int FAILED = 1;

    private static final String API = "/auth/sso/api/";

    private final Data mData;
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String> mTickets = new HashMap<>();
    private final Map<String, String> mIssued = new HashMap<>();

    Sso(StubServer server, Data data) {
        mData = data;
        server.route("sso.example", "/login", this::loginPage);
        api(server, "check_code", q -> {
            String account = mCodes.remove(String.valueOf(q.get("code")));
            if (account == null) {
                return reply(FAILED, "invalid code", null);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("username", mData.supervisor(account).username);
            info.put("ticket", issueTicket(account));
            return reply(OK, "ok", info);
        });
        api(server, "get_user_by_app_ticket", q -> {
            Data.Supervisor user = mData.supervisor(mTickets.get(q.get("ticket")));
            if (user == null) {
                return reply(FAILED, "invalid ticket", null);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("uid", user.uid);
            info.put("username", user.username);
            info.put("username_zh", user.usernameZh);
            info.put("phone", user.phone);
            info.put("email", user.email);
            return reply(OK, "ok", info);
        });
        api(server, "check_app_ticket", q -> mTickets.containsKey(q.get("ticket"))
                ? reply(OK, "ok", null) : reply(FAILED, "invalid ticket", null));
        api(server, "app_logout", q -> mTickets.remove(q.get("ticket")) != null
                ? reply(OK, "ok", null) : reply(FAILED, "invalid ticket", null));
    }

    // -- what tests read and set ----------------------------------------------------------------

    /** A one-time code for a supervisor account (as the login page hands out); null for an unknown account. */
    public synchronized String issueCode(String account) {
        Data.Supervisor user = mData.supervisor(account);
        if (user == null) {
            return null;
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        mCodes.put(code, user.account);
        return code;
    }

    /** Signs the supervisor in directly: a new live ticket (null for an unknown account). */
    public synchronized String issueTicket(String account) {
        Data.Supervisor user = mData.supervisor(account);
        if (user == null) {
            return null;
        }
        String ticket = "sso-" + UUID.randomUUID().toString().replace("-", "");
        mTickets.put(ticket, user.account);
        mIssued.put(ticket, user.account);
        return ticket;
    }

    /** The supervisor account of a live ticket, or with loggedOutToo of any ticket issued; null otherwise. */
    public synchronized String accountOfTicket(String ticket, boolean loggedOutToo) {
        return (loggedOutToo ? mIssued : mTickets).get(ticket);
    }

    // -- routes ---------------------------------------------------------------------------------

    /** GET /login shows a form; with ?account= of a supervisor it shows a new code. */
    private StubServer.Response loginPage(StubServer.Request request) {
        String account = request.query.get("account");
        String code = account == null ? null : issueCode(account);
        String body = code != null
                ? "<p>Signed in. Code: <a id=\"code\" href=\"/login?code=" + code + "\">" + code + "</a></p>"
                : (account != null ? "<p>Unknown account.</p>" : "")
                + "<form method=\"get\" action=\"/login\"><input name=\"account\"><button>Sign in</button></form>";
        String html = "<!DOCTYPE html><html><head><title>Sign in</title></head><body>" + body + "</body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The request's query holds the fields (the JSON body repeats them). */
    private void api(StubServer server, String name, Function<Map<String, String>, Map<String, Object>> handler) {
        server.route("sso.example", API + name, request -> {
            synchronized (this) {
                return StubServer.Response.json(handler.apply(request.query));
            }
        });
    }

    private static Map<String, Object> reply(int errno, String errmsg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", errno);
        reply.put("errmsg", errmsg);
        reply.put("data", data);
        return reply;
    }
}
