// Stand-in for the lock/MDM server the app's four Retrofit clients talk to, used by the tests and
// the start command: an in-memory JDK HttpServer on 127.0.0.1 (ephemeral port); every reply is
// computed from LockServer.store, which reset() fills from stubs/server/seed.json.
//   LockServer.start()  starts the server once per JVM (a daemon thread), sets the System property
//                       "armourkey.server" to "http://127.0.0.1:<port>" and returns that URL.
//   LockServer.reset()  restores the seed (read from the working directory).
//   LockServer.store    the live state; tests read and change it (its fields: Store.java).
//
// Values: customer status "0" registered/inactive, "1" installed, "2" uninstalled, "3" deactivated
// (CustomerAdapter labels "0" Inactive, "1"/"2" Install with a lock icon, "3" Unclaimed; the list's
// codes array filters "1","3","0","2"). The dashboard sends its counter index as status to
// getCustomerListByCustomerStatusPage: 0 inactive, 1 install, 2 deactivated, 3 uninstall.
// Device lock_status "0" unlocked, "1" locked (CustomerAdapter; MainActivity sends lockindex 1 for
// locked, 0 for unlocked). Locked/unlocked count customers with status "1" or "2" by their devices.
// Product types "0".."4" = Product1..Product5; "0","2" take a pro point, "1","3" a lite point, "4" an
// Apple point. Replies: status "200" + response "success"; failures response "failed", status
// "400" ("200" when the auth_token is not the account's current one: the app logs out).
package lockserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lockserver.Store.Customer;
import lockserver.Store.Device;
import lockserver.Store.Retailer;

public final class LockServer {
    public static Store store;
    private static HttpServer server;
    private static String url;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter EMI_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final Path SEED = Paths.get("stubs", "server", "seed.json");
    /** Dashboard counter index (MainActivity "index") -> customer status. */
    private static final String[] INDEX_STATUS = {"0", "1", "3", "2"};

    /** One request: the last path segment, the form (or multipart text parts) and an uploaded file. */
    private static final class Req {
        String path, name;
        Map<String, String> form = new HashMap<>();
        String fileName;
        byte[] file;

        String f(String key) {
            String v = form.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private static final Map<String, Function<Req, JsonObject>> ROUTES = new HashMap<>();

    static {
        route(LockServer::account, "/api/loginRetailer", "/api/retailerDeviceValidate", "/api/get_otp_by_sms",
                "/commonapi/password-otp", "/commonapi/update-new-password", "/api/setRetailerDeviceMpin");
        route(LockServer::dashboard, "/api/getRetailerAccountBalanceV2", "/api/advertisement_show",
                "/api/getRetailerProfile", "/api/getRetailerTransaction");
        route(LockServer::customers, "/api/customerRegistrationByKegenV3", "/api/customerRegistrationByKegenUpdateV3",
                "/api/financer_list", "/api/update_customer_detailsV2",
                "/api/update_customer_signature", "/emm/generate_code", "/micromdm/generate_code");
        route(LockServer::lists, "/api/getCustomerListPage", "/api/getCustomerListSearchPage",
                "/api/getCustomerListByCustomerStatusPage", "/api/getCustomerListByDeviceStatusPage",
                "/api/getAppleRemovedProfileCustomerListPageApi", "/api/getCustomerEmiDueListPage",
                "/api/getCustomerSimChangeDetails");
        route(LockServer::devices, "/api/devicelock", "/api/deviceunlock", "/api/send_fcm_retailer_to_customer",
                "/micromdm/customer_update_postgres", "/micromdm/apple_request_sync");
        route(LockServer::uploads, "/lockservice/update_customer_signature", "/lockservice/update_customer_aadhaar",
                "/lockservice/update_retailer_ad");
    }

    private static void route(Function<Req, JsonObject> handler, String... paths) {
        for (String p : paths) ROUTES.put(p, handler);
    }

    private LockServer() {
    }

    public static synchronized String start() {
        if (server != null) return url;
        if (store == null) reset();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", LockServer::serve);
            // Requests run on the dispatcher thread, which takes its daemon flag from its starter.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("lock server stand-in cannot start", e);
        }
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("armourkey.server", url);
        return url;
    }

