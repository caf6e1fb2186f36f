/*
 * Runs a loopback HTTP server that the JVM uses as its HTTP proxy and answers two kinds of request
 * from a four-entry table. A coordinate place search returns the nearest table entry, and a
 * forecast request by WOEID is built from the row for that WOEID.
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Yahoo weather service that WeatherLib's Yahoo provider asks: the places search
 * by coordinates (where.yahooapis.com) and the forecast RSS by WOEID (weather.yahooapis.com). It
 * answers from its own small table of places, runs in-process on a free loopback port, and is
 * reached as the JVM's HTTP proxy, since the library builds fixed http URLs.
 */
public final class WeatherServiceStub {

    /** woeid, name, country, lat, lon, current code, text, °F; then code, text, low, high per day. */
    private static final Object[][] PLACES = {
        {"2151330", "Beijing", "China", 39.90, 116.40, 32, "Sunny", 28,
            32, "Sunny", 18, 34, 26, "Cloudy", 20, 36, 16, "Snow", 22, 30, 30, "Partly Cloudy", 19, 35},
        {"2151849", "Shanghai", "China", 31.23, 121.47, 26, "Cloudy", 45,
            26, "Cloudy", 39, 48, 12, "Rain", 41, 47, 30, "Partly Cloudy", 37, 50, 32, "Sunny", 36, 52},
        {"44418", "London", "United Kingdom", 51.51, -0.13, 12, "Rain", 46,
            12, "Rain", 41, 48, 26, "Cloudy", 39, 46, 12, "Rain", 43, 50, 30, "Partly Cloudy", 37, 45},
        {"2459115", "New York", "United States", 40.71, -74.01, 30, "Partly Cloudy", 39,
            30, "Partly Cloudy", 31, 42, 16, "Snow", 27, 34, 32, "Sunny", 25, 36, 26, "Cloudy", 30, 41},
    };
    private static final Pattern COORDINATES = Pattern.compile("places\\.q\\('(-?[\\d.]+),(-?[\\d.]+)'\\)");

    private WeatherServiceStub() {
    }

    /** Starts the stub and points the JVM's HTTP proxy at it. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", WeatherServiceStub::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        String body = null;
        if (path.startsWith("/v1/places.q(")) {
            Matcher m = COORDINATES.matcher(path.replace("%27", "'"));
            if (m.find()) {
                body = places(nearest(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))));
            }
        } else if (path.equals("/forecastrss")) {
            String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            Object[] place = find(param(query, "w"));
            if (place != null) {
                String days = param(query, "d");
                body = forecast(place, "c".equals(param(query, "u")), days == null ? 1 : Integer.parseInt(days));
            }
        }
        int status = body == null ? 404 : 200;
        byte[] bytes = (body == null ? "Not found: " + uri : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static Object[] find(String woeid) {
        for (Object[] place : PLACES) {
            if (place[0].equals(woeid)) {
                return place;
            }
        }
        return null;
    }

    /**
     * Always returns one of the four table places, however far away the coordinates are, whereas
     * the real search resolved any location.
     */
    private static Object[] nearest(double lat, double lon) {
        Object[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double dLat = lat - (Double) place[3];
            double dLon = (lon - (Double) place[4]) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    private static String places(Object[] place) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><places yahoo:start=\"0\" yahoo:count=\"1\" yahoo:total=\"1\">"
                + "<place><woeid>" + place[0] + "</woeid><name>" + place[1] + "</name><country>" + place[2]
                + "</country></place></places>";
    }

    private static String forecast(Object[] place, boolean celsius, int days) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>");
        xml.append("<title>Yahoo! Weather - ").append(place[1]).append("</title>");
        xml.append("<yweather:location city=\"").append(place[1]).append("\" region=\"\" country=\"")
                .append(place[2]).append("\"/>");
        xml.append(celsius ? "<yweather:units temperature=\"C\" distance=\"km\" pressure=\"mb\" speed=\"km/h\"/>"
                : "<yweather:units temperature=\"F\" distance=\"mi\" pressure=\"in\" speed=\"mph\"/>");
        int current = (Integer) place[7];
        // The wind, atmosphere and astronomy values are fixed here for every place and day, unlike
        // the real feed, which reported measured conditions, and the wind chill only repeats the
        // current temperature.
        xml.append("<yweather:wind chill=\"").append(temp(current, celsius)).append("\" direction=\"350\" speed=\"")
                .append(celsius ? "11.27" : "7").append("\"/>");
        xml.append("<yweather:atmosphere humidity=\"40\" visibility=\"").append(celsius ? "9.99" : "6.21")
                .append("\" pressure=\"").append(celsius ? "1026.1" : "30.3").append("\" rising=\"0\"/>");
        xml.append("<yweather:astronomy sunrise=\"7:30 am\" sunset=\"4:51 pm\"/>");
        xml.append("<item><title>Conditions for ").append(place[1]).append("</title>");
        xml.append("<yweather:condition text=\"").append(place[6]).append("\" code=\"").append(place[5])
                .append("\" temp=\"").append(temp(current, celsius)).append("\"/>");
        Calendar day = Calendar.getInstance(Locale.ENGLISH);
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.ENGLISH);
        SimpleDateFormat date = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
        for (int i = 0; i < days && 8 + i * 4 < place.length; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            int at = 8 + i * 4;
            xml.append("<yweather:forecast day=\"").append(dayName.format(day.getTime())).append("\" date=\"")
                    .append(date.format(day.getTime())).append("\" low=\"").append(temp((Integer) place[at + 2], celsius))
                    .append("\" high=\"").append(temp((Integer) place[at + 3], celsius)).append("\" text=\"")
                    .append(place[at + 1]).append("\" code=\"").append(place[at]).append("\"/>");
        }
        return xml.append("</item></channel></rss>").toString();
    }

    private static int temp(int fahrenheit, boolean celsius) {
        return celsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit;
    }
}
