/*
 * Stand-in for the railway API that MainActivity's URL names, whose server can't be reached here:
 * an HTTP server on 127.0.0.1 that answers GET /pnr_status/pnr/{pnr}/apikey/{key}/ from the
 * bookings in stubs/railwayapi/bookings.txt, with response_code 410 for a PNR it doesn't hold and
 * 404 for any other path. From the project's root: java stubs/railwayapi/RailwayApiStub.java PORT
 */
package railwayapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RailwayApiStub {

    private static final Pattern PATH = Pattern.compile("/pnr_status/pnr/([^/]+)/apikey/[^/]+/");
    private static final String[] FIELDS = {"pnr", "train_num", "train_name", "class", "chart_prepared",
            "from_station", "to_station", "boarding_point", "reservation_upto"};

    public static void main(String[] args) throws IOException {
        Map<String, String[]> bookings = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/railwayapi/bookings.txt"))) {
            if (!line.startsWith("#")) {
                String[] booking = line.split("\\|");
                bookings.put(booking[0], booking);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
            boolean lookup = path.matches();
            String[] booking = lookup ? bookings.get(path.group(1)) : null;
            String body = booking != null ? answer(booking)
                    : "{\"response_code\":" + (lookup ? 410 : 404) + "}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    /** A booking is the FIELDS in order, then each passenger's booking and current status. */
    private static String answer(String[] booking) {
        StringBuilder json = new StringBuilder("{\"response_code\":200");
        for (int i = 0; i < FIELDS.length; i++) {
            String value = "\"" + booking[i] + "\"";
            json.append(",\"").append(FIELDS[i]).append("\":").append(i < 5 ? value : "{\"name\":" + value + "}");
        }
        json.append(",\"passengers\":[");
        for (int i = FIELDS.length; i + 1 < booking.length; i += 2) {
            json.append(i > FIELDS.length ? "," : "").append("{\"no\":").append((i - FIELDS.length) / 2 + 1)
                    .append(",\"booking_status\":\"").append(booking[i])
                    .append("\",\"current_status\":\"").append(booking[i + 1]).append("\"}");
        }
        return json.append("]}").toString();
    }
}
