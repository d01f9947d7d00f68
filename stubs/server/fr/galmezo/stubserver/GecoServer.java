/*
 * SERVER REPLACEMENT (test source root, not part of the app): stands in for the app's web server,
 * which can't be had. A small com.sun.net.httpserver server on loopback that holds drivers,
 * sessions, devices, trips and group registrations in memory, with the groups, challenges, app setup
 * and registration-number catalogue seeded from seed.json beside this class, and answers every path
 * the app calls in the formats its code parses. The app reaches it through the geco.server system
 * property that HttpManager reads.
 */
package fr.galmezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Handlers run one at a time on the server's dispatcher thread, so the state needs no locking.
 * A successful POST /rest/login sets the GECOSESSION cookie; calls that act for a driver answer 401
 * without it.
 */
public class GecoServer implements HttpHandler {

    private static final String COOKIE = "GECOSESSION";
    private static String shared;

    private final JsonObject seed;
    /** Drivers by login (email): login, password, pseudo, notificationId, registeredGroups. */
    private final Map<String, JsonObject> drivers = new HashMap<>();
    /** Session id to driver login. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Trips by trajId, as posted, plus trajId. */
    private final Map<String, JsonObject> trips = new LinkedHashMap<>();
    private final List<String> devices = new ArrayList<>();
    private final List<JsonObject> subscribers = new ArrayList<>();
    private final Map<String, List<String>> challengers = new HashMap<>();
    private int lastTripId;

