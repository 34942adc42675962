// Part of the stand-in for the app's backend (stubs/server): the ride endpoints — lines, trips and orders,
// the searches, joining an order to a trip, the status machine, prices, paying and invitations.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class RideHandlers {

    private RideHandlers() {}

    static void register(Map<String, Api.Endpoint> routes) {
        routes.put("/interface/order/add_line.php", RideHandlers::addLine);
        routes.put("/interface/order/add_trip.php", RideHandlers::addTrip);
        routes.put("/interface/order/add_order.php", RideHandlers::addOrder);
        routes.put("/interface/order/search_trip_list.php", RideHandlers::searchTrips);
        routes.put("/interface/order/search_order_list.php", RideHandlers::searchOrders);
        routes.put("/interface/order/accept_trip.php", RideHandlers::acceptTrip);
        routes.put("/interface/order/accept_order.php", RideHandlers::acceptOrder);
        routes.put("/interface/order/send_order.php", RideHandlers::sendOrder);
        routes.put("/interface/order/cancel_order.php", RideHandlers::cancelOrder);
        routes.put("/interface/order/start_trip.php", RideHandlers::startTrip);
        routes.put("/interface/order/cancel_trip.php", RideHandlers::cancelTrip);
        routes.put("/interface/order/finish_trip.php", RideHandlers::finishTrip);
        routes.put("/interface/order/get_trip_status.php", RideHandlers::tripStatus);
        routes.put("/interface/order/get_order_status.php", RideHandlers::orderStatus);
        routes.put("/interface/order/finish_order.php", RideHandlers::finishOrder);
        routes.put("/interface/order/get_order_price.php", RideHandlers::orderPrice);
        routes.put("/interface/order/pay_order_using_account.php", RideHandlers::payWithAccount);
        routes.put("/interface/user/get_charge.php", RideHandlers::charge);
    }

    // ---- helpers ----

    static State.Order order(Api.Req req) {
        State.Order o = req.state.orders.get(req.need("order_id"));
        if (o == null) {
            throw Api.fail(Api.NO_ORDER, "no such order");
        }
        return o;
    }

    static State.Trip trip(Api.Req req) {
        State.Trip t = req.state.trips.get(req.need("trip_id"));
        if (t == null) {
            throw Api.fail(Api.NO_TRIP, "no such trip");
        }
        return t;
    }

    /** Copies the start and end of a route from the request, checking the positions are numbers and both addresses are there. */
    static void place(Api.Req req, JsonObject to) {
        for (String side : new String[]{"start", "end"}) {
            req.dbl(side + "_pos_lng");
            req.dbl(side + "_pos_lat");
            req.need(side + "_address");
        }
        State.copy(req.body, to, State.PLACE_KEYS);
    }

    /** "min" and "max" of a time window, both required, in order. */
    static String[] window(Api.Req req, String min, String max) {
        String a = req.time(min), b = req.time(max);
        if (a == null || b == null) {
            throw Api.fail(Api.PARAM_ERROR, min + " and " + max + " are required");
        }
        if (Api.millis(a) > Api.millis(b)) {
            throw Api.fail(Api.PARAM_ERROR, min + " is after " + max);
        }
        return new String[]{a, b};
    }

    static boolean active(State.Order o) {
        return o.status <= State.O_CHARGING || o.status == State.O_SERVER_PAY || o.status == State.O_SERVER_FINISH_PAY;
    }

    /** Joined to a trip and not yet paid: the statuses a passenger can pay from. */
    static boolean payable(State.Order o) {
        return (o.status >= State.O_ACCEPT && o.status <= State.O_CHARGING) || o.status == State.O_SERVER_PAY;
    }

    static String text(JsonObject place, String key) {
        JsonElement e = place.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** Province, city and district must agree where both sides name them; the township is not compared. */
    static boolean sameArea(Api.Req req, JsonObject place) {
        for (String side : new String[]{"start", "end"}) {
            for (String d : new String[]{"a", "b", "c"}) {
                String want = req.str(side + "_district_" + d), have = text(place, side + "_district_" + d);
                if (!Api.empty(want) && !Api.empty(have) && !want.trim().equals(have.trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The window [min,max] is not over and meets the asked window where one is given. */
    static boolean inTime(Api.Req req, String min, String max) {
        long lo = Api.millis(min), hi = Api.millis(max);
        String askMin = req.time("start_time_min"), askMax = req.time("start_time_max");
        return hi >= System.currentTimeMillis()
                && (askMin == null || hi >= Api.millis(askMin))
                && (askMax == null || lo <= Api.millis(askMax));
    }

    static <T> JsonArray page(Api.Req req, List<T> all, java.util.function.Function<T, JsonObject> view) {
        Integer page = req.integer("page");
        int size = req.state.pageSize, from = (page == null || page < 1 ? 0 : page - 1) * size;
        JsonArray a = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            a.add(view.apply(all.get(i)));
        }
        return a;
    }

    static JsonObject status(String key, int value) {
        JsonObject j = new JsonObject();
        j.addProperty(key, value);
        return j;
    }

    // ---- lines, trips, orders ----

    static JsonElement addLine(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        State.Line l = new State.Line();
        place(req, l.place);
        State.copy(req.body, l.place, State.LINE_KEYS);
        Integer people = req.integer("people_num");
        Double price = req.dbl("price_per_people");
        if (people == null || people < 1 || price == null || price < 0) {
            throw Api.fail(Api.PARAM_ERROR, "people_num and price_per_people are required");
        }
        l.peopleNum = people;
        l.price = price;
        l.userId = u.id;
        l.id = st.nextId("line");
        l.createTime = Api.now();
        st.lines.put(l.id, l);
        return new JsonPrimitive(l.id);
    }

    /** A trip on one of the caller's lines; one open or running trip per driver. */
    static JsonElement addTrip(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        State.Line l = st.lines.get(req.need("line_id"));
        if (l == null) {
            throw Api.fail(Api.NO_LINE, "no such line");
        }
        if (!u.id.equals(l.userId)) {
            throw Api.fail(Api.NO_CREATOR, "not the caller's line");
        }
        for (State.Trip t : st.trips.values()) {
            if (u.id.equals(t.userId) && (t.status == State.T_RELEASE || t.status == State.T_START)) {
                throw Api.fail(Api.TRIP_MAXIMUM_NOT_CREATE_TRIP, "the caller has an open trip " + t.id);
            }
        }
        Integer people = req.integer("people_num");
        Double price = req.dbl("price_per_people");
        String[] w = window(req, "start_time_min", "start_time_max");
        State.Trip t = new State.Trip();
        t.peopleNum = people == null ? l.peopleNum : people;
        t.price = price == null ? l.price : price;
        if (t.peopleNum < 1 || t.price < 0) {
            throw Api.fail(Api.PARAM_ERROR, "people_num or price_per_people out of range");
        }
        t.startMin = w[0];
        t.startMax = w[1];
        t.note = req.str("note");
        t.lineId = l.id;
        t.userId = u.id;
        t.status = State.T_RELEASE;
        t.id = st.nextId("trip");
        t.createTime = Api.now();
        st.trips.put(t.id, t);
        return new JsonPrimitive(t.id);
    }

    /** A passenger's order; one unfinished order per passenger. */
    static JsonElement addOrder(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        for (State.Order o : st.orders.values()) {
            if (u.id.equals(o.userId) && active(o)) {
                throw Api.fail(Api.ORDER_NOT_COMPLETED, "the caller has an unfinished order " + o.id);
            }
        }
        State.Order o = new State.Order();
        place(req, o.place);
        Integer people = req.integer("people_num"), other = req.integer("plan_other");
        Double price = req.dbl("plan_price");
        if (people == null || people < 1 || price == null || price < 0) {
            throw Api.fail(Api.PARAM_ERROR, "people_num and plan_price are required");
        }
        if (other != null && (other < 0 || other > 7)) {
            throw Api.fail(Api.PARAM_ERROR, "unknown plan_other " + other);
        }
        String[] w = window(req, "plan_time_min", "plan_time_max");
        o.peopleNum = people;
        o.planPrice = price;
        o.planOther = other == null ? 0 : other;
        o.planMin = w[0];
        o.planMax = w[1];
        o.userId = u.id;
        o.status = State.O_RELEASE;
        o.orderTime = Api.now();
        o.id = st.nextId("order");
        st.orders.put(o.id, o);
        return new JsonPrimitive(o.id);
    }

    /** Open trips of others with seats left that fit the districts, the seats and the time window, soonest first, paged. */
    static JsonElement searchTrips(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        Integer people = req.integer("people_num");
        List<State.Trip> found = new ArrayList<>();
        for (State.Trip t : st.trips.values()) {
            int left = st.seatsLeft(t);
            if (t.status == State.T_RELEASE && !u.id.equals(t.userId) && left > 0
                    && (people == null || people <= left)
                    && sameArea(req, st.lines.get(t.lineId).place) && inTime(req, t.startMin, t.startMax)) {
                found.add(t);
            }
        }
        found.sort(Comparator.comparing((State.Trip t) -> Api.millis(t.startMin)).thenComparing(t -> Integer.valueOf(t.id)));
        return page(req, found, st::findCar);
    }

    /** Open orders of others that fit the districts, the seats and the time window, soonest first, paged. */
    static JsonElement searchOrders(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        Integer people = req.integer("people_num");
        List<State.Order> found = new ArrayList<>();
        for (State.Order o : st.orders.values()) {
            if (o.status == State.O_RELEASE && !u.id.equals(o.userId) && (people == null || o.peopleNum <= people)
                    && sameArea(req, o.place) && inTime(req, o.planMin, o.planMax)) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparing((State.Order o) -> Api.millis(o.planMin)).thenComparing(o -> Integer.valueOf(o.id)));
        return page(req, found, st::findPeople);
    }

    /** The link of an open order to an open trip: the order is agreed at the given price. */
    static void link(State.Order o, State.Trip t, double price) {
        o.status = State.O_ACCEPT;
        o.tripId = t.id;
        o.serverPrice = price;
        o.acceptTime = Api.now();
    }

    /** The passenger joins their open order to a driver's open trip. */
    static JsonElement acceptTrip(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        State.Order o = order(req);
        if (!u.id.equals(o.userId)) {
            throw Api.fail(Api.NOT_ORDER_OWNER_NOT_SEND, "not the caller's order");
        }
        if (o.status != State.O_RELEASE) {
            throw Api.fail(Api.CHANGE_CANNOT_ORDERS, "the order is not open");
        }
        State.Trip t = trip(req);
        if (u.id.equals(t.userId)) {
            throw Api.fail(Api.CANNOT_ONESELF_ORDERS, "the caller's own trip");
        }
        if (t.status != State.T_RELEASE || st.seatsLeft(t) < o.peopleNum) {
            throw Api.fail(Api.NOT_SEND_ORDER_TO_TRIP, "the trip is not open or has too few seats");
        }
        // The passenger joins the driver's trip: the driver's price.
        link(o, t, t.price);
        return null;
    }

    /** The driver takes an open order into their open trip. */
    static JsonElement acceptOrder(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        State.Trip t = trip(req);
        if (!u.id.equals(t.userId)) {
            throw Api.fail(Api.NOT_TRIP_OWNER_NOT_EDIT, "not the caller's trip");
        }
        if (t.status != State.T_RELEASE) {
            throw Api.fail(Api.TRIP_STATUS_CHANGE_NOT_EDIT, "the trip is not open");
        }
        State.Order o = order(req);
        if (u.id.equals(o.userId)) {
            throw Api.fail(Api.CANNOT_ONESELF_ORDERS, "the caller's own order");
        }
        if (o.status != State.O_RELEASE) {
            throw Api.fail(Api.CHANGE_CANNOT_ORDERS, "the order is not open");
        }
        if (st.seatsLeft(t) < o.peopleNum) {
            throw Api.fail(Api.TRIP_STATUS_CHANGE_NOT_EDIT, "the trip has too few seats");
        }
        // The driver takes the passenger's order: the passenger's price.
        link(o, t, o.planPrice);
        return null;
    }

    /** An invitation: the passenger sends their open order to a trip, or the driver invites an open order to their trip. */
    static JsonElement sendOrder(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        State.Order o = order(req);
        State.Trip t = trip(req);
        if (!u.id.equals(o.userId) && !u.id.equals(t.userId)) {
            throw Api.fail(Api.NOT_ORDER_OWNER_NOT_SEND, "the caller owns neither the order nor the trip");
        }
        if (o.userId.equals(t.userId)) {
            throw Api.fail(Api.CANNOT_ONESELF_ORDERS, "order and trip have the same owner");
        }
        if (o.status != State.O_RELEASE) {
            throw Api.fail(Api.ORDER_STATUS_CHANGE_NOT_SEND, "the order is not open");
        }
        if (t.status != State.T_RELEASE || st.seatsLeft(t) < o.peopleNum) {
            throw Api.fail(Api.NOT_SEND_ORDER_TO_TRIP, "the trip is not open or has too few seats");
        }
        for (State.Invitation i : st.invitations) {
            if (i.orderId.equals(o.id) && i.tripId.equals(t.id) && i.senderId.equals(u.id)) {
                return new JsonPrimitive(i.id);
            }
        }
        State.Invitation i = new State.Invitation();
        i.id = st.nextId("invitation");
        i.orderId = o.id;
        i.tripId = t.id;
        i.senderId = u.id;
        i.sendTime = Api.now();
        st.invitations.add(i);
        return new JsonPrimitive(i.id);
    }

    /** Passenger cancels: an open order becomes Cancel, a joined one UserCancel (it stays on the trip's list). */
    static JsonElement cancelOrder(Api.Req req) {
        State.User u = req.user();
        State.Order o = order(req);
        if (!u.id.equals(o.userId)) {
            throw Api.fail(Api.NOT_ORDER_OWNER_NOT_CANCEL, "not the caller's order");
        }
        if (o.status == State.O_RELEASE) {
            o.status = State.O_CANCEL;
        } else if (o.status >= State.O_ACCEPT && o.status <= State.O_START) {
            o.status = State.O_USER_CANCEL;
        } else {
            throw Api.fail(Api.ORDER_STATUS_CHANGE_NOT_CANCEL, "the order can no longer be cancelled");
        }
        o.cancelTime = Api.now();
        return null;
    }

    static State.Trip ownTrip(Api.Req req, int notOwner) {
        State.User u = req.user();
        State.Trip t = trip(req);
        if (!u.id.equals(t.userId)) {
            throw Api.fail(notOwner, "not the caller's trip");
        }
        return t;
    }

    static JsonElement startTrip(Api.Req req) {
        State.Trip t = ownTrip(req, Api.NOT_TRIP_OWNER_NOT_START);
        if (t.status != State.T_RELEASE) {
            throw Api.fail(Api.TRIP_STATUS_CHANGE_NOT_START, "the trip is not open");
        }
        t.status = State.T_START;
        t.startTime = Api.now();
        for (State.Order o : req.state.tripOrders(t)) {
            if (o.status == State.O_ACCEPT) {
                o.serverStartTime = t.startTime;
            }
        }
        return status("trip_status", t.status);
    }

    /** Only an open trip nobody is riding on can be cancelled. */
    static JsonElement cancelTrip(Api.Req req) {
        State.Trip t = ownTrip(req, Api.NOT_TRIP_OWNER_NOT_CANCEL);
        if (t.status != State.T_RELEASE) {
            throw Api.fail(Api.TRIP_STATUS_CHANGE_NOT_CANCEL, "the trip is not open");
        }
        for (State.Order o : req.state.tripOrders(t)) {
            if (active(o)) {
                throw Api.fail(Api.HAVE_ORDER_NOT_CANCEL_TRIP, "order " + o.id + " is on the trip");
            }
        }
        t.status = State.T_CANCEL;
        t.endTime = Api.now();
        return status("trip_status", t.status);
    }

    /** Only when no passenger is still riding or unpaid. */
    static JsonElement finishTrip(Api.Req req) {
        State.Trip t = ownTrip(req, Api.NOT_TRIP_OWNER_NOT_FINISH);
        if (t.status != State.T_RELEASE && t.status != State.T_START) {
            throw Api.fail(Api.TRIP_STATUS_CHANGE_NOT_FINISH, "the trip is over");
        }
        for (State.Order o : req.state.tripOrders(t)) {
            if (active(o)) {
                throw Api.fail(Api.TRIP_STATUS_CHANGE_NOT_FINISH, "order " + o.id + " is not done and paid");
            }
        }
        t.status = State.T_FINISH;
        t.endTime = Api.now();
        return status("trip_status", t.status);
    }

    /** The driver's poll: stores the driver's position and lists every order ever joined to the trip. */
    static JsonElement tripStatus(Api.Req req) {
        State st = req.state;
        State.Trip t = ownTrip(req, Api.NOT_TRIP_OWNER_NOT_REFRESH);
        Double lng = req.dbl("pos_lng"), lat = req.dbl("pos_lat");
        if (lng != null && lat != null && (t.status == State.T_RELEASE || t.status == State.T_START)) {
            JsonObject p = new JsonObject();
            p.addProperty("pos_lng", lng);
            p.addProperty("pos_lat", lat);
            for (String k : new String[]{"district_a", "district_b", "district_c", "district_d", "address"}) {
                p.add(k, Api.str(req.str(k)));
            }
            p.addProperty("time", Api.now());
            t.driverPos = p;
        }
        JsonArray a = new JsonArray();
        for (State.Order o : st.tripOrders(t)) {
            a.add(st.tripOrder(o));
        }
        return a;
    }

    /** The passenger's poll (NetOrder.OrderStatus): stores the passenger's position, returns the order with its driver and trip. */
    static JsonElement orderStatus(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        State.Order o = order(req);
        if (!u.id.equals(o.userId)) {
            throw Api.fail(Api.NOT_ORDER_OWNER_NOT_REFRESH, "not the caller's order");
        }
        Double lng = req.dbl("pos_lng"), lat = req.dbl("pos_lat");
        if (lng != null && lat != null) {
            JsonObject p = new JsonObject();
            p.addProperty("pos_lng", lng);
            p.addProperty("pos_lat", lat);
            for (String k : new String[]{"district_a", "district_b", "district_c", "district_d", "address"}) {
                p.add(k, Api.str(req.str(k)));
            }
            p.addProperty("time", Api.now());
            o.userPos = p;
        }
        JsonObject j = new JsonObject();
        j.addProperty("status", o.status);
        st.orderTimes(j, o);
        State.Trip t = st.tripOf(o);
        if (t != null) {
            State.User driver = st.users.get(t.userId);
            st.serverPos(j, t);
            j.addProperty("trip_id", t.id);
            j.addProperty("server_user_id", driver.id);
            // RefreshOrder stores user_id as the order's server_user_id, so it is the driver's id here.
            j.addProperty("user_id", driver.id);
            st.profile(j, driver);
            State.copy(st.lines.get(t.lineId).place, j, State.PLACE_KEYS);
            j.addProperty("start_time_min", t.startMin);
            j.addProperty("start_time_max", t.startMax);
            j.addProperty("people_num", t.peopleNum);
            j.addProperty("plan_price", t.price);
            j.add("server_price", Api.num(o.serverPrice));
            j.add("note", Api.str(t.note));
            j.addProperty("trip_status", t.status);
            st.car(j, driver);
        }
        return j;
    }

    /** The driver drops a passenger off: unpaid becomes Finish (waiting for payment), paid during the ride FinishPay with the driver credited. */
    static JsonElement finishOrder(Api.Req req) {
        State st = req.state;
        State.User u = req.user();
        State.Order o = order(req);
        State.Trip t = st.tripOf(o);
        if (t == null || !u.id.equals(t.userId)) {
            throw Api.fail(Api.NOT_ORDER_OWNER_NOT_FINISH, "not on the caller's trip");
        }
        if (!(o.status >= State.O_ACCEPT && o.status <= State.O_START)
                && o.status != State.O_SERVER_PAY && o.status != State.O_SERVER_FINISH_PAY) {
            throw Api.fail(Api.ORDER_NOT_START_NOT_FINISH, "the passenger is not riding");
        }
        Double distance = req.dbl("server_distance");
        if (distance != null && distance < 0) {
            throw Api.fail(Api.PARAM_ERROR, "server_distance below 0");
        }
        String now = Api.now();
        if (o.serverStartTime == null) {
            o.serverStartTime = now;
        }
        o.serverEndTime = now;
        o.serverDistance = distance;
        if (o.status == State.O_SERVER_FINISH_PAY) {
            o.status = State.O_FINISH_PAY;
            st.creditDriver(o);
        } else if (o.status == State.O_SERVER_PAY) {
            o.status = State.O_CHARGING;
        } else {
            o.status = State.O_FINISH;
        }
        return status("order_status", o.status);
    }

    // ---- paying ----

    static State.Order payOrder(Api.Req req, int notOwner) {
        State.User u = req.user();
        State.Order o = order(req);
        if (!u.id.equals(o.userId)) {
            throw Api.fail(notOwner, "not the caller's order");
        }
        return o;
    }

    /** The coupon named by discount_id; null, "" and "0" mean none. */
    static State.Coupon coupon(Api.Req req) {
        String id = req.str("discount_id");
        if (Api.empty(id) || "0".equals(id.trim())) {
            return null;
        }
        for (State.Coupon c : req.user().coupons) {
            if (c.id.equals(id.trim()) && req.state.couponUsable(c)) {
                return c;
            }
        }
        throw Api.fail(Api.PARAM_ERROR, "no usable coupon " + id);
    }

    static double original(State.Order o) {
        return Api.round2(o.serverPrice * o.peopleNum);
    }

    /** The fare and what each usable coupon would leave to pay. */
    static JsonElement orderPrice(Api.Req req) {
        State st = req.state;
        State.Order o = payOrder(req, Api.NOT_ORDER_OWNER_NOT_QUERY);
        if (!payable(o)) {
            throw Api.fail(Api.ORDER_STATUS_CHANGE_NOT_QUERY, "the order is not waiting for payment");
        }
        double orig = original(o);
        JsonArray discounts = new JsonArray();
        for (State.Coupon c : st.users.get(o.userId).coupons) {
            if (st.couponUsable(c)) {
                discounts.add(st.coupon(c, State.priceWith(c, orig)));
            }
        }
        JsonObject j = new JsonObject();
        j.addProperty("amount_original", orig);
        j.add("discounts", discounts);
        return j;
    }

    /**
     * Pays from the wallet: after the drop-off (Finish/Charging) the order becomes FinishPay and the driver is credited;
     * during the ride it becomes ServerFinishPay and the driver is credited at the drop-off.
     */
    static JsonElement payWithAccount(Api.Req req) {
        State st = req.state;
        State.Order o = payOrder(req, Api.NOT_ORDER_OWNER_NOT_CANCEL);
        int next;
        if (o.status == State.O_FINISH || o.status == State.O_CHARGING) {
            next = State.O_FINISH_PAY;
        } else if (payable(o)) {
            next = State.O_SERVER_FINISH_PAY;
        } else {
            throw Api.fail(Api.DATA, "the order is not waiting for payment");
        }
        State.Coupon c = coupon(req);
        double price = State.priceWith(c, original(o));
        State.User u = st.users.get(o.userId);
        if (u.balance < price) {
            throw Api.fail(Api.DATA, "the balance is too small");
        }
        u.balance = Api.round2(u.balance - price);
        st.addHistory(u, 0, "订单支付", price);
        if (c != null) {
            c.used = true;
            o.discountId = c.id;
        }
        o.paid = price;
        o.status = next;
        if (next == State.O_FINISH_PAY) {
            st.creditDriver(o);
        }
        return status("order_status", o.status);
    }

    /** Records a pending Ping++ charge and returns its charge object; the order waits until it is paid, which never happens here. */
    static JsonElement charge(Api.Req req) {
        State st = req.state;
        String channel = req.need("channel");
        if (!"alipay".equals(channel) && !"wx".equals(channel)) {
            throw Api.fail(Api.PARAM_ERROR, "unknown channel " + channel);
        }
        State.Order o = payOrder(req, Api.NOT_ORDER_OWNER_NOT_CANCEL);
        if (!payable(o)) {
            throw Api.fail(Api.DATA, "the order is not waiting for payment");
        }
        State.Coupon c = coupon(req);
        State.Charge ch = new State.Charge();
        ch.id = "ch_stub" + st.nextId("charge");
        ch.orderId = o.id;
        ch.discountId = c == null ? "0" : c.id;
        ch.channel = channel;
        ch.amount = Math.round(State.priceWith(c, original(o)) * 100);
        ch.created = Api.now();
        st.charges.add(ch);

        long created = System.currentTimeMillis() / 1000;
        JsonObject j = new JsonObject();
        j.addProperty("id", ch.id);
        j.addProperty("object", "charge");
        j.addProperty("created", created);
        j.addProperty("livemode", false);
        j.addProperty("paid", false);
        j.addProperty("refunded", false);
        j.addProperty("app", "app_stub");
        j.addProperty("channel", channel);
        j.addProperty("order_no", o.id);
        j.addProperty("client_ip", "127.0.0.1");
        j.addProperty("amount", ch.amount);
        j.addProperty("amount_settle", ch.amount);
        j.addProperty("currency", "cny");
        j.addProperty("subject", "拼车费");
        j.addProperty("body", "订单" + o.id);
        j.add("time_paid", null);
        j.addProperty("time_expire", created + 3600);
        j.add("transaction_no", null);
        JsonObject refunds = new JsonObject();
        refunds.addProperty("object", "list");
        refunds.addProperty("url", "/v1/charges/" + ch.id + "/refunds");
        refunds.addProperty("has_more", false);
        refunds.add("data", new JsonArray());
        j.add("refunds", refunds);
        j.addProperty("amount_refunded", 0);
        j.add("failure_code", null);
        j.add("failure_msg", null);
        JsonObject meta = new JsonObject();
        meta.addProperty("order_id", o.id);
        meta.addProperty("discount_id", ch.discountId);
        j.add("metadata", meta);
        JsonObject credential = new JsonObject(), pay = new JsonObject();
        credential.addProperty("object", "credential");
        // The Alipay orderInfo here is an unsigned string, and the WeChat appId, partnerId and
        // sign are fixed strings, unlike the signed credentials a Ping++ charge holds. The payment
        // SDKs therefore cannot complete a real payment with this credential.
        if ("alipay".equals(channel)) {
            pay.addProperty("orderInfo", "out_trade_no=" + ch.id + "&total_fee=" + (ch.amount / 100.0));
        } else {
            pay.addProperty("appId", "wx_stub");
            pay.addProperty("partnerId", "stub");
            pay.addProperty("prepayId", "wx" + ch.id);
            pay.addProperty("nonceStr", AccountHandlers.newToken());
            pay.addProperty("timeStamp", created);
            pay.addProperty("packageValue", "Sign=WXPay");
            pay.addProperty("sign", "stub");
        }
        credential.add(channel, pay);
        j.add("credential", credential);
        j.add("extra", new JsonObject());
        j.add("description", null);
        return j;
    }
}
