// Stand-in for the app's backend, which can't be had: one small HTTP server on loopback that answers
// the GraphQL operations the app sends and its REST configuration call, from in-memory state that
// the operations change. Payments stay unpaid unless a test marks them paid (markPaid).
package no.talrebex.bysykkel.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class BackendStub {

    public static final String SYSTEM_ID = "skrova-bike";
    public static final String GRAPHQL_PATH = "/public/api/v1/graphql";
    public static final String CONFIGURATION_PATH = "/public/nativeclient/configuration";
    static final ZoneId ZONE = ZoneId.of("Europe/Oslo");

    /** An object of the schema: a map with "__typename"; values may be {@link Gql.Computed}. */
    static final class Obj extends LinkedHashMap<String, Object> {
        Obj(String typename, Object... keysAndValues) {
            put("__typename", typename);
            for (int i = 0; i < keysAndValues.length; i += 2) put((String) keysAndValues[i], keysAndValues[i + 1]);
        }

        String s(String key) { return get(key) == null ? null : get(key).toString(); }

        Obj o(String key) { return (Obj) get(key); }

        @SuppressWarnings("unchecked")
        List<Obj> list(String key) { return (List<Obj>) get(key); }

        double d(String key) { return ((Number) get(key)).doubleValue(); }

        int i(String key) { return ((Number) get(key)).intValue(); }

        boolean b(String key) { return Boolean.TRUE.equals(get(key)); }
    }

    private interface Resolver {
        Object resolve(Map<String, Object> args, String token);
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Resolver> resolvers = new HashMap<>();
    private final Map<String, Gql.Doc> parsed = new HashMap<>();
    private final Map<String, String> persistedQueries = new HashMap<>();
    private HttpServer server;
    private Duration clockOffset = Duration.ZERO;
    private int nextId = 1;
    private volatile Map<String, List<String>> lastRequestHeaders = Map.of();

    // ---- state ----
    private final Map<String, Obj> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Obj> verifications = new LinkedHashMap<>();
    private final Map<String, String> lastSmsCodes = new HashMap<>();
    private final Map<String, Obj> stations = new LinkedHashMap<>();
    private final Map<String, Obj> vehicles = new LinkedHashMap<>();
    private final Map<String, Obj> products = new LinkedHashMap<>();
    private final Map<String, Obj> orders = new LinkedHashMap<>();
    private final Map<String, Obj> invoices = new LinkedHashMap<>();
    private final Map<String, Obj> trips = new LinkedHashMap<>();
    private final Map<String, String> valueCodes = new HashMap<>();
    private final Set<String> usedValueCodes = new HashSet<>();
    private final Map<String, Double> discountCodes = new HashMap<>();
    private final Set<String> obosMembers = new HashSet<>();
    private final Map<String, Object> featureToggles = new LinkedHashMap<>();
    private final List<Obj> damageReportTypes = new ArrayList<>();
    private final List<Map<String, Object>> damageReports = new ArrayList<>();
    private final Obj system;
    private LocalTime opensAt = LocalTime.MIN;
    private LocalTime closesAt = LocalTime.MAX;
    private int minimumBuild = 0;

    public BackendStub() {
        system = new Obj("System", "id", SYSTEM_ID, "name", "Skrova Bysykkel", "type", "bikesharing",
                "cityName", "Skrova", "currency", "NOK", "webUrl", "https://bysykkel.skrova.example",
                "inSeason", true, "operator", "Skrova Bysykkel AS",
                "parsedContactNumber", new Obj("ParsedPhoneNumber", "formattedNumber", "+47 760 00 000"),
                "coords", List.of(coord(68.1720, 14.6480), coord(68.1720, 14.6720), coord(68.1640, 14.6720), coord(68.1640, 14.6480)),
                "sponsor", null, "paymentProvider", new Obj("PaymentProviderStripe"), "timezone", ZONE.getId(),
                "partners", List.of(new Obj("Partner", "id", "milan_atm", "name", "ATM Milano"), new Obj("Partner", "id", "obos", "name", "OBOS")),
                "suspendDebtorEnabled", false,
                "configuration", new Obj("SystemConfiguration", "showAgreedToSendDataToThirdPartiesCheckbox", true));
        system.put("insideOpeningHours", (Gql.Computed) a -> isOpen());
        system.put("closedReason", (Gql.Computed) a -> isOpen() ? null : "Utenfor åpningstid");
        system.put("workingHours", (Gql.Computed) a -> new Obj("WorkingHours",
                "startDate", LocalDate.now(ZONE).atTime(opensAt).atZone(ZONE).toInstant(),
                "endDate", LocalDate.now(ZONE).atTime(closesAt).atZone(ZONE).toInstant()));

        station("1", "Havna", "Ved fergekaia", 68.1677, 14.6588, "physical", 8, 0);
        station("2", "Skolen", "Skoleveien 2", 68.1691, 14.6525, "physical", 6, 0);
        station("3", "Kirka", "Kirkebakken", 68.1662, 14.6650, "virtual", 0, 10);
        station("4", "Butikken", "Storgata 10", 68.1685, 14.6617, "hybrid", 4, 4);
        String[][] fleet = {{"1", "bike"}, {"1", "bike"}, {"1", "bike"}, {"1", "ebike"}, {"1", "ebike"},
                {"2", "bike"}, {"2", "bike"}, {"2", "bike"}, {"2", "bike"}, {"2", "ebike"}, {"2", "ebike"},
                {"3", "bike"}, {"3", "ebike"}, {"4", "ebike"}};
        for (String[] v : fleet) vehicle(v[0], v[1]);

        product("day", "Dagspass", "Fri bruk i 24 timer. Hver tur er gratis de første 60 minuttene.", 49.0, 24 * 60, "out");
        product("month", "Månedspass", "Fri bruk i 30 dager. Hver tur er gratis de første 60 minuttene.", 149.0, 30 * 24 * 60, "in");
        product("year", "Årspass", "Fri bruk i ett år. Hver tur er gratis de første 60 minuttene.", 399.0, 365 * 24 * 60, "in");
        products.get("year").put("partners", system.list("partners").subList(0, 1));   // the yearly pass offers the milan_atm partner discount

        featureToggles.put("pauseTripEnabled", true);
        featureToggles.put("shouldAskForPushPermissions", true);
        featureToggles.put("physicalDockGroupRequestVehicleEnabled", true);
        featureToggles.put("virtualDockGroupRequestVehicleEnabled", true);
        featureToggles.put("hybridDockGroupRequestVehicleEnabled", true);

        String[][] damages = {{"flat", "Punktering"}, {"brakes", "Bremser"}, {"chain", "Kjede"},
                {"lights", "Lys"}, {"lock", "Lås"}, {"other", "Annet"}};
        for (String[] d : damages) damageReportTypes.add(new Obj("DamageReportType", "id", d[0], "localizedName", d[1]));

        valueCodes.put("GAVEKORT", "month");
        discountCodes.put("VELKOMMEN", 20.0);
        registerResolvers();
    }

    // ---- public API for tests and the start ----

    public synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open the stand-in server", e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public int port() { return server.getAddress().getPort(); }

    /** http://127.0.0.1:port/ (the app appends the GraphQL and REST paths). */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The last SMS code "sent" to a phone number, or null. */
    public synchronized String lastSmsCode(String phoneNumber) { return lastSmsCodes.get(phoneNumber); }

    /** Creates (or finds) a user and returns a fresh API token for it, as a login would. */
    public synchronized String loginToken(String phoneNumber) {
        Obj user = userByPhone(phoneNumber);
        if (user == null) user = newUser(phoneNumber);
        return issueToken(user);
    }

    public synchronized String userId(String phoneNumber) {
        Obj user = userByPhone(phoneNumber);
        return user == null ? null : user.s("id");
    }

    /** Gives the user a stored payment card (what a finished card setup in the payment page does). */
    public synchronized void addCard(String phoneNumber) {
        Obj user = requireUser(phoneNumber);
        Obj card = new Obj("Card", "id", "card-" + nextId++, "displayBrand", "Visa", "last4", "4242",
                "expiresAt", "12/" + (LocalDate.now(ZONE).getYear() % 100 + 3), "expired", false);
        card.put("removable", (Gql.Computed) a -> activeTrip(user) == null && !hasUnpaidOrders(user));
        user.put("paymentMethod", card);
    }

    /** Marks an order (by id or token) paid; a subscription order then activates its subscription. */
    public synchronized void markPaid(String orderId) {
        Obj order = findOrder(orderId);
        if (order == null) throw new IllegalArgumentException("No order " + orderId);
        order.put("status", "completed");
        order.put("completedAt", now());
        if ("subscription".equals(order.s("type"))) {
            Obj user = users.get(order.s("_userId"));
            activateSubscription(user, products.get(order.s("_productId")), order.b("_autoRenew"));
        }
    }

    /** Marks an order's or a fine's payment failed (the card was declined). */
    public synchronized void markFailed(String orderId) {
        Obj order = invoices.containsKey(orderId) ? invoices.get(orderId) : findOrder(orderId);
        if (order == null) throw new IllegalArgumentException("No order " + orderId);
        order.put("status", "payment_failed");
    }

    public synchronized void markInvoicePaid(String invoiceId) {
        Obj invoice = invoices.values().stream().filter(i -> invoiceId.equals(i.s("id")) || invoiceId.equals(i.s("token")))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No invoice " + invoiceId));
        invoice.put("status", "paid");
        invoice.put("paidAt", now());
        invoice.put("payable", false);
    }

    /** The newest order of a user, or null. */
    public synchronized String lastOrderId(String phoneNumber) {
        List<Obj> list = ordersOf(requireUser(phoneNumber));
        return list.isEmpty() ? null : list.get(0).s("id");
    }

    public synchronized String orderStatus(String orderId) {
        Obj order = findOrder(orderId);
        return order == null ? null : order.s("status");
    }

    /** Adds an unpaid fine (an invoice) to a user and returns its id. */
    public synchronized String addFine(String phoneNumber, double amount, String description) {
        Obj user = requireUser(phoneNumber);
        String id = "invoice-" + nextId++;
        invoices.put(id, new Obj("InvoiceFine", "id", id, "token", "inv_" + hex(8), "status", "open",
                "periodStart", now(), "total", amount, "paidAt", null, "payable", true,
                "description", description, "_userId", user.s("id")));
        return id;
    }

    /** Gives a user a running subscription to a product without a purchase. */
    public synchronized void activateSubscription(String phoneNumber, String productId) {
        activateSubscription(requireUser(phoneNumber), products.get(productId), false);
    }

    public synchronized void addValueCode(String code, String productId) { valueCodes.put(code, productId); }

    public synchronized void addDiscountCode(String code, double amount) { discountCodes.put(code, amount); }

    public synchronized void addObosMember(String phoneNumber) { obosMembers.add(phoneNumber); }

    /** The messaging token the app last sent for a user (null before any). */
    public synchronized String fcmToken(String phoneNumber) { return requireUser(phoneNumber).s("_fcmToken"); }

    /** Gives a user one giveaway to pass on; returns its id. */
    public synchronized String addGiveaway(String phoneNumber) {
        String id = "giveaway-" + nextId++;
        requireUser(phoneNumber).list("remainingGiveaways").add(new Obj("Giveaway", "id", id));
        return id;
    }

    public synchronized void setPenaltyStatus(String phoneNumber, String status) {
        requireUser(phoneNumber).put("penaltyStatus", status);
    }

    public synchronized void setFeatureToggle(String name, boolean value) { featureToggles.put(name, value); }

    public synchronized void setOpeningHours(LocalTime opens, LocalTime closes) {
        opensAt = opens;
        closesAt = closes;
    }

    /** The lowest app build the configuration call still reports as valid. */
    public synchronized void setMinimumBuild(int build) { minimumBuild = build; }

    /** Moves the server's clock forward (trip durations, subscription expiry, code expiry). */
    public synchronized void advanceClock(Duration duration) { clockOffset = clockOffset.plus(duration); }

    public synchronized String activeTripId(String phoneNumber) {
        Obj trip = activeTrip(requireUser(phoneNumber));
        return trip == null ? null : trip.s("id");
    }

    /** A bike trip the user rode from a station back to it, ended [minutes] after it started (as endTrip ends it); returns its id. */
    public synchronized String rideTrip(String phoneNumber, String stationId, int minutes) {
        Obj user = requireUser(phoneNumber);
        Obj trip = startTrip(user, Map.of("dockGroupId", stationId, "vehicleCategory", "bike", "subscriptionId", subscriptionOf(user).s("id")));
        trip.put("startedAt", now().minus(Duration.ofMinutes(minutes)));
        return endTrip(trip, stationId).s("id");
    }

    public synchronized int availableVehicles(String stationId) {
        return (int) vehiclesAt(stationId).stream().filter(v -> !v.b("_broken")).count();
    }

    public synchronized List<Map<String, Object>> damageReports() { return new ArrayList<>(damageReports); }

    /** The headers of the last request received (names as the server normalises them, e.g. "Authorization"). */
    public Map<String, List<String>> lastRequestHeaders() { return lastRequestHeaders; }

    public static void main(String[] args) {
        BackendStub stub = new BackendStub();
        stub.start();
        System.out.println("Stand-in backend running at " + stub.baseUrl());
        System.out.println("GraphQL: " + stub.baseUrl() + GRAPHQL_PATH.substring(1));
        System.out.println("REST:    " + stub.baseUrl() + CONFIGURATION_PATH.substring(1));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            lastRequestHeaders = new HashMap<>(ex.getRequestHeaders());
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = queryParams(ex.getRequestURI().getRawQuery());
            if (path.equals(GRAPHQL_PATH)) {
                graphql(ex, query);
            } else if (path.equals(CONFIGURATION_PATH)) {
                int build = parseInt(query.get("build"), 0);
                boolean valid;
                synchronized (this) { valid = build >= minimumBuild; }
                send(ex, 200, "application/json", gson.toJson(Map.of("valid", valid)));
            } else if (path.startsWith("/pay/") || path.startsWith("/setup/")) {
                // Unlike the real payment pages, this page takes no payment and stores no card.
                // Only markPaid, markFailed, markInvoicePaid or addCard change state.
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Betaling</h1><p>"
                        + (path.startsWith("/pay/") ? "Betalingen venter på bekreftelse." : "Kortregistrering venter.")
                        + "</p></body></html>");
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void graphql(HttpExchange ex, Map<String, String> params) throws IOException {
        Map<String, Object> request;
        if ("POST".equals(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            request = gson.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
        } else {
            request = new HashMap<>();
            request.put("operationName", params.get("operationName"));
            request.put("query", params.get("query"));
            request.put("variables", params.get("variables") == null ? null : gson.fromJson(params.get("variables"), Map.class));
            request.put("extensions", params.get("extensions") == null ? null : gson.fromJson(params.get("extensions"), Map.class));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        Map<String, Object> response;
        synchronized (this) { response = execute(request, token); }
        ex.getResponseHeaders().add("Cache-Control", "no-store");
        send(ex, 200, "application/json", gson.toJson(response));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> execute(Map<String, Object> request, String token) {
        String query = (String) request.get("query");
        Object persisted = request.get("extensions") instanceof Map
                ? ((Map<String, Object>) request.get("extensions")).get("persistedQuery") : null;
        String hash = persisted instanceof Map ? (String) ((Map<String, Object>) persisted).get("sha256Hash") : null;
        if (query == null) query = persistedQueries.get(hash);
        else if (hash != null) persistedQueries.put(hash, query);
        Map<String, Object> out = new LinkedHashMap<>();
        if (query == null) {
            out.put("errors", List.of(Map.of("message", "PersistedQueryNotFound")));
            return out;
        }
        try {
            Gql.Doc doc = parsed.computeIfAbsent(query, Gql::parse);
            Gql.Op op = doc.op((String) request.get("operationName"));
            Map<String, Object> vars = new HashMap<>(op.defaults);
            if (request.get("variables") instanceof Map) vars.putAll((Map<String, Object>) request.get("variables"));
            Map<String, Object> data = new LinkedHashMap<>();
            for (Gql.Sel s : op.sel) {
                if (s.name == null) continue;
                String key = s.alias != null ? s.alias : s.name;
                if ("__typename".equals(s.name)) {
                    data.put(key, op.kind.equals("mutation") ? "Mutation" : "Query");
                    continue;
                }
                Resolver r = resolvers.get(s.name);
                if (r == null) throw new Gql.Error("ERR_VALIDATION_FAILED", "Cannot query field \"" + s.name + "\"");
                data.put(key, Gql.project(r.resolve(Gql.args(s, vars), token), s.sub, doc, vars));
            }
            out.put("data", data);
        } catch (RuntimeException e) {
            if (!(e instanceof Gql.Error)) e.printStackTrace();
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("message", String.valueOf(e.getMessage()));
            error.put("code", e instanceof Gql.Error ? ((Gql.Error) e).code : "ERR_GENERIC");
            error.put("uuid", UUID.randomUUID().toString());
            out.put("errors", List.of(error));
            out.put("data", null);
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> queryParams(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- resolvers ----

    private void registerResolvers() {
        // Phone login and the user
        resolvers.put("createPhoneVerification", (a, t) -> createPhoneVerification(map(a.get("input")), t));
        resolvers.put("verifyPhoneCodeAndAuthenticate", (a, t) -> verifyPhoneCode(map(a.get("input"))));
        resolvers.put("currentUser", (a, t) -> me(t));
        resolvers.put("updateCurrentUser", (a, t) -> updateUser(me(t), map(a.get("input"))));
        resolvers.put("acceptTermsOfUse", (a, t) -> {
            me(t).put("agreedToTerms", true);
            return now();
        });
        resolvers.put("logOutFromApp", (a, t) -> {
            me(t);
            tokens.remove(t);
            return true;
        });
        resolvers.put("updateFCMToken", (a, t) -> {
            me(t).put("_fcmToken", a.get("token"));
            return true;
        });
        resolvers.put("requiredUserInputFields", (a, t) -> new Obj("RequiredUserInputFields", "email", true));
        resolvers.put("intercomSettings", (a, t) -> {
            Object userId = a.get("userId") != null ? a.get("userId") : me(t).get("id");
            return Map.of("user_hash", sha256("intercom:" + userId));
        });
        // The system and its stations
        resolvers.put("system", (a, t) -> checkSystem(a, system));
        resolvers.put("dockGroups", (a, t) -> checkSystem(a, new ArrayList<>(stations.values())));
        resolvers.put("suggestedDockGroups", (a, t) -> checkSystem(a, stations.values().stream()
                .sorted((x, y) -> availableVehicles(y.s("id")) - availableVehicles(x.s("id"))).limit(2)
                .collect(Collectors.toList())));
        resolvers.put("dockGroupVehicles", (a, t) -> {
            requireStation(a.get("dockGroupId"));
            return vehiclesAt((String) a.get("dockGroupId"));
        });
        resolvers.put("featureToggles", (a, t) -> {
            Obj toggles = new Obj("FeatureToggles");
            toggles.putAll(featureToggles);
            return checkSystem(a, toggles);
        });
        resolvers.put("damageReportTypes", (a, t) -> damageReportTypes);
        resolvers.put("reportDamage", (a, t) -> reportDamage(me(t), map(a.get("input"))));
        // Products, orders, payments
        resolvers.put("products", (a, t) -> checkSystem(a, new ArrayList<>(products.values())));
        resolvers.put("validateValueCode", (a, t) -> products.get(valueCodeProduct((String) a.get("valueCode"))));
        resolvers.put("redeemValueCodeExisitingUser", (a, t) -> redeemValueCode(me(t), (String) a.get("valueCode")));
        resolvers.put("placeSubscriptionOrder", (a, t) -> placeSubscriptionOrder(me(t), (String) a.get("productId")));
        resolvers.put("applyDiscountCode", (a, t) -> applyDiscountCode(myOrder(me(t), a.get("orderId")),
                (String) (a.get("code") != null ? a.get("code") : a.get("discountCode"))));
        resolvers.put("revokeDiscountCode", (a, t) -> {
            Obj order = myOrder(me(t), a.get("orderId"));
            order.put("discount", null);
            return order;
        });
        resolvers.put("applyPartnerDiscount", (a, t) -> applyPartnerDiscount(me(t), myOrder(me(t), a.get("orderId")),
                (String) a.get("partnerId"), map(a.get("milanATMInput"))));
        resolvers.put("payOrderCheckout", (a, t) -> {
            Obj order = myOrder(me(t), a.get("orderId"));
            if (!isPaid(order)) order.put("status", "pending_payment");
            order.put("_autoRenew", Boolean.TRUE.equals(a.get("autoRenewProduct")));
            return new Obj("CheckoutSessionStripe", "redirectUrl", baseUrl() + "pay/" + order.s("token"));
        });
        resolvers.put("payOrderCharge", (a, t) -> {
            Obj user = me(t);
            Obj order = myOrder(user, a.get("orderId"));
            order.put("_autoRenew", Boolean.TRUE.equals(a.get("autoRenewProduct")));
            return charge(user, order, isPaid(order), order.s("token"));
        });
        resolvers.put("payInvoiceCharge", (a, t) -> {
            Obj user = me(t);
            Obj invoice = invoices.get(String.valueOf(a.get("invoiceId")));
            if (invoice == null || !user.s("id").equals(invoice.s("_userId"))) throw new Gql.Error("ERR_NOT_FOUND", "No such invoice");
            return charge(user, invoice, "paid".equals(invoice.s("status")), invoice.s("token"));
        });
        resolvers.put("payoffUnpaidOrders", (a, t) -> {
            Obj user = me(t);
            List<Obj> unpaid = ordersOf(user).stream().filter(this::isDebt).collect(Collectors.toList());
            if (user.get("paymentMethod") != null) unpaid.forEach(o -> o.put("status", "pending_payment"));
            return unpaid;
        });
        resolvers.put("checkPaymentCompletion", (a, t) -> checkPaymentCompletion((String) a.get("token"), (String) a.get("type")));
        resolvers.put("addPaymentMethod", (a, t) -> setupSession(me(t)));
        resolvers.put("replacePaymentMethod", (a, t) -> setupSession(me(t)));
        resolvers.put("removePaymentMethod", (a, t) -> removePaymentMethod(me(t)));
        resolvers.put("updateProductRenewal", (a, t) -> updateProductRenewal(me(t), (String) a.get("productId"),
                Boolean.TRUE.equals(a.get("isEnabled"))));
        // Partners and giveaways
        resolvers.put("attachPartnerAccount", (a, t) -> attachPartnerAccount(me(t), (String) a.get("partnerId"), map(a.get("milanATMInput"))));
        resolvers.put("detachPartnerAccount", (a, t) -> detachPartnerAccount(me(t), (String) a.get("partnerId")));
        resolvers.put("connectObosMembership", (a, t) -> {
            Obj user = me(t);
            if (!obosMembers.contains(user.s("phoneNumber"))) {
                throw new Gql.Error("ERR_OBOS_MEMBERSHIP_PHONE_NUMBER_UNKNOWN", "No membership with this phone number");
            }
            user.put("isObosMember", true);
            return user;
        });
        resolvers.put("disconnectObosMembership", (a, t) -> {
            me(t).put("isObosMember", false);
            return me(t);
        });
        resolvers.put("useGiveaway", (a, t) -> useGiveaway(me(t), (String) a.get("giveawayId"), (String) a.get("recipientEmail")));
        // Trips
        resolvers.put("startTrip", (a, t) -> startTrip(me(t), a));
        resolvers.put("pauseTrip", (a, t) -> pauseOrResume(myTrip(me(t), a.get("id")), "in_progress", "on_hold"));
        resolvers.put("resumeTrip", (a, t) -> pauseOrResume(myTrip(me(t), a.get("id")), "on_hold", "in_progress"));
        resolvers.put("endTrip", (a, t) -> endTrip(myTrip(me(t), a.get("id")), a.get("dockGroupId")));
        resolvers.put("requestTripAdditionalMinutes", (a, t) -> requestAdditionalMinutes(myTrip(me(t), a.get("tripId")), a.get("dockGroupId")));
        resolvers.put("trip", (a, t) -> myTrip(me(t), a.get("id")));
        resolvers.put("trips", (a, t) -> tripHistory(me(t), map(a.get("options"))));
        resolvers.put("personalSummary", (a, t) -> {
            List<Obj> done = finishedTrips(me(t));
            long visited = done.stream().flatMap(x -> Stream.of(x.o("startDock"), x.o("endDock")))
                    .map(dock -> dock.o("dockGroup").get("id")).distinct().count();
            return new Obj("PersonalSummary", "numberOfTrips", done.size(), "stationsVisited", (int) visited);
        });
    }

    // ---- login and user ----

    private Obj createPhoneVerification(Map<String, Object> input, String token) {
        String phone = (String) input.getOrDefault("phoneNumber", input.get("phoneNumberIntlCode"));
        String mode = String.valueOf(input.getOrDefault("mode", input.getOrDefault("action", "login")));
        if (phone == null || !phone.matches("\\+?\\d{7,15}")) {
            return phoneError("ERR_INVALID_PHONE_NUMBER", "Invalid phone number");
        }
        Obj user = userByPhone(phone);
        if (mode.equals("login") && user == null) return phoneError("ERR_UNKNOWN_PHONE_NUMBER", "Unknown phone number");
        if (!mode.equals("login") && user != null) return phoneError("ERR_IN_USE_PHONE_NUMBER", "Phone number in use");
        String userId = mode.equals("update") ? me(token).s("id") : null;
        Instant windowStart = now().minus(Duration.ofMinutes(10));
        List<Instant> recent = verifications.values().stream().filter(v -> phone.equals(v.s("phone")))
                .map(v -> (Instant) v.get("createdAt")).filter(i -> i.isAfter(windowStart)).sorted().collect(Collectors.toList());
        if (recent.size() >= 5) {
            long ttl = Duration.between(windowStart, recent.get(0)).getSeconds();
            return new Obj("PhoneVerificationRateLimit", "message", "Too many codes requested", "ttl", (int) ttl);
        }
        String sid = "VE" + hex(16);
        String code = String.format("%06d", random.nextInt(1_000_000));
        verifications.put(sid, new Obj("Verification", "phone", phone, "code", code, "mode", mode, "userId", userId,
                "createdAt", now(), "attempts", 0, "used", false));
        // Unlike the real backend, this stub sends no SMS. The code is only kept for lastSmsCode
        // and printed.
        lastSmsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return new Obj("PhoneVerification", "sid", sid, "to", phone);
    }

    private Obj verifyPhoneCode(Map<String, Object> input) {
        Obj v = verifications.get((String) input.get("twilioVerificationSid"));
        if (v == null || v.b("used")) return phoneError("ERR_PHONE_VERIFICATION_NOT_FOUND", "No such verification");
        if (((Instant) v.get("createdAt")).plus(Duration.ofMinutes(10)).isBefore(now())) {
            return phoneError("ERR_PHONE_VERIFICATION_EXPIRED", "The code has expired");
        }
        if (v.i("attempts") >= 5) return phoneError("ERR_PHONE_VERIFICATION_DENIED", "Too many wrong codes");
        if (!v.s("code").equals(input.get("code"))) {
            v.put("attempts", v.i("attempts") + 1);
            return phoneError("ERR_INVALID_PHONE_VERIFICATION_CODE", "Wrong code");
        }
        v.put("used", true);
        String phone = v.s("phone");
        Obj user;
        switch (v.s("mode")) {
            case "signup":
                if (userByPhone(phone) != null) return phoneError("ERR_IN_USE_PHONE_NUMBER", "Phone number in use");
                user = newUser(phone);
                break;
            case "update":
                user = users.get(v.s("userId"));
                user.put("phoneNumber", phone);
                break;
            default:
                user = userByPhone(phone);
        }
        return new Obj("SuccessfulAuthentication", "jwt", issueToken(user), "user", user);
    }

    private static Obj phoneError(String code, String message) {
        return new Obj("PhoneVerificationError", "errorCode", code, "message", message);
    }

    private Obj newUser(String phone) {
        String id = "user-" + nextId++;
        Obj u = new Obj("User", "id", id, "phoneNumber", phone, "name", null, "email", null, "gender", null,
                "birthYear", null, "postalCode", null, "superpowers", false, "agreedToTerms", false,
                "enabledExtendedRentalTrips", false, "penaltyStatus", "none", "remainingGiveaways", new ArrayList<Obj>(),
                "isObosMember", false, "paymentMethod", null, "agreedToReceiveEmail", false,
                "agreedToReceiveExternalPromotions", false, "agreedToSendDataToThirdParties", false,
                "productRenewals", new ArrayList<Obj>(), "partnerAccounts", new ArrayList<Obj>(),
                "enabledPushNotifications", false, "_subscription", null);
        u.put("requiresAddingPaymentCard", (Gql.Computed) a -> u.get("paymentMethod") == null);
        u.put("currentSubscription", (Gql.Computed) a -> subscriptionOf(u));
        u.put("hasUnpaidOrders", (Gql.Computed) a -> hasUnpaidOrders(u));
        u.put("hasUnpaidInvoices", (Gql.Computed) a -> invoicesOf(u).stream().anyMatch(i -> i.b("payable")));
        u.put("currentTrip", (Gql.Computed) a -> activeTrip(u));
        u.put("paginatedInvoices", (Gql.Computed) a -> page("PaginatedInvoices", invoicesOf(u), map(a.get("pagination"))));
        u.put("paginatedOrders", (Gql.Computed) a -> page("PaginatedOrders", ordersOf(u), map(a.get("pagination"))));
        users.put(id, u);
        return u;
    }

    private String issueToken(Obj user) {
        String token = "tok-" + hex(24);
        tokens.put(token, user.s("id"));
        return token;
    }

    private Obj me(String token) {
        if (token == null) throw new Gql.Error("ERR_MISSING_AUTH_TOKEN", "Authorization token is missing");
        Obj user = users.get(tokens.get(token));
        if (user == null) throw new Gql.Error("ERR_INVALID_AUTH_TOKEN", "Authorization token is not valid");
        return user;
    }

    private Obj updateUser(Obj user, Map<String, Object> input) {
        Set<String> editable = Set.of("gender", "name", "birthYear", "email", "address", "postalCode",
                "preferredLanguageCode", "enabledExtendedRentalTrips", "enabledPushNotifications", "agreedToReceiveEmail",
                "agreedToReceiveExternalPromotions", "agreedToSendDataToThirdParties");
        Object email = input.get("email");
        if (email != null && !email.toString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Gql.Error("ERR_VALIDATION_FAILED", "Invalid email address");
        }
        for (Map.Entry<String, Object> e : input.entrySet()) if (editable.contains(e.getKey())) user.put(e.getKey(), e.getValue());
        return user;
    }

    private Obj userByPhone(String phone) {
        return users.values().stream().filter(u -> phone.equals(u.s("phoneNumber"))).findFirst().orElse(null);
    }

    private Obj requireUser(String phone) {
        Obj user = userByPhone(phone);
        if (user == null) throw new IllegalArgumentException("No user with phone number " + phone);
        return user;
    }

    // ---- stations and vehicles ----

    private static Obj coord(double lat, double lng) { return new Obj("Coordinate", "lat", lat, "lng", lng); }

    private void station(String id, String title, String subTitle, double lat, double lng, String type, int docks, int virtualDocks) {
        double r = 0.0003;
        Obj st = new Obj("DockGroup", "id", id, "enabled", true, "state", "active", "title", title, "subTitle", subTitle,
                "coord", coord(lat, lng), "requestFences", List.of(coord(lat + r, lng - r), coord(lat + r, lng + r), coord(lat - r, lng + r), coord(lat - r, lng - r)),
                "lockFences", List.of(coord(lat + r, lng - r), coord(lat + r, lng + r), coord(lat - r, lng + r), coord(lat - r, lng - r)),
                "type", type, "_docks", docks, "_virtualDocks", virtualDocks);
        st.put("availabilityInfo", (Gql.Computed) a -> availability(st));
        stations.put(id, st);
    }

    private Obj availability(Obj st) {
        List<Obj> here = vehiclesAt(st.s("id"));
        int docked = (int) here.stream().filter(v -> v.get("_dock") != null).count();
        int physicalFree = st.i("_docks") - docked;
        int virtualFree = st.i("_virtualDocks") - (here.size() - docked);
        Map<String, Integer> ok = new LinkedHashMap<>(), broken = new LinkedHashMap<>();
        for (Obj v : here) (v.b("_broken") ? broken : ok).merge(v.s("category"), 1, Integer::sum);
        return new Obj("DockGroupAvailability", "totalNumberOfDocks", st.i("_docks") + st.i("_virtualDocks"),
                "availableDocks", physicalFree + virtualFree, "availableVirtualDocks", virtualFree,
                "availablePhysicalDocks", physicalFree, "availableVehicles", ok.values().stream().mapToInt(i -> i).sum(),
                "brokenDocks", 0, "brokenVehicles", broken.values().stream().mapToInt(i -> i).sum(),
                "virtualOverflowAllowed", !"physical".equals(st.s("type")), "operationsManagesCapacity", false,
                "availableVehicleCategories", categoryCounts(ok), "unavailableVehicleCategories", categoryCounts(broken));
    }

    private static List<Obj> categoryCounts(Map<String, Integer> counts) {
        return counts.entrySet().stream().map(e -> new Obj("VehicleCategoryCount", "category", e.getKey(), "count", e.getValue()))
                .collect(Collectors.toList());
    }

    private void vehicle(String stationId, String category) {
        String number = String.valueOf(100 + vehicles.size() + 1);
        Obj v = new Obj("Vehicle", "id", "vehicle-" + number, "name", ("ebike".equals(category) ? "Elsykkel " : "Sykkel ") + number,
                "number", number, "batteryCharge", "ebike".equals(category) ? 80 : null, "category", category,
                "_broken", false);
        v.put("available", (Gql.Computed) a -> v.get("_station") != null && !v.b("_broken"));
        vehicles.put(v.s("id"), v);
        park(v, stations.get(stationId));
    }

    /** Puts a vehicle at a station: in its lowest free dock, else in a virtual place. */
    private void park(Obj v, Obj st) {
        Set<Object> used = vehiclesAt(st.s("id")).stream().map(x -> x.get("_dock")).collect(Collectors.toSet());
        Integer dock = null;
        for (int n = 1; n <= st.i("_docks") && dock == null; n++) if (!used.contains(n)) dock = n;
        v.put("_station", st.s("id"));
        v.put("_dock", dock);
    }

    private List<Obj> vehiclesAt(String stationId) {
        return vehicles.values().stream().filter(v -> stationId.equals(v.get("_station"))).collect(Collectors.toList());
    }

    private Obj requireStation(Object id) {
        Obj st = stations.get(String.valueOf(id));
        if (st == null) throw new Gql.Error("ERR_INVALID_DOCKGROUP", "No such station");
        return st;
    }

    private <T> T checkSystem(Map<String, Object> args, T result) {
        Object id = args.containsKey("systemId") ? args.get("systemId") : args.get("systemID");
        if (id != null && !SYSTEM_ID.equals(id)) throw new Gql.Error("ERR_NOT_FOUND", "No system " + id);
        return result;
    }

    private boolean isOpen() {
        LocalTime t = now().atZone(ZONE).toLocalTime();
        return !t.isBefore(opensAt) && !t.isAfter(closesAt);
    }

    private Object reportDamage(Obj user, Map<String, Object> input) {
        Obj v = vehicles.get(String.valueOf(input.get("vehicleId")));
        if (v == null) throw new Gql.Error("ERR_NOT_FOUND", "No such vehicle");
        Map<String, Object> report = new LinkedHashMap<>(input);
        report.put("userId", user.s("id"));
        damageReports.add(report);
        v.put("_broken", true);
        return true;
    }

    // ---- products, orders and payments ----

    private void product(String id, String name, String description, double price, int durationMins, String renewOptMethod) {
        List<Obj> matrixes = new ArrayList<>();
        for (String category : List.of("bike", "ebike")) {
            List<Obj> steps = List.of(
                    new Obj("PriceMatrixItem", "type", "unlock", "price", "ebike".equals(category) ? 10.0 : 0.0, "quantity", 1, "minutes", 0),
                    new Obj("PriceMatrixItem", "type", "period", "price", 0.0, "quantity", 1, "minutes", 60),
                    new Obj("PriceMatrixItem", "type", "period", "price", 15.0, "quantity", 1, "minutes", 15));
            matrixes.add(new Obj("ConnectionPriceMatrix", "vehicleCategory", category,
                    "priceMatrix", new Obj("PriceMatrix", "matrix", steps, "lastStepInfinite", true)));
        }
        products.put(id, new Obj("Product", "id", id, "name", name, "descriptionText", description, "price", price,
                "validFrom", null, "validTo", null, "durationMethod", "relative", "durationMins", durationMins,
                "purchasable", true, "renewOptMethod", renewOptMethod, "partners", List.of(),
                "connectionPriceMatrixes", matrixes, "_freeMins", 60));
    }

    private Obj subscriptionOf(Obj user) {
        Obj sub = user.o("_subscription");
        // This stub never carries out a scheduled renewal. Once validTo passes, the user simply
        // has no subscription.
        return sub != null && ((Instant) sub.get("validTo")).isAfter(now()) ? sub : null;
    }

    private void activateSubscription(Obj user, Obj product, boolean autoRenew) {
        if (product == null) throw new IllegalArgumentException("No such product");
        Instant from = now();
        Obj sub = new Obj("ProductSubscription", "id", "subscription-" + nextId++, "systemId", SYSTEM_ID, "state", "active",
                "validFrom", from, "validTo", from.plus(Duration.ofMinutes(product.i("durationMins"))), "product", product);
        user.put("_subscription", sub);
        user.list("productRenewals").clear();
        if (autoRenew) user.list("productRenewals").add(new Obj("ProductRenewalScheduled", "product", product, "scheduledAt", sub.get("validTo")));
    }

    private String valueCodeProduct(String code) {
        if (code == null || !valueCodes.containsKey(code)) throw new Gql.Error("ERR_VALUE_CODE_UNKNOWN", "Unknown value code");
        if (usedValueCodes.contains(code)) throw new Gql.Error("ERR_VALUE_CODE_USED", "The value code has been used");
        return valueCodes.get(code);
    }

    private Obj redeemValueCode(Obj user, String code) {
        String productId = valueCodeProduct(code);
        if (subscriptionOf(user) != null) {
            throw new Gql.Error("ERR_VALUE_CODE_ACCOUNT_ALREADY_HAS_SUBSCRIPTION", "The account already has a subscription");
        }
        usedValueCodes.add(code);
        activateSubscription(user, products.get(productId), false);
        return new Obj("RedeemValueCodeResult", "user", user);
    }

    private Obj placeSubscriptionOrder(Obj user, String productId) {
        Obj product = products.get(productId);
        if (product == null) return new Obj("SubscriptionOrderError", "errorCode", "ERR_NOT_FOUND", "message", "No such product");
        if (!product.b("purchasable")) {
            return new Obj("SubscriptionOrderError", "errorCode", "ERR_PRODUCT_NOT_PURCHASABLE", "message", "The product can't be bought");
        }
        if (subscriptionOf(user) != null) {
            return new Obj("SubscriptionOrderError", "errorCode", "ERR_ACCOUNT_ALREADY_HAS_SUBSCRIPTION", "message", "Already subscribed");
        }
        Obj order = newOrder(user, "subscription", product.d("price"), product.s("name"));
        order.put("_productId", productId);
        return order;
    }

    private Obj newOrder(Obj user, String type, double price, String title) {
        String id = "order-" + nextId++;
        Obj order = new Obj("Order", "id", id, "token", "ord_" + hex(8), "currency", "NOK", "type", type, "status", "created",
                "completedAt", null, "createdAt", now(), "discount", null, "_price", price, "_userId", user.s("id"),
                "orderLines", List.of(new Obj("OrderLine", "totalAmount", price, "orderLineTitle", title)));
        order.put("amount", (Gql.Computed) a -> {
            Obj discount = order.o("discount");
            return Math.max(0.0, discount == null ? price : discount.d("totalAmountDiscounted"));
        });
        orders.put(id, order);
        return order;
    }

    private Obj applyDiscountCode(Obj order, String code) {
        if (code == null || !discountCodes.containsKey(code)) {
            return new Obj("DiscountCodeError", "errorCode", "ERR_DISCOUNT_NOT_FOUND", "message", "Unknown discount code");
        }
        if (order.get("discount") != null) {
            return new Obj("DiscountCodeError", "errorCode", "ERR_DISCOUNT_LIMIT_REACHED", "message", "The order already has a discount");
        }
        double amount = Math.min(discountCodes.get(code), order.d("_price"));
        order.put("discount", new Obj("Discount", "discountAmount", new Obj("AbsoluteDiscountAmount", "amount", amount),
                "totalAmountDiscounted", order.d("_price") - amount, "code", code, "partner", null));
        return order;
    }

    private Obj applyPartnerDiscount(Obj user, Obj order, String partnerId, Map<String, Object> milanInput) {
        if (partnerAccount(user, partnerId) == null && !milanInput.isEmpty()) {
            Obj attached = attachPartnerAccount(user, partnerId, milanInput);
            if (!"MilanATMCard".equals(attached.s("__typename"))) {
                return new Obj("PartnerDiscountError", "errorCode", attached.s("errorCode"), "message", attached.s("message"));
            }
        }
        if (partnerAccount(user, partnerId) == null) {
            return new Obj("PartnerDiscountError", "errorCode", "ERR_PARTNER_ACCOUNT_NOT_FOUND", "message", "No partner account");
        }
        double percent = 20;
        order.put("discount", new Obj("Discount", "discountAmount", new Obj("RelativeDiscountAmount", "amount", percent),
                "totalAmountDiscounted", order.d("_price") * (100 - percent) / 100, "code", null,
                "partner", new Obj("Partner", "id", partnerId, "name", "ATM Milano")));
        return order;
    }

    private Obj myOrder(Obj user, Object id) {
        Obj order = orders.get(String.valueOf(id));
        if (order == null || !user.s("id").equals(order.s("_userId"))) throw new Gql.Error("ERR_NOT_FOUND", "No such order");
        return order;
    }

    private Obj findOrder(String idOrToken) {
        return orders.values().stream().filter(o -> idOrToken.equals(o.s("id")) || idOrToken.equals(o.s("token")))
                .findFirst().orElse(null);
    }

    private boolean isPaid(Obj order) {
        return "completed".equals(order.s("status")) || "paid".equals(order.s("status"));
    }

    /** An unpaid trip order: what "hasUnpaidOrders" and "payoffUnpaidOrders" are about. */
    private boolean isDebt(Obj order) { return !"subscription".equals(order.s("type")) && !isPaid(order); }

    private boolean hasUnpaidOrders(Obj user) { return ordersOf(user).stream().anyMatch(this::isDebt); }

    private List<Obj> ordersOf(Obj user) {
        List<Obj> list = orders.values().stream().filter(o -> user.s("id").equals(o.s("_userId"))).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private List<Obj> invoicesOf(Obj user) {
        List<Obj> list = invoices.values().stream().filter(o -> user.s("id").equals(o.s("_userId"))).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private Obj page(String typename, List<Obj> rows, Map<String, Object> pagination) {
        int limit = parseInt(pagination.get("limit"), 25), offset = parseInt(pagination.get("offset"), 0);
        int from = Math.min(Math.max(offset, 0), rows.size()), to = Math.min(from + Math.max(limit, 0), rows.size());
        return new Obj(typename, "rows", new ArrayList<>(rows.subList(from, to)),
                "paginationInfo", new Obj("PaginationInfo", "hasNextPage", to < rows.size(), "total", rows.size()));
    }

    /** Charging the stored card: done when a test marked the document paid, else it awaits confirmation. */
    private Obj charge(Obj user, Obj document, boolean paid, String token) {
        if (paid) {
            Obj sub = subscriptionOf(user);
            return "subscription".equals(document.s("type")) && sub != null
                    ? new Obj("ChargeCompletedSubscription", "subscription", sub) : new Obj("ChargeCompleted");
        }
        if (user.get("paymentMethod") == null) {
            return new Obj("PaymentIntentError", "errorCode", "ERR_USER_NO_PAYMENT_METHOD", "message", "No payment method");
        }
        // This stub never charges the card. Orders wait in pending_payment, and fines stay open,
        // until a test calls markPaid, markInvoicePaid or markFailed.
        if (!"InvoiceFine".equals(document.s("__typename"))) document.put("status", "pending_payment");
        return new Obj("ConfirmationSessionStripe", "redirectUrl", baseUrl() + "pay/" + token);
    }

    private Obj checkPaymentCompletion(String token, String type) {
        Obj doc = "invoice".equals(type)
                ? invoices.values().stream().filter(i -> i.s("token").equals(token)).findFirst().orElse(null)
                : findOrder(token);
        if (doc == null) throw new Gql.Error("ERR_NOT_FOUND", "No payment document " + token);
        if ("paid".equals(doc.s("status")) || "completed".equals(doc.s("status"))) {
            return new Obj("AsyncProcessCompleted", "completedAt", doc.get("invoice".equals(type) ? "paidAt" : "completedAt"));
        }
        if ("payment_failed".equals(doc.s("status"))) return new Obj("AsyncProcessFailed", "paymentFailureReason", "PROCESSING_ERROR");
        return new Obj("AsyncProcessCompletionPending", "checkAfterMilliseconds", 3000);
    }

    private Obj setupSession(Obj user) {
        // In this stub the setup page stores no card, so a test calls addCard to finish the setup.
        return new Obj("SetupSessionStripe", "redirectUrl", baseUrl() + "setup/" + user.s("id") + "-" + hex(4));
    }

    private Obj removePaymentMethod(Obj user) {
        Obj card = user.o("paymentMethod");
        if (card == null) return new Obj("PaymentMethodError", "errorCode", "ERR_USER_NO_PAYMENT_METHOD", "message", "No payment method");
        if (!(Boolean) ((Gql.Computed) card.get("removable")).get(Map.of())) {
            throw new Gql.Error("ERR_VALIDATION_FAILED", "The card can't be removed during a trip or with unpaid orders");
        }
        user.put("paymentMethod", null);
        return new Obj("ObjectDeleted", "id", card.s("id"));
    }

    private Obj updateProductRenewal(Obj user, String productId, boolean enabled) {
        Obj sub = subscriptionOf(user);
        if (sub == null) return new Obj("UpdateProductRenewalError", "errorCode", "ERR_USER_NO_SUBSCRIPTION", "message", "No subscription");
        Obj product = products.get(productId);
        if (product == null || "disabled".equals(product.s("renewOptMethod"))) {
            return new Obj("UpdateProductRenewalError", "errorCode", "ERR_PRODUCT_NOT_RENEWABLE", "message", "The product can't be renewed");
        }
        user.list("productRenewals").clear();
        if (enabled) user.list("productRenewals").add(new Obj("ProductRenewalScheduled", "product", product, "scheduledAt", sub.get("validTo")));
        return user;
    }

    // ---- partners and giveaways ----

    private Obj partnerAccount(Obj user, String partnerId) {
        return user.list("partnerAccounts").stream().filter(p -> p.s("partnerId").equals(partnerId)).findFirst().orElse(null);
    }

    private Obj attachPartnerAccount(Obj user, String partnerId, Map<String, Object> input) {
        if (!"milan_atm".equals(partnerId)) {
            return new Obj("AttachPartnerAccountError", "errorCode", "ERR_PARTNER_NOT_SUPPORTED", "message", "Partner not supported");
        }
        if (partnerAccount(user, partnerId) != null) {
            return new Obj("AttachPartnerAccountError", "errorCode", "ERR_PARTNER_ACCOUNT_ALREADY_EXISTS", "message", "Already attached");
        }
        String serial = (String) input.get("serialNumber"), fiscal = (String) input.get("fiscalCode");
        if (input.get("identificationNumber") == null || serial == null || serial.isBlank()
                || fiscal == null || !fiscal.matches("[A-Za-z0-9]{16}")) {
            return new Obj("AttachPartnerAccountError", "errorCode", "ERR_PARTNER_VALIDATION", "message", "Invalid card details");
        }
        Obj card = new Obj("MilanATMCard", "partnerId", partnerId, "identificationNumber", parseInt(input.get("identificationNumber"), 0),
                "serialNumber", serial, "isValid", true, "UUID", UUID.randomUUID().toString());
        user.list("partnerAccounts").add(card);
        return card;
    }

    private Obj detachPartnerAccount(Obj user, String partnerId) {
        Obj account = partnerAccount(user, partnerId);
        if (account == null) {
            return new Obj("DetachPartnerAccountError", "errorCode", "ERR_PARTNER_ACCOUNT_NOT_FOUND", "message", "No such partner account");
        }
        user.list("partnerAccounts").remove(account);
        return new Obj("PartnerAccountDetached", "partnerId", partnerId);
    }

    private Obj useGiveaway(Obj user, String giveawayId, String email) {
        Obj giveaway = user.list("remainingGiveaways").stream().filter(g -> g.s("id").equals(giveawayId)).findFirst()
                .orElseThrow(() -> new Gql.Error("ERR_VALIDATION_FAILED", "No such giveaway"));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Gql.Error("ERR_VALIDATION_FAILED", "Invalid email address");
        }
        user.list("remainingGiveaways").remove(giveaway);
        // This stub sends no email. The giveaway is only removed and the recipient printed.
        System.out.println("Giveaway " + giveawayId + " sent to " + email);
        return user;
    }

    // ---- trips ----

    private Obj activeTrip(Obj user) {
        return trips.values().stream().filter(t -> user.s("id").equals(t.s("_userId")) && t.get("endedAt") == null)
                .findFirst().orElse(null);
    }

    private List<Obj> finishedTrips(Obj user) {
        List<Obj> list = trips.values().stream().filter(t -> user.s("id").equals(t.s("_userId")) && t.get("endedAt") != null)
                .collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private Obj myTrip(Obj user, Object id) {
        Obj trip = trips.get(String.valueOf(id));
        if (trip == null || !user.s("id").equals(trip.s("_userId"))) throw new Gql.Error("ERR_INVALID_TRIP", "No such trip");
        return trip;
    }

    private Obj startTrip(Obj user, Map<String, Object> args) {
        if (!isOpen()) throw new Gql.Error("ERR_SYSTEM_CLOSED", "The system is closed");
        if (activeTrip(user) != null) throw new Gql.Error("ERR_MAX_VEHICLE_COUNT_REACHED", "The user already has a vehicle");
        if ("blocked".equals(user.s("penaltyStatus"))) throw new Gql.Error("ERR_MAX_PENALTY_POINTS_REACHED", "The user is blocked");
        if (hasUnpaidOrders(user)) throw new Gql.Error("ERR_PAYMENT_ERROR", "Unpaid trips must be paid first");
        Obj sub = subscriptionOf(user);
        if (sub == null || !sub.s("id").equals(args.get("subscriptionId"))) {
            throw new Gql.Error("ERR_VALIDATION_FAILED", "A valid subscription is needed to start a trip");
        }
        Obj st = requireStation(args.get("dockGroupId"));
        if (!st.b("enabled")) throw new Gql.Error("ERR_DOCKGROUP_UNAVAILABLE", "The station is not available");
        Object vehicleId = args.get("vehicleId"), category = args.get("vehicleCategory");
        Obj v;
        if (vehicleId != null && !vehicleId.toString().isEmpty()) {
            v = vehicles.get(vehicleId.toString());
            if (v == null || !st.s("id").equals(v.get("_station")) || v.b("_broken")) {
                throw new Gql.Error("ERR_VEHICLE_NO_LONGER_AVAILABLE_FOR_SELECTION", "The vehicle is no longer available");
            }
        } else {
            v = vehiclesAt(st.s("id")).stream().filter(x -> !x.b("_broken") && (category == null || category.equals(x.get("category"))))
                    .findFirst().orElseThrow(() -> new Gql.Error("ERR_NO_VEHICLES_AVAILABLE", "No vehicles available"));
        }
        String id = "trip-" + nextId++;
        Obj trip = new Obj("Trip", "id", id, "startedAt", now(),
                "startDock", new Obj("Dock", "number", v.get("_dock"), "type", v.get("_dock") != null ? "physical" : "virtual", "dockGroup", st),
                "vehicle", v, "subscription", sub, "freePeriodMins", sub.o("product").get("_freeMins"), "endedAt", null,
                "endDock", null, "paymentDocument", null, "userVehicleState", "in_progress", "_userId", user.s("id"),
                "_extraMinutes", new ArrayList<Obj>());
        trip.put("duration", (Gql.Computed) a -> durationSeconds(trip));
        trip.put("rentalDetails", (Gql.Computed) a -> new Obj("RentalDetails", "totalCostIncurred", tripCost(trip),
                "duration", durationSeconds(trip), "tripAdditionalMinutesPeriodCount", trip.list("_extraMinutes").size(),
                "tripAdditionalMinutesSettings", new Obj("TripAdditionalMinutesSettings", "enabled", true,
                        "maxTripAdditionaMinutesPeriodCount", 2, "tripAdditionalMinutesPeriod", 15, "timeToRequestAdditionalMinutes", 5)));
        v.put("_station", null);
        v.put("_dock", null);
        trips.put(id, trip);
        return trip;
    }

    private Obj pauseOrResume(Obj trip, String from, String to) {
        if (to.equals("on_hold") && !Boolean.TRUE.equals(featureToggles.get("pauseTripEnabled"))) {
            throw new Gql.Error("ERR_VALIDATION_FAILED", "Pausing trips is not enabled");
        }
        if (!from.equals(trip.s("userVehicleState"))) throw new Gql.Error("ERR_INVALID_TRIP", "The trip is not " + from);
        trip.put("userVehicleState", to);
        return trip;
    }

    private Obj endTrip(Obj trip, Object dockGroupId) {
        if (trip.get("endedAt") != null) throw new Gql.Error("ERR_INVALID_TRIP", "The trip has ended");
        Obj st = requireStation(dockGroupId);
        if (availability(st).i("availableDocks") <= 0) throw new Gql.Error("ERR_NO_AVAILABLE_DOCKS", "No free docks at the station");
        Obj v = trip.o("vehicle");
        park(v, st);
        trip.put("endDock", new Obj("Dock", "number", v.get("_dock"), "type", v.get("_dock") != null ? "physical" : "virtual", "dockGroup", st));
        trip.put("endedAt", now());
        trip.put("userVehicleState", "completed");
        double cost = tripCost(trip);
        // This stub attempts no charge, so the order stays pending_payment. Until markPaid,
        // hasUnpaidOrders is true and startTrip refuses the user's next trip.
        if (cost > 0) {
            Obj order = newOrder(users.get(trip.s("_userId")), "trip", cost, "Tur " + (durationSeconds(trip) / 60) + " min");
            order.put("status", "pending_payment");
            trip.put("paymentDocument", order);
        }
        return trip;
    }

    private Obj requestAdditionalMinutes(Obj trip, Object dockGroupId) {
        if (!"in_progress".equals(trip.s("userVehicleState"))) return extraTimeError("TRIP_NOT_IN_PROGRESS", "The trip is not in progress");
        if (availability(requireStation(dockGroupId)).i("availableDocks") > 0) {
            return extraTimeError("DOCK_GROUP_NOT_FULL", "The station has free docks");
        }
        if (trip.list("_extraMinutes").size() >= 2) {
            return extraTimeError("EXCEED_MAX_REQUESTED_AMOUNT_ADDITIONAL_MINUTES", "No more extra time can be given");
        }
        Obj extra = new Obj("TripAdditionalMinutes", "value", 15, "createdAt", now());
        trip.list("_extraMinutes").add(extra);
        return extra;
    }

    private static Obj extraTimeError(String code, String message) {
        return new Obj("TripAdditionalMinutesError", "code", code, "message", message);
    }

    private int durationSeconds(Obj trip) {
        Instant end = trip.get("endedAt") != null ? (Instant) trip.get("endedAt") : now();
        return (int) Duration.between((Instant) trip.get("startedAt"), end).getSeconds();
    }

    /** Walks the product's price matrix for the vehicle's category over the billed minutes. */
    private double tripCost(Obj trip) {
        long minutes = (durationSeconds(trip) + 59) / 60;
        for (Obj extra : trip.list("_extraMinutes")) minutes -= extra.i("value");
        String category = trip.o("vehicle").s("category");
        Obj matrix = trip.o("subscription").o("product").list("connectionPriceMatrixes").stream()
                .filter(m -> category.equals(m.s("vehicleCategory"))).findFirst().orElseThrow().o("priceMatrix");
        double cost = 0;
        Obj last = null;
        for (Obj step : matrix.list("matrix")) {
            if ("unlock".equals(step.s("type"))) {
                cost += step.d("price");
                continue;
            }
            last = step;
            for (int q = 0; q < step.i("quantity") && minutes > 0; q++) {
                cost += step.d("price");
                minutes -= step.i("minutes");
            }
        }
        while (matrix.b("lastStepInfinite") && last != null && minutes > 0) {
            cost += last.d("price");
            minutes -= last.i("minutes");
        }
        return cost;
    }

    private List<Obj> tripHistory(Obj user, Map<String, Object> options) {
        int perPage = parseInt(options.get("perPage"), 10), page = Math.max(parseInt(options.get("page"), 1), 1);
        List<Obj> done = finishedTrips(user);
        int from = Math.min((page - 1) * perPage, done.size());
        return new ArrayList<>(done.subList(from, Math.min(from + perPage, done.size())));
    }

    // ---- helpers ----

    private Instant now() { return Instant.now().plus(clockOffset); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
    }

    /** JSON numbers arrive as doubles (Gson) or text (query strings). */
    private static int parseInt(Object value, int fallback) {
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? fallback : (int) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
