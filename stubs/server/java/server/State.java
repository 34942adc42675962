// Part of the stand-in for the app's backend (stubs/server): the in-memory state (users, lines, trips,
// orders, wallets, pictures), loaded from server-data.json at start, and the JSON shapes the client reads.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {

    // Order statuses (EnumOrderStatus ordinals).
    static final int O_RELEASE = 0, O_ACCEPT = 1, O_START = 5, O_FINISH = 6, O_CHARGING = 7, O_FINISH_PAY = 8,
            O_CANCEL = 10, O_USER_CANCEL = 11, O_OWNER_CANCEL = 12, O_SERVER_PAY = 13, O_SERVER_FINISH_PAY = 14;
    // Trip statuses (EnumTripStatus ordinals).
    static final int T_RELEASE = 0, T_START = 1, T_FINISH = 2, T_CANCEL = 10;

    static final String[] PLACE_KEYS = {"start_pos_lng", "start_pos_lat", "start_district_a", "start_district_b",
            "start_district_c", "start_district_d", "start_address", "end_pos_lng", "end_pos_lat", "end_district_a",
            "end_district_b", "end_district_c", "end_district_d", "end_address"};
    static final String[] LINE_KEYS = {"left_bottom_lng", "left_bottom_lat", "right_top_lng", "right_top_lat", "name", "note"};

    static final class User {
        String id, mobile, token, name, pic, birthday, home, work, hobby, createTime, defaultBankId;
        int sex = 2;
        double balance;
        Car car;
        final List<Bank> banks = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Cashout> cashouts = new ArrayList<>();
        final List<History> histories = new ArrayList<>();
    }

    static final class Bank {
        String id, bankName, userName, bankNo, createTime;
    }

    static final class Coupon {
        String id, name, description, startTime, endTime, createTime, getTime;
        int type, timeMode, duration;
        double amount, amountMax;
        boolean used;
    }

    static final class Cashout {
        String id, userId, bankId, createTime;
        double amount, fee;
        int status;
    }

    static final class History {
        int type;
        String operation, createTime;
        double amount, amountLeft;
    }

    static final class Car {
        String brand, serial, driverName, driverNumber, carNo, registerTime, color, driverPic, carPic,
                createTime, lastApplyTime, passTime, rejectTime, rejectReason;
        int status;
    }

    static final class Line {
        String id, userId, createTime;
        int peopleNum;
        double price;
        final JsonObject place = new JsonObject();
    }

    static final class Trip {
        String id, lineId, userId, createTime, startTime, startMin, startMax, note, endTime;
        int peopleNum, status;
        double price;
        JsonObject driverPos; // pos_lng, pos_lat, district_a..d, address, time; null until reported
    }

    static final class Order {
        String id, userId, planMin, planMax, orderTime, tripId, acceptTime, serverStartTime, serverEndTime,
                cancelTime, discountId;
        int peopleNum, planOther, status;
        double planPrice;
        Double serverPrice, serverDistance, paid;
        final JsonObject place = new JsonObject();
        JsonObject userPos;
    }

    static final class Code {
        String code;
        long expires;
    }

    static final class Picture {
        final byte[] bytes;
        final String type;

        Picture(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static final class Invitation {
        String id, orderId, tripId, senderId, sendTime;
    }

    static final class Charge {
        String id, orderId, discountId, channel, created;
        long amount;
    }

    final String base;
    final JsonObject data;
    final int pageSize;
    final long codeMillis;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Line> lines = new LinkedHashMap<>();
    final Map<String, Trip> trips = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> issued = new HashMap<>(); // last code issued per mobile, kept after use (for tests)
    final Map<String, Picture> pictures = new HashMap<>();
    final List<Invitation> invitations = new ArrayList<>();
    final List<Charge> charges = new ArrayList<>();
    final List<String[]> shares = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();

    State(String base, JsonObject data) {
        this.base = base;
        this.data = data;
        this.pageSize = data.has("page_size") ? data.get("page_size").getAsInt() : 10;
        this.codeMillis = (data.has("sms_code_minutes") ? data.get("sms_code_minutes").getAsLong() : 5) * 60000L;
        JsonObject pics = data.getAsJsonObject("pictures");
        if (pics != null) {
            for (Map.Entry<String, JsonElement> e : pics.entrySet()) {
                JsonObject p = e.getValue().getAsJsonObject();
                pictures.put(e.getKey(), new Picture(Pictures.solidPng(p.get("color").getAsString(),
                        p.get("width").getAsInt(), p.get("height").getAsInt()), "image/png"));
            }
        }
    }

    static JsonObject readData() {
        InputStream in = State.class.getResourceAsStream("/server-data.json");
        if (in == null) {
            throw new IllegalStateException("server-data.json is not on the class path (stubs/server/data)");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read server-data.json", e);
        }
    }

    String nextId(String kind) {
        Integer n = counters.get(kind);
        n = n == null ? 1 : n + 1;
        counters.put(kind, n);
        return String.valueOf(n);
    }

    /** Replaces ${server} in a data-file text by this server's base address. */
    String withBase(String s) {
        return s == null ? null : s.replace("${server}", base);
    }

    String picUrl(String name) {
        return name == null ? null : base + "pic/" + name;
    }

    int cashServerFee() {
        return data.getAsJsonObject("config").get("cash_server_fee").getAsInt();
    }

    // ---- money ----

    void addHistory(User u, int type, String operation, double amount) {
        History h = new History();
        h.type = type;
        h.operation = operation;
        h.amount = Api.round2(amount);
        h.amountLeft = Api.round2(u.balance);
        h.createTime = Api.now();
        u.histories.add(h);
    }

    /** The driver's income when an order reaches FinishPay: fare minus the platform fee (a fee under 1 counts as 0). */
    void creditDriver(Order o) {
        User driver = users.get(tripOf(o).userId);
        int fee = cashServerFee();
        double income = Api.round2(o.serverPrice * o.peopleNum - (fee >= 1 ? fee : 0));
        driver.balance = Api.round2(driver.balance + income);
        addHistory(driver, 1, "订单收入", income);
    }

    /** The end of a coupon given for a number of days: that many days after the user got it; null otherwise. */
    static Long daysEnd(Coupon c) {
        Long got = Api.millis(c.getTime);
        return c.timeMode == 1 && got != null ? got + c.duration * 86400000L : null;
    }

    boolean couponUsable(Coupon c) {
        if (c.used) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (c.timeMode == 1) {
            Long end = daysEnd(c);
            return end == null || end >= now;
        }
        Long start = Api.millis(c.startTime), end = Api.millis(c.endTime);
        return (start == null || start <= now) && (end == null || end >= now);
    }

    /** What the passenger pays with this coupon: a voucher takes off its amount, a discount is a rate capped by amount_max. */
    static double priceWith(Coupon c, double original) {
        if (c == null) {
            return Api.round2(original);
        }
        if (c.type == 0) {
            return Api.round2(Math.max(0, original - c.amount));
        }
        double cut = original * (1 - c.amount);
        if (c.amountMax > 0) {
            cut = Math.min(cut, c.amountMax);
        }
        return Api.round2(original - Math.max(0, cut));
    }

    // ---- lookups ----

    Trip tripOf(Order o) {
        return o.tripId == null ? null : trips.get(o.tripId);
    }

    static boolean cancelled(Order o) {
        return o.status == O_CANCEL || o.status == O_USER_CANCEL || o.status == O_OWNER_CANCEL;
    }

    /** Orders ever joined to the trip, cancelled ones too, in the order they joined. */
    List<Order> tripOrders(Trip t) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (t.id.equals(o.tripId)) {
                list.add(o);
            }
        }
        return list;
    }

    int seatsLeft(Trip t) {
        int left = t.peopleNum;
        for (Order o : tripOrders(t)) {
            if (!cancelled(o)) {
                left -= o.peopleNum;
            }
        }
        return left;
    }

    static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    // ---- JSON shapes (keys as the client's data classes read them) ----

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            JsonElement e = from.get(k);
            to.add(k, e == null || !e.isJsonPrimitive() ? JsonNull.INSTANCE : e);
        }
    }

    /** Profile keys shared by DataUserInfo, DataFindCar, DataFindPeople, DataTripOrder and NetOrder.OrderStatus. */
    void profile(JsonObject j, User u) {
        j.add("name", Api.str(u.name));
        j.add("mobile", Api.str(u.mobile));
        j.add("pic", Api.str(picUrl(u.pic)));
        j.addProperty("sex", u.sex);
        j.add("birthday", Api.str(u.birthday));
        j.add("home", Api.str(u.home));
        j.add("work", Api.str(u.work));
        j.add("hobby", Api.str(u.hobby));
    }

    void car(JsonObject j, User driver) {
        Car c = driver.car;
        j.add("car_brand", Api.str(c == null ? null : c.brand));
        j.add("car_serial", Api.str(c == null ? null : c.serial));
        j.add("car_color", Api.str(c == null ? null : c.color));
        j.add("car_no", Api.str(c == null ? null : c.carNo));
    }

    /** DataUserInfo. */
    JsonObject info(User u) {
        JsonObject j = new JsonObject();
        profile(j, u);
        j.add("create_time", Api.str(u.createTime));
        j.add("distance", null);
        j.addProperty("point", 0);
        j.add("positive", null);
        j.add("negative", null);
        j.addProperty("amount", u.balance);
        j.add("default_bank_id", Api.str(u.defaultBankId));
        j.addProperty("user_id", u.id);
        return j;
    }

    /** NetUser.Account. */
    JsonObject account(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("user_id", u.id);
        j.addProperty("amount", u.balance);
        j.add("default_bank_id", Api.str(u.defaultBankId));
        return j;
    }

    JsonArray banks(User u) {
        JsonArray a = new JsonArray();
        for (Bank b : u.banks) {
            JsonObject j = new JsonObject();
            j.addProperty("id", b.id);
            j.addProperty("bank_name", b.bankName);
            j.addProperty("user_name", b.userName);
            j.addProperty("bank_no", b.bankNo);
            j.addProperty("create_time", b.createTime);
            a.add(j);
        }
        return a;
    }

    /** DataDiscounts; amountPay is added when a price is known. */
    JsonObject coupon(Coupon c, Double amountPay) {
        JsonObject j = new JsonObject();
        j.addProperty("id", c.id);
        j.addProperty("name", c.name);
        j.addProperty("description", c.description);
        j.addProperty("type", c.type);
        j.addProperty("time_mode", c.timeMode);
        j.addProperty("amount", c.amount);
        j.addProperty("amount_max", c.amountMax);
        j.addProperty("duration", c.duration);
        Long daysEnd = daysEnd(c);
        if (daysEnd != null) {
            j.addProperty("start_time", c.getTime);
            j.addProperty("end_time", Api.time(daysEnd));
        } else {
            j.add("start_time", Api.str(c.startTime));
            j.add("end_time", Api.str(c.endTime));
        }
        j.add("create_time", Api.str(c.createTime));
        j.add("get_time", Api.str(c.getTime));
        j.add("amount_pay", Api.num(amountPay));
        return j;
    }

    JsonArray coupons(User u) {
        JsonArray a = new JsonArray();
        for (Coupon c : u.coupons) {
            if (!c.used) {
                a.add(coupon(c, null));
            }
        }
        return a;
    }

    /** DataCashouts. */
    JsonObject cashout(Cashout c) {
        JsonObject j = new JsonObject();
        j.addProperty("id", c.id);
        j.addProperty("user_id", c.userId);
        j.addProperty("amount", c.amount);
        j.addProperty("bank_id", c.bankId);
        j.addProperty("fee", c.fee);
        j.addProperty("create_time", c.createTime);
        j.addProperty("status", c.status);
        j.add("operation_time", null);
        j.add("reason", null);
        return j;
    }

    JsonArray cashouts(User u) {
        JsonArray a = new JsonArray();
        for (Cashout c : newestFirst(u.cashouts)) {
            a.add(cashout(c));
        }
        return a;
    }

    JsonArray histories(User u) {
        JsonArray a = new JsonArray();
        for (History h : newestFirst(u.histories)) {
            JsonObject j = new JsonObject();
            j.addProperty("type", h.type);
            j.addProperty("operation", h.operation);
            j.addProperty("amount", h.amount);
            j.addProperty("amount_left", h.amountLeft);
            j.addProperty("create_time", h.createTime);
            a.add(j);
        }
        return a;
    }

    /** DataCarInfo (the pictures as URLs, never their streams). */
    JsonObject carInfo(User u) {
        Car c = u.car;
        JsonObject j = new JsonObject();
        j.add("car_brand", Api.str(c.brand));
        j.add("car_serial", Api.str(c.serial));
        j.add("driver_name", Api.str(c.driverName));
        j.add("driver_number", Api.str(c.driverNumber));
        j.add("car_no", Api.str(c.carNo));
        j.add("car_register_time", Api.str(c.registerTime));
        j.add("car_color", Api.str(c.color));
        j.add("driver_card_url", Api.str(picUrl(c.driverPic)));
        j.add("car_card_url", Api.str(picUrl(c.carPic)));
        j.add("create_time", Api.str(c.createTime));
        j.addProperty("status", c.status);
        j.add("last_apply_time", Api.str(c.lastApplyTime));
        j.add("pass_time", Api.str(c.passTime));
        j.add("reject_time", Api.str(c.rejectTime));
        j.add("reject_reason", Api.str(c.rejectReason));
        j.addProperty("user_id", u.id);
        return j;
    }

    /** DataLine. */
    JsonObject line(Line l) {
        JsonObject j = new JsonObject();
        j.addProperty("id", l.id);
        j.addProperty("create_time", l.createTime);
        copy(l.place, j, PLACE_KEYS);
        copy(l.place, j, LINE_KEYS);
        j.addProperty("people_num", l.peopleNum);
        j.addProperty("price_per_people", l.price);
        j.addProperty("user_id", l.userId);
        return j;
    }

    /** DataOrder.DataTrip: the line's route with the trip on it ("id" is the line id); name is the driver's. */
    JsonObject lineTrip(Trip t) {
        Line l = lines.get(t.lineId);
        JsonObject j = line(l);
        j.addProperty("name", users.get(t.userId).name);
        j.addProperty("note", t.note);
        j.addProperty("people_num", t.peopleNum);
        j.addProperty("price_per_people", t.price);
        j.addProperty("trip_id", t.id);
        j.addProperty("start_time_min", t.startMin);
        j.addProperty("start_time_max", t.startMax);
        j.add("start_time", Api.str(t.startTime));
        j.addProperty("status", t.status);
        j.add("end_time", Api.str(t.endTime));
        double total = 0;
        int count = 0;
        for (Order o : tripOrders(t)) {
            if (!cancelled(o)) {
                total += o.serverPrice * o.peopleNum;
                count++;
            }
        }
        j.addProperty("total_price", Api.round2(total));
        j.addProperty("total_order_num", count);
        return j;
    }

    /** DataFindCar: one open trip as a passenger's search shows it; people_num is the seats left. */
    JsonObject findCar(Trip t) {
        JsonObject j = lineTrip(t);
        User driver = users.get(t.userId);
        j.addProperty("people_num", seatsLeft(t));
        profile(j, driver); // name: the driver's, which the app copies as the order's server_name
        j.addProperty("user_id", driver.id);
        j.addProperty("line_id", t.lineId);
        car(j, driver);
        return j;
    }

    /** DataFindPeople: one open order as a driver's search shows it. */
    JsonObject findPeople(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("order_id", o.id);
        j.addProperty("user_id", o.userId);
        profile(j, users.get(o.userId));
        copy(o.place, j, PLACE_KEYS);
        j.addProperty("people_num", o.peopleNum);
        j.addProperty("plan_price", o.planPrice);
        j.addProperty("plan_other", o.planOther);
        j.addProperty("plan_time_min", o.planMin);
        j.addProperty("plan_time_max", o.planMax);
        j.addProperty("status", o.status);
        return j;
    }

    /** The driver's last reported position for the order's trip, or the line's start until the first report. */
    JsonObject driverPos(Trip t) {
        if (t.driverPos != null) {
            return t.driverPos;
        }
        JsonObject p = lines.get(t.lineId).place, j = new JsonObject();
        j.add("pos_lng", p.get("start_pos_lng"));
        j.add("pos_lat", p.get("start_pos_lat"));
        for (String d : new String[]{"a", "b", "c", "d"}) {
            j.add("district_" + d, p.get("start_district_" + d));
        }
        j.add("address", p.get("start_address"));
        j.addProperty("time", t.createTime);
        return j;
    }

    void serverPos(JsonObject j, Trip t) {
        JsonObject p = t == null ? new JsonObject() : driverPos(t);
        j.add("server_pos_lng", p.get("pos_lng"));
        j.add("server_pos_lat", p.get("pos_lat"));
        for (String d : new String[]{"a", "b", "c", "d"}) {
            j.add("server_district_" + d, p.get("district_" + d));
        }
        j.add("server_address", p.get("address"));
        j.add("server_update_time", p.get("time"));
    }

    /** Time and ride keys shared by DataOrder, DataTripOrder and NetOrder.OrderStatus. */
    void orderTimes(JsonObject j, Order o) {
        j.add("accept_time", Api.str(o.acceptTime));
        j.add("arrive_time", null);
        j.add("server_arrive_time", null);
        j.add("server_start_time", Api.str(o.serverStartTime));
        j.add("server_end_time", Api.str(o.serverEndTime));
        j.add("cancel_time", Api.str(o.cancelTime));
        j.add("user_reject_time", null);
        j.add("server_reject_time", null);
    }

    /** DataOrder: the passenger's own order with its driver, car and trip once joined. */
    JsonObject order(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        copy(o.place, j, PLACE_KEYS);
        j.addProperty("people_num", o.peopleNum);
        j.addProperty("plan_time_min", o.planMin);
        j.addProperty("plan_time_max", o.planMax);
        j.addProperty("plan_price", o.planPrice);
        j.add("server_price", Api.num(o.serverPrice));
        j.addProperty("plan_other", o.planOther);
        j.addProperty("order_time", o.orderTime);
        j.addProperty("status", o.status);
        orderTimes(j, o);
        j.add("server_distance", Api.num(o.serverDistance));
        j.add("evaluate_time", null);
        j.add("evaluate_point", null);
        j.add("evaluate_note", null);
        j.addProperty("user_id", o.userId);
        Trip t = tripOf(o);
        User driver = t == null ? null : users.get(t.userId);
        j.add("trip_id", Api.str(o.tripId));
        j.add("server_user_id", Api.str(driver == null ? null : driver.id));
        j.add("server_name", Api.str(driver == null ? null : driver.name));
        j.add("server_pic", Api.str(driver == null ? null : picUrl(driver.pic)));
        j.add("server_user_mobile", Api.str(driver == null ? null : driver.mobile));
        j.add("server_sex", driver == null ? null : Api.num(driver.sex));
        Car c = driver == null ? null : driver.car;
        j.add("server_car_brand", Api.str(c == null ? null : c.brand));
        j.add("server_car_serial", Api.str(c == null ? null : c.serial));
        j.add("server_car_color", Api.str(c == null ? null : c.color));
        j.add("server_car_no", Api.str(c == null ? null : c.carNo));
        serverPos(j, t);
        j.add("trip", t == null ? null : lineTrip(t));
        j.add("trip_status", t == null ? null : Api.num(t.status));
        return j;
    }

    /** DataTripOrder: one passenger's order as the driver sees it on the trip. */
    JsonObject tripOrder(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("order_id", o.id);
        j.addProperty("user_id", o.userId);
        j.addProperty("server_user_id", tripOf(o).userId);
        j.addProperty("trip_id", o.tripId);
        profile(j, users.get(o.userId));
        copy(o.place, j, PLACE_KEYS);
        j.addProperty("people_num", o.peopleNum);
        j.addProperty("plan_time_min", o.planMin);
        j.addProperty("plan_time_max", o.planMax);
        j.addProperty("plan_other", o.planOther);
        j.addProperty("order_time", o.orderTime);
        j.addProperty("status", o.status);
        j.addProperty("plan_price", o.planPrice);
        orderTimes(j, o);
        j.add("server_distance", Api.num(o.serverDistance));
        j.add("evaluate_point", null);
        j.add("evaluate_time", null);
        j.add("evaluate_note", null);
        j.add("server_price", Api.num(o.serverPrice));
        return j;
    }

    /** data/DataTrip: the driver's trip ("id" is the trip id) with its orders. */
    JsonObject trip(Trip t) {
        JsonObject j = new JsonObject();
        j.addProperty("id", t.id);
        j.addProperty("line_id", t.lineId);
        j.addProperty("people_num", t.peopleNum);
        j.addProperty("price_per_people", t.price);
        j.addProperty("create_time", t.createTime);
        j.add("start_time", Api.str(t.startTime));
        j.addProperty("start_time_min", t.startMin);
        j.addProperty("start_time_max", t.startMax);
        j.add("note", Api.str(t.note));
        j.add("end_time", Api.str(t.endTime));
        Line l = lines.get(t.lineId);
        j.add("start_address", l.place.get("start_address"));
        j.add("end_address", l.place.get("end_address"));
        j.addProperty("status", t.status);
        JsonArray list = new JsonArray();
        double total = 0;
        int count = 0, people = 0;
        for (Order o : tripOrders(t)) {
            list.add(tripOrder(o));
            if (!cancelled(o)) {
                total += o.serverPrice * o.peopleNum;
                count++;
                people += o.peopleNum;
            }
        }
        j.addProperty("total_price", Api.round2(total));
        j.addProperty("total_order_num", count);
        j.addProperty("total_people_num", people);
        j.add("orders", list);
        j.addProperty("user_id", t.userId);
        return j;
    }
}
