// Part of the stand-in for the app's backend (stubs/server): shared wire helpers — the error codes the
// client knows (EnumNetworkCode), the error thrown by handlers, the request reader and time/number helpers.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class Api {

    private Api() {}

    // Codes as EnumNetworkCode names them (0 is success).
    static final int SUCCESS = 0;
    static final int DATA = 100000;
    static final int MOBILE_NULL = 100001;
    static final int MOBILE_FORMAT_ERROR = 100002;
    static final int VERIFY_ERROR = 100004;
    static final int VERIFY_OUT_DATE = 100005;
    static final int TOKEN_ERROR = 100006;
    static final int NOT_USER_INFO = 100009;
    static final int UPDATE_BITMAP_OPEN = 100011;
    static final int UPDATE_BITMAP_FORMAT = 100012;
    static final int ORDER_NOT_COMPLETED = 100017;
    static final int CHANGE_CANNOT_ORDERS = 100018;
    static final int CANNOT_ONESELF_ORDERS = 100019;
    static final int NO_ORDER = 100020;
    static final int ORDER_NOT_START_NOT_FINISH = 100023;
    static final int NOT_ORDER_OWNER_NOT_FINISH = 100024;
    static final int ORDER_STATUS_CHANGE_NOT_CANCEL = 100027;
    static final int NOT_ORDER_OWNER_NOT_CANCEL = 100028;
    static final int NO_LINE = 100032;
    static final int NO_CREATOR = 100033;
    static final int TRIP_MAXIMUM_NOT_CREATE_TRIP = 100035;
    static final int NO_TRIP = 100036;
    static final int TRIP_STATUS_CHANGE_NOT_START = 100037;
    static final int NOT_TRIP_OWNER_NOT_START = 100038;
    static final int TRIP_STATUS_CHANGE_NOT_CANCEL = 100039;
    static final int NOT_TRIP_OWNER_NOT_CANCEL = 100040;
    static final int TRIP_STATUS_CHANGE_NOT_FINISH = 100041;
    static final int NOT_TRIP_OWNER_NOT_FINISH = 100042;
    static final int NOT_ORDER_OWNER_NOT_QUERY = 100043;
    static final int ORDER_STATUS_CHANGE_NOT_QUERY = 100044;
    static final int HAVE_ORDER_NOT_CANCEL_TRIP = 100045;
    static final int TRIP_STATUS_CHANGE_NOT_EDIT = 100046;
    static final int NOT_TRIP_OWNER_NOT_EDIT = 100047;
    static final int NOT_TRIP_OWNER_NOT_REFRESH = 100054;
    static final int NOT_ORDER_OWNER_NOT_REFRESH = 100056;
    static final int ORDER_STATUS_CHANGE_NOT_SEND = 100057;
    static final int NOT_ORDER_OWNER_NOT_SEND = 100058;
    static final int NOT_SEND_ORDER_TO_TRIP = 100059;
    static final int PARAM_ERROR = 100100;
    static final int NAME_OR_PASS_ERROR = 100103;
    static final int LOGGED_IN_ELSEWHERE = 100104;
    static final int USER_NOT_LOGIN = 100105;

    /** A refused request: answered with HTTP 200 and this code. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Failure fail(int code, String msg) {
        return new Failure(code, msg);
    }

    /** One endpoint: takes the request, returns what goes into "data". */
    interface Endpoint {
        JsonElement call(Req req);
    }

    /** The JSON body of one request with typed readers; nulls and missing keys read as null. */
    static final class Req {
        final JsonObject body;
        final State state;

        Req(JsonObject body, State state) {
            this.body = body;
            this.state = state;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            if (!e.isJsonPrimitive()) {
                throw fail(PARAM_ERROR, key + " is not a value");
            }
            return e.getAsString();
        }

        /** A string that must be present and not blank. */
        String need(String key) {
            String s = str(key);
            if (empty(s)) {
                throw fail(PARAM_ERROR, key + " is missing");
            }
            return s.trim();
        }

        Double dbl(String key) {
            String s = str(key);
            if (empty(s)) {
                return null;
            }
            try {
                return Double.valueOf(s.trim());
            } catch (NumberFormatException e) {
                throw fail(PARAM_ERROR, key + " is not a number");
            }
        }

        Integer integer(String key) {
            Double d = dbl(key);
            if (d == null) {
                return null;
            }
            if (d != Math.rint(d)) {
                throw fail(PARAM_ERROR, key + " is not a whole number");
            }
            return d.intValue();
        }

        /** A "yyyy-MM-dd HH:mm:ss" time, returned in that form; null when absent. */
        String time(String key) {
            String s = str(key);
            if (empty(s)) {
                return null;
            }
            if (parse(s, TIME) == null) {
                throw fail(PARAM_ERROR, key + " is not a time");
            }
            return s;
        }

        /** The caller, checked by user_id and token. */
        State.User user() {
            String id = str("user_id");
            String token = str("token");
            if (empty(id) || empty(token)) {
                throw fail(USER_NOT_LOGIN, "user_id and token are required");
            }
            State.User u = state.users.get(id);
            if (u == null || !token.equals(u.token)) {
                throw fail(LOGGED_IN_ELSEWHERE, "token does not match user " + id);
            }
            return u;
        }
    }

    // ---- time ----

    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    static final String DAY = "yyyy-MM-dd";

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat(TIME).format(new Date(millis));
    }

    static Long parse(String s, String pattern) {
        if (empty(s)) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            return f.parse(s.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    static Long millis(String time) {
        return parse(time, TIME);
    }

    // ---- values ----

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static JsonElement str(String s) {
        return s == null ? null : new JsonPrimitive(s);
    }

    static JsonElement num(Number n) {
        return n == null ? null : new JsonPrimitive(n);
    }
}