    public static synchronized void reset() {
        try {
            store = GSON.fromJson(Files.readString(SEED, StandardCharsets.UTF_8), Store.class);
        } catch (IOException e) {
            throw new IllegalStateException("seed not found: " + SEED.toAbsolutePath(), e);
        }
    }

    // ---- HTTP ----

    private static void serve(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Function<Req, JsonObject> handler = ROUTES.get(path);
            if (handler == null || !"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                code = 404;
                reply = fail("Unknown endpoint " + path);
            } else {
                Req r = parse(path, ex.getRequestHeaders().getFirst("Content-Type"), body);
                synchronized (LockServer.class) {
                    reply = session(r);
                    if (reply == null) reply = handler.apply(r);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            reply = fail("Server error: " + e);
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Req parse(String path, String contentType, byte[] body) {
        Req r = new Req();
        r.path = path;
        r.name = path.substring(path.lastIndexOf('/') + 1);
        String ct = contentType == null ? "" : contentType;
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(r, ct, body);
        } else {
            String text = new String(body, StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                r.form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Minimal multipart/form-data: text parts go to the form, the (last) part with a filename is the file. */
    private static void parseMultipart(Req r, String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : s.split(Pattern.quote("--" + b.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue; // before the first part, or the closing "--"
            String head = part.substring(0, headEnd);
            byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher n = PART_NAME.matcher(head), fn = PART_FILE.matcher(head);
            if (fn.find()) {
                r.fileName = fn.group(1);
                r.file = content;
            } else if (n.find()) {
                r.form.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- envelopes ----

    private static JsonObject envelope(String response, String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("response", response);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message) {
        return envelope("success", "200", message);
    }

    private static JsonObject fail(String message) {
        return envelope("failed", "400", message);
    }

    private static JsonObject data(JsonObject o, JsonElement... rows) {
        JsonArray a = new JsonArray();
        for (JsonElement e : rows) a.add(e);
        o.add("data", a);
        return o;
    }

    private static JsonObject row(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** A customer as CustomerResult: the stored fields without the internal ones. */
    private static JsonObject json(Customer c) {
        JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
        o.remove("account_id");
        o.remove("apple_code");
        return o;
    }

    /**
     * Calls carrying account_id and auth_token need the account's current token. The refusal
     * carries page_no "" as every reply of the paged lists does (CustomerListActivity reads it).
     */
    private static JsonObject session(Req r) {
        String acc = r.form.get("account_id"), token = r.form.get("auth_token");
        if (acc == null || token == null || r.name.equals("retailerDeviceValidate")) return null;
        Retailer rt = store.retailer(acc);
        if (rt != null && !token.isEmpty() && token.equals(rt.auth_token)) return null;
        JsonObject o = envelope("failed", "200", rt == null ? "Invalid account" : "Logged in on another device");
        o.addProperty("page_no", "");
        return o;
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** A 6-digit code. */
    private static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    // ---- sign-in ----

    private static JsonObject account(Req r) {
        Retailer rt = store.retailer(r.f("account_id"));
        switch (r.name) {
            case "loginRetailer": {
                Retailer u = null;
                for (Retailer x : store.retailers) if (x.username.equalsIgnoreCase(r.f("username"))) u = x;
                if (u == null || !u.password.equals(r.form.get("password")))
                    return fail("Invalid username or password");
                return data(ok("Login successful"), row("account_id", u.account_id, "fullname", u.fullname, "phone", u.phone));
            }
            case "retailerDeviceValidate":
                if (rt == null) return fail("Invalid account");
                if (r.f("auth_token").isEmpty()) return fail("Device token missing");
                rt.auth_token = r.f("auth_token");
                return ok("Device validated");
            case "get_otp_by_sms": {
                if (rt == null) return fail("Invalid account");
                String otp = code();
                store.smsCodes.put(rt.account_id, otp);
                JsonObject o = ok("OTP sent to your registered number");
                o.addProperty("otp", otp);
                return o;
            }
            case "password-otp": {
                String who = r.f("username");
                Retailer u = null;
                for (Retailer x : store.retailers)
                    if (!who.isEmpty() && (who.equalsIgnoreCase(x.username) || who.equalsIgnoreCase(x.email) || who.equals(x.phone)))
                        u = x;
                if (u == null) return fail("No account found for " + who);
                store.resetCodes.put(u.account_id, code());
                JsonObject o = ok("OTP sent to your registered mobile number and e-mail");
                o.add("data", row("phone", u.phone, "email", u.email));
                return o;
            }
            case "update-new-password": {
                String pass = r.form.getOrDefault("new_password", "");
                if (pass.isEmpty()) return fail("Please enter a new password");
                if (!pass.equals(r.form.get("confirm_password"))) return fail("Password and confirm password do not match");
                String accountId = null;
                for (Map.Entry<String, String> e : store.resetCodes.entrySet())
                    if (!r.f("otp").isEmpty() && e.getValue().equals(r.f("otp"))) accountId = e.getKey();
                Retailer u = store.retailer(String.valueOf(accountId));
                if (u == null) return fail("Invalid OTP");
                u.password = pass;
                store.resetCodes.remove(accountId);
                return ok("Password changed successfully");
            }
            default: // setRetailerDeviceMpin (session checked)
                if (rt == null) return fail("Invalid account");
                if (r.f("mpin").isEmpty()) return fail("MPIN is required");
                rt.mpin = r.f("mpin");
                return ok("MPIN set successfully");
        }
    }

    // ---- dashboard, profile, top-ups ----

    private static long count(List<Customer> list, Predicate<Customer> p) {
        return list.stream().filter(p).count();
    }

    /** Customers whose device state shows (installed or uninstalled) with a device in that lock state. */
    private static boolean lockState(Customer c, boolean locked) {
        if (!c.status.equals("1") && !c.status.equals("2")) return false;
        for (Device d : c.device) if ("0".equals(d.lock_status) != locked) return true;
        return false;
    }

    private static boolean removedProfile(Customer c) {
        return "4".equals(c.product_type) && c.deleted_date != null;
    }

    private static List<Customer> customersOf(String accountId) {
        return store.customers.stream().filter(c -> accountId.equals(c.account_id))
                .sorted(Comparator.comparingLong((Customer c) -> Long.parseLong(c.id)).reversed())
                .collect(Collectors.toList());
    }

    private static JsonObject dashboard(Req r) {
        Retailer rt = store.retailer(r.f("account_id"));
        if (rt == null) return fail("Invalid account");
        List<Customer> cs = customersOf(rt.account_id);
        switch (r.name) {
            case "getRetailerAccountBalanceV2": {
                JsonObject b = row("product_pro_android_point", "" + rt.product_pro_android_point,
                        "product_light_android_point", "" + rt.product_light_android_point,
                        "product_pro_apple_point", "" + rt.product_pro_apple_point,
                        "product1_pro_android", "" + count(cs, c -> "0".equals(c.product_type)),
                        "product1_light_android", "" + count(cs, c -> "1".equals(c.product_type)),
                        "product2_pro_android", "" + count(cs, c -> "2".equals(c.product_type)),
                        "product2_light_android", "" + count(cs, c -> "3".equals(c.product_type)),
                        "product3_pro_apple", "" + count(cs, c -> "4".equals(c.product_type)),
                        "inactive", "" + count(cs, c -> "0".equals(c.status)),
                        "install", "" + count(cs, c -> "1".equals(c.status)),
                        "uninstall", "" + count(cs, c -> "2".equals(c.status)),
                        "deactive", "" + count(cs, c -> "3".equals(c.status)),
                        "punonlock", "" + count(cs, c -> lockState(c, true)),
                        "punonregister", "" + count(cs, c -> lockState(c, false)),
                        "removed_apple_profile", "" + count(cs, LockServer::removedProfile),
                        "apk_url", store.apkUrl);
                b.addProperty("latest_version", store.latestVersion);
                return data(ok("Balance found"), b);
            }
            case "advertisement_show":
                if (rt.banner_image == null) return data(ok("No advertisement"));
                JsonObject ad = row("advertise_title", rt.advertise_title, "banner_image", rt.banner_image);
                for (int i = 0; i < Math.min(4, rt.card_images.size()); i++)
                    ad.addProperty("card_image_" + i, rt.card_images.get(i));
                return data(ok("Advertisement found"), ad);
            case "getRetailerProfile":
                return data(ok("Profile found"), row("fullname", rt.fullname, "mobile", rt.phone, "email", rt.email,
                        "company_name", rt.company, "distributor_name", rt.distributor, "address", rt.address,
                        "city", rt.city, "state", rt.state));
            default: { // getRetailerTransaction
                JsonObject o = ok("Transactions found");
                JsonArray a = new JsonArray();
                for (Store.Transaction t : store.transactions) {
                    if (!rt.account_id.equals(t.account_id)) continue;
                    JsonObject j = GSON.toJsonTree(t).getAsJsonObject();
                    j.remove("account_id");
                    a.add(j);
                }
                if (a.size() == 0) return fail("No transaction found");
                o.add("data", a);
                return o;
            }
        }
    }

    // ---- customers: registration, EMI details, signature, QR codes ----

    private static JsonObject customers(Req r) {
        Retailer rt = store.retailer(r.f("account_id"));
        String name = r.name;
        if (name.equals("financer_list")) {
            JsonObject o = ok("Financer list found");
            JsonArray a = new JsonArray();
            for (Store.Financer f : store.financers) a.add(row("id", f.id, "financer_name", f.financer_name));
            if (a.size() == 0) return fail("No financer found");
            o.add("data", a);
            return o;
        }
        if (name.equals("customerRegistrationByKegenV3")) {
            if (rt == null) return fail("Invalid account");
            if (r.f("fullname").isEmpty() || r.f("mobile").isEmpty()) return fail("Customer name and mobile number are required");
            String product = r.f("product_type");
            int points = points(rt, product, 0);
            if (points < 0) return fail("Unknown product type " + product);
            if (points == 0) return fail("Insufficient balance for this product, please top up");
            long max = 0;
            for (Customer x : store.customers) max = Math.max(max, Long.parseLong(x.id));
            Customer c = new Customer();
            c.id = String.valueOf(max + 1);
            c.account_id = rt.account_id;
            c.status = "0";
            c.registration_no = String.format("REG%05d", max + 1);
            c.created_date = now();
            fill(c, r);
            store.customers.add(c);
            points(rt, product, -1);
            return data(ok("Customer registered successfully"), row("customer_id", c.id));
        }
        String cid = r.f("customer_id");
        Customer c = store.customer(cid);
        if (c == null || (rt != null && !rt.account_id.equals(c.account_id))
                || (rt == null && r.form.containsKey("account_id")))
            return fail("Customer not found");
        switch (name) {
            case "customerRegistrationByKegenUpdateV3":
                fill(c, r);
                return data(ok("Customer updated successfully"), row("customer_id", c.id));
            case "update_customer_detailsV2":
                c.financer_name = r.f("financer_name");
                c.product_price = r.f("product_price");
                c.down_payment = r.f("down_payment");
                c.balance_amt = r.f("balance_amt");
                c.month = r.f("month");
                c.interest_rate = r.f("interest_rate");
                c.total_emi_amt = r.f("total_emi_amt");
                c.emi_amount = r.f("emi_amount");
                c.emi_date = r.f("emi_date");
                c.city = r.f("city");
                c.customer_profile = r.f("customer_profile");
                return ok("Customer details updated successfully");
            case "update_customer_signature":
                if (r.f("signature_pic").isEmpty()) return fail("Signature is required");
                c.signature_pic = r.f("signature_pic");
                return ok("Signature updated successfully");
            default: { // generate_code: /emm/ (QRPost) or /micromdm/ (AppleQRPost); both get only customer_id
                if (r.path.startsWith("/micromdm/")) {
                    if (c.apple_code == null) {
                        StringBuilder sb = new StringBuilder();
                        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
                        for (int i = 0; i < 10; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
                        c.apple_code = sb.toString();
                    }
                    JsonObject o = ok("QR code generated");
                    o.addProperty("registration_no", c.registration_no);
                    o.addProperty("generate_code", c.apple_code);
                    return o;
                }
                JsonObject o = ok("QR code generated");
                o.addProperty("qrcode", provisioning(c));
                return o;
            }
        }
    }

    /** Registration fields shared by create and update. */
    private static void fill(Customer c, Req r) {
        c.fullname = r.f("fullname");
        c.email = r.f("email");
        c.mobile = r.f("mobile");
        c.imei_slot = r.f("imei_slot");
        c.imei_slot2 = r.f("imei_slot2");
        c.app_type = r.f("app_type");
        c.serial_number = r.f("serial_number");
        c.product_type = r.f("product_type");
    }

    /** Adds delta to the point balance paying for the product and returns the new balance (-1: unknown). */
    private static int points(Retailer rt, String productType, int delta) {
        switch (productType) {
            case "0": case "2": return rt.product_pro_android_point += delta;
            case "1": case "3": return rt.product_light_android_point += delta;
            case "4": return rt.product_pro_apple_point += delta;
            default: return -1;
        }
    }

    /**
     * Android provisioning text for the customer's enrollment QR, JSON-escaped the way
     * GenerateCodeActivity undoes it ("\/" -> "/", "\"" -> '"').
     */
    private static String provisioning(Customer c) {
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put("customer_id", c.id);
        extras.put("registration_no", c.registration_no);
        extras.put("account_id", c.account_id);
        extras.put("imei_slot", c.imei_slot);
        extras.put("imei_slot2", c.imei_slot2);
        extras.put("server", url);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME", "com.example.lockagent/.AdminReceiver");
        p.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION", url + "/upload/apk/agent.apk");
        p.put("android.app.extra.PROVISIONING_SKIP_ENCRYPTION", true);
        p.put("android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED", true);
        p.put("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", extras);
        return GSON.toJson(p).replace("/", "\\/").replace("\"", "\\\"");
    }

    // ---- paged lists ----

    private static JsonObject lists(Req r) {
        Retailer rt = store.retailer(r.f("account_id"));
        if (rt == null) return page(r, new ArrayList<>(), "Invalid account");
        List<Customer> cs = customersOf(rt.account_id);
        String status = r.f("status");
        Predicate<Customer> keep;
        switch (r.name) {
            case "getCustomerListPage":
                String financer = r.f("filter");
                keep = c -> financer.isEmpty() || financer.equalsIgnoreCase(c.financer_name);
                break;
            case "getCustomerListSearchPage":
                String q = r.f("search").toLowerCase(Locale.ROOT);
                keep = c -> !q.isEmpty() && matches(c, q);
                break;
            case "getCustomerListByCustomerStatusPage":
                int i = status.matches("[0-3]") ? Integer.parseInt(status) : -1;
                keep = c -> i >= 0 && INDEX_STATUS[i].equals(c.status);
                break;
            case "getCustomerListByDeviceStatusPage":
                keep = c -> lockState(c, !status.equals("0"));
                break;
            case "getAppleRemovedProfileCustomerListPageApi":
                keep = c -> "4".equals(c.product_type) && removedProfile(c) == status.equals("1");
                break;
            case "getCustomerEmiDueListPage":
                keep = LockServer::emiDue;
                break;
            default: { // getCustomerSimChangeDetails
                List<JsonObject> rows = new ArrayList<>();
                for (int k = store.simChanges.size() - 1; k >= 0; k--) {
                    Store.SimChange s = store.simChanges.get(k);
                    Device d = store.device(s.device_id);
                    Customer c = d == null ? null : store.owner(d);
                    if (c == null || !rt.account_id.equals(c.account_id)) continue;
                    rows.add(row("fullname", c.fullname, "mobile", c.mobile, "brand", d.brand, "model", d.model,
                            "old_sim", s.old_sim, "new_sim", s.new_sim, "change_date", s.change_date));
                }
                return page(r, rows, "No SIM change found");
            }
        }
        List<JsonObject> rows = cs.stream().filter(keep).map(LockServer::json).collect(Collectors.toList());
        return page(r, rows, "No customer found");
    }

    private static boolean matches(Customer c, String q) {
        List<String> fields = new ArrayList<>(List.of(String.valueOf(c.fullname), String.valueOf(c.mobile),
                String.valueOf(c.email), String.valueOf(c.imei_slot), String.valueOf(c.imei_slot2)));
        for (Device d : c.device) {
            fields.add(String.valueOf(d.imei_slot1));
            fields.add(String.valueOf(d.imei_slot2));
        }
        for (String f : fields) if (f.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    /** EMI date (dd-MM-yyyy, as UpdateCustomerActivity sends it) on or before today. */
    private static boolean emiDue(Customer c) {
        if (c.emi_date == null) return false;
        try {
            return !LocalDate.parse(c.emi_date.trim(), EMI_DATE).isAfter(LocalDate.now());
        } catch (RuntimeException notADate) {
            return false;
        }
    }

    /** One page of rows (page_no "" or "1" is the first); page_no of the reply is the next page or "". */
    private static JsonObject page(Req r, List<JsonObject> rows, String emptyMessage) {
        int size = Math.max(1, store.pageSize);
        int p = r.f("page_no").matches("\\d+") ? Math.max(1, Integer.parseInt(r.f("page_no"))) : 1;
        int from = (p - 1) * size, to = Math.min(rows.size(), from + size);
        JsonObject o;
        if (from >= rows.size()) {
            o = fail(rows.isEmpty() ? emptyMessage : "No more records");
            o.addProperty("page_no", "");
        } else {
            o = ok(rows.size() + (rows.size() == 1 ? " record found" : " records found"));
            o.addProperty("page_no", to < rows.size() ? String.valueOf(p + 1) : "");
        }
        JsonArray a = new JsonArray();
        for (int k = from; k < to; k++) a.add(rows.get(k));
        o.add("data", a);
        return o;
    }

    // ---- devices: lock state, notifications, Apple enrollment ----

    private static JsonObject devices(Req r) {
        Retailer rt = store.retailer(r.f("account_id"));
        switch (r.name) {
            case "apple_request_sync":
                return ok("Sync requested for " + count(store.customers, c -> "4".equals(c.product_type)) + " Apple customers");
            case "send_fcm_retailer_to_customer": {
                if (rt == null) return fail("Invalid account");
                if (r.f("title").isEmpty()) return fail("Title is required");
                int n = 0;
                for (Customer c : customersOf(rt.account_id)) {
                    for (Device d : c.device) {
                        Store.Fcm m = new Store.Fcm();
                        m.device_id = d.id;
                        m.title = r.f("title");
                        store.fcmSent.add(m);
                        n++;
                    }
                }
                rt.advertise_title = r.f("title");
                return ok("Notification sent to " + n + " devices");
            }
            case "customer_update_postgres": { // check_enrollment
                if (rt == null) return fail("Invalid account");
                String serial = r.f("serial_number");
                Customer c = null;
                for (Customer x : customersOf(rt.account_id))
                    if ("4".equals(x.product_type) && !serial.isEmpty() && serial.equalsIgnoreCase(x.serial_number)) c = x;
                if (c == null) return fail("No Apple customer with serial number " + serial);
                c.status = "1";
                c.deleted_date = null;
                if (c.device.isEmpty()) {
                    Device d = new Device();
                    long max = 0;
                    for (Customer x : store.customers) for (Device y : x.device) max = Math.max(max, Long.parseLong(y.id));
                    d.id = String.valueOf(max + 1);
                    d.brand = "Apple";
                    d.manufacturer = "Apple";
                    d.model = "iPhone";
                    d.serial_number = c.serial_number;
                    d.imei_slot1 = c.imei_slot;
                    d.imei_slot2 = c.imei_slot2;
                    c.device.add(d);
                }
                return ok("Device enrolled");
            }
            default: { // devicelock, deviceunlock
                Device d = store.device(r.f("device_id"));
                Customer c = d == null ? null : store.owner(d);
                if (c == null || rt == null || !rt.account_id.equals(c.account_id)) return fail("Device not found");
                boolean lock = r.name.equals("devicelock");
                d.lock_status = lock ? "1" : "0";
                return ok(lock ? "Device locked successfully" : "Device unlocked successfully");
            }
        }
    }

    // ---- multipart uploads (RetrofitClient2) ----

    private static JsonObject uploads(Req r) {
        if (r.file == null || r.file.length == 0) return fail("No file received");
        Retailer rt = null;
        if (r.name.equals("update_retailer_ad")) {
            rt = store.retailer(r.f("account_id"));
            if (rt == null) return fail("Invalid account");
        }
        String kind = r.name.replace("update_", "");
        String ext = r.fileName != null && r.fileName.matches(".*\\.[A-Za-z0-9]{1,5}")
                ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".png";
        String stored = kind + "_" + (store.files.size() + 1) + ext;
        store.files.put(stored, r.file);
        if (rt != null) rt.banner_image = stored;
        if (r.name.equals("update_customer_aadhaar")) {
            // The upload names the customer only by its file name's leading digits ("1002_x.jpg").
            Customer c = r.fileName == null ? null : store.customer(r.fileName.replaceFirst("^(\\d*).*$", "$1"));
            if (c != null) c.aadhaar_pic = stored;
        }
        return ok(stored);
    }
}
