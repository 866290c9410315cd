// Stand-in for the push-report gateway, which can't be had: it takes the app's push client-id and
// message-state reports for known tokens and keeps them for tests to read.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /server/idcollector/p_cidcollector and /server/msgmonitor/update on
 * msggate.example and the test hosts 10.95.120.118:8080 / :9009. A token is known when the
 * passport or the SSO stand-in issued it, also when it has been logged out since (the app sends
 * its unbind report on logout, alongside the logout itself).
 */
public class PushGate {

    public static final int OK = 0;
    public static final int UNKNOWN_TOKEN = 1;
    public static final String CID_PATH = "/server/idcollector/p_cidcollector";
    public static final String STATE_PATH = "/server/msgmonitor/update";

    /** One report as received, with the errno it was answered. */
    public static final class Report {
        public final String host;
        public final String path;
        public final Map<String, String> query;
        /** The phone of the token's user; null for an unknown token. */
        public final String phone;
        public final int errno;
        public final boolean tls;

        Report(StubServer.Request request, String phone, int errno) {
            host = request.host;
            path = request.path;
            query = Collections.unmodifiableMap(new LinkedHashMap<>(request.query));
            this.phone = phone;
            this.errno = errno;
            tls = request.tls;
        }
    }

    private final Gateway mGateway;
    private final List<Report> mReports = new ArrayList<>();

    PushGate(StubServer server, Gateway gateway) {
        mGateway = gateway;
        for (String host : new String[]{"msggate.example", "10.95.120.118:8080", "10.95.120.118:9009"}) {
            server.route(host, CID_PATH, this::report);
            server.route(host, STATE_PATH, this::report);
        }
    }

    /** The reports received so far, oldest first (refused ones too). */
    public synchronized List<Report> reports() {
        return new ArrayList<>(mReports);
    }

    public synchronized void clearReports() {
        mReports.clear();
    }

    private synchronized StubServer.Response report(StubServer.Request request) {
        String phone = mGateway.phoneOfToken(request.query.get("token"), true);
        int errno = phone == null ? UNKNOWN_TOKEN : OK;
        mReports.add(new Report(request, phone, errno));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", errno);
        reply.put("errmsg", phone == null ? "unknown token" : "ok");
        return StubServer.Response.json(reply);
    }
}
