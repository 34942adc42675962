// Part of the stand-in for the app's backend (stubs/server): the user-side endpoints — global config,
// SMS code and login, the user's data and profile, car-owner approval, the wallet and the share record.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountHandlers {

    private AccountHandlers() {}

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, Api.Endpoint> routes) {
        routes.put("/interface/config/get_global_config.php", AccountHandlers::globalConfig);
        routes.put("/interface/user/get_verify_code.php", AccountHandlers::verifyCode);
        routes.put("/interface/user/login.php", AccountHandlers::login);
        routes.put("/interface/user/get_user_data.php", AccountHandlers::userData);
        routes.put("/interface/user/update_user_info.php", AccountHandlers::updateInfo);
        routes.put("/interface/user/update_user_pic.php", AccountHandlers::updatePic);
        routes.put("/interface/user/add_car_info.php", AccountHandlers::addCarInfo);
        routes.put("/interface/user/get_car_apply_status.php", AccountHandlers::carApplyStatus);
        routes.put("/interface/user/get_user_account.php", AccountHandlers::userAccount);
        routes.put("/interface/user/add_bank.php", AccountHandlers::addBank);
        routes.put("/interface/user/set_bank_default.php", AccountHandlers::setBankDefault);
        routes.put("/interface/user/apply_cash.php", AccountHandlers::applyCash);
        routes.put("/interface/user/share.php", AccountHandlers::share);
    }

    // ---- start and login ----

    /** NetGetConfig.Data; share_urls sends this server's address as Config.serverUrl. */
    static JsonElement globalConfig(Api.Req req) {
        State st = req.state;
        JsonObject cfg = st.data.getAsJsonObject("config"), j = new JsonObject();
        for (String k : new String[]{"min_version", "last_version", "update_info", "cash_fee", "cash_server_fee", "cash_amount_min"}) {
            j.add(k, cfg.get(k));
        }
        j.addProperty("build_url", st.withBase(cfg.get("build_url").getAsString()));
        JsonObject urls = new JsonObject();
        urls.addProperty("serverUrl", st.base);
        j.add("share_urls", urls);
        j.add("activity", JsonParser.parseString(st.withBase(st.data.get("activity").toString())));
        return j;
    }

    static String checkMobile(Api.Req req) {
        String mobile = req.str("mobile");
        if (Api.empty(mobile)) {
            throw Api.fail(Api.MOBILE_NULL, "mobile is empty");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw Api.fail(Api.MOBILE_FORMAT_ERROR, "mobile must be 11 digits starting with 1");
        }
        return mobile;
    }

    /** Issues a 4-digit code per mobile (the same one again while it is still valid) and prints it: there is no SMS. */
    static JsonElement verifyCode(Api.Req req) {
        String mobile = checkMobile(req);
        Integer mode = req.integer("mode");
        if (mode != null && mode != 0) {
            throw Api.fail(Api.PARAM_ERROR, "unknown mode " + mode);
        }
        long now = System.currentTimeMillis();
        State.Code c = req.state.codes.get(mobile);
        if (c == null || c.expires < now) {
            c = new State.Code();
            c.code = String.format("%04d", RANDOM.nextInt(10000));
            req.state.codes.put(mobile, c);
        }
        c.expires = now + req.state.codeMillis;
        req.state.issued.put(mobile, c.code);
        System.out.println("SMS code for " + mobile + ": " + c.code);
        JsonObject j = new JsonObject();
        j.addProperty("seconds", 60);
        return j;
    }

    static JsonElement login(Api.Req req) {
        State st = req.state;
        String mobile = checkMobile(req);
        Integer type = req.integer("type");
        String password = req.str("password");
        State.User user = null;
        for (State.User u : st.users.values()) {
            if (mobile.equals(u.mobile)) {
                user = u;
            }
        }
        if (type == null || type < 0 || type > 2) {
            throw Api.fail(Api.PARAM_ERROR, "unknown login type");
        }
        if (type == 0) {
            // No user has a password here.
            throw Api.fail(Api.NAME_OR_PASS_ERROR, "no password login");
        }
        if (type == 2) {
            if (user == null || password == null || !password.equals(user.token)) {
                throw Api.fail(Api.TOKEN_ERROR, "token does not match");
            }
        } else {
            State.Code c = st.codes.get(mobile);
            if (c == null || !c.code.equals(password)) {
                throw Api.fail(Api.VERIFY_ERROR, "wrong code");
            }
            st.codes.remove(mobile);
            st.issued.remove(mobile);
            if (c.expires < System.currentTimeMillis()) {
                throw Api.fail(Api.VERIFY_OUT_DATE, "code expired");
            }
            if (user == null) {
                user = newUser(st, mobile);
            }
            user.token = newToken();
        }
        JsonObject j = new JsonObject();
        j.addProperty("token", user.token);
        j.addProperty("user_id", user.id);
        return j;
    }

    static String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }

    /** A user at first login, with the opening balance and coupons the data file gives the mobile. */
    static State.User newUser(State st, String mobile) {
        State.User u = new State.User();
        u.id = st.nextId("user");
        u.mobile = mobile;
        u.name = "用户" + mobile.substring(mobile.length() - 4);
        u.createTime = Api.now();
        st.users.put(u.id, u);
        JsonArray accounts = st.data.getAsJsonArray("accounts");
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (!mobile.equals(a.get("mobile").getAsString())) {
                continue;
            }
            u.balance = a.get("balance").getAsDouble();
            if (u.balance > 0) {
                st.addHistory(u, 1, "开户余额", u.balance);
            }
            for (JsonElement ce : a.getAsJsonArray("coupons")) {
                JsonObject cj = ce.getAsJsonObject();
                State.Coupon c = new State.Coupon();
                c.id = st.nextId("coupon");
                c.name = cj.get("name").getAsString();
                c.description = cj.get("description").getAsString();
                c.type = cj.get("type").getAsInt();
                c.timeMode = cj.get("time_mode").getAsInt();
                c.amount = cj.get("amount").getAsDouble();
                c.amountMax = cj.get("amount_max").getAsDouble();
                c.duration = cj.get("duration").getAsInt();
                c.startTime = cj.has("start_time") ? cj.get("start_time").getAsString() : null;
                c.endTime = cj.has("end_time") ? cj.get("end_time").getAsString() : null;
                c.createTime = u.createTime;
                c.getTime = u.createTime;
                u.coupons.add(c);
            }
        }
        return u;
    }

    /** NetUser.UserInitData: everything the app keeps about the user, every list present. */
    static JsonElement userData(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        JsonObject j = new JsonObject();
        j.add("info", st.info(u));
        JsonArray lines = new JsonArray();
        for (State.Line l : st.lines.values()) {
            if (u.id.equals(l.userId)) {
                lines.add(st.line(l));
            }
        }
        j.add("lines", lines);
        JsonArray orders = new JsonArray();
        for (State.Order o : State.newestFirst(new ArrayList<>(st.orders.values()))) {
            if (u.id.equals(o.userId)) {
                orders.add(st.order(o));
            }
        }
        j.add("orders", orders);
        JsonArray trips = new JsonArray();
        for (State.Trip t : State.newestFirst(new ArrayList<>(st.trips.values()))) {
            if (u.id.equals(t.userId)) {
                trips.add(st.trip(t));
            }
        }
        j.add("trips", trips);
        j.add("car", u.car == null ? null : st.carInfo(u));
        j.add("recommend", null);
        wallet(st, u, j);
        return j;
    }

    static void wallet(State st, State.User u, JsonObject j) {
        j.add("account", st.account(u));
        j.add("banks", st.banks(u));
        j.add("discounts", st.coupons(u));
        j.add("cashouts", st.cashouts(u));
        j.add("account_historys", st.histories(u));
    }

    // ---- profile ----

    /** Changes name, sex, birthday, home, work and hobby only; the other keys (amount among them) are ignored. */
    static JsonElement updateInfo(Api.Req req) {
        State.User u = req.user();
        String name = req.need("name");
        Integer sex = req.integer("sex");
        if (sex != null && (sex < 0 || sex > 2)) {
            throw Api.fail(Api.PARAM_ERROR, "unknown sex " + sex);
        }
        String birthday = req.str("birthday");
        if (!Api.empty(birthday) && Api.parse(birthday, Api.DAY) == null) {
            throw Api.fail(Api.PARAM_ERROR, "birthday is not yyyy-MM-dd");
        }
        u.name = name;
        u.sex = sex == null ? 2 : sex;
        u.birthday = Api.empty(birthday) ? null : birthday.trim();
        u.home = req.str("home");
        u.work = req.str("work");
        u.hobby = req.str("hobby");
        return null;
    }

    static JsonElement updatePic(Api.Req req) {
        State.User u = req.user();
        State.Picture pic = Pictures.decode(req.need("pic_stream"));
        u.pic = Pictures.store(req.state, "head-" + u.id, pic);
        JsonObject j = new JsonObject();
        j.addProperty("pic", req.state.picUrl(u.pic));
        return j;
    }

    // ---- car-owner approval ----

    /** Stores the application (pictures decoded and served by URL; a null stream keeps the old picture) under review. */
    static JsonElement addCarInfo(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        String driverStream = req.str("driver_card_pic_stream"), carStream = req.str("car_card_pic_stream");
        State.Picture driverPic = Api.empty(driverStream) ? null : Pictures.decode(driverStream);
        State.Picture carPic = Api.empty(carStream) ? null : Pictures.decode(carStream);
        String registerTime = req.time("car_register_time");
        State.Car c = u.car;
        if (c == null) {
            c = new State.Car();
            c.createTime = Api.now();
        }
        c.brand = req.str("car_brand");
        c.serial = req.str("car_serial");
        c.driverName = req.str("driver_name");
        c.driverNumber = req.str("driver_number");
        c.carNo = req.str("car_no");
        c.registerTime = registerTime;
        c.color = req.str("car_color");
        if (driverPic != null) {
            c.driverPic = Pictures.store(st, "driver-card-" + u.id, driverPic);
        }
        if (carPic != null) {
            c.carPic = Pictures.store(st, "car-card-" + u.id, carPic);
        }
        c.status = 0;
        c.lastApplyTime = Api.now();
        c.passTime = null;
        c.rejectTime = null;
        c.rejectReason = null;
        u.car = c;
        JsonObject j = new JsonObject();
        j.addProperty("status", c.status);
        j.add("driver_card_url", Api.str(st.picUrl(c.driverPic)));
        j.add("car_card_url", Api.str(st.picUrl(c.carPic)));
        return j;
    }

    /** The review rule: an application under review passes when everything is there, else fails naming what is missing. */
    static JsonElement carApplyStatus(Api.Req req) {
        State.User u = req.user();
        State.Car c = u.car;
        if (c == null) {
            throw Api.fail(Api.NOT_USER_INFO, "no car application");
        }
        if (c.status == 0) {
            List<String> missing = new ArrayList<>();
            if (Api.empty(c.driverName)) {
                missing.add("姓名");
            }
            if (c.driverNumber == null || !c.driverNumber.trim().matches("\\d{17}[0-9Xx]")) {
                missing.add("18位身份证号");
            }
            if (Api.empty(c.carNo)) {
                missing.add("车牌号");
            }
            if (Api.empty(c.brand)) {
                missing.add("品牌");
            }
            if (Api.empty(c.color)) {
                missing.add("颜色");
            }
            if (c.registerTime == null) {
                missing.add("注册日期");
            }
            if (c.driverPic == null) {
                missing.add("驾驶证照片");
            }
            if (c.carPic == null) {
                missing.add("行驶证照片");
            }
            if (missing.isEmpty()) {
                c.status = 2;
                c.passTime = Api.now();
            } else {
                c.status = 1;
                c.rejectTime = Api.now();
                c.rejectReason = "资料不全：缺少" + String.join("、", missing);
            }
        }
        JsonObject j = new JsonObject();
        j.addProperty("status", c.status);
        j.add("reject_reason", Api.str(c.rejectReason));
        return j;
    }

    // ---- wallet ----

    static JsonElement userAccount(Api.Req req) {
        State.User u = req.user();
        JsonObject j = new JsonObject();
        wallet(req.state, u, j);
        return j;
    }

    /** A new card; the first one becomes the default. data is the card's id. */
    static JsonElement addBank(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        State.Bank b = new State.Bank();
        b.bankName = req.need("bank_name");
        b.userName = req.need("user_name");
        b.bankNo = req.need("bank_no").replaceAll("\\s", "");
        if (!b.bankNo.matches("\\d{4,30}")) {
            throw Api.fail(Api.PARAM_ERROR, "bank_no must be digits");
        }
        b.id = st.nextId("bank");
        b.createTime = Api.now();
        u.banks.add(b);
        if (u.defaultBankId == null) {
            u.defaultBankId = b.id;
        }
        return new JsonPrimitive(b.id);
    }

    static State.Bank bankOf(State.User u, String id) {
        for (State.Bank b : u.banks) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        throw Api.fail(Api.PARAM_ERROR, "no such card of this user");
    }

    static JsonElement setBankDefault(Api.Req req) {
        State.User u = req.user();
        State.Bank b = bankOf(u, req.need("bank_id"));
        u.defaultBankId = b.id;
        return new JsonPrimitive(b.id);
    }

    /** A cash-out: at least cash_amount_min, at most the balance, to a card of the caller's; the fee rate is cash_fee percent. */
    static JsonElement applyCash(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        State.Bank b = bankOf(u, req.need("bank_id"));
        Double amount = req.dbl("amount");
        if (amount == null || amount <= 0) {
            throw Api.fail(Api.PARAM_ERROR, "amount must be above 0");
        }
        amount = Api.round2(amount);
        JsonObject cfg = st.data.getAsJsonObject("config");
        if (amount < cfg.get("cash_amount_min").getAsInt()) {
            throw Api.fail(Api.DATA, "amount is below cash_amount_min");
        }
        if (amount > u.balance) {
            throw Api.fail(Api.DATA, "amount is above the balance");
        }
        u.balance = Api.round2(u.balance - amount);
        st.addHistory(u, 0, "余额提现", amount);
        State.Cashout c = new State.Cashout();
        c.id = st.nextId("cashout");
        c.userId = u.id;
        c.bankId = b.id;
        c.amount = amount;
        c.fee = cfg.get("cash_fee").getAsInt() / 100.0;
        c.createTime = Api.now();
        c.status = 0;
        u.cashouts.add(c);
        return st.cashout(c);
    }

    /** Records a share of a campaign (the app calls it after a QQ share). */
    static JsonElement share(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        String id = req.need("activity_id");
        if (campaign(st, id) == null) {
            throw Api.fail(Api.PARAM_ERROR, "no campaign " + id);
        }
        st.shares.add(new String[]{u.id, id, Api.now()});
        return null;
    }

    static JsonObject campaign(State st, String id) {
        for (JsonElement e : st.data.getAsJsonObject("activity").getAsJsonArray("activities")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
