// Stands in for the app's REST API server: a small HTTP server (JDK HttpServer + Gson) that
// answers every endpoint of rest/ApiService from the in-memory Store, checking signed calls the
// way rest/Parameters signs them. Tests start it in-process; main() runs it alone.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every reply is HTTP 200 with {"data", "errors", "warnings", "page"}; a failed call has data null
 * and errors [{"code", "msg", "on"}] with the codes of rest/model/Error.java. Lists the app pages
 * through take "_page" (from 1) and hold 10 rows a page; page.total is the number of pages.
 */
public class ApiStub {

    private static final long MAX_CLOCK_SKEW_SECONDS = 60 * 60;
    private static final int PAGE_SIZE = 10;
    private static final int GROUPS_PAGE_SIZE = 50;
    private static final double CASHOUT_LIMIT = 5.0;
    private static final int PAYMENT_DAY_OF_MONTH = 10;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** Paths and the methods each accepts. */
    private static final Map<String, List<String>> ROUTES = new HashMap<>();
    /** Calls without any signature; announcements carry user id and key only. */
    private static final List<String> UNSIGNED = Arrays.asList(
            "/v1/auth", "/v1/authGoogle", "/v1/authFB", "/v1/register", "/v1/forgotPassword");

    static {
        for (String p : new String[]{"/v1/auth", "/v1/authGoogle", "/v1/authFB", "/v1/register",
                "/v1/forgotPassword", "/v1/shorten"}) {
            ROUTES.put(p, Collections.singletonList("POST"));
        }
        for (String p : new String[]{"/v1/domains", "/v1/urlsStats", "/v1/urlGroups", "/v1/profile",
                "/v1/accountCountries", "/v1/popads", "/v1/publisherStats", "/v1/accountTotalReferrals",
                "/v1/accountAdvReferrals", "/v1/accountPopReferrals", "/v1/accountPubReferrals",
                "/v1/requestWithdraw", "/v1/withdraw", "/v1/announcements"}) {
            ROUTES.put(p, Collections.singletonList("GET"));
        }
        ROUTES.put("/v1/account", Arrays.asList("GET", "PUT"));
        ROUTES.put("/v1/gdprStatus", Arrays.asList("GET", "PUT"));
        ROUTES.put("/v1/password", Collections.singletonList("PUT"));
        ROUTES.put("/v1/urls/{id}", Collections.singletonList("DELETE"));
    }

    private final Store store = new Store();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private volatile boolean verbose;

