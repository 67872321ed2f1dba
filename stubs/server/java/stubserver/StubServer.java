/*
 * STANDS IN FOR: the app's two back-end services, which cannot be reached from here.
 *  - the "navigation" service (paths /CVMService/*, /User/*, /SMS/*) at the app's
 *    R.string.navigation_server_base_url, and
 *  - the "api" service (the *.svc paths) whose base URL the navigation service hands out as
 *    CvmServerUrl in its GetOptionsForMobileApp reply.
 * One process serves both trees on http://127.0.0.1:18080 and names itself as CvmServerUrl.
 * It also stands in for the SMS gateway and the captcha service: every one-time code is printed
 * to standard output ("[stub-sms] ..."), and for VerificationType 2 the code is drawn into a small
 * PNG that goes back Base64-encoded as the captcha.
 *
 * Written from the app's own code only: retrofit/RetrofitInterface.java, the classes in model/
 * and the code that builds each request. Only endpoints the app calls are served.
 *
 * Its data (branches, services, groups, hours, appointment settings, options, the questionnaire
 * and the advert) is read at start from data.json next to this folder (stubs/server/data.json);
 * everything else (users, one-time codes, appointments, tickets, visits, feedback) is state that
 * the requests build up.
 *
 * Run it alone (from the project folder, /work/main):
 *   mvn -B -q test-compile
 *   java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar \
 *        stubserver.StubServer [path/to/data.json]
 * It then serves until killed.
 *
 * In a test or launcher JVM (Robolectric included) use the static methods: start() (idempotent
 * for the whole JVM, even across Robolectric sandbox class loaders: the running instance is
 * registered as a JMX bean and every hook below goes through it), reset(), load(file),
 * lastOneTimeCode(), setVerificationType(n), setGroupServices(n) and serve(mobileNumber).
 *
 * Result codes it returns (0 = success; the numbers are this stand-in's choice except where the
 * app gives one a meaning):
 *   -1 branch not found (the service lists show "unable_to_get_branch_details" for it)
 *   -2 service not offered at that branch (for walk-in or for appointments, as asked)
 *   -3 feedback already submitted (SubmitFeedbackAnswers; the app shows no alert for it)
 *   -4 day not bookable (bad format, past, beyond the horizon or branch closed)
 *   -5 time not bookable (bad format, not a slot of that service or already past)
 *   -6 slot full (NearestAppointmentTimesOut then lists the nearest free times of that day)
 *   -7 appointment / visit not found
 *   -8 too early to check in (NearestCheckInTimeOut = start of the check-in window, HH:mm)
 *   -9 too late to check in
 *  -10 no tickets now (branch closed today or outside the service's ticket hours)
 *  -12 invalid input
 *  -13 appointment can no longer be changed (already checked in, served or past)
 *  -14 ambiguous: more than one appointment matches
 *  -45 another appointment for the same service within MinTimeBetweenConsecutiveAppointmentsSameService
 *  -46 another appointment within MinTimeBetweenConsecutiveAppointments
 * Malformed requests get a non-2xx status with {"Code":<negative>,"Description":...}.
 *
 * Rules in short: users are keyed by country code + number (digits only); CallService needs a
 * verified user whose bound DeviceId matches the envelope's. Check-in is allowed from
 * AvailableTimeSpanToCheckInBeforeAppointmentTime minutes before to ...AfterAppointmentTime
 * minutes after the appointment (bounds included), whatever RequireCheckInAppointments says, and
 * puts the appointment into that service's queue. Waiting counts are the tickets and checked-in
 * appointments waiting today; the waiting time is count x AverageServiceSeconds / Counters.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;
import javax.management.JMException;
import javax.management.JMRuntimeException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Answers the app's HTTP calls from one JDK HttpServer: handle looks up the request path in the
 * routes table, checks the method, parses the body as a JSON object and runs the route's function
 * while holding the instance lock. The JMX control commands take that same lock, so a request and
 * a command never work on Data or State at the same time. Handlers read Data, which is loaded from
 * the file, and build up State; reset and load replace both with a fresh copy from the file. The
 * static helpers reach the one registered instance through the platform MBean server, starting it
 * first when needed.
 */
