package tv.zalvevan.iptv.stubs;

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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the IPTV middleware server that the app reaches at Constants.URL_API. It serves
 * every method of api/AppRequest at /api/json/NAME (form-encoded POST, JSON reply) from the data in
 * middleware-data.json, read afresh at every start, and keeps its state (sessions, favourites,
 * settings, parental codes, rating filters) per instance. Stream URLs it hands out point back at
 * itself: GET /stream/....m3u8 answers an HLS playlist of one segment, NAME.aac, a few silent AAC
 * frames, GET /img/... (posters, channel icons) a small image; any other path is a 404.
 *
 * Errors are {"error":{"code":N,"message":"..."}}: 1 unknown method, 2 missing or bad parameter,
 * 11 wrong login or password, 12 not signed in, 13 wrong parental code, 14 not found, 15 no
 * recording, 16 wrong setting value, 17 new code and confirmation differ. Every reply carries
 * servertime (Unix seconds).
 */
public class MiddlewareServer {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyy");
    private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");
    /** VOD rating categories; the rate id is the position + 1. */
    private static final List<String> RATES = Arrays.asList("blood", "violence", "obscene", "porn", "horror");
    private static final List<String> RATE_MODES = Arrays.asList("show", "hide", "pass");
    private static final List<String> METHODS = Arrays.asList("login", "epg", "settings", "settings_set", "get_url",
            "channel_list", "favorites_set", "favorites", "vod_genres", "vod_list", "vod_info", "vod_favadd",
            "vod_favsub", "vod_favlist", "vod_geturl", "vod_manage");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** The API calls received, in order: the method name, a space and its sorted parameters. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final JsonObject data;
    private final String sidName;

