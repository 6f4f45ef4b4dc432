/*
 * Stand-in for the app's backend server, which cannot be had here. A small working replacement
 * read from the app's Api, IApi, Body and models: users, passwords, tokens, bookings, attachments
 * and busy dates are kept in memory; the service catalogue is services.json beside this file.
 * Every call is answered with HTTP 200 and the JSON envelope; "mail" is printed to standard output.
 * Run it on its own with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=backendstub.Backend [-Dexec.args=PORT]
 */
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    // error codes of the app's model.APIError
    static final int AUTH_REQUIRED = 1, AUTH_FAIL = 2, BAD_JSON = 3, ARG_MISSING = 4, NOT_VERIFIED = 9,
            DUPLICATE = 10, PAYMENT = 11, FORBIDDEN = 403, NOT_FOUND = 404;

    private final HttpServer server;
    private final String baseUrl;
    private final JsonArray serviceList;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> appTokens = new HashMap<>();       // appId -> appToken
    private final Map<Long, JsonObject> users = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<Long, String> userTokens = new HashMap<>();
    private final Map<String, Long> verifyCodes = new HashMap<>();        // emailed code -> user id
    private final Map<Long, JsonObject> bookings = new TreeMap<>();       // includes "userId"
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextUserId = 1, nextBookingId = 1;

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("services.json")) {
            serviceList = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL the app's "moveout.api" property is set to. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening at " + backend.getBaseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (method.equals("GET") && path.startsWith("/files/")) {
                byte[] data = files.get(path.substring(7));
                send(ex, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
            } else if (method.equals("GET") && path.startsWith("/verify/")) {
                Long id = verifyCodes.remove(path.substring(8));
                if (id != null) users.get(id).addProperty("isVerified", 1);
                send(ex, id == null ? 404 : 200, "text/plain",
                        (id == null ? "Unknown or used link" : "Email verified").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/rest/")) {
                sendJson(ex, ok(rest(method, path.substring(6).split("/"), ex.getRequestHeaders().getFirst("Content-Type"), body), null));
            } else {
                JsonObject request;
                try {
                    request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiError(BAD_JSON, "Bad JSON");
                }
                JsonObject pub = object(request, "dataPublic");
                JsonObject priv = object(request, "dataPrivate");
                JsonObject context = object(priv, "context");
                JsonObject result = path.startsWith("/app/") ? app(path.substring(5), pub, priv, context)
                        : user(path.replaceFirst("^/user/", ""), pub, priv, context);
                sendJson(ex, ok(result, context));
            }
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonObject reply = new JsonObject();
            reply.addProperty("success", false);
            reply.add("error", error);
            sendJson(ex, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject reply = new JsonObject();
            reply.addProperty("success", false);
            JsonObject error = new JsonObject();
            error.addProperty("code", 500);
            error.addProperty("message", "Server error: " + e);
            reply.add("error", error);
            sendJson(ex, reply);
        }
    }

    private JsonObject app(String call, JsonObject pub, JsonObject priv, JsonObject context) throws ApiError {
        String appId = string(context, "appId");
        if (appId == null) throw new ApiError(ARG_MISSING, "appId is missing");
        JsonObject result = new JsonObject();
        if (call.equals("connect")) {
            appTokens.putIfAbsent(appId, UUID.randomUUID().toString());
            context.addProperty("appToken", appTokens.get(appId));
            result.add("serviceList", serviceList.deepCopy());
            return result;
        }
        checkAppToken(context);
        String email = string(object(pub, "user"), "email");
        switch (call) {
            case "register": {
                String password = string(priv, "password");
                if (email == null || email.isEmpty() || password == null || password.isEmpty())
                    throw new ApiError(ARG_MISSING, "Email and password are required");
                if (findByEmail(email) != null) throw new ApiError(DUPLICATE, "This email is already registered");
                JsonObject user = newUser(1, email, "", 0);
                passwords.put(id(user), password);
                String code = token();
                verifyCodes.put(code, id(user));
                mail(email, "Confirm your email: " + baseUrl + "verify/" + code);
                return signIn(user, context, result);
            }
            case "login": {
                JsonObject user = email == null ? null : findByEmail(email);
                if (user == null || !passwords.get(id(user)).equals(string(priv, "password")))
                    throw new ApiError(AUTH_FAIL, "Wrong email or password");
                if (user.get("isVerified").getAsInt() != 1)
                    throw new ApiError(NOT_VERIFIED, "The email is not verified yet");
                return signIn(user, context, result);
            }
            case "login_as_anon": {
                String name = "@anon@" + nextUserId;
                return signIn(newUser(3, name, name, 1), context, result);
            }
            case "send_new_password": {
                JsonObject user = email == null ? null : findByEmail(email);
                if (user == null) throw new ApiError(NOT_FOUND, "No user with this email");
                String password = token().substring(0, 10);
                passwords.put(id(user), password);
                mail(email, "Your new password: " + password);
                return result;
            }
            default:
                throw new ApiError(NOT_FOUND, "Unknown call app/" + call);
        }
    }

    private void checkAppToken(JsonObject context) throws ApiError {
        String appId = string(context, "appId");
        if (!appTokens.containsKey(appId) || !appTokens.get(appId).equals(string(context, "appToken")))
            throw new ApiError(AUTH_REQUIRED, "Connect the app first");
    }

    private JsonObject user(String call, JsonObject pub, JsonObject priv, JsonObject context) throws ApiError {
        // the splash loads the catalogue on the app token alone when nobody is signed in
        if (call.equals("get_service_list")) {
            checkAppToken(context);
            JsonObject result = new JsonObject();
            result.add("serviceList", serviceList.deepCopy());
            return result;
        }
        Long userId = context.has("userId") && !context.get("userId").isJsonNull() ? context.get("userId").getAsLong() : null;
        String userToken = string(context, "userToken");
        if (userId == null || userToken == null || !userToken.equals(userTokens.get(userId)))
            throw new ApiError(AUTH_REQUIRED, "Log in first");
        JsonObject user = users.get(userId);
        JsonObject result = new JsonObject();
        switch (call) {
            case "get_booking":
                result.add("bookingList", bookingList(userId));
                return result;
            case "send_booking": {
                String paymentToken = string(priv, "paymentToken");
                if (paymentToken == null || paymentToken.isEmpty()) throw new ApiError(PAYMENT, "No payment token");
                JsonObject booking = object(pub, "booking").deepCopy();
                if (string(booking, "meetingDate") == null || !booking.has("orderList"))
                    throw new ApiError(ARG_MISSING, "The booking has no date or orders");
                booking.addProperty("id", nextBookingId++);
                booking.addProperty("userId", userId);
                booking.add("attachmentList", new JsonArray());
                bookings.put(booking.get("id").getAsLong(), booking);
                result.add("booking", show(booking));
                return result;
            }
            case "edit_booking": {
                JsonObject edit = object(pub, "booking");
                JsonObject booking = ownBooking(edit.has("id") ? edit.get("id").getAsLong() : -1, userId);
                for (String key : new String[]{"interval", "comment", "meetingDate", "homeAccess_beHome",
                        "homeAccess_leaveKey", "homeAccess_provideCode"}) {
                    if (edit.has(key) && !edit.get(key).isJsonNull()) booking.add(key, edit.get(key));
                }
                result.add("booking", show(booking));
                return result;
            }
            case "change_password":
                if (!passwords.get(userId).equals(string(priv, "oldPassword")))
                    throw new ApiError(AUTH_FAIL, "The old password is wrong");
                if (string(priv, "newPassword") == null) throw new ApiError(ARG_MISSING, "No new password");
                passwords.put(userId, string(priv, "newPassword"));
                return result;
            case "get_busy_dates":
                result.add("busyDates", busyDates(string(pub, "startDate"), string(pub, "endDate")));
                return result;
            case "update_profile": {
                for (Map.Entry<String, JsonElement> e : object(pub, "user").entrySet()) {
                    if (!e.getValue().isJsonNull() && !Arrays.asList("id", "email", "isVerified", "userType", "img", "bookingList").contains(e.getKey()))
                        user.add(e.getKey(), e.getValue());
                }
                result.add("user", fullUser(user));
                return result;
            }
            default:
                throw new ApiError(NOT_FOUND, "Unknown call user/" + call);
        }
    }

    /** rest/booking/{id}/attachment/{userToken} (POST, DELETE) and rest/user/{id}/img/{userToken} (POST). */
    private JsonObject rest(String method, String[] parts, String contentType, byte[] body) throws ApiError {
        if (parts.length != 4) throw new ApiError(NOT_FOUND, "Unknown call");
        long id = Long.parseLong(parts[1]);
        Long owner = null;
        for (Map.Entry<Long, String> e : userTokens.entrySet()) if (e.getValue().equals(parts[3])) owner = e.getKey();
        if (owner == null) throw new ApiError(AUTH_REQUIRED, "Log in first");
        JsonObject result = new JsonObject();
        if (parts[0].equals("booking") && parts[2].equals("attachment")) {
            JsonObject booking = ownBooking(id, owner);
            if (method.equals("DELETE")) {
                for (JsonElement a : booking.getAsJsonArray("attachmentList"))
                    files.remove(a.getAsJsonObject().get("url").getAsString().replace(baseUrl + "files/", ""));
                booking.add("attachmentList", new JsonArray());
            } else {
                for (Map.Entry<String, byte[]> part : multipart(contentType, body).entrySet()) {
                    JsonObject attachment = new JsonObject();
                    attachment.addProperty("name", part.getKey());
                    attachment.addProperty("url", store(part.getValue()));
                    attachment.addProperty("type", "image/jpeg");
                    booking.getAsJsonArray("attachmentList").add(attachment);
                }
            }
            result.add("booking", show(booking));
        } else if (parts[0].equals("user") && parts[2].equals("img") && method.equals("POST")) {
            if (id != owner) throw new ApiError(FORBIDDEN, "Not your profile");
            byte[] avatar = multipart(contentType, body).get("avatar");
            if (avatar == null) throw new ApiError(ARG_MISSING, "No avatar part");
            users.get(id).addProperty("img", store(avatar));
            result.add("user", fullUser(users.get(id)));
        } else {
            throw new ApiError(NOT_FOUND, "Unknown call");
        }
        return result;
    }

    /** Days with bookings: morning taken 101, afternoon taken 10, both 11. */
    private JsonArray busyDates(String start, String end) throws ApiError {
        if (start == null || end == null) throw new ApiError(ARG_MISSING, "startDate and endDate are required");
        Map<String, Integer> days = new TreeMap<>();
        for (JsonObject booking : bookings.values()) {
            String date = string(booking, "meetingDate");
            if (date == null || date.compareTo(start) < 0 || date.compareTo(end) > 0) continue;
            boolean morning = "08:00".equals(string(object(booking, "interval"), "start"));
            days.merge(date, morning ? 1 : 10, (a, b) -> a | b);
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Integer> day : days.entrySet()) {
            JsonObject busy = new JsonObject();
            busy.addProperty("date", day.getKey());
            busy.addProperty("type", day.getValue() == 1 ? 101 : day.getValue() == 10 ? 10 : 11);
            result.add(busy);
        }
        return result;
    }

    private JsonObject signIn(JsonObject user, JsonObject context, JsonObject result) {
        long id = id(user);
        userTokens.putIfAbsent(id, token());
        context.addProperty("userId", id);
        context.addProperty("userToken", userTokens.get(id));
        result.add("user", fullUser(user));
        return result;
    }

    private JsonObject newUser(int userType, String email, String fullName, int verified) {
        JsonObject user = new JsonObject();
        user.addProperty("id", nextUserId++);
        user.addProperty("email", email);
        user.addProperty("fullName", fullName);
        user.addProperty("userType", userType);
        user.addProperty("isVerified", verified);
        users.put(id(user), user);
        return user;
    }

    private JsonObject findByEmail(String email) {
        for (JsonObject user : users.values()) if (email.equalsIgnoreCase(string(user, "email"))) return user;
        return null;
    }

    private JsonObject ownBooking(long bookingId, long userId) throws ApiError {
        JsonObject booking = bookings.get(bookingId);
        if (booking == null) throw new ApiError(NOT_FOUND, "No such booking");
        if (booking.get("userId").getAsLong() != userId) throw new ApiError(FORBIDDEN, "Not your booking");
        return booking;
    }

    private JsonObject fullUser(JsonObject user) {
        JsonObject full = user.deepCopy();
        full.add("bookingList", bookingList(id(user)));
        return full;
    }

    private JsonArray bookingList(long userId) {
        JsonArray list = new JsonArray();
        for (JsonObject booking : bookings.values()) if (booking.get("userId").getAsLong() == userId) list.add(show(booking));
        return list;
    }

    private static JsonObject show(JsonObject booking) {
        JsonObject shown = booking.deepCopy();
        shown.remove("userId");
        return shown;
    }

    private String store(byte[] data) {
        String name = token() + ".jpeg";
        files.put(name, data);
        return baseUrl + "files/" + name;
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) throws ApiError {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) throw new ApiError(ARG_MISSING, "No multipart body");
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (!name.find()) continue;
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private JsonObject ok(JsonObject result, JsonObject context) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("dataPublic", result);
        JsonObject priv = new JsonObject();
        if (context != null) {
            for (String key : new String[]{"appId", "clientVersion", "appToken", "userId", "userToken"})
                if (!context.has(key)) context.add(key, JsonNull.INSTANCE);
            priv.add("context", context);
        }
        reply.add("dataPrivate", priv);
        return reply;
    }

    private void mail(String to, String text) {
        System.out.println("MAIL to " + to + ": " + text);
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static long id(JsonObject user) {
        return user.get("id").getAsLong();
    }

    private static JsonObject object(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : new JsonObject();
    }

    private static String string(JsonObject parent, String key) {
        return parent != null && parent.has(key) && !parent.get(key).isJsonNull() ? parent.get(key).getAsString() : null;
    }

    private static void sendJson(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