    GecoServer() throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(GecoServer.class.getResourceAsStream("seed.json"), "UTF-8")).getAsJsonObject();
    }

    /**
     * Starts the shared server once on a free loopback port, points geco.server at it and returns
     * that address. Its threads are daemons, so it never keeps the JVM alive.
     */
    public static synchronized String startShared() {
        if (shared == null) {
            final HttpServer[] server = new HttpServer[1];
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server[0] = start(0); // the dispatcher thread inherits the daemon flag
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shared = "http://127.0.0.1:" + server[0].getAddress().getPort();
            System.setProperty("geco.server", shared);
        }
        return shared;
    }

    private static HttpServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", new GecoServer());
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            reply = answer(ex);
        } catch (HttpError e) {
            status = e.status;
            reply = e.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", reply.startsWith("{") || reply.startsWith("[")
                ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        Map<String, String> query = query(ex.getRequestURI().getQuery());

        if (method.equals("POST")) {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), "UTF-8")).getAsJsonObject();
            switch (path) {
                case "/rest/login": return login(ex, body);
                case "/rest/driver": return createDriver(body);
                case "/rest/driver/notification": return notificationId(body);
                case "/rest/device": devices.add(text(body, "devid")); return "true";
                case "/rest/postDataV2": return postData(body);
                case "/server.rest/app/rest/vechicle/withImmat": return immat(body);
                case "/proxy/extservice/spring/subscribe": subscribers.add(body); return "true";
            }
        } else if (method.equals("PUT") && path.equals("/rest/driver")) {
            return updateDriver(driver(ex), JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), "UTF-8")).getAsJsonObject());
        } else if (method.equals("DELETE") && path.startsWith("/rest/route/")) {
            return String.valueOf(trips.remove(ownTrip(driver(ex), last)) != null);
        } else if (method.equals("GET")) {
            switch (path) {
                case "/rest/logout": sessions.remove(session(ex)); return "true";
                case "/rest/driver": return publicDriver(driver(ex)).toString();
                case "/rest/password": return String.valueOf(drivers.containsKey(query.get("email")));
                case "/rest/getUserInfo": return userInfo(query.get("identification"), null).toString();
                case "/rest/challenge": return seed.get("challenges").toString();
                case "/rest/group/list/ACTIVE": return seed.get("groups").toString();
                case "/rest/appSetup.json": return seed.get("setup").toString();
                case "/rest/driver/itinerarieslist": return tripList(driver(ex));
            }
            if (path.startsWith("/rest/challenge/signin/")) {
                return challengeSignin(driver(ex), last);
            } else if (path.startsWith("/rest/group/register/driver/")) {
                return register(driver(ex), last);
            } else if (path.startsWith("/rest/group/unregister/driver/")) {
                return String.valueOf(registrations(driver(ex)).remove(registration(driver(ex), last)));
            } else if (path.startsWith("/rest/group/scorevisibility/driver/")) {
                JsonObject registration = registration(driver(ex), parts[parts.length - 2]);
                if (registration == null) return "false";
                registration.addProperty("scoreVisibility", Boolean.parseBoolean(last));
                return "true";
            } else if (path.startsWith("/rest/itineraryroute/")) {
                return tripDetail(driver(ex), last);
            }
        }
        throw new HttpError(404, "no such path: " + method + " " + path);
    }

    private String login(HttpExchange ex, JsonObject body) {
        JsonObject driver = drivers.get(text(body, "login"));
        if (driver == null || !text(driver, "password").equals(text(body, "password"))) {
            return "false";
        }
        String id = UUID.randomUUID().toString();
        sessions.put(id, text(driver, "login"));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
        return "true";
    }

    /** "true" once created, or for a known login with its own password; else "false". */
    private String createDriver(JsonObject body) {
        String login = text(body, "login");
        JsonObject known = drivers.get(login);
        if (login.isEmpty() || known != null) {
            return String.valueOf(known != null && text(known, "password").equals(text(body, "password")));
        }
        JsonObject driver = new JsonObject();
        driver.addProperty("login", login);
        driver.addProperty("password", text(body, "password"));
        driver.addProperty("pseudo", text(body, "pseudo"));
        driver.add("registeredGroups", new JsonArray());
        drivers.put(login, driver);
        return "true";
    }

    /** Changes email, password and pseudo of the logged-in driver; "false" if the new email is taken. */
    private String updateDriver(JsonObject driver, JsonObject body) {
        String login = text(body, "login");
        String old = text(driver, "login");
        if (!login.equals(old) && drivers.containsKey(login)) {
            return "false";
        }
        drivers.remove(old);
        driver.addProperty("login", login);
        driver.addProperty("password", text(body, "password"));
        driver.addProperty("pseudo", text(body, "pseudo"));
        drivers.put(login, driver);
        for (Map.Entry<String, String> session : sessions.entrySet()) {
            if (session.getValue().equals(old)) session.setValue(login);
        }
        for (JsonObject trip : trips.values()) {
            if (text(trip, "identification").equals(old)) trip.addProperty("identification", login);
        }
        return "true";
    }

    private String notificationId(JsonObject body) {
        JsonObject driver = drivers.get(text(body, "login"));
        if (driver == null || !text(driver, "password").equals(text(body, "password"))) {
            return "false";
        }
        driver.add("notificationId", body.get("notificationId"));
        return "true";
    }

    /** The driver as the app reads it, without its password. */
    private JsonObject publicDriver(JsonObject driver) {
        JsonObject copy = driver.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** Stores the trip under a new trajId and answers the poster's UserInfo; a trip without a numeric noteTrip is refused. */
    private String postData(JsonObject trip) {
        Double.parseDouble(text(trip, "noteTrip"));
        String trajId = String.valueOf(++lastTripId);
        trip.addProperty("trajId", trajId);
        trips.put(trajId, trip);
        return userInfo(text(trip, "identification"), trajId).toString();
    }

    /**
     * UserInfo with the ranking over all drivers' trips: each identification's mean trip score,
     * rank 1 for the best mean, total = number of ranked drivers. Without trips the rank is "-" and
     * the mean 0.
     */
    private JsonObject userInfo(String identification, String trajId) {
        Map<String, double[]> sums = new HashMap<>();
        for (JsonObject trip : trips.values()) {
            double[] sum = sums.get(text(trip, "identification"));
            if (sum == null) sums.put(text(trip, "identification"), sum = new double[2]);
            sum[0] += Double.parseDouble(text(trip, "noteTrip"));
            sum[1]++;
        }
        double[] own = sums.get(identification);
        int rank = 1;
        for (double[] sum : sums.values()) {
            if (own != null && sum[0] / sum[1] > own[0] / own[1]) rank++;
        }
        JsonObject ranking = new JsonObject();
        ranking.addProperty("mean", own == null ? "0" : String.format(Locale.US, "%.1f", own[0] / own[1]));
        ranking.addProperty("rank", own == null ? "-" : String.valueOf(rank));
        ranking.addProperty("total", String.valueOf(sums.size()));
        JsonObject info = new JsonObject();
        info.addProperty("trajId", trajId);
        info.add("ranking", ranking);
        return info;
    }

    private String tripList(JsonObject driver) {
        JsonArray list = new JsonArray();
        for (JsonObject trip : trips.values()) {
            if (text(trip, "identification").equals(text(driver, "login"))) list.add(trip);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "true");
        reply.add("trajets", list);
        return reply.toString();
    }

    private String tripDetail(JsonObject driver, String trajId) {
        String own = ownTrip(driver, trajId);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", String.valueOf(own != null));
        if (own != null) reply.add("data", trips.get(own));
        return reply.toString();
    }

    /** trajId if that trip belongs to the driver, else null. */
    private String ownTrip(JsonObject driver, String trajId) {
        JsonObject trip = trips.get(trajId);
        return trip != null && text(trip, "identification").equals(text(driver, "login")) ? trajId : null;
    }

    /** Registers the driver to a seeded group, or answers its existing registration. */
    private String register(JsonObject driver, String groupId) {
        JsonObject registration = registration(driver, groupId);
        if (registration == null) {
            JsonObject group = seeded("groups", "groupId", groupId);
            registration = new JsonObject();
            registration.addProperty("groupId", groupId);
            registration.add("label", group.get("label"));
            registration.addProperty("status", "INSCRIT");
            registration.addProperty("scoreVisibility", true);
            registrations(driver).add(registration);
        }
        return registration.toString();
    }

    private JsonArray registrations(JsonObject driver) {
        return driver.getAsJsonArray("registeredGroups");
    }

    private JsonObject registration(JsonObject driver, String groupId) {
        for (JsonElement registration : registrations(driver)) {
            if (text(registration.getAsJsonObject(), "groupId").equals(groupId)) return registration.getAsJsonObject();
        }
        return null;
    }

    private String challengeSignin(JsonObject driver, String challengeId) {
        seeded("challenges", "id", challengeId);
        List<String> names = challengers.get(challengeId);
        if (names == null) challengers.put(challengeId, names = new ArrayList<>());
        if (!names.contains(text(driver, "login"))) names.add(text(driver, "login"));
        return "true";
    }

    /** Looks a registration number up in the seeded catalogue; an unknown one, or a trigram not its holder's, answers no vehicle. */
    private String immat(JsonObject body) {
        JsonObject reply = new JsonObject();
        JsonElement vehicle = seed.getAsJsonObject("immat").get(text(body, "immat").replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT));
        if (vehicle != null && text(vehicle.getAsJsonObject(), "trigram").equalsIgnoreCase(text(body, "trigram"))) reply.add("vehicle", vehicle);
        return reply.toString();
    }

    private JsonObject seeded(String list, String key, String id) {
        for (JsonElement item : seed.getAsJsonArray(list)) {
            if (text(item.getAsJsonObject(), key).equals(id)) return item.getAsJsonObject();
        }
        throw new HttpError(404, "unknown " + list + " " + id);
    }

    private JsonObject driver(HttpExchange ex) {
        String login = sessions.get(session(ex));
        if (login == null) throw new HttpError(401, "not logged in");
        return drivers.get(login);
    }

    private String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals(COOKIE) && pair.length == 2) return pair[1];
            }
        }
        return null;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return map;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