    private MiddlewareServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        this.sidName = data.get("sid_name").getAsString();
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            account.add("settings", data.getAsJsonObject("settings").deepCopy());
            account.add("rates", data.getAsJsonObject("user_rates").deepCopy());
        }
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static MiddlewareServer start(int port) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(
                MiddlewareServer.class.getResourceAsStream("/middleware-data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        MiddlewareServer middleware = new MiddlewareServer(http, data);
        http.createContext("/", middleware::handle);
        http.start();
        return middleware;
    }

    public String apiUrl() {
        return baseUrl() + "/api/json/";
    }

    public void stop() {
        server.stop(0);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---------------------------------------------------------------- HTTP

    /** Runs on the server's single dispatcher thread, so the state needs no locking. */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/json/")) {
                handleApi(exchange, path.substring("/api/json/".length()));
            } else if (path.startsWith("/stream/") && path.endsWith(".aac") && "GET".equals(exchange.getRequestMethod())) {
                send(exchange, 200, "audio/aac", AUDIO);
            } else if (path.startsWith("/stream/") && "GET".equals(exchange.getRequestMethod())) {
                // one audio segment, so that a player prepares the stream and lists its audio track
                String query = exchange.getRequestURI().getRawQuery();
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".m3u8", "");
                send(exchange, 200, "application/vnd.apple.mpegurl",
                        "#EXTM3U\n# stand-in stream " + path + (query == null ? "" : "?" + query)
                                + "\n#EXT-X-TARGETDURATION:3600\n#EXTINF:3600,\n" + name + ".aac\n#EXT-X-ENDLIST\n");
            } else if (path.startsWith("/img/") && "GET".equals(exchange.getRequestMethod())) {
                sendImage(exchange, path);
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found\n");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e) + "\n");
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, String name) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        calls.add(name + " " + new TreeMap<>(params));
        JsonObject reply;
        int status = 200;
        try {
            if (!METHODS.contains(name)) {
                status = 404;
                throw new ApiError(1, "Unknown method " + name);
            }
            reply = call(name, params);
        } catch (ApiError e) {
            reply = new JsonObject();
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            reply.add("error", error);
        }
        reply.addProperty("servertime", now());
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(reply));
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** 64 ADTS frames (AAC LC, 44.1 kHz, stereo) of 64 bytes each, their payload zeros. */
    private static final byte[] AUDIO = new byte[64 * 64];

    static {
        for (int i = 0; i < AUDIO.length; i += 64) {
            byte[] header = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x08, 0x1F, (byte) 0xFC};
            System.arraycopy(header, 0, AUDIO, i, header.length);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Posters and channel icons: a small PNG of one colour, taken from the path. */
    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                image.setRGB(x, y, path.hashCode() & 0x7f7f7f);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- API

    private JsonObject call(String name, Map<String, String> p) {
        if (name.equals("login"))
            return login(p);
        JsonObject account = sessions.get(p.get(sidName));
        if (account == null)
            throw new ApiError(12, "Not signed in or session expired");
        switch (name) {
            case "favorites":
                return favorites(account);
            case "favorites_set":
                return setFavorite(account, intParam(p, "cid"), intParam(p, "place"));
            case "settings":
                return object("settings", account.get("settings"));
            case "settings_set":
                return setSetting(account, p);
            case "channel_list":
                return channelList(account);
            case "epg":
                return epg(account, channel(intParam(p, "cid")), p.get("day"));
            case "get_url":
                return getUrl(account, p);
            case "vod_genres":
                return object("genres", data.get("genres"));
            case "vod_list":
                return vodList(account, p);
            case "vod_favlist":
                return vodPage(account, "favorite", favoriteFilms(account), 1, Integer.MAX_VALUE);
            case "vod_info":
                return vodInfo(account, p);
            case "vod_favadd":
            case "vod_favsub":
                return vodFavorite(account, film(p.get("id")), name.equals("vod_favadd"));
            case "vod_geturl":
                return vodUrl(account, p);
            default: // vod_manage
                return vodManage(account, p);
        }
    }

    private JsonObject login(Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (str(account, "login").equals(p.get("login")) && str(account, "pass").equals(p.get("pass"))) {
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                StringBuilder sid = new StringBuilder();
                for (byte b : bytes)
                    sid.append(String.format("%02x", b));
                sessions.put(sid.toString(), account);

                JsonObject info = new JsonObject();
                info.addProperty("login", Long.parseLong(str(account, "login")));
                for (String key : new String[]{"packet_name", "packet_id", "packet_expire"})
                    info.addProperty(key, str(account, key));
                JsonObject reply = new JsonObject();
                reply.addProperty("sid", sid.toString());
                reply.addProperty("sid_name", sidName);
                reply.add("account", info);
                reply.add("services", data.get("services"));
                reply.add("settings", account.get("settings"));
                return reply;
            }
        }
        throw new ApiError(11, "Wrong login or password");
    }

    // ---------------------------------------------------------------- channels

    private JsonObject favorites(JsonObject account) {
        List<JsonObject> list = objects(account.getAsJsonArray("favorites"));
        list.sort(Comparator.comparingInt(f -> f.get("place").getAsInt()));
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return object("favorites", array);
    }

    /** Puts the channel at the place (dropping it from any other place); cid 0 empties the place and closes the gap. */
    private JsonObject setFavorite(JsonObject account, int cid, int place) {
        if (place < 1)
            throw new ApiError(2, "Bad place");
        JsonArray kept = new JsonArray();
        boolean removed = false;
        for (JsonObject f : objects(account.getAsJsonArray("favorites"))) {
            if (f.get("place").getAsInt() == place || f.get("channel_id").getAsInt() == cid)
                removed = true;
            else
                kept.add(f);
        }
        if (cid == 0) {
            for (JsonObject f : objects(kept))
                if (removed && f.get("place").getAsInt() > place)
                    f.addProperty("place", f.get("place").getAsInt() - 1);
        } else {
            channel(cid);
            JsonObject f = new JsonObject();
            f.addProperty("place", place);
            f.addProperty("channel_id", cid);
            kept.add(f);
        }
        account.add("favorites", kept);
        return new JsonObject();
    }

    /** All channels are listed, protected ones marked; the player asks for the code when one is played. */
    private JsonObject channelList(JsonObject account) {
        JsonArray groups = new JsonArray();
        for (JsonObject group : objects(data.getAsJsonArray("groups"))) {
            JsonObject g = new JsonObject();
            g.add("id", group.get("id"));
            g.add("name", group.get("name"));
            g.add("color", group.get("color"));
            JsonArray channels = new JsonArray();
            for (JsonObject ch : objects(group.getAsJsonArray("channels"))) {
                JsonObject c = new JsonObject();
                int id = ch.get("id").getAsInt();
                c.addProperty("id", id);
                c.add("name", ch.get("name"));
                c.addProperty("is_video", 1);
                c.add("have_archive", ch.get("have_archive"));
                c.add("protected", ch.get("protected"));
                c.addProperty("hide", 0);
                c.addProperty("icon", "/img/ico/" + id + ".png");
                // the programme on air, from the schedules of yesterday, today and tomorrow
                ZoneOffset zone = zone(account);
                LocalDate today = Instant.now().atOffset(zone).toLocalDate();
                List<JsonObject> list = new ArrayList<>();
                for (int d = -1; d <= 1; d++)
                    list.addAll(programmes(ch, today.plusDays(d), zone));
                long now = now();
                for (int i = 0; i + 1 < list.size(); i++) {
                    long start = list.get(i).get("ut_start").getAsLong();
                    long end = list.get(i + 1).get("ut_start").getAsLong();
                    if (start <= now && now < end) {
                        c.add("epg_progname", list.get(i).get("progname"));
                        c.addProperty("epg_start", start);
                        c.addProperty("epg_end", end);
                    }
                }
                channels.add(c);
            }
            g.add("channels", channels);
            groups.add(g);
        }
        return object("groups", groups);
    }

    /** The day's programmes (local day in the account's timezone) when it lies in the published window. */
    private JsonObject epg(JsonObject account, JsonObject channel, String day) {
        LocalDate date;
        try {
            date = LocalDate.parse(day, DAY);
        } catch (RuntimeException e) {
            throw new ApiError(2, "Bad day, ddMMyy expected");
        }
        ZoneOffset zone = zone(account);
        LocalDate today = Instant.now().atOffset(zone).toLocalDate();
        JsonArray array = new JsonArray();
        if (!date.isBefore(today.minusDays(data.get("epg_days_back").getAsInt()))
                && !date.isAfter(today.plusDays(data.get("epg_days_ahead").getAsInt())))
            programmes(channel, date, zone).forEach(array::add);
        return object("epg", array);
    }

    private List<JsonObject> programmes(JsonObject channel, LocalDate date, ZoneOffset zone) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : channel.getAsJsonArray("schedule")) {
            String item = e.getAsString();
            String time = item.substring(0, 5);
            JsonObject epg = new JsonObject();
            epg.addProperty("ut_start", date.atTime(LocalTime.parse(time, HOUR_MINUTE)).toEpochSecond(zone));
            epg.addProperty("progname", item.substring(6));
            epg.addProperty("t_start", time);
            list.add(epg);
        }
        return list;
    }

    /** Live, or the recording from gmt (Unix seconds); "protected" without the right parental code. */
    private JsonObject getUrl(JsonObject account, Map<String, String> p) {
        JsonObject channel = channel(intParam(p, "cid"));
        if (channel.get("protected").getAsInt() == 1 && !str(account, "protect_code").equals(p.get("protect_code")))
            return object("url", new JsonPrimitive("protected"));
        String url = baseUrl() + "/stream/" + channel.get("id").getAsInt() + ".m3u8";
        String gmt = p.get("gmt");
        if (gmt != null && !gmt.isEmpty()) {
            if (channel.get("have_archive").getAsInt() != 1)
                throw new ApiError(15, "The channel has no archive");
            if (longParam(p, "gmt") > now())
                throw new ApiError(15, "Not recorded yet");
            url += "?gmt=" + longParam(p, "gmt");
        }
        return object("url", new JsonPrimitive(url + " :http-caching=" + caching(account)));
    }

    // ---------------------------------------------------------------- settings

    /** var=pcode changes the parental code; any other var is a settings block whose value becomes val. */
    private JsonObject setSetting(JsonObject account, Map<String, String> p) {
        String var = String.valueOf(p.get("var"));
        if (var.equals("pcode")) {
            checkCode(account, p.get("old_code"));
            String code = p.get("new_code");
            if (code == null || code.isEmpty() || !code.equals(p.get("confirm_code")))
                throw new ApiError(17, "The new code and its confirmation differ");
            account.addProperty("protect_code", code);
            return new JsonObject();
        }
        JsonObject block = account.getAsJsonObject("settings").getAsJsonObject(var);
        String val = p.get("val");
        if (block == null || val == null)
            throw new ApiError(16, "Unknown setting " + var);
        boolean ok = false;
        if (block.has("list")) {
            for (JsonElement e : block.getAsJsonArray("list")) {
                JsonElement item = e.isJsonObject() ? e.getAsJsonObject().get(e.getAsJsonObject().has("value") ? "value" : "ip") : e;
                ok |= item.getAsString().equals(val);
            }
        } else { // timezone: hours from UTC
            ok = val.matches("[-+]?\\d{1,2}") && Integer.parseInt(val) >= -12 && Integer.parseInt(val) <= 14;
        }
        if (!ok)
            throw new ApiError(16, "Wrong value " + val + " for " + var);
        if (block.getAsJsonPrimitive("value").isNumber())
            block.addProperty("value", Integer.parseInt(val));
        else
            block.addProperty("value", val);
        return new JsonObject();
    }

    private JsonObject vodManage(JsonObject account, Map<String, String> p) {
        checkCode(account, p.get("protect_code"));
        JsonObject rates = account.getAsJsonObject("rates");
        if ("get_user_rates".equals(p.get("cmd"))) {
            JsonArray result = new JsonArray();
            for (int i = 0; i < RATES.size(); i++) {
                JsonObject rate = new JsonObject();
                rate.addProperty("id", i + 1);
                rate.add("action", rates.get(RATES.get(i)));
                result.add(rate);
            }
            return object("result", result);
        }
        if (!"set_user_rates".equals(p.get("cmd")))
            throw new ApiError(2, "Unknown cmd");
        boolean changed = false;
        for (String category : RATES) {
            String mode = p.get(category);
            if (mode == null)
                continue;
            if (!RATE_MODES.contains(mode))
                throw new ApiError(16, "Wrong mode " + mode + " for " + category);
            rates.addProperty(category, mode);
            changed = true;
        }
        if (!changed)
            throw new ApiError(2, "No category given");
        return new JsonObject();
    }

    // ---------------------------------------------------------------- VOD

    private JsonObject vodList(JsonObject account, Map<String, String> p) {
        String type = p.getOrDefault("type", "last");
        String genre = p.get("genre");
        String query = p.getOrDefault("query", "").toLowerCase();
        List<JsonObject> films = type.equals("favorite") ? favoriteFilms(account) : objects(data.getAsJsonArray("films"));
        films.removeIf(f -> genre != null && !genre.isEmpty() && !f.getAsJsonArray("genres").contains(new JsonPrimitive(genre)));
        if (type.equals("text"))
            films.removeIf(f -> !str(f, "name").toLowerCase().contains(query) && !str(f, "name_orig").toLowerCase().contains(query));
        if (type.equals("last"))
            films.sort(Comparator.comparing((JsonObject f) -> str(f, "dt_create")).reversed());
        int page = p.containsKey("page") ? intParam(p, "page") : 1;
        int nums = p.containsKey("nums") ? intParam(p, "nums") : 20;
        if (page < 1 || nums < 1)
            throw new ApiError(2, "Bad page or nums");
        return vodPage(account, type, films, page, nums);
    }

    private JsonObject vodPage(JsonObject account, String type, List<JsonObject> films, int page, int nums) {
        JsonArray rows = new JsonArray();
        long from = (long) (page - 1) * nums;
        for (long i = from; i < films.size() && i < from + nums; i++)
            rows.add(vodRow(films.get((int) i)));
        JsonObject reply = new JsonObject();
        reply.addProperty("type", type);
        reply.addProperty("page", page);
        reply.addProperty("total", films.size());
        reply.addProperty("count", rows.size());
        reply.add("rows", rows);
        return reply;
    }

    private List<JsonObject> favoriteFilms(JsonObject account) {
        List<JsonObject> films = new ArrayList<>();
        for (JsonElement id : account.getAsJsonArray("vod_favorites"))
            films.add(film(id.getAsString()));
        return films;
    }

    private JsonObject vodRow(JsonObject film) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "dt_create", "name", "name_orig", "description", "year", "rate_imdb", "country", "pass_protect"})
            row.add(key, film.get(key));
        row.addProperty("poster", "/img/vod/" + str(film, "id") + ".jpg");
        List<String> names = new ArrayList<>();
        for (JsonObject g : genres(film))
            names.add(str(g, "name"));
        row.addProperty("genre_str", String.join(", ", names));
        return row;
    }

    private JsonObject vodInfo(JsonObject account, Map<String, String> p) {
        JsonObject film = film(p.get("id"));
        if (film.get("pass_protect").getAsBoolean())
            checkCode(account, p.get("protect_code"));
        JsonObject info = vodRow(film);
        for (String key : new String[]{"scenario", "actors", "lenght", "videos"})
            info.add(key, film.get(key));
        info.add("id_mb", film.get("rate_imdb"));
        JsonArray genres = new JsonArray();
        genres(film).forEach(genres::add);
        info.add("genres", genres);
        info.addProperty("favorite", account.getAsJsonArray("vod_favorites").contains(film.get("id")));
        return object("film", info);
    }

    private JsonObject vodFavorite(JsonObject account, JsonObject film, boolean add) {
        JsonArray favorites = account.getAsJsonArray("vod_favorites");
        favorites.remove(film.get("id"));
        if (add)
            favorites.add(film.get("id"));
        return new JsonObject();
    }

    /** A file of a film; "protected" for a protected film without the right parental code. */
    private JsonObject vodUrl(JsonObject account, Map<String, String> p) {
        String fileId = String.valueOf(p.get("fileid"));
        for (JsonObject film : objects(data.getAsJsonArray("films"))) {
            for (JsonObject video : objects(film.getAsJsonArray("videos"))) {
                if (str(video, "id").equals(fileId)) {
                    if (film.get("pass_protect").getAsBoolean() && !str(account, "protect_code").equals(p.get("protect_code")))
                        return object("url", new JsonPrimitive("protected"));
                    return object("url", new JsonPrimitive(baseUrl() + "/stream/vod/" + fileId + ".m3u8 :http-caching=" + caching(account)));
                }
            }
        }
        throw new ApiError(14, "No such file " + fileId);
    }

    private List<JsonObject> genres(JsonObject film) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : objects(data.getAsJsonArray("genres")))
            if (film.getAsJsonArray("genres").contains(g.get("id")))
                list.add(g);
        return list;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject channel(int id) {
        for (JsonObject group : objects(data.getAsJsonArray("groups")))
            for (JsonObject ch : objects(group.getAsJsonArray("channels")))
                if (ch.get("id").getAsInt() == id)
                    return ch;
        throw new ApiError(14, "No such channel " + id);
    }

    private JsonObject film(String id) {
        for (JsonObject film : objects(data.getAsJsonArray("films")))
            if (str(film, "id").equals(id))
                return film;
        throw new ApiError(14, "No such film " + id);
    }

    private static void checkCode(JsonObject account, String code) {
        if (!str(account, "protect_code").equals(code))
            throw new ApiError(13, "Wrong parental code");
    }

    private static ZoneOffset zone(JsonObject account) {
        return ZoneOffset.ofHours(account.getAsJsonObject("settings").getAsJsonObject("timezone").get("value").getAsInt());
    }

    private static String caching(JsonObject account) {
        return account.getAsJsonObject("settings").getAsJsonObject("http_caching").get("value").getAsString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int intParam(Map<String, String> p, String name) {
        return (int) longParam(p, name);
    }

    private static long longParam(Map<String, String> p, String name) {
        try {
            return Long.parseLong(p.get(name));
        } catch (NumberFormatException e) {
            throw new ApiError(2, "Missing or bad parameter " + name);
        }
    }

    private static String str(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array)
            list.add(e.getAsJsonObject());
        return list;
    }

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
