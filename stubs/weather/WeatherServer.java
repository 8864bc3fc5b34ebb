package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the weather server the app calls (it can't be reached here): a small HTTP server on
 * localhost answering, in the JSON shape the app parses, the current weather by city name
 * (/data/2.5/weather), a city search by name (/data/2.5/find) and the 5-day/3-hour forecast by city
 * name (/data/2.5/forecast), from the cities in cities.csv beside it. An unknown city gives 404 and
 * a missing appid 401. Times are UTC: day from 06:00 to 18:00, when the sun rises and sets, and the
 * forecast's temperatures follow a daily curve around the city's, warmest at 15:00.
 *
 * Run: java stubs/weather/WeatherServer.java [port] [cities.csv]   (port 0 takes a free one)
 */
public class WeatherServer {

    private final Map<String, String[]> cities = new HashMap<>();

    public WeatherServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] city = line.split(",");
                cities.put(city[0].toLowerCase(Locale.ROOT), city);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/weather/cities.csv");
        HttpServer server = new WeatherServer(data).start(port);
        System.out.println("Weather stand-in listening on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts serving on localhost at the port (0 for a free one). */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        // Only a city name in q is read here, so coordinate or id queries give 404, though the
        // real service answers them.
        String name = query.getOrDefault("q", "").split(",")[0].trim().toLowerCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        // Any non-empty appid is accepted here, whereas the real service rejects keys it does not
        // know.
        if (query.getOrDefault("appid", "").isEmpty()) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if (path.endsWith("/find")) {
            body = find(name);
        } else if (!cities.containsKey(name) || !(path.endsWith("/weather") || path.endsWith("/forecast"))) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        } else if (path.endsWith("/weather")) {
            body = weather(cities.get(name), ZonedDateTime.now(ZoneOffset.UTC));
        } else {
            body = forecast(cities.get(name));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The cities whose name starts with the text, ignoring case. */
    private String find(String prefix) {
        List<String> found = new ArrayList<>();
        for (String[] city : cities.values()) {
            if (!prefix.isEmpty() && city[0].toLowerCase(Locale.ROOT).startsWith(prefix)) {
                found.add(String.format(Locale.ROOT, "{\"name\":\"%s\",\"sys\":{\"country\":\"%s\"},\"main\":{\"temp\":%s}}",
                        city[0], city[1], city[2]));
            }
        }
        return "{\"message\":\"like\",\"cod\":\"200\",\"count\":" + found.size() + ",\"list\":[" + String.join(",", found) + "]}";
    }

    /** The current weather, or one forecast entry, of a city at a time. */
    private String weather(String[] city, ZonedDateTime time) {
        boolean day = time.getHour() >= 6 && time.getHour() < 18;
        // The units parameter is ignored, so temperatures are sent as cities.csv holds them; the
        // real service sends Kelvin unless units asks for another scale.
        double temp = Double.parseDouble(city[2]) + 4 * Math.cos(2 * Math.PI * (time.getHour() - 15) / 24.0);
        double rain = Double.parseDouble(city[10]);
        return String.format(Locale.ROOT, "{\"dt\":%d,\"main\":{\"temp\":%.2f,\"humidity\":%s,\"pressure\":%s},"
                        + "\"weather\":[{\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s%s\"}],"
                        + "\"wind\":{\"speed\":%s,\"deg\":%s}%s,\"name\":\"%s\",\"sys\":%s,"
                        + "\"dt_txt\":\"%s\",\"cod\":200}",
                time.toEpochSecond(), temp, city[3], city[4], city[7], city[8], city[9], day ? "d" : "n",
                city[5], city[6], rain > 0 ? ",\"rain\":{\"3h\":" + rain + "}" : "", city[0],
                sys(city, time), time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }

    private static String sys(String[] city, ZonedDateTime time) {
        ZonedDateTime midnight = time.truncatedTo(ChronoUnit.DAYS);
        return String.format(Locale.ROOT, "{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d}", city[1],
                midnight.plusHours(6).toEpochSecond(), midnight.plusHours(18).toEpochSecond());
    }

    /** 40 entries, 3 hours apart, from the next 3-hour mark. */
    private String forecast(String[] city) {
        ZonedDateTime now = Instant.now().atZone(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        ZonedDateTime first = now.plusHours(3 - now.getHour() % 3);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            list.add(weather(city, first.plusHours(3L * i)));
        }
        return "{\"cod\":\"200\",\"cnt\":40,\"list\":[" + String.join(",", list) + "],\"city\":"
                + sys(city, now).replace("{", "{\"name\":\"" + city[0] + "\",") + "}";
    }
}
