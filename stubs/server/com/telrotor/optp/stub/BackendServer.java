/*
 * Stand-in for the app's backend, which cannot be had here: the CMS API under /cms/api/ that
 * ApiInterface's Retrofit calls, HomeFragment's slider Retrofit and CheckOutActivity's Apache
 * HttpClient OrderPlacement post to. It honours the backend contract the app reads: every path is
 * /cms/api/<Name>, bodies are form-urlencoded, and every answer is HTTP 200 with a JSON body
 * carrying {"Response":{"Code":"200","Message":"..."}} (another Code plus a Message on failure).
 *
 * Catalogue data (cities, areas, menu, deals, vouchers, ...) comes from catalogue.json beside this
 * file, read from the class path. Customers, addresses, OTPs and orders are held in memory. The
 * password-reset OTP, which a user would receive by SMS, is printed in this server's log.
 *
 * Order status ids (catalogue "orderStatuses"): 1 Received (every new order), 2 Paid,
 * 3 Dispatched, 4 Delivered, 5 Payment Cancelled.
 *
 * Start by hand on port 8080 (JDK 11+ source launch, Gson on the class path):
 *   java -cp stubs/server:$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar \
 *        stubs/server/com/telrotor/optp/stub/BackendServer.java 8080
 * Tests: BackendServer s = BackendServer.start(0); ... s.baseUrl() ... s.stop(); s.breaks(500, "TaxInfo")
 * makes an endpoint answer as a server in trouble does, until s.repaired().
 */