public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;

    private static final String MBEAN_NAME = "stubserver:type=StubServer";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final int CODE_ATTEMPTS = 5;

    // ------------------------------------------------------------------------------------------
    // Static API (per JVM)
    // ------------------------------------------------------------------------------------------

    /** The JMX face of the running instance; a JVM-wide registry that every class loader sees. */
    public interface Control {
        String command(String op, String arg);
    }

    /** Starts the server with the default data file unless one already runs in this JVM. */
    public static String start() {
        return start(null);
    }

    /** Starts the server with the given data file (null = default); a no-op if it already runs. */
    public static String start(String dataFile) {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            ObjectName name = mbeanName();
            if (!mbs.isRegistered(name)) {
                StubServer server = new StubServer(resolveDataFile(dataFile));
                server.listen();
                try {
                    mbs.registerMBean(new StandardMBean(server.new ControlImpl(), Control.class), name);
                } catch (JMException e) {
                    server.http.stop(0);
                    throw new IllegalStateException(e);
                }
            }
        }
        return BASE_URL;
    }

    /** Puts every piece of state back to the data file's contents (users, bookings, options...). */
    public static void reset() {
        call("reset", null);
    }

    /** Switches to another data file (path) and resets to it. */
    public static void load(String dataFile) {
        call("load", resolveDataFile(dataFile).toString());
    }

    /** The last one-time code the server "sent" (OTP for type 1, captcha text for type 2), or null. */
    public static String lastOneTimeCode() {
        return call("code", null);
    }

    /** Sets the VerificationType the options reply announces (0, 1 or 2; anything else is sent as is). */
    public static void setVerificationType(int type) {
        call("verificationType", Integer.toString(type));
    }

    /** Sets the GroupServices value the options reply announces. */
    public static void setGroupServices(int value) {
        call("groupServices", Integer.toString(value));
    }

    /**
     * Serves the customer's oldest waiting ticket (a walk-in ticket or a checked-in appointment)
     * as a counter would, which opens a visit awaiting feedback. Returns the visit ID, or null
     * when the customer has nothing waiting today.
     */
    public static String serve(String mobileNumber) {
        return call("serve", mobileNumber);
    }

    /** The language the back end holds for the user (country code + number), or null. */
    public static String language(String mobileNumber) {
        return call("language", mobileNumber);
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? args[0] : null);
        System.out.println("[stub-server] serving " + BASE_URL + " (Ctrl-C to stop)");
        Thread.currentThread().join(); // the server's threads are daemons: wait here until killed
    }

    private static String call(String op, String arg) {
        start();
        try {
            return (String) ManagementFactory.getPlatformMBeanServer().invoke(mbeanName(), "command",
                    new Object[]{op, arg}, new String[]{String.class.getName(), String.class.getName()});
        } catch (JMException | JMRuntimeException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalStateException("stub server: " + op + " failed: " + cause.getMessage(), cause);
        }
    }

    private static ObjectName mbeanName() {
        try {
            return new ObjectName(MBEAN_NAME);
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds the data file: the given path; else the system property stubserver.data; else
     * stubs/server/data.json under the working folder or under a parent of the folder this class
     * was loaded from (target/test-classes sits two levels below the project).
     */
    static Path resolveDataFile(String given) {
        if (given == null) given = System.getProperty("stubserver.data");
        if (given != null) return Paths.get(given).toAbsolutePath();
        Path rel = Paths.get("stubs", "server", "data.json");
        if (Files.isRegularFile(rel)) return rel.toAbsolutePath();
        try {
            Path p = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; p != null; p = p.getParent()) {
                if (Files.isRegularFile(p.resolve(rel))) return p.resolve(rel);
            }
        } catch (URISyntaxException | RuntimeException ignored) {
            // fall through
        }
        return rel.toAbsolutePath();
    }

    // ------------------------------------------------------------------------------------------
    // Instance: HTTP plumbing
    // ------------------------------------------------------------------------------------------

    private Path dataFile;
    private Data data;
    private State state;
    private HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private StubServer(Path dataFile) {
        this.dataFile = dataFile;
        this.data = Data.read(dataFile);
        this.state = new State(data);
        defineRoutes();
    }

    private record Route(String method, Function<Req, Reply> fn) { }

    private record Req(JsonObject body, Map<String, String> query, String host) { }

    private record Reply(int status, JsonElement body) {
        static Reply ok(JsonElement body) {
            return new Reply(200, body);
        }

        static Reply error(int status, int code, String description) {
            JsonObject o = new JsonObject();
            o.addProperty("Code", code);
            o.addProperty("Description", description);
            return new Reply(status, o);
        }
    }

    private final class ControlImpl implements Control {
        @Override
        public String command(String op, String arg) {
            synchronized (StubServer.this) {
                switch (op) {
                    case "reset" -> state = new State(data = Data.read(dataFile));
                    case "load" -> {
                        dataFile = Paths.get(arg);
                        state = new State(data = Data.read(dataFile));
                    }
                    case "code" -> {
                        return state.lastCode;
                    }
                    case "verificationType" -> state.verificationType = arg;
                    case "groupServices" -> state.groupServices = arg;
                    case "serve" -> {
                        return serveCustomer(arg);
                    }
                    case "language" -> {
                        User u = state.users.get(digits(arg));
                        return u == null ? null : u.language;
                    }
                    default -> throw new IllegalArgumentException("unknown operation " + op);
                }
                return null;
            }
        }
    }

    private void listen() {
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
        } catch (IOException e) {
            throw new UncheckedIOException("stub server cannot listen on " + BASE_URL, e);
        }
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.createContext("/privacy", this::privacyPage);
        // The dispatcher thread takes the daemon flag of the thread that starts it: started from a
        // daemon thread, the server never keeps a test or launcher JVM from exiting.
        Thread starter = new Thread(http::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[stub-server] listening on " + BASE_URL + ", data " + dataFile);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            Route route = routes.get(path);
            if (route == null) {
                reply = Reply.error(404, -404, "No such endpoint: " + path);
            } else if (!route.method().equals(ex.getRequestMethod())) {
                reply = Reply.error(405, -405, path + " takes " + route.method());
            } else {
                JsonObject body = parseBody(raw);
                if (body == null) {
                    reply = Reply.error(400, -400, "The body is not a JSON object");
                } else {
                    Req req = new Req(body, parseQuery(ex.getRequestURI().getRawQuery()),
                            ex.getRequestHeaders().getFirst("Host"));
                    synchronized (this) {
                        reply = route.fn().apply(req);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, -500, "Stub server error: " + e);
        }
        byte[] out = reply.body() == null ? new byte[0] : GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        if (out.length > 0) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> " + reply.status());
    }

    /** The company web site's page that privacy_policy_url opens: a placeholder, no policy text. */
    private void privacyPage(HttpExchange ex) throws IOException {
        byte[] out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy Policy</title></head><body>"
                + "<h1>Privacy Policy</h1><p>This page stands in for the company's privacy policy.</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
        System.out.println("[stub-server] " + ex.getRequestMethod() + " /privacy -> 200");
    }

    /** Raw UTF-8 JSON whatever the content type; an empty body counts as {}. Null if not an object. */
    private static JsonObject parseBody(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private void defineRoutes() {
        // navigation service
        routes.put("/CVMService/GetOptionsForMobileApp", new Route("POST", this::getOptions));
        routes.put("/User/SaveUser", new Route("POST", this::saveUser));
        routes.put("/SMS/OTPVerification", new Route("POST", this::otpVerification));
        routes.put("/User/UpdateDeviceId", new Route("POST", this::updateDeviceId));
        routes.put("/User/UpdateLanguage", new Route("POST", this::updateLanguage));
        routes.put("/CVMService/ValidDevice", new Route("POST", this::validDevice));
        routes.put("/CVMService/GetFeedbackList", new Route("GET", this::getFeedbackList));
        routes.put("/CVMService/CallService", new Route("POST", this::callService));
        // api service
        routes.put("/CustomerVisitService.svc/JSON/GetAppointmentSettings", new Route("POST", this::getAppointmentSettings));
        routes.put("/CustomerTicketingService.svc/JSON/GetNearestBranches", new Route("POST", this::getNearestBranches));
        routes.put("/CustomerTicketingService.svc/JSON/GetAvailableServicesInfoUnderGroups",
                new Route("POST", r -> servicesUnderGroups(r, false)));
        routes.put("/CustomerAppointmentService.svc/JSON/GetAvailableServicesInfoUnderGroups",
                new Route("POST", r -> servicesUnderGroups(r, true)));
        routes.put("/CustomerAppointmentService.svc/JSON/GetAvailableServicesInfo", new Route("POST", this::getAvailableServicesInfo));
        routes.put("/CustomerAppointmentService.svc/JSON/GetAvailableDaysToTakeAppointment", new Route("POST", this::getAvailableDays));
        routes.put("/CustomerAppointmentService.svc/JSON/GetDayAvailableTimesToTakeAppointment", new Route("POST", this::getDayAvailableTimes));
        routes.put("/CustomerAppointmentService.svc/JSON/CheckInAppointment", new Route("POST", this::checkInAppointment));
        routes.put("/CustomerAppointmentService.svc/JSON/GetAllCustomerAppointments", new Route("POST", this::getAllCustomerAppointments));
        routes.put("/MarketingService.svc/GetAdvertisementIncludingImage", new Route("GET", this::getAdvertisement));
        routes.put("/CustomerFeedbackService.svc/GetVisitFeedbackInfoforCustomer", new Route("GET", this::getVisitFeedbackInfo));
        routes.put("/CustomerFeedbackService.svc/SubmitFeedbackAnswers", new Route("POST", this::submitFeedbackAnswers));
    }

    // ------------------------------------------------------------------------------------------
    // Navigation service: options, users, devices, feedback count, CallService
    // ------------------------------------------------------------------------------------------

    private Reply getOptions(Req r) {
        JsonObject d = new JsonObject();
        d.addProperty("CvmServerUrl", r.host() == null || r.host().isBlank() ? BASE_URL : "http://" + r.host());
        d.addProperty("VerificationType", state.verificationType);
        d.addProperty("GroupServices", state.groupServices);
        JsonObject o = new JsonObject();
        o.add("data", d);
        return Reply.ok(o);
    }

    /** The navigation service's envelope (ResponseModel and the Mobile* models): lower-case keys. */
    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private Reply saveUser(Req r) {
        JsonObject b = r.body();
        String cc = digits(str(b, "CountryCode"));
        String local = digits(str(b, "Mobilenumber"));
        if (cc.isEmpty() || local.length() < 8) {
            return Reply.ok(status("Invalid mobile number", "CountryCode and a Mobilenumber of at least 8 digits are required"));
        }
        String key = cc + local;
        User u = state.users.computeIfAbsent(key, k -> new User());
        u.key = key;
        u.countryCode = cc;
        u.local = local;
        u.name = str(b, "Username").trim();
        u.language = str(b, "languageId").trim();
        u.deviceType = str(b, "DeviceType");
        String device = str(b, "DeviceId");
        String type = state.verificationType;
        JsonObject reply;
        if ("0".equals(type) || "1".equals(str(b, "BypassSmsVerification"))) {
            u.verified = true;
            u.deviceId = device;
            u.code = null;
            reply = status("success", "Registered");
        } else if ("1".equals(type) || "2".equals(type)) {
            u.code = String.format("%06d", random.nextInt(1_000_000));
            u.codeType = Integer.parseInt(type);
            u.codeExpires = System.currentTimeMillis() + CODE_LIFETIME_MS;
            u.codeAttempts = 0;
            state.lastCode = u.code;
            reply = status("success", "1".equals(type) ? "Verification code sent" : "Type the code shown");
            if ("1".equals(type)) {
                System.out.println("[stub-sms] to +" + key + ": your verification code is " + u.code);
                reply.addProperty("captcha", "");
            } else {
                System.out.println("[stub-captcha] for +" + key + ": captcha code " + u.code);
                String png = Base64.getEncoder().encodeToString(drawCode(u.code));
                reply.addProperty("captcha", png);
            }
        } else {
            reply = status("Registration is not available", "Unknown VerificationType " + type);
        }
        return Reply.ok(reply);
    }

    private Reply otpVerification(Req r) {
        JsonObject b = r.body();
        User u = state.users.get(digits(str(b, "Mobilenumber")));
        String typed = str(b, "SMSDetailid").trim();
        if (u == null || u.code == null) return Reply.ok(status("failed", "No verification pending for this number"));
        if (System.currentTimeMillis() > u.codeExpires) {
            u.code = null;
            return Reply.ok(status("failed", "The code has expired"));
        }
        boolean same = u.codeType == 2 ? u.code.equalsIgnoreCase(typed) : u.code.equals(typed);
        if (!same) {
            if (++u.codeAttempts >= CODE_ATTEMPTS) u.code = null;
            return Reply.ok(status("failed", "Invalid code"));
        }
        u.code = null;
        u.verified = true;
        u.deviceId = str(b, "DeviceId");
        return Reply.ok(status("success", "Verified"));
    }

    private User userOf(JsonObject b) {
        return state.users.get(digits(str(b, "CountryCode")) + digits(str(b, "Mobilenumber")));
    }

    private Reply updateDeviceId(Req r) {
        User u = userOf(r.body());
        if (u == null) return Reply.ok(status("failed", "User not found"));
        u.deviceId = str(r.body(), "DeviceId");
        if (r.body().has("DeviceType")) u.deviceType = str(r.body(), "DeviceType");
        return Reply.ok(status("success", "Device updated"));
    }

    private Reply updateLanguage(Req r) {
        JsonObject b = r.body();
        User u = userOf(b);
        if (u == null) u = state.users.get(digits(str(b, "Mobilenumber")));
        if (u == null) return Reply.ok(status("failed", "User not found"));
        String lang = firstNonBlank(str(b, "languageId"), str(b, "LanguageIn"), str(b, "Language"), str(b, "LanguageId"));
        if (lang.isEmpty()) return Reply.ok(status("failed", "No language given"));
        u.language = lang.trim().toLowerCase();
        return Reply.ok(status("success", "Language updated"));
    }

    private Reply validDevice(Req r) {
        User u = userOf(r.body());
        boolean valid = u != null && u.verified && u.deviceId != null && u.deviceId.equals(str(r.body(), "DeviceId"));
        return Reply.ok(status(valid ? "valid" : "invalid", valid ? "" : "Device is not registered for this number"));
    }

    private Reply getFeedbackList(Req r) {
        Set<String> customers = customersFor(r.query().getOrDefault("mobileNumber", ""), true);
        long count = state.visits.values().stream().filter(v -> !v.done && customers.contains(v.customer)).count();
        JsonObject o = status("success", "");
        o.addProperty("responseCount", count);
        return Reply.ok(o);
    }

    /** CallService: the envelope names the customer and the device; "Service" names the operation. */
    private Reply callService(Req r) {
        JsonObject b = r.body();
        JsonObject data = obj(b, "Data");
        String service = str(b, "Service");
        if (service.isEmpty()) { // tell the operation by the keys of Data
            if (data.has("CustomerInfoIn") && data.has("AppointmentDayIn")) service = "VYCARFQDCX";
            else if (data.has("AppointmentDayIn")) service = "CRUHWMACQB";
            else if (data.has("CustomerInfoIn")) service = "ZRQJFJZOXO";
        }
        User u = userOf(b);
        if (u == null || !u.verified) return Reply.ok(status("failed", "Unknown or unverified customer"));
        if (u.deviceId == null || !u.deviceId.equals(str(b, "DeviceId"))) {
            return Reply.ok(status("failed", "Device is not registered for this number"));
        }
        JsonObject inner;
        switch (service) {
            case "ZRQJFJZOXO" -> inner = issueTicket(data, u);
            case "CRUHWMACQB" -> inner = deleteAppointment(data, u);
            case "VYCARFQDCX" -> inner = takeAppointment(data, u);
            default -> {
                return Reply.ok(status("failed", "Unknown service " + service));
            }
        }
        JsonObject o = status("success", "");
        o.add("response", inner);
        return Reply.ok(o);
    }

    // ------------------------------------------------------------------------------------------
    // Api service: settings, branches, services
    // ------------------------------------------------------------------------------------------

    private static JsonObject result(int code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Description", description);
        return o;
    }

    private Reply getAppointmentSettings(Req r) {
        int branchId = num(r.body(), "BranchID", 0);
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        if (branchId != 0 && !data.branches.containsKey(branchId)) {
            o.add("GetAppointmentSettingsResult", result(-1, "Branch not found"));
        } else {
            o.add("GetAppointmentSettingsResult", result(0, ""));
            for (Map.Entry<String, String> e : data.settings.entrySet()) {
                JsonObject s = new JsonObject();
                s.addProperty("Key", e.getKey());
                s.addProperty("Value", e.getValue());
                list.add(s);
            }
        }
        JsonObject wrap = new JsonObject();
        wrap.add("AppointmentSettings", list);
        o.add("AppointmentSettings", wrap);
        return Reply.ok(o);
    }

    private Reply getNearestBranches(Req r) {
        JsonObject b = r.body();
        double lat = dbl(b, "LatitudeIn", 0), lon = dbl(b, "LongitudeIn", 0);
        int count = num(b, "NumberOfNearestBranchesToReturnIn", 0);
        double limit = dbl(b, "DistanceOfNearestBranchesToReturnIn", 0);
        JsonObject o = new JsonObject();
        JsonArray out = new JsonArray();
        if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180 || count < 0 || limit < 0 || Double.isNaN(limit)) {
            o.add("GetNearestBranchesResult", result(-12, "Invalid location or limits"));
            o.add("BranchesOut", out);
            return Reply.ok(o);
        }
        List<Map.Entry<Branch, Double>> found = new ArrayList<>();
        for (Branch br : data.branches.values()) found.add(Map.entry(br, haversine(lat, lon, br.lat, br.lon)));
        found.sort(Map.Entry.comparingByValue());
        for (Map.Entry<Branch, Double> e : found) {
            if (limit > 0 && e.getValue() > limit) continue;
            if (count > 0 && out.size() >= count) break;
            JsonObject br = branchJson(e.getKey());
            br.addProperty("Distance", Math.round(e.getValue() * 10) / 10.0);
            out.add(br);
        }
        o.add("GetNearestBranchesResult", result(0, ""));
        o.add("BranchesOut", out);
        return Reply.ok(o);
    }

    /** Great-circle distance in metres. */
    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6_371_000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** appointments=false: walk-in (ticketing) list; true: appointment list. */
    private Reply servicesUnderGroups(Req r, boolean appointments) {
        Branch br = data.branches.get(num(r.body(), "BranchIDIn", 0));
        JsonObject o = new JsonObject();
        JsonArray groups = new JsonArray();
        if (br == null) {
            o.add("GetAvailableServicesInfoUnderGroupsResult", result(-1, "Branch not found"));
        } else {
            Map<Integer, JsonArray> byGroup = new TreeMap<>(Comparator.comparing((Integer g) -> g == 0).thenComparing(g -> g));
            for (Offer of : br.offers.values()) {
                if (appointments ? !of.appointment : !of.walkIn) continue;
                Svc s = data.services.get(of.service);
                byGroup.computeIfAbsent(s.group, g -> new JsonArray()).add(serviceInfo(br, of));
            }
            for (Map.Entry<Integer, JsonArray> e : byGroup.entrySet()) {
                JsonObject g = new JsonObject();
                g.addProperty("ID", e.getKey());
                Group group = data.groups.get(e.getKey());
                named(g, group == null ? new JsonPrimitive("") : group.names);
                g.add("Services", e.getValue());
                groups.add(g);
            }
            o.add("GetAvailableServicesInfoUnderGroupsResult", result(0, ""));
        }
        o.add("ServiceGroupsOut", groups);
        return Reply.ok(o);
    }

    private Reply getAvailableServicesInfo(Req r) {
        Branch br = data.branches.get(num(r.body(), "BranchIDIn", 0));
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        if (br == null) {
            o.add("GetAvailableServicesInfoResult", result(-1, "Branch not found"));
        } else {
            for (Offer of : br.offers.values()) if (of.appointment) list.add(serviceInfo(br, of));
            o.add("GetAvailableServicesInfoResult", result(0, ""));
        }
        o.add("ServicesInfoOut", list);
        return Reply.ok(o);
    }

    private JsonObject serviceInfo(Branch br, Offer of) {
        JsonObject o = new JsonObject();
        o.add("Service", serviceJson(of.service));
        o.add("ServiceStatistics", statistics(br, of));
        o.addProperty("ValidForAppointment", of.appointment);
        o.addProperty("ValidForWalkIn", of.walkIn);
        return o;
    }

    /** Live queue figures of a service at a branch today; -1 where unknown. */
    private JsonObject statistics(Branch br, Offer of) {
        int waiting = waitingCount(br.id, of.service);
        int avg = of.averageSeconds > 0 ? of.averageSeconds : -1;
        int wait = avg < 0 ? -1 : (int) Math.ceil((double) waiting * avg / Math.max(1, of.counters));
        JsonObject s = new JsonObject();
        s.addProperty("AverageServiceTime", avg);
        s.addProperty("AverageWaitingTimeForWalkIn", wait);
        s.addProperty("NumberOfWaitingCustomersForWalkIn", waiting);
        return s;
    }

    private int waitingCount(int branch, int service) {
        LocalDate today = today();
        return (int) state.tickets.stream()
                .filter(t -> t.branch == branch && t.service == service && t.day.equals(today) && t.status.equals("waiting"))
                .count();
    }

    // ------------------------------------------------------------------------------------------
    // Appointments
    // ------------------------------------------------------------------------------------------

    private Reply getAvailableDays(Req r) {
        JsonObject b = r.body();
        JsonObject o = new JsonObject();
        JsonArray days = new JsonArray();
        Branch br = data.branches.get(num(b, "BranchIDIn", 0));
        Offer of = br == null ? null : br.offers.get(num(b, "ServiceIDIn", 0));
        if (br == null) {
            o.add("GetAvailableDaysToTakeAppointmentResult", result(-1, "Branch not found"));
        } else if (of == null || !of.appointment) {
            o.add("GetAvailableDaysToTakeAppointmentResult", result(-2, "Service not bookable at this branch"));
        } else {
            LocalDate today = today();
            for (int i = 0; i < br.horizonDays; i++) {
                LocalDate d = today.plusDays(i);
                if (!freeTimes(br, of, d).isEmpty()) days.add(DAY.format(d));
            }
            o.add("GetAvailableDaysToTakeAppointmentResult", result(0, ""));
        }
        o.add("ValidAppointmentDaysOut", days);
        return Reply.ok(o);
    }

    private Reply getDayAvailableTimes(Req r) {
        JsonObject b = r.body();
        JsonObject o = new JsonObject();
        JsonArray times = new JsonArray();
        Branch br = data.branches.get(num(b, "BranchIDIn", 0));
        Offer of = br == null ? null : br.offers.get(num(b, "ServiceIDIn", 0));
        LocalDate day = parseDay(str(b, "AppointmentDayIn"));
        String key = "GetDayAvailableTimesToTakeAppointmentResult";
        if (br == null) {
            o.add(key, result(-1, "Branch not found"));
        } else if (of == null || !of.appointment) {
            o.add(key, result(-2, "Service not bookable at this branch"));
        } else if (day == null || !bookableDay(br, day)) {
            o.add(key, result(-4, "Day not bookable"));
        } else {
            for (LocalTime t : freeTimes(br, of, day)) times.add(TIME.format(t));
            o.add(key, result(0, ""));
        }
        o.add("ValidDayAppointmentTimesOut", times);
        return Reply.ok(o);
    }

    private boolean bookableDay(Branch br, LocalDate d) {
        LocalDate today = today();
        return !d.isBefore(today) && d.isBefore(today.plusDays(br.horizonDays)) && br.openDays.contains(d.getDayOfWeek());
    }

    /** Slot starts from opening to closing time in steps of the slot length. */
    private static List<LocalTime> slots(Branch br, Offer of) {
        List<LocalTime> out = new ArrayList<>();
        for (int m = br.open; of.slotMinutes > 0 && m + of.slotMinutes <= br.close; m += of.slotMinutes) {
            out.add(LocalTime.of(m / 60, m % 60));
        }
        return out;
    }

    private List<LocalTime> freeTimes(Branch br, Offer of, LocalDate day) {
        List<LocalTime> out = new ArrayList<>();
        if (!bookableDay(br, day)) return out;
        LocalDateTime now = now();
        for (LocalTime t : slots(br, of)) {
            if (!day.atTime(t).isAfter(now)) continue;
            if (taken(br.id, of.service, day, t) < of.capacity) out.add(t);
        }
        return out;
    }

    private int taken(int branch, int service, LocalDate day, LocalTime time) {
        return (int) state.appointments.stream()
                .filter(a -> a.branch == branch && a.service == service && a.day.equals(day) && a.time.equals(time) && !a.status.equals("cancelled"))
                .count();
    }

    private JsonObject takeAppointment(JsonObject d, User u) {
        JsonObject o = new JsonObject();
        JsonArray nearest = new JsonArray();
        o.add("NearestAppointmentTimesOut", nearest);
        String key = "TakeAppointmentResult";
        Branch br = data.branches.get(num(d, "BranchIDIn", 0));
        int serviceId = num(d, "ServiceIDIn", 0);
        Offer of = br == null ? null : br.offers.get(serviceId);
        LocalDate day = parseDay(str(d, "AppointmentDayIn"));
        LocalTime time = parseTime(str(d, "AppointmentTimeIn"));
        if (br == null) return with(o, key, -1, "Branch not found");
        if (of == null || !of.appointment) return with(o, key, -2, "Service not bookable at this branch");
        if (day == null || !bookableDay(br, day)) return with(o, key, -4, "Day not bookable");
        if (time == null || !slots(br, of).contains(time) || !day.atTime(time).isAfter(now())) {
            return with(o, key, -5, "Time not bookable");
        }
        LocalDateTime at = day.atTime(time);
        long sameService = data.settingMinutes("MinTimeBetweenConsecutiveAppointmentsSameService");
        long any = data.settingMinutes("MinTimeBetweenConsecutiveAppointments");
        List<Appointment> mine = state.appointments.stream().filter(a -> a.customer.equals(u.key) && a.active()).toList();
        for (Appointment a : mine) {
            if (a.service == serviceId && minutesApart(a.at(), at) < sameService) {
                return with(o, key, -45, "Another appointment for this service within " + sameService + " minutes");
            }
        }
        for (Appointment a : mine) {
            if (minutesApart(a.at(), at) < any) {
                return with(o, key, -46, "Another appointment within " + any + " minutes");
            }
        }
        if (taken(br.id, serviceId, day, time) >= of.capacity) {
            freeTimes(br, of, day).stream()
                    .sorted(Comparator.comparingLong(t -> Math.abs(Duration.between(time, t).toMinutes())))
                    .limit(3).sorted().forEach(t -> nearest.add(TIME.format(t)));
            return with(o, key, -6, "This time is fully booked");
        }
        JsonObject customer = obj(d, "CustomerInfoIn");
        Appointment a = new Appointment();
        a.id = ++state.nextId;
        a.number = "P" + String.format("%03d", state.nextSequence("P|" + br.id + "|" + day));
        a.branch = br.id;
        a.service = serviceId;
        a.day = day;
        a.time = time;
        a.customer = u.key;
        a.name = firstNonBlank(str(customer, "CustomerName"), u.name);
        a.language = firstNonBlank(str(d, "LanguageIn"), u.language);
        a.status = "booked";
        state.appointments.add(a);
        JsonObject info = new JsonObject();
        info.addProperty("AppointmentDay", DAY.format(day));
        info.addProperty("AppointmentTime", TIME.format(time));
        info.add("Service", serviceJson(serviceId));
        info.addProperty("TicketNumber", a.number);
        o.add("AppointmentTicketInfoOut", info);
        return with(o, key, 0, "");
    }

    private static long minutesApart(LocalDateTime a, LocalDateTime b) {
        return Math.abs(Duration.between(a, b).toMinutes());
    }

    /** BranchIDIn and ServiceIDIn 0 match any (the app sends 0 for both). */
    private JsonObject deleteAppointment(JsonObject d, User u) {
        JsonObject o = new JsonObject();
        String key = "DeleteAppointmentResult";
        int branch = num(d, "BranchIDIn", 0), service = num(d, "ServiceIDIn", 0);
        LocalDate day = parseDay(str(d, "AppointmentDayIn"));
        LocalTime time = parseTime(str(d, "AppointmentTimeIn"));
        if (day == null) return with(o, key, -4, "Invalid day");
        if (time == null) return with(o, key, -5, "Invalid time");
        List<Appointment> found = state.appointments.stream()
                .filter(a -> a.customer.equals(u.key) && a.active() && a.day.equals(day) && a.time.equals(time)
                        && (branch == 0 || a.branch == branch) && (service == 0 || a.service == service))
                .toList();
        if (found.isEmpty()) return with(o, key, -7, "Appointment not found");
        if (found.size() > 1) return with(o, key, -14, "More than one appointment matches");
        Appointment a = found.get(0);
        if (!a.status.equals("booked") || !a.at().isAfter(now())) return with(o, key, -13, "This appointment can no longer be deleted");
        a.status = "cancelled";
        return with(o, key, 0, "");
    }

    private Reply checkInAppointment(Req r) {
        JsonObject b = r.body();
        int branch = num(b, "BranchIDIn", 0);
        Set<String> customers = customersFor(str(b, "CustomerMobileNoIn"), false);
        LocalDate today = today();
        LocalDateTime now = now();
        JsonObject o = new JsonObject();
        o.addProperty("NearestCheckInTimeOut", "");
        String key = "CheckInAppointmentResult";
        List<Appointment> todays = state.appointments.stream()
                .filter(a -> customers.contains(a.customer) && a.day.equals(today) && (branch == 0 || a.branch == branch))
                .sorted(Comparator.comparing(Appointment::at)).toList();
        List<Appointment> open = todays.stream().filter(a -> a.status.equals("booked")).toList();
        if (open.isEmpty()) {
            boolean done = todays.stream().anyMatch(a -> a.status.equals("checkedin") || a.status.equals("served"));
            return Reply.ok(done ? with(o, key, -13, "Already checked in") : with(o, key, -7, "No appointment today"));
        }
        long before = data.settingMinutes("AvailableTimeSpanToCheckInBeforeAppointmentTime");
        long after = data.settingMinutes("AvailableTimeSpanToCheckInAfterAppointmentTime");
        LocalDateTime earliestStart = null;
        for (Appointment a : open) {
            LocalDateTime from = a.at().minusMinutes(before), to = a.at().plusMinutes(after);
            if (!now.isBefore(from) && !now.isAfter(to)) {
                a.status = "checkedin";
                Ticket t = new Ticket();
                t.id = ++state.nextId;
                t.number = a.number;
                t.branch = a.branch;
                t.service = a.service;
                t.day = today;
                t.customer = a.customer;
                t.status = "waiting";
                t.appointment = a;
                state.tickets.add(t);
                o.add("AppointmentTicketInfoOut", appointmentInfo(a));
                return Reply.ok(with(o, key, 0, ""));
            }
            if (now.isBefore(from) && earliestStart == null) earliestStart = from;
        }
        if (earliestStart != null) {
            o.addProperty("NearestCheckInTimeOut", TIME.format(earliestStart));
            return Reply.ok(with(o, key, -8, "Too early to check in"));
        }
        return Reply.ok(with(o, key, -9, "Too late to check in"));
    }

    private Reply getAllCustomerAppointments(Req r) {
        JsonObject b = r.body();
        int branch = num(b, "BranchIDIn", 0);
        Set<String> customers = customersFor(str(b, "CustomerMobileNoIn"), false);
        LocalDate today = today();
        JsonArray list = new JsonArray();
        state.appointments.stream()
                .filter(a -> customers.contains(a.customer) && a.active() && !a.day.isBefore(today) && (branch == 0 || a.branch == branch))
                .sorted(Comparator.comparing(Appointment::at))
                .forEach(a -> list.add(appointmentInfo(a)));
        JsonObject o = new JsonObject();
        o.add("GetAllCustomerAppointmentsResult", result(0, ""));
        o.add("AppointmentTicketInfoOut", list);
        return Reply.ok(o);
    }

    /** clsCustomerAppointmentInfo */
    private JsonObject appointmentInfo(Appointment a) {
        JsonObject o = new JsonObject();
        o.addProperty("AppointmentDay", DAY.format(a.day));
        o.addProperty("AppointmentTime", TIME.format(a.time));
        o.addProperty("TicketNumber", a.number);
        o.add("Branch", branchJson(data.branches.get(a.branch)));
        JsonObject c = new JsonObject();
        c.add("AdditionalInfo", new JsonArray());
        c.addProperty("CustomerID", "");
        c.addProperty("CustomerMobileNo", a.customer);
        c.addProperty("CustomerName", a.name);
        o.add("CustomerInfo", c);
        o.add("Service", serviceJson(a.service));
        return o;
    }

    // ------------------------------------------------------------------------------------------
    // Walk-in tickets and serving
    // ------------------------------------------------------------------------------------------

    private JsonObject issueTicket(JsonObject d, User u) {
        JsonObject o = new JsonObject();
        String key = "IssueTicketResult";
        Branch br = data.branches.get(num(d, "BranchIDIn", 0));
        int serviceId = num(d, "ServiceIDIn", 0);
        Offer of = br == null ? null : br.offers.get(serviceId);
        if (br == null) return with(o, key, -1, "Branch not found");
        if (of == null || !of.walkIn) return with(o, key, -2, "No walk-in tickets for this service here");
        LocalDateTime now = now();
        int minute = now.getHour() * 60 + now.getMinute();
        if (!br.openDays.contains(now.getDayOfWeek()) || minute < of.ticketFrom || minute >= of.ticketTo) {
            return with(o, key, -10, "Tickets for this service are not issued now");
        }
        int ahead = waitingCount(br.id, serviceId);
        Ticket t = new Ticket();
        t.id = ++state.nextId;
        t.number = of.prefix + String.format("%03d", state.nextSequence("T|" + br.id + "|" + serviceId + "|" + now.toLocalDate()));
        t.branch = br.id;
        t.service = serviceId;
        t.day = now.toLocalDate();
        t.customer = u.key;
        t.status = "waiting";
        state.tickets.add(t);
        JsonObject customer = obj(d, "CustomerInfoIn");
        JsonObject info = new JsonObject();
        info.addProperty("TicketNumber", t.number);
        info.addProperty("NumberOfWaitingCustomers", ahead);
        info.addProperty("CustomMsg", "");
        info.add("Service", serviceJson(serviceId));
        info.add("Hall", named(new JsonObject(), br.hall));
        JsonObject segment = new JsonObject();
        segment.addProperty("ID", 0);
        segment.addProperty("Identification", str(d, "SegmentIdentificationIn"));
        info.add("Segment", named(segment, new JsonPrimitive("")));
        JsonArray ci = new JsonArray();
        ci.add(keyValue("CustomerMobileNo", u.key));
        ci.add(keyValue("CustomerName", firstNonBlank(str(customer, "CustomerName"), u.name)));
        info.add("CustomerInformation", ci);
        o.add("TicketInfoOut", info);
        return with(o, key, 0, "");
    }

    private static JsonObject keyValue(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty("Key", k);
        o.addProperty("Value", v);
        return o;
    }

    private String serveCustomer(String mobile) {
        Set<String> customers = customersFor(mobile == null ? "" : mobile, false);
        LocalDate today = today();
        Ticket t = state.tickets.stream()
                .filter(x -> customers.contains(x.customer) && x.day.equals(today) && x.status.equals("waiting"))
                .findFirst().orElse(null);
        if (t == null) return null;
        t.status = "served";
        if (t.appointment != null) t.appointment.status = "served";
        Visit v = new Visit();
        v.id = ++state.nextId;
        v.branch = t.branch;
        v.service = t.service;
        v.customer = t.customer;
        v.time = System.currentTimeMillis();
        state.visits.put(v.id, v);
        return Integer.toString(v.id);
    }

    // ------------------------------------------------------------------------------------------
    // Feedback and adverts
    // ------------------------------------------------------------------------------------------

    private Reply getVisitFeedbackInfo(Req r) {
        String lang = r.query().getOrDefault("LanguagePrefix", "en");
        Set<String> customers = customersFor(r.query().getOrDefault("MobileNumber", ""), false);
        Visit v = state.visits.values().stream().filter(x -> !x.done && customers.contains(x.customer))
                .max(Comparator.comparingLong((Visit x) -> x.time).thenComparingInt(x -> x.id)).orElse(null);
        JsonObject o = new JsonObject();
        JsonArray questions = new JsonArray();
        o.addProperty("CustomerID", "");
        if (v == null) {
            o.addProperty("VisitID", "");
            o.addProperty("BranchID", "");
            o.addProperty("BranchName", "");
            o.addProperty("CustomerMobileNumber", "");
        } else {
            Branch br = data.branches.get(v.branch);
            int offset = zone().getRules().getOffset(Instant.ofEpochMilli(v.time)).getTotalSeconds() / 60;
            o.addProperty("VisitID", Integer.toString(v.id));
            o.addProperty("VisitTime", String.format("/Date(%d%s%02d%02d)/", v.time, offset < 0 ? "-" : "+",
                    Math.abs(offset) / 60, Math.abs(offset) % 60));
            o.addProperty("BranchID", Integer.toString(v.branch));
            o.addProperty("BranchName", text(br.names, lang));
            o.addProperty("CustomerMobileNumber", v.customer);
            for (Question q : data.questions) {
                JsonObject j = new JsonObject();
                j.addProperty("ID", q.id);
                j.addProperty("Text", text(q.text, lang));
                j.addProperty("Type", q.type);
                if (q.type.equals("0")) {
                    j.addProperty("RatingType", q.ratingType);
                    j.addProperty("RatingStartValue", q.start);
                    j.addProperty("RatingEndValue", q.end);
                    j.addProperty("RatingStartCaption", text(q.startCaption, lang));
                    j.addProperty("RatingEndCaption", text(q.endCaption, lang));
                }
                JsonArray answers = new JsonArray();
                for (Answer a : q.answers) {
                    JsonObject aj = new JsonObject();
                    aj.addProperty("ID", a.id);
                    aj.addProperty("Text", text(a.text, lang));
                    aj.addProperty("Order", a.order);
                    answers.add(aj);
                }
                j.add("Answers", answers);
                questions.add(j);
            }
        }
        o.add("Questions", questions);
        return Reply.ok(o);
    }

    /** Success is HTTP 200 with an empty body (the app declares Callback<Void>); errors are clsError. */
    private Reply submitFeedbackAnswers(Req r) {
        JsonObject b = r.body();
        Visit v = state.visits.get(num(b, "VisitID", -1));
        String branch = str(b, "BranchID"), mobile = str(b, "CustomerMobileNumber");
        if (v == null || (!branch.isEmpty() && !branch.equals(Integer.toString(v.branch)))
                || (!digits(mobile).isEmpty() && !sameCustomer(v.customer, digits(mobile)))) {
            return Reply.error(404, -7, "Visit not found");
        }
        if (v.done) return Reply.error(409, -3, "Feedback for this visit was already submitted");
        JsonArray given = b.has("SubmitAnswerInfo") && b.get("SubmitAnswerInfo").isJsonArray() ? b.getAsJsonArray("SubmitAnswerInfo") : new JsonArray();
        JsonArray kept = new JsonArray();
        for (JsonElement e : given) {
            if (!e.isJsonObject()) return Reply.error(400, -12, "Malformed answer");
            JsonObject a = e.getAsJsonObject();
            String qid = str(a, "Question_ID");
            Question q = data.questions.stream().filter(x -> x.id.equals(qid)).findFirst().orElse(null);
            if (q == null) return Reply.error(400, -12, "Unknown question " + qid);
            String problem = null;
            switch (q.type) {
                case "0" -> {
                    int low = q.ratingType.equals("0") ? q.start : 0;
                    int value = num(a, "RatingValue", Integer.MIN_VALUE);
                    if (value < low || value > q.end) problem = "Rating out of range for question " + qid;
                }
                case "1", "2" -> {
                    String aid = str(a, "Answer_ID");
                    if (q.type.equals("2") && (aid.isEmpty() || aid.equals("0"))) continue; // unticked (app sends 0)
                    if (q.answers.stream().noneMatch(x -> x.id.equals(aid))) problem = "Unknown answer " + aid + " for question " + qid;
                }
                default -> {
                    if (str(a, "AnswerText").isBlank()) problem = "Empty answer text for question " + qid;
                }
            }
            if (problem != null) return Reply.error(400, -12, problem);
            kept.add(a);
        }
        if (kept.isEmpty()) return Reply.error(400, -12, "No answers");
        v.answers = kept;
        v.done = true;
        System.out.println("[stub-server] feedback for visit " + v.id + ": " + GSON.toJson(kept));
        return new Reply(200, null);
    }

    private Reply getAdvertisement(Req r) {
        Map<String, String> q = r.query();
        String channel = q.getOrDefault("Channel", ""), lang = q.getOrDefault("LanguagePrefix", "");
        int service = parseIntOr(q.get("ServiceID"), 0), segment = parseIntOr(q.get("SegmentID"), 0);
        LocalDate today = today();
        List<Advert> matches = new ArrayList<>();
        for (Advert a : data.adverts) {
            if (!a.channel.isEmpty() && !a.channel.equalsIgnoreCase(channel)) continue;
            if (a.service != 0 && a.service != service) continue;
            if (a.segment != 0 && a.segment != segment) continue;
            if ((a.from != null && today.isBefore(a.from)) || (a.to != null && today.isAfter(a.to))) continue;
            if (!a.language.isEmpty() && !a.language.equalsIgnoreCase(lang)) continue;
            matches.add(a);
        }
        // prefer adverts in the asked language, then the most specific ones
        int best = matches.stream().mapToInt(a -> a.rank(lang)).max().orElse(0);
        matches.removeIf(a -> a.rank(lang) < best);
        JsonObject o = new JsonObject();
        if (!matches.isEmpty()) {
            Advert a = matches.get(state.advertTurn++ % matches.size());
            JsonArray bytes = new JsonArray();
            for (byte x : a.image) bytes.add(x);
            o.add("Ad_Image", bytes);
            o.addProperty("Ad_Text", a.text);
        }
        return Reply.ok(o);
    }

    // ------------------------------------------------------------------------------------------
    // Shared JSON pieces and helpers
    // ------------------------------------------------------------------------------------------

    private static JsonObject with(JsonObject o, String key, int code, String description) {
        o.add(key, result(code, description));
        return o;
    }

    /** Adds Name1..Name4 in the data's language order; a missing language falls back to "en". */
    private JsonObject named(JsonObject target, JsonElement names) {
        for (int i = 0; i < 4; i++) {
            JsonObject n = new JsonObject();
            String lang = i < data.languages.size() ? data.languages.get(i) : "";
            n.addProperty("Language", lang);
            n.addProperty("Name", lang.isEmpty() ? "" : text(names, lang));
            target.add("Name" + (i + 1), n);
        }
        return target;
    }

    private JsonObject branchJson(Branch br) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", br.id);
        o.addProperty("Identity", br.identity);
        o.addProperty("Latitude", br.lat);
        o.addProperty("Longitude", br.lon);
        return named(o, br.names);
    }

    private JsonObject serviceJson(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        Svc s = data.services.get(id);
        return named(o, s == null ? new JsonPrimitive("") : s.names);
    }

    /** A localised text: a plain string, or {"en": ..., "am": ...} with "en" as the fallback. */
    static String text(JsonElement names, String lang) {
        if (names == null || names.isJsonNull()) return "";
        if (names.isJsonPrimitive()) return names.getAsString();
        if (!names.isJsonObject()) return "";
        JsonObject m = names.getAsJsonObject();
        if (m.has(lang)) return m.get(lang).getAsString();
        if (m.has("en")) return m.get("en").getAsString();
        return m.entrySet().isEmpty() ? "" : m.entrySet().iterator().next().getValue().getAsString();
    }

    /**
     * Customers a number (or, for GetFeedbackList, which is sent the user's name, a name) refers
     * to: the number as country code + number, or a local number of 8+ digits that ends a stored
     * one.
     */
    private Set<String> customersFor(String given, boolean byNameToo) {
        Set<String> out = new LinkedHashSet<>();
        String g = digits(given);
        if (!g.isEmpty()) {
            for (String key : knownCustomers()) if (sameCustomer(key, g)) out.add(key);
        }
        if (out.isEmpty() && byNameToo && !given.isBlank()) {
            for (User u : state.users.values()) if (u.name != null && u.name.equalsIgnoreCase(given.trim())) out.add(u.key);
        }
        return out;
    }

    private Set<String> knownCustomers() {
        Set<String> keys = new LinkedHashSet<>(state.users.keySet());
        state.appointments.forEach(a -> keys.add(a.customer));
        state.tickets.forEach(t -> keys.add(t.customer));
        return keys;
    }

    private static boolean sameCustomer(String key, String digits) {
        return key.equals(digits) || (digits.length() >= 8 && key.endsWith(digits));
    }

    private ZoneId zone() {
        return data.timeZone.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(data.timeZone);
    }

    private LocalDateTime now() {
        return ZonedDateTime.now(zone()).toLocalDateTime();
    }

    private LocalDate today() {
        return now().toLocalDate();
    }

    static LocalDate parseDay(String s) {
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static LocalTime parseTime(String s) {
        try {
            return LocalTime.parse(s.trim(), TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String firstNonBlank(String... values) {
        for (String v : values) if (v != null && !v.isBlank()) return v;
        return "";
    }

    static int parseIntOr(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A string field; numbers are given as text; missing or null is "". */
    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble())) return Long.toString(p.getAsLong());
            return p.getAsString();
        }
        return e.toString();
    }

    /** A whole number given as a number or numeric text; otherwise def. */
    static int num(JsonObject o, String k, int def) {
        double d = dbl(o, k, Double.NaN);
        return Double.isNaN(d) || d != Math.rint(d) ? def : (int) d;
    }

    static double dbl(JsonObject o, String k, double def) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonPrimitive()) return def;
        try {
            return Double.parseDouble(e.getAsString().trim());
        } catch (RuntimeException ex) {
            return def;
        }
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    // ------------------------------------------------------------------------------------------
    // The captcha picture: the code's digits drawn from a built-in 5x7 pixel font with some noise,
    // so no system font is needed.
    // ------------------------------------------------------------------------------------------

    private static final String[] GLYPHS = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11110000010000101110000010000111110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    static byte[] drawCode(String code) {
        int scale = 4, w = 16 + code.length() * 6 * scale, h = 7 * scale + 20;
        Random rnd = new Random();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, 0xF4F1E8 - (rnd.nextInt(3) == 0 ? 0x101010 : 0));
        for (int i = 0; i < code.length(); i++) {
            String g = GLYPHS[code.charAt(i) - '0'];
            int x0 = 8 + i * 6 * scale, y0 = 10 + rnd.nextInt(7) - 3, ink = rnd.nextBoolean() ? 0x1F3A68 : 0x5A1E1E;
            for (int gy = 0; gy < 7; gy++) for (int gx = 0; gx < 5; gx++) {
                if (g.charAt(gy * 5 + gx) != '1') continue;
                for (int dy = 0; dy < scale; dy++) for (int dx = 0; dx < scale; dx++) img.setRGB(x0 + gx * scale + dx, y0 + gy * scale + dy, ink);
            }
        }
        for (int line = 0; line < 3; line++) { // strike-through noise
            int y1 = rnd.nextInt(h), y2 = rnd.nextInt(h);
            for (int x = 0; x < w; x++) img.setRGB(x, Math.max(0, Math.min(h - 1, y1 + (y2 - y1) * x / w)), 0x777777);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------------
    // Data (from the file) and state (built by the requests)
    // ------------------------------------------------------------------------------------------

    static final class Branch {
        int id;
        String identity;
        double lat, lon;
        JsonElement names, hall;
        Set<DayOfWeek> openDays = new LinkedHashSet<>();
        int open, close, horizonDays;
        Map<Integer, Offer> offers = new LinkedHashMap<>();
    }

    /** One service as a branch offers it. */
    static final class Offer {
        int service, slotMinutes, capacity, averageSeconds, counters, ticketFrom, ticketTo;
        boolean walkIn, appointment;
        String prefix;
    }

    static final class Svc {
        int id, group;
        JsonElement names;
    }

    static final class Group {
        int id;
        JsonElement names;
    }

    static final class Question {
        String id, type, ratingType;
        int start, end;
        JsonElement text, startCaption, endCaption;
        List<Answer> answers = new ArrayList<>();
    }

    static final class Answer {
        String id;
        int order;
        JsonElement text;
    }

    static final class Advert {
        String text, channel, language;
        int service, segment;
        LocalDate from, to;
        byte[] image;

        int rank(String lang) {
            return (language.equalsIgnoreCase(lang) && !language.isEmpty() ? 4 : 0) + (service != 0 ? 2 : 0) + (segment != 0 ? 1 : 0);
        }
    }

    static final class Data {
        List<String> languages = new ArrayList<>();
        String timeZone;
        String verificationType, groupServices;
        Map<String, String> settings = new LinkedHashMap<>();
        Map<Integer, Group> groups = new LinkedHashMap<>();
        Map<Integer, Svc> services = new LinkedHashMap<>();
        Map<Integer, Branch> branches = new LinkedHashMap<>();
        List<Question> questions = new ArrayList<>();
        List<Advert> adverts = new ArrayList<>();

        long settingMinutes(String key) {
            return Long.parseLong(settings.get(key));
        }

        static Data read(Path file) {
            JsonObject root;
            try {
                root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException("stub server: cannot read data file " + file, e);
            }
            Data d = new Data();
            root.getAsJsonArray("Languages").forEach(e -> d.languages.add(e.getAsString()));
            d.timeZone = str(root, "TimeZone");
            JsonObject options = obj(root, "Options");
            d.verificationType = str(options, "VerificationType");
            d.groupServices = str(options, "GroupServices");
            for (Map.Entry<String, JsonElement> e : obj(root, "AppointmentSettings").entrySet()) {
                d.settings.put(e.getKey(), e.getValue().getAsString());
            }
            for (String k : List.of("MinTimeBetweenConsecutiveAppointments", "MinTimeBetweenConsecutiveAppointmentsSameService",
                    "AvailableTimeSpanToCheckInBeforeAppointmentTime", "AvailableTimeSpanToCheckInAfterAppointmentTime")) {
                d.settingMinutes(k); // all four must be whole minutes
            }
            if (!d.settings.containsKey("RequireCheckInAppointments")) throw new IllegalStateException("RequireCheckInAppointments missing");
            for (JsonElement e : root.getAsJsonArray("ServiceGroups")) {
                Group g = new Group();
                g.id = num(e.getAsJsonObject(), "ID", 0);
                g.names = e.getAsJsonObject().get("Name");
                d.groups.put(g.id, g);
            }
            for (JsonElement e : root.getAsJsonArray("Services")) {
                JsonObject o = e.getAsJsonObject();
                Svc s = new Svc();
                s.id = num(o, "ID", 0);
                s.group = num(o, "GroupID", 0);
                s.names = o.get("Name");
                d.services.put(s.id, s);
            }
            for (JsonElement e : root.getAsJsonArray("Branches")) {
                JsonObject o = e.getAsJsonObject();
                Branch b = new Branch();
                b.id = num(o, "ID", 0);
                b.identity = str(o, "Identity");
                b.lat = dbl(o, "Latitude", 0);
                b.lon = dbl(o, "Longitude", 0);
                b.names = o.get("Name");
                b.hall = o.has("Hall") ? o.get("Hall") : o.get("Name");
                o.getAsJsonArray("OpenDays").forEach(x -> b.openDays.add(DayOfWeek.of(x.getAsInt())));
                int[] hours = hours(str(o, "Hours"));
                b.open = hours[0];
                b.close = hours[1];
                b.horizonDays = num(o, "AppointmentDays", 14);
                for (JsonElement se : o.getAsJsonArray("Services")) {
                    JsonObject so = se.getAsJsonObject();
                    Offer of = new Offer();
                    of.service = num(so, "ServiceID", 0);
                    if (!d.services.containsKey(of.service)) throw new IllegalStateException("unknown service " + of.service);
                    of.walkIn = so.has("WalkIn") && so.get("WalkIn").getAsBoolean();
                    of.appointment = so.has("Appointment") && so.get("Appointment").getAsBoolean();
                    int[] ticket = so.has("TicketHours") ? hours(str(so, "TicketHours")) : hours;
                    of.ticketFrom = ticket[0];
                    of.ticketTo = ticket[1];
                    of.slotMinutes = num(so, "SlotMinutes", 0);
                    of.capacity = num(so, "Capacity", 1);
                    of.averageSeconds = num(so, "AverageServiceSeconds", -1);
                    of.counters = num(so, "Counters", 1);
                    of.prefix = str(so, "TicketPrefix");
                    b.offers.put(of.service, of);
                }
                d.branches.put(b.id, b);
            }
            for (JsonElement e : root.getAsJsonArray("Questionnaire")) {
                JsonObject o = e.getAsJsonObject();
                Question q = new Question();
                q.id = str(o, "ID");
                q.type = str(o, "Type");
                q.ratingType = str(o, "RatingType");
                q.start = num(o, "RatingStartValue", 0);
                q.end = num(o, "RatingEndValue", 0);
                q.text = o.get("Text");
                q.startCaption = o.get("RatingStartCaption");
                q.endCaption = o.get("RatingEndCaption");
                if (o.has("Answers")) {
                    for (JsonElement ae : o.getAsJsonArray("Answers")) {
                        Answer a = new Answer();
                        a.id = str(ae.getAsJsonObject(), "ID");
                        a.order = num(ae.getAsJsonObject(), "Order", 0);
                        a.text = ae.getAsJsonObject().get("Text");
                        q.answers.add(a);
                    }
                }
                d.questions.add(q);
            }
            for (JsonElement e : root.getAsJsonArray("Adverts")) {
                JsonObject o = e.getAsJsonObject();
                Advert a = new Advert();
                a.text = str(o, "Text");
                a.channel = str(o, "Channel");
                a.language = str(o, "Language");
                a.service = num(o, "ServiceID", 0);
                a.segment = num(o, "SegmentID", 0);
                a.from = parseDay(str(o, "ValidFrom"));
                a.to = parseDay(str(o, "ValidTo"));
                try {
                    a.image = Files.readAllBytes(file.resolveSibling(str(o, "Image")));
                } catch (IOException ex) {
                    throw new UncheckedIOException("stub server: cannot read advert image", ex);
                }
                d.adverts.add(a);
            }
            return d;
        }

        /** "HH:mm-HH:mm" to minutes of the day; "24:00" is the end of the day. */
        private static int[] hours(String s) {
            String[] p = s.split("-");
            return new int[]{minutes(p[0]), minutes(p[1])};
        }

        private static int minutes(String hhmm) {
            String[] p = hhmm.trim().split(":");
            return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        }
    }

    static final class User {
        String key, countryCode, local, name, language, deviceId, deviceType;
        boolean verified;
        String code; // pending one-time code
        int codeType, codeAttempts;
        long codeExpires;
    }

    static final class Appointment {
        int id, branch, service;
        String number, customer, name, language;
        LocalDate day;
        LocalTime time;
        String status; // booked, checkedin, served, cancelled

        LocalDateTime at() {
            return day.atTime(time);
        }

        boolean active() {
            return status.equals("booked") || status.equals("checkedin");
        }
    }

    /** A place in a service's queue: a walk-in ticket or a checked-in appointment. */
    static final class Ticket {
        int id, branch, service;
        String number, customer;
        LocalDate day;
        String status; // waiting, served
        Appointment appointment;
    }

    static final class Visit {
        int id, branch, service;
        String customer;
        long time;
        boolean done;
        JsonArray answers;
    }

    static final class State {
        String verificationType, groupServices, lastCode;
        final Map<String, User> users = new LinkedHashMap<>();
        final List<Appointment> appointments = new ArrayList<>();
        final List<Ticket> tickets = new ArrayList<>();
        final Map<Integer, Visit> visits = new LinkedHashMap<>();
        final Map<String, Integer> sequences = new HashMap<>();
        int nextId, advertTurn;

        State(Data d) {
            verificationType = d.verificationType;
            groupServices = d.groupServices;
        }

        int nextSequence(String key) {
            return sequences.merge(key, 1, Integer::sum);
        }
    }
}