    private ApiStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in on 127.0.0.1; port 0 picks a free one. */
    public static ApiStub start(int port) {
        try {
            ApiStub stub = new ApiStub(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) throws InterruptedException {
        ApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stub.verbose = true;
        Store.User demo = stub.store.user(Store.DEMO_USER_ID);
        System.out.println("API stand-in listening at " + stub.url());
        System.out.println("Demo user: " + demo.email + " / " + demo.username + ", password " + demo.password
                + ", Google id token " + demo.googleToken);
        System.out.println("  userId " + demo.id + ", publicKey " + demo.publicKey + ", secretKey " + demo.secretKey);
        Thread.currentThread().join();
    }

    /**
     * HMAC-SHA256 hex, keyed by the secret, of the parameters other than _hash sorted by key and
     * joined as key=URL-encoded value with '&amp;': what Parameters.getHmac sends.
     */
    public static String sign(Map<String, String> params, String secretKey) {
        List<String> keys = new ArrayList<>(params.keySet());
        keys.remove("_hash");
        Collections.sort(keys);
        StringBuilder query = new StringBuilder();
        try {
            for (String key : keys) {
                if (query.length() > 0) query.append('&');
                query.append(key).append('=').append(URLEncoder.encode(params.get(key), "UTF-8"));
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(query.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- plumbing

    /** One call: method, path, the query and form parameters, and the signed-in user. */
    static final class Request {
        final String method, path;
        final Map<String, String> params;
        Store.User user;
        int pageTotal = 1, pageCurrent = 1;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        long number(String key, long fallback) throws ApiError {
            if (get(key).isEmpty()) return fallback;
            try {
                return Long.parseLong(get(key));
            } catch (NumberFormatException e) {
                throw new ApiError(13, "Invalid number.", key);
            }
        }

        /** yyyy-MM-dd (the app's dateToSqlDate), or yyyy-MM for the first of that month. */
        LocalDate date(String key, LocalDate fallback) throws ApiError {
            String v = get(key);
            if (v.isEmpty()) return fallback;
            try {
                return v.length() == 7 ? YearMonth.parse(v).atDay(1) : LocalDate.parse(v);
            } catch (DateTimeParseException e) {
                throw new ApiError(13, "Invalid date, expected yyyy-MM-dd.", key);
            }
        }

        <T> List<T> page(List<T> all, int size) {
            pageCurrent = (int) Math.max(1, parseOr(get("_page"), 1));
            pageTotal = Math.max(1, (all.size() + size - 1) / size);
            int from = Math.min(all.size(), (pageCurrent - 1) * size);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }

        private static long parseOr(String v, long fallback) {
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** A failed call: one or more entries of the errors list. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final List<Map<String, Object>> errors = new ArrayList<>();

        ApiError() {
            super(null, null, false, false);
        }

        ApiError(int code, String msg, String on) {
            this();
            add(code, msg, on);
        }

        ApiError add(int code, String msg, String on) {
            errors.add(obj("code", code, "msg", msg, "on", on));
            return this;
        }
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply;
        Request request = null;
        try {
            request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params(exchange));
            Object data;
            synchronized (store) {
                data = route(request);
            }
            reply = obj("data", data, "errors", new ArrayList<>(), "warnings", new ArrayList<>(),
                    "page", obj("total", request.pageTotal, "current", request.pageCurrent));
        } catch (ApiError e) {
            reply = obj("data", null, "errors", e.errors, "warnings", new ArrayList<>(), "page", obj("total", 0, "current", 0));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = obj("data", null, "errors", new ApiError(10, "Internal error: " + e, null).errors,
                    "warnings", new ArrayList<>(), "page", obj("total", 0, "current", 0));
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
                    + (reply.get("data") == null ? gson.toJson(reply.get("errors")) : "ok"));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string parameters, then those of a form body (POST and PUT). */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.putIfAbsent(key, value);
        }
    }

    private Object route(Request r) throws ApiError {
        String path = r.path.replaceAll("/+$", "");
        String route = path.matches("/v1/urls/[^/]+") ? "/v1/urls/{id}" : path;
        List<String> methods = ROUTES.get(route);
        if (methods == null) {
            throw new ApiError(9, "Request has been made against a non-existing endpoint.", null);
        }
        if (!methods.contains(r.method)) {
            throw new ApiError(11, "This endpoint expects " + String.join(" or ", methods) + ".", null);
        }
        if (!UNSIGNED.contains(route)) {
            verify(r, !route.equals("/v1/announcements"));
        }
        switch (r.method + " " + route) {
            case "POST /v1/auth": return auth(r);
            case "POST /v1/authGoogle": return authGoogle(r);
            case "POST /v1/authFB": return authFb(r);
            case "POST /v1/register": return register(r);
            case "POST /v1/forgotPassword": return forgotPassword(r);
            case "GET /v1/profile": return profile(r.user);
            case "GET /v1/account": return accountDetails(r.user);
            case "PUT /v1/account": return updateAccount(r);
            case "PUT /v1/password": return updatePassword(r);
            case "GET /v1/domains": return domains(r);
            case "POST /v1/shorten": return shorten(r);
            case "GET /v1/urlsStats": return urlsStats(r);
            case "DELETE /v1/urls/{id}": return deleteUrl(r, path.substring(path.lastIndexOf('/') + 1));
            case "GET /v1/urlGroups": return urlGroups(r);
            case "GET /v1/accountCountries": return countries();
            case "GET /v1/publisherStats": return publisherStats(r);
            case "GET /v1/popads": return popads(r);
            case "GET /v1/accountTotalReferrals": return totalReferrals(r);
            case "GET /v1/accountPubReferrals": return referrals(r, "pub", "grandTotalPublisherReferralsCommission");
            case "GET /v1/accountAdvReferrals": return referrals(r, "adv", "grandTotalAdvertiserReferralsCommission");
            case "GET /v1/accountPopReferrals": return referrals(r, "pop", "grandTotalPopadReferralsCommission");
            case "GET /v1/withdraw": return withdraw(r.user);
            case "GET /v1/requestWithdraw": return requestWithdraw(r.user);
            case "GET /v1/announcements": return r.page(store.announcements, PAGE_SIZE);
            case "GET /v1/gdprStatus": return obj("status", r.user.gdprAnswer != null);
            case "PUT /v1/gdprStatus": return updateGdpr(r);
            default: throw new ApiError(9, "Request has been made against a non-existing endpoint.", null);
        }
    }

    /** User (3) and key (4); for fully signed calls also timestamp (6 missing, 5 outdated) and hash (8 missing, 7 wrong). */
    private void verify(Request r, boolean signed) throws ApiError {
        Store.User user = store.user(Request.parseOr(r.get("_user_id"), -1));
        if (user == null) throw new ApiError(3, "Your user ID is invalid.", "_user_id");
        if (!user.publicKey.equals(r.get("_api_key"))) throw new ApiError(4, "Your key is invalid.", "_api_key");
        r.user = user;
        if (!signed) return;
        long timestamp = Request.parseOr(r.get("_timestamp"), Long.MIN_VALUE);
        if (timestamp == Long.MIN_VALUE) throw new ApiError(6, "Your timestamp is missing or invalid.", "_timestamp");
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > MAX_CLOCK_SKEW_SECONDS) {
            throw new ApiError(5, "Your timestamp is outdated.", "_timestamp");
        }
        if (r.get("_hash").isEmpty()) throw new ApiError(8, "The precalculated hash was not found.", "_hash");
        if (!r.get("_hash").equalsIgnoreCase(sign(r.params, user.secretKey))) {
            throw new ApiError(7, "Your hash does not match up what was calculated by the server.", "_hash");
        }
    }

    private static String round(double value, int decimals) {
        return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private static double round5(double value) {
        return Double.parseDouble(round(value, 5));
    }

    private static Map<String, Object> message(String text) {
        return obj("message", text);
    }

    // ---------------------------------------------------------------- sign in, register

    private static Map<String, Object> auth(Store.User u) {
        return obj("userId", u.id, "publicKey", u.publicKey, "secretKey", u.secretKey);
    }

    private Object auth(Request r) throws ApiError {
        Store.User user = store.userByLogin(r.get("username"));
        if (user == null || !user.password.equals(r.params.get("password"))) {
            throw new ApiError(21, "Unable to login with the provided email address and/or password.", "password");
        }
        return auth(user);
    }

    /**
     * A token linked to an account signs in. An unknown one needs is_terms_accepted=1 and then
     * opens an account: "google-token-NAME" becomes NAME@example.com, username NAME.
     */
    private Object authGoogle(Request r) throws ApiError {
        String token = r.get("id_token");
        if (token.isEmpty()) throw new ApiError(13, "The Google id token is missing.", "id_token");
        Store.User user = store.userByGoogleToken(token);
        if (user != null) return auth(user);
        if (!"1".equals(r.get("is_terms_accepted"))) {
            throw new ApiError(32, "Terms & Conditions must be accepted.", "is_terms_accepted");
        }
        String name = token.replaceFirst("^google-token-", "").replaceAll("[^A-Za-z0-9._-]", "");
        if (name.isEmpty()) name = "google" + (store.users.size() + 1);
        String username = name;
        for (int i = 2; store.userByUsername(username) != null; i++) {
            username = name + i;
        }
        String email = username + "@example.com";
        Store.User existing = store.userByEmail(email);
        if (existing != null) {
            // The Google account's address is already registered: link it to that account.
            existing.googleToken = token;
            return auth(existing);
        }
        user = store.createUser(email, username, Store.sha256Hex(token), name);
        user.googleToken = token;
        return auth(user);
    }

    private Object authFb(Request r) throws ApiError {
        Store.User user = store.userByFbToken(r.get("fb_access_token"));
        if (user == null) {
            throw new ApiError(21, "No account is linked to this Facebook login.", "fb_access_token");
        }
        return auth(user);
    }

    private Object register(Request r) throws ApiError {
        String email = r.get("email"), username = r.get("username");
        String password = r.params.getOrDefault("password", ""), password2 = r.params.getOrDefault("password2", "");
        ApiError error = new ApiError();
        if (!EMAIL.matcher(email).matches()) {
            error.add(13, "Please enter a valid email address.", "email");
        } else if (!email.equalsIgnoreCase(r.get("email2"))) {
            error.add(13, "The email addresses do not match.", "email2");
        } else if (store.userByEmail(email) != null) {
            error.add(13, "An account with this email address already exists.", "email");
        }
        if (password.length() < 6) {
            error.add(13, "The password must be at least 6 characters long.", "password");
        } else if (!password.equals(password2)) {
            error.add(13, "The passwords do not match.", "password2");
        }
        if (r.get("name").isEmpty()) {
            error.add(13, "Please enter your name.", "name");
        }
        if (!username.matches("[A-Za-z0-9._-]{3,30}")) {
            error.add(13, "The username must be 3 to 30 letters, digits, dots, dashes or underscores.", "username");
        } else if (store.userByUsername(username) != null) {
            error.add(13, "This username is already taken.", "username");
        }
        if (!error.errors.isEmpty()) throw error;
        store.createUser(email, username, password, r.get("name"));
        return message("Your account has been created. We have sent a confirmation link to " + email + ".");
    }

    private Object forgotPassword(Request r) throws ApiError {
        String email = r.get("email");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(13, "Please enter a valid email address.", "email");
        }
        // The same answer whether or not the address is known, so it reveals nothing.
        return message("If an account exists for " + email + ", we have sent it instructions to reset the password.");
    }

    // ---------------------------------------------------------------- account

    private static Object profile(Store.User u) {
        return obj("id", String.valueOf(u.id), "email", u.email, "username", u.username, "name", u.name,
                "avatar", u.avatar, "locale", u.locale);
    }

    private static Object accountDetails(Store.User u) {
        return obj("user_id", u.id, "username", u.username, "account_type", u.accountType, "full_name", u.fullName,
                "company_name", u.companyName, "locale", u.locale, "country_code", u.countryCode,
                "default_domain_id", u.defaultDomainId, "withdraw_type", u.withdrawType, "withdraw_email", u.withdrawEmail,
                "opt_in_out", u.optInOut, "adblock_block", u.adblockBlock, "intpop", u.intpop, "telephone", u.telephone,
                "vat", u.vat, "vat_validated", u.vatValidated, "address1", u.address1, "address2", u.address2,
                "postcode", u.postcode, "city", u.city, "county", u.county);
    }

    /** Checks every field sent, then stores them all; a field not sent keeps its value. */
    private Object updateAccount(Request r) throws ApiError {
        Store.User u = r.user;
        ApiError error = new ApiError();
        String type = r.get("withdraw_type").toLowerCase(Locale.US);
        if (type.equals("payoneer") && !u.payoneerLinked) {
            throw new ApiError(26, "Please link your Payoneer account before choosing Payoneer as payment method.", "withdraw_type");
        }
        if (type.equals("paypal") && !EMAIL.matcher(r.get("withdraw_email")).matches()) {
            error.add(13, "Please enter a valid PayPal email address.", "withdraw_email");
        }
        if (r.has("username")) {
            Store.User other = store.userByUsername(r.get("username"));
            if (!r.get("username").matches("[A-Za-z0-9._-]{3,30}")) {
                error.add(13, "The username must be 3 to 30 letters, digits, dots, dashes or underscores.", "username");
            } else if (other != null && other != u) {
                error.add(13, "This username is already taken.", "username");
            }
        }
        if (r.has("full_name") && r.get("full_name").isEmpty()) {
            error.add(13, "Please enter your name.", "full_name");
        }
        if (r.has("country_code") && store.country(r.get("country_code")) == null) {
            error.add(13, "Please choose a country.", "country_code");
        }
        int accountType = (int) r.number("account_type", u.accountType);
        if (accountType != 1 && accountType != 2) {
            error.add(13, "Unknown account type.", "account_type");
        } else if (accountType == 2 && r.has("account_type") && r.get("company_name").isEmpty()) {
            error.add(13, "Please enter the company name.", "company_name");
        }
        String optInOut = r.get("opt_in_out");
        if (r.has("opt_in_out") && !optInOut.isEmpty() && !optInOut.equals("1") && !optInOut.equals("2")) {
            error.add(13, "Unknown newsletter choice.", "opt_in_out");
        }
        if (!error.errors.isEmpty()) throw error;

        if (r.has("username")) u.username = r.get("username");
        if (r.has("full_name")) u.fullName = r.get("full_name");
        if (r.has("country_code")) u.countryCode = store.country(r.get("country_code")).code;
        if (r.has("account_type")) u.accountType = accountType;
        if (r.has("company_name")) u.companyName = r.get("company_name");
        if (r.has("vat") && !r.get("vat").equals(u.vat)) {
            u.vat = r.get("vat");
            u.vatValidated = false;
        }
        if (r.has("address1")) u.address1 = r.get("address1");
        if (r.has("address2")) u.address2 = r.get("address2");
        if (r.has("city")) u.city = r.get("city");
        if (r.has("county")) u.county = r.get("county");
        if (r.has("postcode")) u.postcode = r.get("postcode");
        if (r.has("telephone")) u.telephone = r.get("telephone");
        if (r.has("withdraw_type")) u.withdrawType = type.equals("alertpay") ? "payza" : type; // the request's name for Payza
        if (r.has("withdraw_email")) u.withdrawEmail = r.get("withdraw_email");
        if (r.has("intpop")) u.intpop = r.get("intpop").equals("1");
        if (r.has("adblock_block")) u.adblockBlock = r.get("adblock_block").equals("1");
        if (r.has("opt_in_out")) u.optInOut = optInOut.isEmpty() ? null : Integer.valueOf(optInOut);
        return message("Your account details have been saved.");
    }

    private Object updatePassword(Request r) throws ApiError {
        String newPassword = r.params.getOrDefault("password1", "");
        if (!r.user.password.equals(r.params.get("password"))) {
            throw new ApiError(21, "Your current password is not correct.", "password");
        }
        if (newPassword.length() < 6) {
            throw new ApiError(13, "The new password must be at least 6 characters long.", "password1");
        }
        if (!newPassword.equals(r.params.get("password2"))) {
            throw new ApiError(13, "The new passwords do not match.", "password2");
        }
        r.user.password = newPassword;
        return message("Your password has been changed.");
    }

    private Object updateGdpr(Request r) throws ApiError {
        String status = r.get("status");
        if (!status.equals("1") && !status.equals("2")) {
            throw new ApiError(13, "The status must be 1 (yes) or 2 (no).", "status");
        }
        // The answer is also the newsletter choice of the communication preferences.
        r.user.gdprAnswer = Integer.valueOf(status);
        r.user.optInOut = r.user.gdprAnswer;
        return obj("status", true);
    }

    private Object countries() {
        List<Object> list = new ArrayList<>();
        for (Store.Country c : store.countries) {
            list.add(obj("id", c.id, "country_name", c.name, "country_code", c.code, "telephone_code", c.phone));
        }
        return list;
    }

    // ---------------------------------------------------------------- links

    private Object domains(Request r) {
        List<Object> list = new ArrayList<>();
        for (Store.Domain d : store.domainsFor(r.user)) {
            list.add(obj("id", d.id, "name", d.name, "public", d.isPublic));
        }
        return list;
    }

    private Object urlGroups(Request r) {
        List<Object> list = new ArrayList<>();
        for (Store.Group g : store.groupsOf(r.user)) {
            list.add(obj("id", g.id, "name", g.name));
        }
        return r.page(list, GROUPS_PAGE_SIZE);
    }

    private Map<String, Object> urlRow(Store.Link l, Store.Stats s) {
        return obj("urlId", l.id, "counter", l.counter, "base62", l.base62, "customName", null,
                "domainId", l.domainId, "domainName", store.domain(l.domainId).name, "advertType", l.advertType,
                "url", l.url, "title", l.title, "uniques", s.uniques, "visits", s.views, "earnings", round5(s.earnings));
    }

    /**
     * Filters: group (-1 all), searchUrl (part of the url, title or short url), fromDate/toDate
     * (stats of those days, links created by toDate). order: 1 newest, 2 visits, 3 earnings,
     * highest first.
     */
    private Object urlsStats(Request r) throws ApiError {
        long group = r.number("group", -1);
        String search = r.get("searchUrl").toLowerCase(Locale.US);
        LocalDate from = r.date("fromDate", null), to = r.date("toDate", null);
        long order = r.number("order", 1);
        List<Store.Link> matches = new ArrayList<>();
        Map<Store.Link, Store.Stats> stats = new HashMap<>();
        Store.Stats summary = new Store.Stats(), removed = new Store.Stats();
        for (Store.Link l : store.linksOf(r.user, true)) {
            Store.Stats s = l.sum(from, to);
            if (l.deleted) {
                removed.views += s.views;
                removed.uniques += s.uniques;
                removed.earnings += s.earnings;
                continue;
            }
            String shortUrl = store.domain(l.domainId).name + "/" + l.base62;
            if ((group != -1 && l.groupId != group) || (to != null && l.created.isAfter(to))
                    || !(l.url + " " + l.title + " " + shortUrl).toLowerCase(Locale.US).contains(search)) {
                continue;
            }
            matches.add(l);
            stats.put(l, s);
            summary.views += s.views;
            summary.uniques += s.uniques;
            summary.earnings += s.earnings;
        }
        Comparator<Store.Link> byId = Comparator.comparingLong(l -> -l.id);
        if (order == 2) {
            matches.sort(Comparator.<Store.Link>comparingLong(l -> -stats.get(l).views).thenComparing(byId));
        } else if (order == 3) {
            matches.sort(Comparator.<Store.Link>comparingDouble(l -> -stats.get(l).earnings).thenComparing(byId));
        } else {
            matches.sort(byId);
        }
        List<Object> rows = new ArrayList<>();
        for (Store.Link l : r.page(matches, PAGE_SIZE)) {
            rows.add(urlRow(l, stats.get(l)));
        }
        return obj("result", "success", "totalLinks", matches.size(), "lastUpdated", LocalDateTime.now().format(TIME),
                "linksPerPage", PAGE_SIZE, "data", rows,
                "summary", obj("uniques", summary.uniques, "visits", summary.views, "earnings", round5(summary.earnings)),
                "removedLinks", obj("e", round(removed.earnings, 5), "v", String.valueOf(removed.views),
                        "u", String.valueOf(removed.uniques)));
    }

    private Object deleteUrl(Request r, String id) throws ApiError {
        Store.Link link = store.link(r.user, Request.parseOr(id, -1));
        if (link == null || link.deleted) throw new ApiError(13, "The link was not found.", "id");
        link.deleted = true;
        return urlRow(link, link.sum(null, null));
    }

    /** One link per line of "url", on the named domain (the user's default one when none is named). */
    private Object shorten(Request r) throws ApiError {
        Store.Domain domain = null;
        String domainName = r.get("domain");
        for (Store.Domain d : store.domainsFor(r.user)) {
            if (domainName.isEmpty() ? d.id == r.user.defaultDomainId : d.name.equalsIgnoreCase(domainName)) domain = d;
        }
        if (domain == null) throw new ApiError(13, "Unknown short domain: " + domainName, "domain");
        long group = r.number("group", 0);
        boolean groupKnown = group == 0;
        for (Store.Group g : store.groupsOf(r.user)) {
            groupKnown |= g.id == group;
        }
        if (!groupKnown) throw new ApiError(13, "Unknown group.", "group");
        int advertType = (int) r.number("advert_type", 1);
        List<String> urls = new ArrayList<>();
        for (String url : r.get("url").split("\\s*[\\r\\n]+\\s*")) {
            if (url.isEmpty()) continue;
            if (!url.matches("(?i)[a-z][a-z0-9+.-]*://.*")) url = "http://" + url;
            if (!url.matches("(?i)(https?|ftp)://[^/\\s]+\\.[^/\\s]+([/?#]\\S*)?")) {
                throw new ApiError(13, "This is not a valid URL: " + url, "url");
            }
            urls.add(url);
        }
        if (urls.isEmpty()) throw new ApiError(13, "Please enter a URL.", "url");
        List<Object> rows = new ArrayList<>();
        for (String url : urls) {
            String host = url.replaceFirst("(?i)^[a-z]+://", "").replaceFirst("[/?#].*$", "");
            Store.Link l = store.createLink(r.user, domain, group, url, host, advertType);
            rows.add(obj("url", url, "id", l.id, "shortUrl", "http://" + domain.name + "/" + l.base62));
        }
        return rows;
    }

    // ---------------------------------------------------------------- statistics

    /** The day at noon UTC, which Gson's default Date adapter reads as the same calendar day nearly everywhere. */
    private static String isoDate(LocalDate d) {
        return d.format(Store.DAY) + "T12:00:00Z";
    }

    /** The last day of the month with data: today for the current month, none for a future one. */
    private int lastDay(YearMonth month) {
        YearMonth now = YearMonth.from(store.today);
        return month.isAfter(now) ? 0 : month.equals(now) ? store.today.getDayOfMonth() : month.lengthOfMonth();
    }

    /** The month of "date", all links or the one of "urlId": a sum and one row per day. */
    private Object publisherStats(Request r) throws ApiError {
        YearMonth month = YearMonth.from(r.date("date", store.today));
        List<Store.Link> links = store.linksOf(r.user, true);
        if (r.has("urlId")) {
            Store.Link link = store.link(r.user, r.number("urlId", -1));
            if (link == null) throw new ApiError(13, "The link was not found.", "urlId");
            links = Collections.singletonList(link);
        }
        Store.Stats[] days = new Store.Stats[lastDay(month) + 1];
        for (int i = 0; i < days.length; i++) {
            days[i] = new Store.Stats();
        }
        for (Store.Link l : links) {
            for (Store.Day d : l.days) {
                if (YearMonth.from(d.date).equals(month) && d.date.getDayOfMonth() < days.length) {
                    days[d.date.getDayOfMonth()].add(d);
                }
            }
        }
        Store.Stats total = new Store.Stats();
        List<Object> data = new ArrayList<>();
        for (int day = 1; day < days.length; day++) {
            Store.Stats s = days[day];
            total.views += s.views;
            total.uniques += s.uniques;
            total.earnings += s.earnings;
            data.add(obj("date", isoDate(month.atDay(day)), "day", day, "views", s.views,
                    "earnings", round5(s.earnings), "uniques", s.uniques));
        }
        double cpm = total.views == 0 ? 0 : total.earnings * 1000 / total.views;
        return obj("month", month.format(Store.MONTH), "visitors", total.views, "avgCpm", Double.parseDouble(round(cpm, 2)),
                "earned", round5(total.earnings), "data", data);
    }

    /** Pop-ad earnings of the month of "start", per day, with the all-time total. */
    private Object popads(Request r) throws ApiError {
        YearMonth month = YearMonth.from(r.date("start", store.today));
        double[] days = new double[lastDay(month) + 1];
        for (Store.PopDay p : store.popDays) {
            if (p.userId == r.user.id && YearMonth.from(p.date).equals(month) && p.date.getDayOfMonth() < days.length) {
                days[p.date.getDayOfMonth()] += p.amount;
            }
        }
        double total = 0;
        List<Object> data = new ArrayList<>();
        for (int day = 1; day < days.length; day++) {
            total += days[day];
            data.add(obj("date", isoDate(month.atDay(day)), "day", day, "amount", round5(days[day])));
        }
        return obj("month", month.format(Store.MONTH), "totalAmount", round5(total),
                "grandTotalAmount", round5(store.popAmount(r.user, p -> true)), "data", data);
    }

    // ---------------------------------------------------------------- referrals

    private List<Store.Referral> referralsOf(Request r, String kind) throws ApiError {
        return store.referralsOf(r.user, kind, r.date("fromDate", null), r.date("toDate", null),
                !r.get("includeBanned").equals("0"));
    }

    private static double commission(List<Store.Referral> list, String kind) {
        double sum = 0;
        for (Store.Referral ref : list) {
            if (kind == null || kind.equals(ref.kind)) sum += ref.commission;
        }
        return sum;
    }

    private Object totalReferrals(Request r) throws ApiError {
        List<Store.Referral> list = referralsOf(r, null);
        return obj("commission", obj("total", round5(commission(list, null)), "publishers", round5(commission(list, "pub")),
                "advertisers", round5(commission(list, "adv")), "popads", round5(commission(list, "pop"))),
                "count", list.size());
    }

    private Object referrals(Request r, String kind, String totalKey) throws ApiError {
        List<Store.Referral> list = referralsOf(r, kind);
        List<Object> rows = new ArrayList<>();
        for (Store.Referral ref : list) {
            if (kind.equals("adv")) {
                rows.add(obj("id", ref.id, "user_id", ref.id, "date", ref.date.format(Store.DAY), "amount", ref.earnings,
                        "status", ref.status, "referer_url", ref.refererUrl, "banned", ref.banned,
                        "comission", ref.commission, "isFinished", ref.finished));
            } else {
                rows.add(obj("id", ref.id, "earnings", ref.earnings, "date", ref.date.format(Store.DAY),
                        "referer_url", ref.refererUrl, "comission", ref.commission, "banned", ref.banned));
            }
        }
        return obj("referrals", rows, "grandTotalReferralsCount", list.size(), totalKey, round5(commission(list, kind)));
    }

    // ---------------------------------------------------------------- withdraw

    /**
     * Earnings before the previous month count as paid out; those since then, the referral
     * commissions and the bonus make up the balance. Payments go out on the 10th.
     */
    private Object withdraw(Store.User u) {
        LocalDate periodStart = store.today.withDayOfMonth(1).minusMonths(1);
        Store.Stats open = store.linkStats(u, d -> !d.date.isBefore(periodStart));
        Store.Stats paid = store.linkStats(u, d -> d.date.isBefore(periodStart));
        double popup = store.popAmount(u, p -> !p.date.isBefore(periodStart));
        double withdrawn = paid.earnings + store.popAmount(u, p -> p.date.isBefore(periodStart));
        List<Store.Referral> refs = store.referralsOf(u, null, null, null, false);
        double ref = commission(refs, null);
        double banned = commission(store.referralsOf(u, null, null, null, true), null) - ref;
        double total = open.earnings + popup + u.bonus + ref;

        LocalDate payDay = store.today.withDayOfMonth(PAYMENT_DAY_OF_MONTH);
        if (!payDay.isAfter(store.today)) payDay = payDay.plusMonths(1);
        long payDayTs = payDay.atStartOfDay(ZoneOffset.UTC).toEpochSecond();

        boolean accountSet = u.withdrawType != null && !u.withdrawType.isEmpty()
                && u.withdrawEmail != null && !u.withdrawEmail.isEmpty();
        boolean oneMonthRegistered = !u.registered.isAfter(store.today.minusMonths(1));
        boolean limitReached = total >= CASHOUT_LIMIT;
        Map<String, Object> eligible = obj("detailsNotChanged", true, "accountSet", accountSet,
                "oneMonthRegistered", oneMonthRegistered, "cashoutLimitReached", limitReached,
                "cashoutLimitAmount", CASHOUT_LIMIT, "oneMonthlyPayment", true,
                "instantPayEligible", accountSet && oneMonthRegistered && limitReached);
        Map<String, Object> withdrawal = obj("totalWORef", round5(total - ref), "refPop", round5(commission(refs, "pop")),
                "refAdv", round5(commission(refs, "adv")), "refPub", round5(commission(refs, "pub")),
                "withdrawn", round5(withdrawn), "banned", round5(banned), "ref", round5(ref), "popup", round5(popup),
                "bonus", round5(u.bonus), "totalViews", open.views, "revenue", round5(open.earnings), "total", round5(total));
        return obj("withdrawal", withdrawal, "withdrawRequested", u.pendingWithdraw != null,
                "paymentProcessor", processorName(u.withdrawType), "paymentEmail", u.withdrawEmail,
                "paymentDayTs", payDayTs, "cashoutLimit", round(CASHOUT_LIMIT, 2),
                "day", payDay.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)),
                "instantPayEnabled", true, "totalSecUntil", Math.max(0, payDayTs - System.currentTimeMillis() / 1000),
                "instantPayEligible", eligible);
    }

    private static String processorName(String type) {
        if (type == null || type.isEmpty()) return "";
        switch (type) {
            case "paypal": return "PayPal";
            default: return Character.toUpperCase(type.charAt(0)) + type.substring(1);
        }
    }

    @SuppressWarnings("unchecked")
    private Object requestWithdraw(Store.User u) throws ApiError {
        if (u.pendingWithdraw != null) {
            throw new ApiError(13, "A payment request is already pending.", null);
        }
        Map<String, Object> eligible = (Map<String, Object>) ((Map<String, Object>) withdraw(u)).get("instantPayEligible");
        if (!Boolean.TRUE.equals(eligible.get("instantPayEligible"))) {
            throw new ApiError(13, "Your account is not eligible for an instant payment.", null);
        }
        Store.WithdrawRequest request = new Store.WithdrawRequest();
        request.id = store.nextId();
        request.userId = u.id;
        request.date = LocalDateTime.now().format(TIME);
        request.status = "pending";
        u.pendingWithdraw = request;
        return obj("id", request.id, "date", request.date, "status", request.status, "userId", request.userId);
    }
}