package com.telrotor.optp.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** A customer account; password and fbId change through UpdatePassword and UpdateFBId. */
    public static final class Customer {
        public final int id;
        public final String name, email, mobile;
        public volatile String password, fbId;
        public final List<Address> addresses = Collections.synchronizedList(new ArrayList<Address>());

        Customer(int id, String name, String email, String mobile, String password, String fbId) {
            this.id = id; this.name = name; this.email = email; this.mobile = mobile;
            this.password = password; this.fbId = fbId;
        }
    }

    /** A saved delivery address; branch and fee come from the catalogue's area. */
    public static final class Address {
        public final int id, cityId, areaId, branchId, deliveryFees;
        public final String address, sector;

        Address(int id, int cityId, int areaId, int branchId, int deliveryFees, String address, String sector) {
            this.id = id; this.cityId = cityId; this.areaId = areaId; this.branchId = branchId;
            this.deliveryFees = deliveryFees; this.address = address; this.sector = sector;
        }
    }

    /** One OrderDetail[n] line of an order form: its fields by name, and its add-ons in index order. */
    public static final class Line {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Map<String, String>> addOns = new ArrayList<>();

        public String get(String field) { return fields.get(field); }
    }

    /** A placed order. header holds every non-OrderDetail field as posted. */
    public static final class Order {
        public final int id, customerId, addressId, branchId;
        public final long amount, deliveryFees;
        public final String placedAt;
        public final Map<String, String> header;
        public final List<Line> lines;
        public volatile int paymentTypeId, statusId = 1;
        public volatile String paymentCancelReason, transactionId;

        Order(int id, int customerId, int addressId, int branchId, int paymentTypeId, long amount,
              long deliveryFees, String placedAt, Map<String, String> header, List<Line> lines) {
            this.id = id; this.customerId = customerId; this.addressId = addressId; this.branchId = branchId;
            this.paymentTypeId = paymentTypeId; this.amount = amount; this.deliveryFees = deliveryFees;
            this.placedAt = placedAt; this.header = header; this.lines = lines;
        }
    }

    /** A refused request: its Code and the Message the app shows. */
    private static final class Fail extends IllegalArgumentException {
        final String code;

        Fail(String code, String message) { super(message); this.code = code; }
    }

    private static final String API = "/cms/api/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern LINE_KEY =
            Pattern.compile("OrderDetail\\[(\\d+)\\]\\[([^\\]]+)\\](?:\\[(\\d+)\\]\\[([^\\]]+)\\])?");
    private static final Set<String> BOOKKEEPING =
            new HashSet<>(Arrays.asList("Branches", "AddOns", "Groups", "Items", "Placement"));

    private final JsonObject cat;
    private final HttpServer http;
    private final List<Customer> customers = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Random random = new Random();
    private String lastOtp;
    private final Map<String, Integer> broken = new HashMap<>();
    private int nextCustomerId = 1, nextAddressId = 1, nextOrderId = 1001;

    // ------------------------------------------------------------------ life cycle and test API

    /** Loads the catalogue and starts serving on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("catalogue.json");
        if (in == null) throw new IOException("catalogue.json not found on the class path beside BackendServer");
        try {
            cat = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } finally {
            in.close();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("backend stand-in listening on " + server.baseUrl() + " (POST " + API + "<Name>)");
    }

    public synchronized List<Customer> customers() { return new ArrayList<>(customers); }

    public synchronized Customer customerByMobile(String mobile) {
        for (Customer c : customers) if (c.mobile.equals(mobile)) return c;
        return null;
    }

    /** Creates an account as CustomerSignup does; a duplicate mobile or Facebook id throws. */
    public synchronized Customer addCustomer(String name, String email, String mobile, String password, String fbId) {
        if (customerByMobile(mobile) != null) throw new Fail("409", "An account with this mobile number already exists");
        if (fbId != null && byFbId(fbId) != null) throw new Fail("409", "This Facebook account is already registered");
        Customer c = new Customer(nextCustomerId++, name, email == null ? "" : email, mobile, password, fbId);
        customers.add(c);
        return c;
    }

    public synchronized List<Order> orders() { return new ArrayList<>(orders); }

    public synchronized Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    /** The last password-reset OTP issued (the code a user would read in the SMS). */
    public synchronized String lastOtp() { return lastOtp; }

    /**
     * For tests, a server in trouble: the named endpoints answer with this HTTP status and no body,
     * or with status 0 drop the connection unanswered, until repaired().
     */
    public synchronized void breaks(int status, String... names) {
        for (String name : names) broken.put(name, status);
    }

    public synchronized void repaired() { broken.clear(); }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith(API) ? path.substring(API.length()) : path;
        Integer status;
        synchronized (this) {
            status = broken.get(name);
        }
        if (status != null) {
            log(ex.getRequestMethod() + " " + path + (status > 0 ? " -> HTTP " + status : " -> dropped"));
            if (status > 0) ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        JsonObject out;
        try {
            Charset cs = charset(ex.getRequestHeaders().getFirst("Content-Type"),
                    name.equals("OrderPlacement") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), cs);
            synchronized (this) {
                out = dispatch(name, form);
            }
        } catch (RuntimeException e) {
            out = envelope("500", "Server error: " + e);
        }
        log(ex.getRequestMethod() + " " + path + " -> " + out.getAsJsonObject("Response").get("Code").getAsString());
        byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private JsonObject dispatch(String name, Map<String, String> f) {
        try {
            switch (name) {
                case "CustomerLogin": return login(f);
                case "CustomerSignup": return signup(f);
                case "InsertCustomerSocialLogin": return socialSignup(f);
                case "GetCustomer": return getCustomer(f);
                case "UpdateFBId": return updateFbId(f);
                case "GetForgetPasswordOTP": return issueOtp(f);
                case "UpdatePassword": return updatePassword(f);
                case "IUCustomerAddrress": return saveAddress(f);
                case "GetCustomerDetails": return customerDetails(f);
                case "GetAllCities": return data(ok("Cities"), publicCopies(list("cities")));
                case "GetAreas": return areas(f);
                case "GetDeliveryFeesandAreas": return deliveryFees(f);
                case "GetAppBanners": return banners(f);
                case "GetHomeTabs": return data(ok("Home tabs"), publicCopies(list("homeTabs")));
                case "GetItemCategory": return itemCategory(f);
                case "GetCodeDeals": return codeDeals(f);
                case "GetVoucherDetail": return voucher(f);
                case "TaxInfo": return tax(f);
                case "GetFreeDeliveryOffer": return data(ok("Free delivery offers"), publicCopies(list("freeDeliveryOffers")));
                case "GetPaymentType": return data(ok("Payment types"), publicCopies(list("paymentTypes")));
                case "OrderPlacement": return placeOrder(f);
                case "OrderStatus": return orderStatus(f);
                case "GetOrderHistory": return orderHistory(f);
                case "UpdateOrderStatus": return updateOrderStatus(f);
                default: throw new Fail("404", "Unknown endpoint: " + name);
            }
        } catch (Fail e) {
            JsonObject o = envelope(e.code, e.getMessage());
            // Callers that read the list without checking Code find an empty one.
            if (name.equals("GetItemCategory") || name.equals("GetCodeDeals")) o.add("ItemCategory", new JsonArray());
            if (name.equals("GetAppBanners")) o.add("Data", new JsonArray());
            return o;
        }
    }

    // ------------------------------------------------------------------ customers

    private JsonObject login(Map<String, String> f) {
        String mobile = req(f, "MobileNo"), password = req(f, "Password");
        Customer c = customerByMobile(mobile);
        if (c == null) throw new Fail("404", "No account is registered with this mobile number");
        if (!c.password.equals(password)) throw new Fail("401", "Incorrect password");
        return customerData(ok("Login successful"), c);
    }

    private JsonObject signup(Map<String, String> f) {
        String name = req(f, "Name"), email = email(f), mobile = mobile(f), password = req(f, "Password");
        if (!password.equals(req(f, "ConfirmPassword"))) throw new Fail("400", "Password and confirm password do not match");
        return customerData(ok("Account created successfully"), addCustomer(name, email, mobile, password, null));
    }

    private JsonObject socialSignup(Map<String, String> f) {
        String name = req(f, "Name"), email = email(f), mobile = mobile(f), fbId = req(f, "FBID");
        return customerData(ok("Account created successfully"), addCustomer(name, email, mobile, "", fbId));
    }

    private JsonObject getCustomer(Map<String, String> f) {
        String id = req(f, "Id");
        if (!"FBID".equals(req(f, "Type"))) throw new Fail("400", "Unsupported Type: " + f.get("Type"));
        Customer c = byFbId(id);
        if (c == null) throw new Fail("404", "No customer is linked to this Facebook account");
        return customerData(ok("Customer found"), c);
    }

    private JsonObject updateFbId(Map<String, String> f) {
        String fbId = req(f, "FBId");
        Customer c = customer(f), other = byFbId(fbId);
        if (other != null && other != c) throw new Fail("409", "This Facebook account is already registered");
        c.fbId = fbId;
        return ok("Facebook account linked");
    }

    private JsonObject issueOtp(Map<String, String> f) {
        String mobile = req(f, "MobileNo");
        if (customerByMobile(mobile) == null) throw new Fail("404", "No account is registered with this mobile number");
        lastOtp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, lastOtp);
        log("SMS to " + mobile + ": your password reset code is " + lastOtp);
        return ok("OTP code sent to " + mobile);
    }

    private JsonObject updatePassword(Map<String, String> f) {
        String mobile = req(f, "MobileNo"), otp = req(f, "OTP");
        Customer c = customerByMobile(mobile);
        if (c == null) throw new Fail("404", "No account is registered with this mobile number");
        if (!otp.equals(otps.get(mobile))) throw new Fail("400", "Invalid OTP code");
        String password = req(f, "Password");
        if (!password.equals(req(f, "ConfirmPassword"))) throw new Fail("400", "Password and confirm password do not match");
        c.password = password;
        otps.remove(mobile);
        return ok("Password updated successfully");
    }

    private JsonObject saveAddress(Map<String, String> f) {
        Customer c = customer(f);
        int cityId = intOf(f, "CityId");
        if (find("cities", "CityId", cityId) == null) throw new Fail("404", "Unknown city " + cityId);
        JsonObject area = find("areas", "AreaId", intOf(f, "AreaId"));
        if (area == null || num(area, "CityId") != cityId) throw new Fail("404", "Unknown area " + f.get("AreaId") + " in city " + cityId);
        if (!"true".equalsIgnoreCase(f.get("IsNew"))) throw new Fail("400", "Only new addresses can be saved (IsNew=true)");
        String text = req(f, "Address"), sector = f.containsKey("Sector") ? f.get("Sector") : "";
        Address a = new Address(nextAddressId++, cityId, num(area, "AreaId"), num(area, "BranchId"), num(area, "DeliveryFees"), text, sector);
        c.addresses.add(a);
        JsonObject o = ok("Address added successfully");
        o.getAsJsonObject("Response").addProperty("CustomerAddressId", a.id);
        return o;
    }

    private JsonObject customerDetails(Map<String, String> f) {
        Customer c = customer(f);
        if (c.addresses.isEmpty()) throw new Fail("404", "No saved address yet: please add a delivery address");
        JsonArray list = new JsonArray();
        for (Address a : c.addresses) {
            JsonObject o = new JsonObject();
            o.addProperty("CustomerAddressId", a.id);
            o.addProperty("Address", a.address);
            o.addProperty("CityId", a.cityId);
            o.addProperty("AreaId", a.areaId);
            o.addProperty("BranchId", a.branchId);
            o.addProperty("DeliveryFees", a.deliveryFees);
            o.addProperty("Sector", a.sector);
            list.add(o);
        }
        JsonObject o = customerData(ok("Customer details"), c);
        o.getAsJsonObject("Data").add("CustomerAddresses", list);
        return o;
    }

    // ------------------------------------------------------------------ places

    private JsonObject areas(Map<String, String> f) {
        JsonObject city = find("cities", "CityId", intOf(f, "CityId"));
        if (city == null) throw new Fail("404", "Unknown city " + f.get("CityId"));
        JsonArray out = new JsonArray();
        for (JsonObject a : list("areas")) {
            if (num(a, "CityId") != num(city, "CityId")) continue;
            out.add(areaRow(a, "AreaId", "AreaName", "Sector", "BranchId", "DeliveryFees"));
        }
        if (out.size() == 0) throw new Fail("404", "We do not deliver in " + str(city, "CityName") + " yet");
        return data(ok("Areas"), out);
    }

    private JsonObject deliveryFees(Map<String, String> f) {
        JsonObject area = find("areas", "AreaId", intOf(f, "AreaId"));
        if (area == null) throw new Fail("404", "Unknown area " + f.get("AreaId"));
        String branch = f.get("BranchId");
        if (branch != null && !branch.isEmpty() && !branch.equals("0") && !branch.equals(str(area, "BranchId")))
            throw new Fail("404", "Area " + str(area, "AreaId") + " is not served by branch " + branch);
        JsonObject o = ok("Delivery fees");
        o.add("Data", areaRow(area, "CityId", "AreaId", "AreaName", "BranchId", "DeliveryFees"));
        return o;
    }

    private JsonObject areaRow(JsonObject area, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, area.get(k));
        JsonObject branch = find("branches", "BranchId", num(area, "BranchId"));
        o.add("BranchName", branch.get("BranchName"));
        o.add("BranchCode", branch.get("BranchCode"));
        return o;
    }

    private JsonObject tax(Map<String, String> f) {
        String city = req(f, "CityNumber");
        JsonObject t = city.matches("\\d+") ? find("taxes", "CityId", Integer.parseInt(city)) : null;
        if (t == null) throw new Fail("404", "No tax information for city " + city);
        JsonArray rows = new JsonArray();
        rows.add(publicCopy(t));
        JsonObject o = ok("Tax info");
        o.add("TaxStatus", rows);
        return o;
    }

    // ------------------------------------------------------------------ catalogue

    private JsonObject banners(Map<String, String> f) {
        String type = req(f, "type");
        if (!type.equals("Slider") && !type.equals("Popup")) throw new Fail("400", "Unknown banner type " + type);
        JsonArray out = new JsonArray();
        for (JsonObject b : list("banners")) if (type.equals(str(b, "Placement"))) out.add(publicCopy(b));
        return data(ok(type + " banners"), out);
    }

    private JsonObject itemCategory(Map<String, String> f) {
        String type = req(f, "type");
        int id = f.containsKey("Id") ? intOf(f, "Id") : intOf(f, "id");
        int branch = branch(f);
        JsonArray rows = new JsonArray();
        switch (type) {
            case "Category":
                for (JsonObject c : list("itemCategories"))
                    if (id == 0 || num(c, "ItemCategoryId") == id) rows.add(publicCopy(c));
                if (rows.size() == 0) throw new Fail("404", "Unknown category " + id);
                break;
            case "Items":
                if (find("itemCategories", "ItemCategoryId", id) == null) throw new Fail("404", "Unknown category " + id);
                for (JsonObject g : list("itemGroups")) {
                    if (num(g, "ItemCategoryId") != id) continue;
                    for (JsonObject item : list("items"))
                        if (num(item, "ItemGroupId") == num(g, "ItemGroupId") && atBranch(item, branch)) rows.add(itemRow(item, g));
                }
                break;
            case "Addons":
                JsonObject item = find("items", "ItemId", id);
                if (item == null || !atBranch(item, branch)) throw new Fail("404", "Item " + id + " is not available");
                for (JsonElement e : item.getAsJsonArray("AddOns")) {
                    JsonObject a = publicCopy(e.getAsJsonObject());
                    a.addProperty("ItemId", id);
                    rows.add(a);
                }
                break;
            case "Deals": rows = offers("deals", branch); break;
            case "FamilyBag": rows = offers("familyBags", branch); break;
            case "Combo": rows = offers("combos", branch); break;
            case "DealDetails": rows = offerDetail("deals", id, branch); break;
            case "FamilyDetails": rows = offerDetail("familyBags", id, branch); break;
            case "ComboDetails": rows = offerDetail("combos", id, branch); break;
            case "PromoDetails": rows = offerDetail("codeDeals", id, branch); break;
            default: throw new Fail("400", "Unknown type " + type);
        }
        JsonObject o = ok(type);
        o.add("ItemCategory", rows);
        return o;
    }

    private JsonObject itemRow(JsonObject item, JsonObject group) {
        JsonObject o = publicCopy(item);
        o.add("GroupName", group.get("GroupName"));
        o.add("ItemGroupImagePath", group.get("ItemGroupImagePath"));
        o.add("ItemCategoryId", group.get("ItemCategoryId"));
        o.add("CategoryName", find("itemCategories", "ItemCategoryId", num(group, "ItemCategoryId")).get("CategoryName"));
        return o;
    }

    /** List rows of deals, family bags, combos: the offer's own fields, voucher fields defaulted. */
    private JsonArray offers(String kind, int branch) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list(kind)) if (atBranch(c, branch)) out.add(offerHeader(c));
        return out;
    }

    private JsonObject offerHeader(JsonObject offer) {
        JsonObject o = publicCopy(offer);
        if (!o.has("VoucherName")) o.addProperty("VoucherName", "");
        if (!o.has("IsAmount")) o.addProperty("IsAmount", false);
        if (!o.has("VoucherAmount")) o.addProperty("VoucherAmount", 0);
        if (!o.has("VoucherPercentage")) o.addProperty("VoucherPercentage", 0);
        return o;
    }

    /** Detail rows: one per selectable item, groups in GroupId order, the header on every row. */
    private JsonArray offerDetail(String kind, int comboId, int branch) {
        JsonObject offer = find(kind, "ComboId", comboId);
        if (offer == null) throw new Fail("404", "Unknown offer " + comboId);
        if (!offer.get("IsActive").getAsBoolean() || !atBranch(offer, branch))
            throw new Fail("404", str(offer, "ComboName") + " is not available right now");
        JsonObject head = offerHeader(offer);
        List<JsonObject> groups = objects(offer.getAsJsonArray("Groups"));
        Collections.sort(groups, (a, b) -> Integer.compare(num(a, "GroupId"), num(b, "GroupId")));
        JsonArray rows = new JsonArray();
        for (JsonObject g : groups) {
            for (JsonObject gi : objects(g.getAsJsonArray("Items"))) {
                JsonObject item = find("items", "ItemId", num(gi, "ItemId"));
                JsonObject r = new JsonObject();
                for (String k : new String[]{"ComboId", "ComboName", "ComboAmount", "Narration", "IsApp", "OfferPercentage",
                        "DoubleTax", "VoucherAmount", "VoucherPercentage"}) r.add(k, head.get(k));
                r.add("ComboImagePath", head.get("APP_MediaPath"));
                for (String k : new String[]{"GroupId", "GroupName", "MinQty", "MaxQty"}) r.add(k, g.get(k));
                r.addProperty("ComboQty", str(g, "MaxQty"));
                for (String k : new String[]{"ItemId", "ItemName", "ItemCode"}) r.add(k, item.get(k));
                r.addProperty("ItemPrice", str(item, "Price"));
                r.add("ComboItemPrice", gi.get("ComboItemPrice"));
                r.addProperty("IsComboItem", "true");
                r.addProperty("IsDeal", String.valueOf(!kind.equals("combos")));
                r.addProperty("IsMainMenu", "false");
                r.addProperty("Priority", String.valueOf(rows.size() + 1));
                rows.add(r);
            }
        }
        return rows;
    }

    private JsonObject codeDeals(Map<String, String> f) {
        String code = f.containsKey("Code") ? f.get("Code").trim() : "";
        if (code.isEmpty()) throw new Fail("400", "Please enter a promo code");
        JsonObject promo = promo(code);
        int branch = branch(f);
        JsonArray rows = new JsonArray();
        for (JsonElement id : promo.getAsJsonArray("ComboIds")) {
            JsonObject deal = find("codeDeals", "ComboId", id.getAsInt());
            if (deal != null && atBranch(deal, branch)) rows.add(offerHeader(deal));
        }
        if (rows.size() == 0) throw new Fail("404", "No offers for this promo code at your branch");
        JsonObject o = ok("Promo code accepted");
        o.add("ItemCategory", rows);
        return o;
    }

    /** Success carries GetVoucher; an unknown code answers an empty GetVoucher ("Invalid Voucher"). */
    private JsonObject voucher(Map<String, String> f) {
        if (!"Code".equals(f.get("Type"))) throw new Fail("400", "Unsupported Type: " + f.get("Type"));
        String code = req(f, "Code");
        JsonObject v = voucherByCode(code);
        JsonObject o = v == null ? envelope("404", "Invalid Voucher") : ok("Voucher found");
        JsonArray rows = new JsonArray();
        if (v != null) rows.add(publicCopy(v));
        o.add("GetVoucher", rows);
        return o;
    }

    // ------------------------------------------------------------------ orders

    private JsonObject placeOrder(Map<String, String> f) {
        Customer c = customer(f);
        Address address = address(c, intOf(f, "CustomerAddressId"));
        if (address == null) throw new Fail("400", "Please choose a delivery address");
        int branchId = intOf(f, "BranchId");
        JsonObject branch = find("branches", "BranchId", branchId);
        if (branch == null) throw new Fail("404", "Unknown branch " + branchId);
        int paymentTypeId = paymentType(f);

        Map<String, String> header = new LinkedHashMap<>();
        TreeMap<Integer, Line> byIndex = new TreeMap<>();
        TreeMap<Integer, TreeMap<Integer, Map<String, String>>> addOnsByIndex = new TreeMap<>();
        for (Map.Entry<String, String> e : f.entrySet()) {
            Matcher m = LINE_KEY.matcher(e.getKey());
            if (!m.matches()) { header.put(e.getKey(), e.getValue()); continue; }
            int n = Integer.parseInt(m.group(1));
            if (!byIndex.containsKey(n)) { byIndex.put(n, new Line()); addOnsByIndex.put(n, new TreeMap<Integer, Map<String, String>>()); }
            if (m.group(3) == null) { byIndex.get(n).fields.put(m.group(2), e.getValue()); continue; }
            TreeMap<Integer, Map<String, String>> addOns = addOnsByIndex.get(n);
            int k = Integer.parseInt(m.group(3));
            if (!addOns.containsKey(k)) addOns.put(k, new LinkedHashMap<String, String>());
            addOns.get(k).put(m.group(4), e.getValue());
        }
        if (byIndex.isEmpty()) throw new Fail("400", "Your cart is empty");

        // Amount from the catalogue's prices, as the checkout screen adds it up.
        long subtotal = 0;
        Set<String> combosCounted = new HashSet<>();
        List<Line> lines = new ArrayList<>();
        for (Map.Entry<Integer, Line> e : byIndex.entrySet()) {
            Line line = e.getValue();
            line.addOns.addAll(addOnsByIndex.get(e.getKey()).values());
            lines.add(line);
            JsonObject item = find("items", "ItemId", intOf(line.fields, "ItemId"));
            if (item == null) throw new Fail("400", "Unknown item " + line.get("ItemId"));
            int qty = positive(line.fields, "Quantity");
            String unique = line.get("ComboUniqueId");
            if (unique != null && !unique.isEmpty()) {
                JsonObject offer = anyOffer(intOf(line.fields, "ComboId"));
                int comboQty = positive(line.fields, "ComboQuantity");
                JsonObject groupItem = comboItem(offer, line.get("ComboGroupId"), num(item, "ItemId"));
                if (combosCounted.add(unique)) subtotal += (long) (num(offer, "ComboAmount") - dealDiscount(offer, line)) * comboQty;
                // An item's extra price counts once per line, as the checkout counts it.
                subtotal += (long) num(groupItem, "ComboItemPrice") * comboQty;
            } else {
                subtotal += (long) num(item, "Price") * qty;
            }
            for (Map<String, String> a : line.addOns) {
                JsonObject addOn = null;
                for (JsonObject x : objects(item.getAsJsonArray("AddOns"))) if (str(x, "AddOnId").equals(a.get("AddonId"))) addOn = x;
                if (addOn == null) throw new Fail("400", "Unknown add-on " + a.get("AddonId") + " for " + str(item, "ItemName"));
                subtotal += (long) num(addOn, "Price") * positive(a, "AddOnQty");
            }
        }
        long fee = subtotal >= freeDeliveryThreshold() ? 0 : address.deliveryFees;
        long total = subtotal + fee;
        String voucherCode = header.get("VoucherCode");
        if ("false".equals(header.get("IsPromoOffer")) && voucherCode != null && !voucherCode.isEmpty()) {
            JsonObject v = voucherByCode(voucherCode);
            if (v == null) throw new Fail("400", "Invalid Voucher");
            if (subtotal < v.get("MinAmount").getAsDouble())
                throw new Fail("400", "Min. amount to avail this voucher is Rs " + str(v, "MinAmount"));
            total -= v.get("IsAmount").getAsBoolean() ? num(v, "VoucherAmount")
                    : (long) (total * v.get("VoucherPercentage").getAsDouble() / 100);
        }
        JsonObject tax = find("taxes", "CityId", address.cityId);
        long amount = Math.round(total * (1 + (tax == null ? 0 : tax.get("TaxPercentage").getAsDouble()) / 100));

        String placedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        Order order = new Order(nextOrderId++, c.id, address.id, branchId, paymentTypeId, amount, fee, placedAt, header, lines);
        orders.add(order);
        JsonObject o = ok("Your order has been placed successfully");
        o.getAsJsonObject("Response").addProperty("OrderId", order.id);
        o.getAsJsonObject("Response").addProperty("ExpectedDeliveryMin", num(branch, "DeliveryMinutes"));
        return o;
    }

    /** A deal's voucher applies when the line carries a promo code that unlocks that deal. */
    private int dealDiscount(JsonObject offer, Line line) {
        String code = line.get("ComboDiscountCode");
        if (code == null || code.isEmpty() || code.equals("null")) return 0;
        boolean unlocked = false;
        for (JsonElement id : promo(code).getAsJsonArray("ComboIds")) unlocked |= id.getAsInt() == num(offer, "ComboId");
        if (!unlocked) throw new Fail("400", "Promo code " + code + " does not apply to " + str(offer, "ComboName"));
        int amount = offer.has("VoucherAmount") ? num(offer, "VoucherAmount") : 0;
        int percentage = offer.has("VoucherPercentage") ? num(offer, "VoucherPercentage") : 0;
        return amount > 0 ? amount : (int) (num(offer, "ComboAmount") * (percentage / 100.0));
    }

    private JsonObject comboItem(JsonObject offer, String groupId, int itemId) {
        for (JsonObject g : objects(offer.getAsJsonArray("Groups"))) {
            if (!str(g, "GroupId").equals(groupId)) continue;
            for (JsonObject gi : objects(g.getAsJsonArray("Items"))) if (num(gi, "ItemId") == itemId) return gi;
        }
        throw new Fail("400", "Item " + itemId + " is not in group " + groupId + " of " + str(offer, "ComboName"));
    }

    private JsonObject anyOffer(int comboId) {
        for (String kind : new String[]{"deals", "familyBags", "combos", "codeDeals"}) {
            JsonObject o = find(kind, "ComboId", comboId);
            if (o != null) return o;
        }
        throw new Fail("400", "Unknown deal or combo " + comboId);
    }

    /** As CheckOutActivity reads GetFreeDeliveryOffer: the first active app (ChannelId 2) offer decides. */
    private double freeDeliveryThreshold() {
        for (JsonObject o : list("freeDeliveryOffers"))
            if (str(o, "ChannelId").equals("2") && o.get("IsActive").getAsBoolean()) return o.get("Amount").getAsDouble();
        return Double.MAX_VALUE;
    }

    private JsonObject orderStatus(Map<String, String> f) {
        Order order = orderOf(f, "OrderNumber");
        JsonObject row = new JsonObject();
        row.addProperty("OrderId", order.id);
        row.addProperty("OrderStatusId", order.statusId);
        row.addProperty("OrderStatus", statusName(order.statusId));
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject o = ok("Order status");
        o.add("OrderStatus", rows);
        return o;
    }

    private JsonObject orderHistory(Map<String, String> f) {
        Customer c = customer(f);
        JsonArray rows = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.customerId != c.id) continue;
            JsonArray details = new JsonArray();
            for (Line line : order.lines) {
                JsonObject d = new JsonObject();
                d.addProperty("ItemId", Integer.parseInt(line.get("ItemId")));
                d.add("ItemName", find("items", "ItemId", Integer.parseInt(line.get("ItemId"))).get("ItemName"));
                String comboQty = line.get("ComboQuantity");
                int times = line.get("ComboUniqueId") != null && !line.get("ComboUniqueId").isEmpty() ? Integer.parseInt(comboQty) : 1;
                d.addProperty("Quantity", Integer.parseInt(line.get("Quantity")) * times);
                details.add(d);
            }
            JsonObject row = new JsonObject();
            row.addProperty("OrderId", order.id);
            row.addProperty("OrderAmount", order.amount);
            row.addProperty("OrderDateTime", order.placedAt);
            row.addProperty("OrderStatus", statusName(order.statusId));
            row.add("OrderDetail", details);
            rows.add(row);
        }
        JsonObject o = ok("Order history");
        o.add("OrderHistory", rows);
        return o;
    }

    private JsonObject updateOrderStatus(Map<String, String> f) {
        Order order = orderOf(f, "OrderId");
        int paymentTypeId = paymentType(f), statusId = intOf(f, "OrderStatusId");
        if (find("orderStatuses", "OrderStatusId", statusId) == null) throw new Fail("400", "Unknown order status " + statusId);
        order.paymentTypeId = paymentTypeId;
        order.statusId = statusId;
        if (f.containsKey("PaymentCancelReason")) order.paymentCancelReason = f.get("PaymentCancelReason");
        if (f.containsKey("TransactionId")) order.transactionId = f.get("TransactionId");
        return ok("Order " + order.id + " is now " + statusName(statusId));
    }

    private Order orderOf(Map<String, String> f, String key) {
        String number = req(f, key);
        Order order = number.matches("\\d{1,9}") ? order(Integer.parseInt(number)) : null;
        if (order == null) throw new Fail("404", "No order found with number " + number);
        return order;
    }

    private String statusName(int statusId) {
        return str(find("orderStatuses", "OrderStatusId", statusId), "OrderStatus");
    }

    private int paymentType(Map<String, String> f) {
        int id = intOf(f, "PaymentTypeId");
        if (find("paymentTypes", "PaymentTypeId", id) == null) throw new Fail("400", "Unknown payment type " + id);
        return id;
    }

    // ------------------------------------------------------------------ lookups

    private Customer customer(Map<String, String> f) {
        String id = req(f, "CustomerAccountId");
        for (Customer c : customers) if (String.valueOf(c.id).equals(id)) return c;
        throw new Fail("404", "Unknown customer " + id);
    }

    private Customer byFbId(String fbId) {
        for (Customer c : customers) if (fbId.equals(c.fbId)) return c;
        return null;
    }

    private static Address address(Customer c, int id) {
        synchronized (c.addresses) {
            for (Address a : c.addresses) if (a.id == id) return a;
        }
        return null;
    }

    private JsonObject promo(String code) {
        for (JsonObject p : list("promoCodes")) if (str(p, "Code").equalsIgnoreCase(code.trim())) return p;
        throw new Fail("404", "Invalid Promo Code");
    }

    private JsonObject voucherByCode(String code) {
        for (JsonObject v : list("vouchers")) if (str(v, "VoucherCode").equalsIgnoreCase(code.trim())) return v;
        return null;
    }

    /** BranchId 0 or absent (no address chosen yet) means every branch. */
    private int branch(Map<String, String> f) {
        String b = f.get("BranchId");
        if (b == null || b.isEmpty() || b.equals("0")) return 0;
        int id = intOf(f, "BranchId");
        if (find("branches", "BranchId", id) == null) throw new Fail("404", "Unknown branch " + id);
        return id;
    }

    private static boolean atBranch(JsonObject o, int branch) {
        if (branch == 0 || !o.has("Branches")) return true;
        for (JsonElement e : o.getAsJsonArray("Branches")) if (e.getAsInt() == branch) return true;
        return false;
    }

    private List<JsonObject> list(String key) {
        return objects(cat.getAsJsonArray(key));
    }

    private JsonObject find(String key, String idKey, int id) {
        for (JsonObject o : list(key)) if (num(o, idKey) == id) return o;
        return null;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    /** A new top-level object without the bookkeeping keys; values are shared and never changed. */
    private static JsonObject publicCopy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!BOOKKEEPING.contains(e.getKey())) c.add(e.getKey(), e.getValue());
        return c;
    }

    private static JsonArray publicCopies(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(publicCopy(o));
        return out;
    }

    private static int num(JsonObject o, String key) { return o.get(key).getAsInt(); }

    private static String str(JsonObject o, String key) { return o.get(key).getAsString(); }

    // ------------------------------------------------------------------ form fields and answers

    private static String req(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail("400", key + " is required");
        return v.trim();
    }

    private static int intOf(Map<String, String> f, String key) {
        String v = req(f, key);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail("400", "Invalid " + key + ": " + v);
        }
    }

    private static int positive(Map<String, String> f, String key) {
        int v = intOf(f, key);
        if (v < 1) throw new Fail("400", "Invalid " + key + ": " + v);
        return v;
    }

    private static String mobile(Map<String, String> f) {
        String m = req(f, "MobileNo");
        if (!m.matches("0\\d{9,11}")) throw new Fail("400", "Enter a valid mobile number starting with 0");
        return m;
    }

    private static String email(Map<String, String> f) {
        String e = f.containsKey("Email") ? f.get("Email").trim() : "";
        if (!e.isEmpty() && !e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("400", "Enter a valid email address");
        return e;
    }

    private static JsonObject envelope(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", code);
        r.addProperty("Message", message);
        JsonObject o = new JsonObject();
        o.add("Response", r);
        return o;
    }

    private static JsonObject ok(String message) { return envelope("200", message); }

    private static JsonObject data(JsonObject o, JsonArray rows) {
        o.add("Data", rows);
        return o;
    }

    private static JsonObject customerData(JsonObject o, Customer c) {
        JsonObject d = new JsonObject();
        d.addProperty("CustomerAccountId", c.id);
        d.addProperty("CustomerName", c.name);
        d.addProperty("Email", c.email);
        d.addProperty("MobileNo", c.mobile);
        o.add("Data", d);
        return o;
    }

    private static Map<String, String> parseForm(String body, Charset cs) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs.name()),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs.name()));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    private static Charset charset(String contentType, Charset fallback) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (RuntimeException ignored) {
                    // unknown charset name: keep the fallback
                }
            }
        }
        return fallback;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void log(String line) {
        System.out.println("[backend-stub] " + line);
    }
}
