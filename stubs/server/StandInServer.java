// Stand-in for two outside services the app talks to over HTTPS, for tests and local runs only:
// the shop's order web service (the pages under the service URL, e.g. https://md2.orders.example/ws/)
// and the maps directions service (https://maps.googleapis.com/maps/api/directions/xml).
// JDK only: java -Dstandin.keystore=FILE -Dstandin.storepass=PW stubs/server/StandInServer.java [port] [datafile]
// (stubs/server/start.sh makes the keystore and starts it). Answers are computed from the data file
// and from the statuses the app posts, which are kept in memory until the server stops. Every answer
// is one line with no text between tags, in the shapes the app's SAX handlers read.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final String SUCCESS = "Success";
    static final List<String> ORDER_CATEGORIES = List.of("CODOrders", "PickupOrders", "UndeliveredOrders",
            "DeclinedCCOrders", "UnauthorizedOrders", "IncompleteTransactions", "FiledOrders");
    static final Set<String> ORDER_INTERNAL = Set.of("type", "category", "statusCode", "statusText", "statusBy", "statusDate");
    static final String TODAY = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    static final double SPEED_M_PER_S = 40 / 3.6; // directions: a fixed 40 km/h

    /** Every data line as a map: "type" plus its key=value fields, in file order. */
    static final List<Map<String, String>> records = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        load(args.length > 1 ? args[1] : "stubs/server/data.txt");
        char[] pw = System.getProperty("standin.storepass", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/server/server.p12"))) {
            keys.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("stand-in server listening on https://127.0.0.1:" + port);
    }

    static void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split("\\s*\\|\\s*");
            Map<String, String> r = new LinkedHashMap<>();
            r.put("type", fields[0]);
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                r.put(fields[i].substring(0, eq).trim(), fields[i].substring(eq + 1).trim().replaceAll("\\btoday\\b", TODAY));
            }
            records.add(r);
        }
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
        String page = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        Map<String, String> q = query(raw);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), reply;
        try {
            reply = path.equals("/maps/api/directions/xml") ? directions(q) : switch (page) {
                case "validatecredentials.aspx" -> login(q);
                case "getmobileappdata.aspx", "getmobileappdatadetail.aspx", "getmobileroutedata.aspx" -> data(q);
                case "getblabbermessage.aspx" -> blabberMessage(q);
                case "orderstatus.aspx" -> confirm(q);
                case "bulkmobileorderstatus.aspx" -> bulk(q);
                case "orderstatus.asmx" -> soap(body);
                default -> null;
            };
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = null;
        }
        System.out.println(ex.getRequestMethod() + " " + path + (raw == null ? "" : "?" + raw.replaceAll("(?i)(password=)[^&]*", "$1***"))
                + " -> " + (reply == null ? "404" : reply.length() > 160 ? reply.substring(0, 160) + "..." : reply));
        byte[] bytes = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException keepRaw) {
            }
            q.put(k.toLowerCase(Locale.ROOT), v);
        }
        return q;
    }

    // ---- order web service pages --------------------------------------------------------------

    /** validatecredentials.aspx: the account, then the employee; answers job function and system type. */
    static String login(Map<String, String> q) {
        String bad = badAccount(q.get("accountid"), q.get("userid"), q.get("password"));
        if (bad != null) return mobile(codes(100, bad));
        for (Map<String, String> u : of("user"))
            if (u.get("driverName").equalsIgnoreCase(q.getOrDefault("employeeuserid", ""))
                    && u.get("employeePassword").equals(q.get("employeepassword")))
                return mobile(codes(0, SUCCESS) + "<JOBFUNCTION>" + u.get("jobFunction") + "</JOBFUNCTION><SYSTEMTYPE>"
                        + u.get("systemType") + "</SYSTEMTYPE>");
        return mobile(codes(101, "Invalid employee user id or employee password"));
    }

    /** GetMobileAppData.aspx, GetMobileAppDataDetail.aspx, getmobileroutedata.aspx: by categorytype and id. */
    static String data(Map<String, String> q) {
        String category = canonical(q.getOrDefault("categorytype", ""));
        String id = q.getOrDefault("orderid", q.getOrDefault("routeid", q.get("recordid")));
        String bad = badAccount(q.get("accountid"), q.get("userid"), q.get("password"));
        if (bad != null) return error(category, id != null, 100, bad);
        switch (category) {
            case "Dashboard": {
                StringBuilder s = new StringBuilder(cat(category) + codes(0, SUCCESS) + "<SUMMARY>");
                s.append("<CATEGORY name=\"MercuryMessages\" count=\"").append(of("mercury").size()).append("\"/>");
                for (String c : ORDER_CATEGORIES) s.append("<CATEGORY name=\"").append(c).append("\" count=\"").append(openOrders(c).size()).append("\"/>");
                return mobile(s + "</SUMMARY>");
            }
            case "Blabber": {
                StringBuilder s = new StringBuilder(cat(category) + codes(0, SUCCESS));
                for (Map<String, String> m : of("blabber")) s.append("<MailItem").append(pick(m, "id", "summaryText", "msgDate")).append("/>");
                return mobile(s.toString());
            }
            case "MercuryMessages": {
                if (id != null) {
                    Map<String, String> m = find("mercury", "id", id);
                    return m == null ? error(category, true, 70, "Message " + id + " not found")
                            : mobile(cat(category) + "<MessageItem" + attrs(m, ORDER_INTERNAL) + "/>" + codes(0, SUCCESS));
                }
                StringBuilder s = new StringBuilder("<Module name=\"MercuryMessages\" count=\"" + of("mercury").size() + "\">"
                        + cat(category) + codes(0, SUCCESS));
                for (Map<String, String> m : of("mercury")) s.append("<MessageItem").append(attrs(m, ORDER_INTERNAL)).append("/>");
                return mobile(s + "</Module>");
            }
            case "Zones": {
                StringBuilder s = new StringBuilder(cat(category) + codes(0, SUCCESS));
                for (Map<String, String> z : of("zone")) {
                    Map<String, Integer> n = new LinkedHashMap<>();
                    for (String k : List.of("notDelivered", "notDesigned", "designed", "saved", "onTruck", "delivered")) n.put(k, 0);
                    for (Map<String, String> stop : of("stop")) {
                        if (!stop.get("zone").equals(z.get("name"))) continue;
                        if (delivered(stop) == 2) n.merge("delivered", 1, Integer::sum);
                        else {
                            n.merge("notDelivered", 1, Integer::sum);
                            n.merge(stop.get("stage"), 1, Integer::sum);
                        }
                    }
                    s.append("<ZoneItem").append(pick(z, "name", "priority"));
                    n.forEach((k, v) -> s.append(' ').append(k).append("=\"").append(v).append('"'));
                    s.append("/>");
                }
                return mobile(s.toString());
            }
            case "DeliveryRouteSummary": {
                StringBuilder s = new StringBuilder(cat(category) + codes(0, SUCCESS) + "<DATE date=\"" + TODAY + "\"/>");
                Map<String, StringBuilder> drivers = new LinkedHashMap<>();
                for (Map<String, String> r : of("route")) {
                    if (r.containsKey("completed")) continue;
                    List<Map<String, String>> stops = stops(r.get("routeID"));
                    long done = stops.stream().filter(st -> delivered(st) == 2).count();
                    drivers.computeIfAbsent(r.get("driverName"), d -> new StringBuilder())
                            .append("<ROUTESUMMARY").append(pick(r, "routeName", "routeID"))
                            .append(" orders=\"").append(stops.size()).append("\" delivered=\"").append(done).append("\"/>");
                }
                drivers.forEach((d, routes) -> s.append("<DRIVER driverName=\"").append(esc(d)).append("\" employeeUserid=\"")
                        .append(esc(d)).append("\">").append(routes).append("</DRIVER>"));
                return mobile(s.toString());
            }
            case "DeliveryRouteStops": {
                Map<String, String> r = id == null ? null : find("route", "routeID", id);
                if (r == null) return error(category, false, 70, "Route " + id + " not found");
                StringBuilder s = new StringBuilder(cat(category) + codes(0, SUCCESS) + "<DRIVER driverName=\"" + esc(r.get("driverName"))
                        + "\" employeeUserid=\"" + esc(r.get("driverName")) + "\"" + pick(r, "routeName", "routeID") + ">");
                for (Map<String, String> st : stops(r.get("routeID")))
                    s.append("<ROUTESTOPS").append(pick(st, "stop", "orderNumber", "latitude", "longitude"))
                            .append(List.of("", "0").contains(st.getOrDefault("deliveryStatus", "")) ? "" : pick(st, "deliveryStatus"))
                            .append(" recipient=\"").append(esc(st.get("recipientName"))).append("\"/>");
                return mobile(s + "</DRIVER>" + statusList("status", "STATUS"));
            }
            case "DeliveryStopDetail": {
                Map<String, String> st = id == null ? null : find("stop", "orderNumber", id);
                if (st == null) return error(category, false, 70, "Stop " + id + " not found");
                StringBuilder s = new StringBuilder(cat(category) + codes(0, SUCCESS) + "<STOP" + pick(st, "orderNumber", "latitude",
                        "longitude", "recipientName", "recipientAddress", "recipientCity", "recipientState", "recipientZip",
                        "recipientPhone", "timeDetails", "specialInstructions", "deliveryStatus", "company", "deliveryPriority") + "/>");
                List<String> products = st.get("products").isEmpty() ? List.of() : List.of(st.get("products").split("\\s*;\\s*"));
                s.append("<PRODUCTSSUMMARY count=\"").append(products.size()).append("\">");
                for (String p : products) {
                    String[] qd = p.split("\\s+", 2);
                    s.append("<PRODUCTS quantity=\"").append(qd[0]).append("\" description=\"").append(esc(qd[1])).append("\"/>");
                }
                return mobile(s + "</PRODUCTSSUMMARY>" + statusList("status", "STATUS"));
            }
            default: {
                if (!ORDER_CATEGORIES.contains(category)) return error(category, id != null, 2, "Unknown category type " + category);
                String reasons = category.equals("UndeliveredOrders") ? statusList("reason", "Status") : "";
                if (id != null) {
                    Map<String, String> o = find("order", "userReference", id);
                    return o == null ? error(category, true, 70, "Order " + id + " not found")
                            : mobile(cat(category) + "<OrderItem" + attrs(o, ORDER_INTERNAL) + "/>" + reasons + codes(0, SUCCESS));
                }
                StringBuilder s = new StringBuilder(cat(category) + codes(0, SUCCESS));
                for (Map<String, String> o : openOrders(category)) s.append("<OrderItem").append(attrs(o, ORDER_INTERNAL)).append("/>");
                return mobile(s + reasons);
            }
        }
    }

    /** GetBlabberMessage.aspx?messageid=: one message of the shop. */
    static String blabberMessage(Map<String, String> q) {
        String bad = badAccount(q.get("accountid"), q.get("userid"), q.get("password"));
        if (bad != null) return mobile(codes(100, bad));
        Map<String, String> m = find("blabber", "id", q.getOrDefault("messageid", ""));
        if (m == null) return mobile(codes(70, "Message " + q.get("messageid") + " not found"));
        return mobile("<MESSAGEID>" + esc(m.get("id")) + "</MESSAGEID><SUBJECT>" + esc(m.get("summaryText")) + "</SUBJECT><MESSAGE>"
                + esc(m.get("message")) + "</MESSAGE>" + codes(0, SUCCESS));
    }

    /** orderstatus.aspx: confirms "order/ticket" with the given status code (the app sends C). */
    static String confirm(Map<String, String> q) {
        String bad = badAccount(q.get("accountid"), q.get("userid"), q.get("password"));
        if (bad != null) return mobile(codes(100, bad));
        String ref = q.getOrDefault("userreferenceid", ""), ticket = null;
        if (ref.contains("/")) {
            ticket = ref.substring(ref.lastIndexOf('/') + 1);
            ref = ref.substring(0, ref.lastIndexOf('/'));
        }
        for (Map<String, String> o : of("order"))
            if (o.get("userReference").equalsIgnoreCase(ref)
                    && (ticket == null || ticket.equals(o.getOrDefault("ticketPosition", "1")) || ticket.equals(o.get("ticketID")))) {
                setStatus(o, q.getOrDefault("statuscode", "C"), "", q.get("statustext"), q.get("statusdate"));
                return mobile(codes(0, SUCCESS));
            }
        return mobile(codes(70, "Order " + q.get("userreferenceid") + " not found"));
    }

    /** bulkmobileorderstatus.aspx?bulkxml=<MOBILEDATA><ORDERSTATUS .../>...: R completes a route, others set a status. */
    static String bulk(Map<String, String> q) {
        String bad = badAccount(q.get("accountid"), q.get("userid"), q.get("password"));
        if (bad != null) return mobile(codes(100, bad));
        Matcher m = Pattern.compile("<ORDERSTATUS\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(q.getOrDefault("bulkxml", ""));
        int n = 0;
        while (m.find()) {
            Map<String, String> a = new HashMap<>();
            Matcher am = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"").matcher(m.group(1));
            while (am.find()) a.put(am.group(1).toLowerCase(Locale.ROOT), unesc(am.group(2)).trim());
            String ref = a.getOrDefault("userreferenceid", ""), code = a.getOrDefault("statuscode", "");
            if (code.equalsIgnoreCase("R")) {
                Map<String, String> r = find("route", "routeID", ref);
                if (r == null) return mobile(codes(70, "Route " + ref + " not found"));
                r.put("completed", a.getOrDefault("statusdate", TODAY));
            } else if (!post(ref, code, a.get("deliverytext"), a.get("statustext"), a.get("statusdate"))) {
                return mobile(codes(70, "Order " + ref + " not found"));
            }
            n++;
        }
        return mobile(n == 0 ? codes(2, "No ORDERSTATUS in bulkxml") : codes(0, SUCCESS));
    }

    /** orderstatus.asmx?op=PostOrderStatus: the SOAP post of one order's or stop's delivery status. */
    static String soap(String body) {
        int code = 0;
        String text = badAccount(tag(body, "AccountID"), tag(body, "UserID"), tag(body, "Password"));
        if (text != null) code = 100;
        else if (!post(tag(body, "UserReferenceID"), tag(body, "StatusCode"), tag(body, "DeliveryText"), tag(body, "StatusText"),
                tag(body, "StatusTimestamp"))) {
            code = 70;
            text = "Order " + tag(body, "UserReferenceID") + " not found";
        } else text = SUCCESS;
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<PostOrderStatusResponse xmlns=\"http://tempuri.org/\"><PostOrderStatusResult><ResponseCode>" + code
                + "</ResponseCode><ResponseText>" + esc(text) + "</ResponseText><URL></URL></PostOrderStatusResult>"
                + "</PostOrderStatusResponse></soap:Body></soap:Envelope>";
    }

    // ---- directions ---------------------------------------------------------------------------

    /** origin=lat,lng&destination=lat,lng: one leg with one step, great-circle distance, fixed speed. */
    static String directions(Map<String, String> q) {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>";
        // Origin and destination must each be a "lat,lng" pair of numbers within ±90 and ±180, or
        // the answer is INVALID_REQUEST; the public Directions service also accepts street
        // addresses and place IDs and geocodes them itself.
        double[] a = point(q.get("origin")), b = point(q.get("destination"));
        if (a == null || b == null) return head + "INVALID_REQUEST</status></DirectionsResponse>";
        // Distance is the straight great-circle (haversine) distance on a sphere of radius 6,371
        // km, and the duration is that distance driven at the fixed 40 km/h. The public service
        // instead measures along roads and uses its own travel times. Example: origin 40.0,-75.0
        // and destination 40.1,-75.0 give 11119 m, 1001 s, "17 mins" and "6.9 mi".
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        long meters = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))), seconds = Math.round(meters / SPEED_M_PER_S);
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String from = fmt(a), to = fmt(b), line = polyline(a, b);
        String duration = "<duration><value>" + seconds + "</value><text>" + minutes + (minutes == 1 ? " min" : " mins") + "</text></duration>";
        // The distance text here is always in miles with one decimal, whatever the query asks for;
        // the public service honours its units parameter.
        String distance = "<distance><value>" + meters + "</value><text>" + String.format(Locale.US, "%.1f mi", meters / 1609.344) + "</text></distance>";
        String ends = "<start_location>" + latLng(a) + "</start_location><end_location>" + latLng(b) + "</end_location>";
        // This always returns one route with one leg holding a single DRIVING step straight to the
        // destination. Any mode, waypoints or alternatives values in the query are ignored. The
        // start and end addresses and the instruction show bare coordinates, where the public
        // service gives road-by-road steps and human-readable addresses.
        return head + "OK</status><route><summary>Direct</summary><leg><step><travel_mode>DRIVING</travel_mode>" + ends
                + "<polyline><points>" + line + "</points></polyline>" + duration + "<html_instructions>Head to &lt;b&gt;" + to
                + "&lt;/b&gt;</html_instructions>" + distance + "</step>" + duration + distance + ends + "<start_address>" + from
                + "</start_address><end_address>" + to + "</end_address></leg><copyrights>Stand-in directions</copyrights>"
                + "<overview_polyline><points>" + line + "</points></overview_polyline></route></DirectionsResponse>";
    }

    static double[] point(String s) {
        try {
            String[] p = s.split(",");
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            return p.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String fmt(double[] p) {
        return String.format(Locale.US, "%.6f,%.6f", p[0], p[1]);
    }

    static String latLng(double[] p) {
        return String.format(Locale.US, "<lat>%.7f</lat><lng>%.7f</lng>", p[0], p[1]);
    }

    /** The encoded polyline format of the directions service, for the straight line a-b. */
    static String polyline(double[]... points) {
        StringBuilder s = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[] {lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) s.append((char) ((0x20 | (v & 0x1f)) + 63));
                s.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return s.toString();
    }

    // ---- state --------------------------------------------------------------------------------

    static List<Map<String, String>> of(String type) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : records) if (r.get("type").equals(type)) list.add(r);
        return list;
    }

    static Map<String, String> find(String type, String key, String value) {
        for (Map<String, String> r : of(type)) if (r.get(key).equalsIgnoreCase(value.trim())) return r;
        return null;
    }

    static List<Map<String, String>> openOrders(String category) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> o : of("order"))
            if (o.get("category").equals(category) && !"C".equals(o.get("statusCode"))) list.add(o);
        return list;
    }

    static List<Map<String, String>> stops(String routeId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> st : of("stop")) if (st.get("routeID").equals(routeId)) list.add(st);
        list.sort(Comparator.comparingInt(st -> Integer.parseInt(st.get("stop"))));
        return list;
    }

    /** The "delivered" value of a stop's status: 2 delivered, 1 not delivered, 0 none yet. */
    static int delivered(Map<String, String> stop) {
        Map<String, String> s = find("status", "ID", stop.get("deliveryStatus"));
        return s == null ? 0 : Integer.parseInt(s.get("delivered"));
    }

    /**
     * A posted status for a route stop (orderNumber) or an order (userReference). E (or 1) is a
     * not-delivered status, anything else a delivered one; the status whose desc equals the posted
     * text is taken, else the first of its kind.
     */
    static boolean post(String ref, String code, String desc, String by, String when) {
        Map<String, String> stop = find("stop", "orderNumber", ref), order = find("order", "userReference", ref);
        if (stop == null && order == null) return false;
        boolean exception = code.trim().equalsIgnoreCase("E") || code.trim().equals("1");
        if (order != null) setStatus(order, exception ? "E" : "C", desc, by, when);
        if (stop != null) {
            Map<String, String> chosen = null;
            for (Map<String, String> s : of("status"))
                if (s.get("desc").equalsIgnoreCase(desc == null ? "" : desc.trim())) chosen = s;
            for (Map<String, String> s : of("status"))
                if (chosen == null && s.get("delivered").equals(exception ? "1" : "2")) chosen = s;
            if (chosen != null) stop.put("deliveryStatus", chosen.get("ID"));
        }
        return true;
    }

    static void setStatus(Map<String, String> order, String code, String desc, String by, String when) {
        order.put("statusCode", code.trim().toUpperCase(Locale.ROOT));
        order.put("statusText", desc == null ? "" : desc.trim());
        order.put("statusBy", by == null ? "" : by.trim());
        order.put("statusDate", when == null ? "" : when.trim());
    }

    /** Null when the account id, user id and password are the data file's account, else the error text. */
    static String badAccount(String accountId, String userId, String password) {
        Map<String, String> a = of("account").get(0);
        return a.get("accountid").equals(accountId) && a.get("userid").equalsIgnoreCase(userId) && a.get("password").equals(password)
                ? null : "Invalid account id, user id or password";
    }

    static String canonical(String category) {
        for (String c : List.of("Dashboard", "Blabber", "MercuryMessages", "Zones", "DeliveryRouteSummary", "DeliveryRouteStops",
                "DeliveryStopDetail", "CODOrders", "PickupOrders", "UndeliveredOrders", "DeclinedCCOrders", "UnauthorizedOrders",
                "IncompleteTransactions", "FiledOrders"))
            if (c.equalsIgnoreCase(category)) return c;
        return category;
    }

    // ---- XML ----------------------------------------------------------------------------------

    static String mobile(String inner) {
        return "<MOBILEDATA>" + inner + "</MOBILEDATA>";
    }

    static String cat(String category) {
        return "<CATEGORY>" + esc(category) + "</CATEGORY>";
    }

    static String codes(int code, String text) {
        return "<RESPONSECODE>" + code + "</RESPONSECODE><RESPONSETEXT>" + esc(text) + "</RESPONSETEXT>";
    }

    /** An error answer. Detail answers carry an empty item first: the order handler keeps its codes on the item. */
    static String error(String category, boolean detail, int code, String text) {
        return mobile((category.isEmpty() ? "" : cat(category)) + (detail ? "<OrderItem/>" : "") + codes(code, text));
    }

    /** The DELIVERYSTATUS block from the "status" (route stops) or "reason" (undelivered orders) lines. */
    static String statusList(String type, String element) {
        StringBuilder s = new StringBuilder("<DELIVERYSTATUS>");
        for (Map<String, String> r : of(type)) s.append('<').append(element).append(attrs(r, Set.of("type"))).append("/>");
        return s + "</DELIVERYSTATUS>";
    }

    static String attrs(Map<String, String> r, Set<String> skip) {
        StringBuilder s = new StringBuilder();
        r.forEach((k, v) -> {
            if (!skip.contains(k)) s.append(' ').append(k).append("=\"").append(esc(v)).append('"');
        });
        return s.toString();
    }

    static String pick(Map<String, String> r, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String k : keys) s.append(' ').append(k).append("=\"").append(esc(r.getOrDefault(k, ""))).append('"');
        return s.toString();
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "\\b[^>]*>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unesc(m.group(1)).trim() : "";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
