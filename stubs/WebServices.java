// Stand-in for the two outside web services that the app calls and these machines can't reach:
// www.red.cl (the planning page with its hidden token, and the bus arrival predictor) and
// www.metro.cl (a travel card's balance). It answers as a plain HTTP proxy on 127.0.0.1 would, so
// the app keeps its URLs and the JVM's http.proxyHost / http.proxyPort point them here. Its answers
// are worked out from its own small data, paraderos.txt and tarjetas.txt beside it, and the clock.
//
// Run: java stubs/WebServices.java PORT [DATA_FOLDER, default stubs]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WebServices {

    /** A service at a stop: "STOP|stop name|SERVICE|colour|destination|HH:mm-HH:mm|PLATE:METRES ..." */
    record Line(String stop, String name, String service, String color, String destination,
                LocalTime from, LocalTime to, List<String[]> buses) {}

    /** Metres a bus covers in a minute, to turn its distance into an arrival time. */
    static final int METRES_A_MINUTE = 300;

    static final Map<String, List<Line>> stops = new LinkedHashMap<>();
    /** card number -> {balance in pesos, date of the last charge} */
    static final Map<String, String[]> cards = new HashMap<>();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 1 ? args[1] : "stubs");
        for (String row : rows(data.resolve("paraderos.txt"))) {
            String[] f = row.split("\\|", -1);
            String[] hours = f[5].split("-");
            List<String[]> buses = new ArrayList<>();
            for (String bus : f[6].trim().split("\\s+"))
                if (!bus.isEmpty())
                    buses.add(bus.split(":"));
            buses.sort((a, b) -> Integer.parseInt(a[1]) - Integer.parseInt(b[1]));
            stops.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new Line(f[0], f[1], f[2], f[3], f[4],
                    LocalTime.parse(hours[0]), hours[1].equals("24:00") ? LocalTime.MAX : LocalTime.parse(hours[1]), buses));
        }
        for (String row : rows(data.resolve("tarjetas.txt"))) {
            String[] f = row.split("\\|", -1);
            cards.put(f[0], new String[]{f[1], f[2]});
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", WebServices::handle);
        server.start();
        System.out.println("WebServices stub on 127.0.0.1:" + args[0]);
    }

    static List<String> rows(Path file) throws IOException {
        List<String> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file))
            if (!line.isBlank() && !line.startsWith("#"))
                rows.add(line);
        return rows;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String cardPath = "/contents/guia-viajero/includes/consultarTarjeta/";
        if ("www.red.cl".equals(host) && path.equals("/planifica")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            send(exchange, 200, "text/html", "<html><body><form action=\"/predictor/prediccion\">"
                    + "<input type=\"hidden\" id=\"token\" name=\"t\" value=\"" + token + "\"></form></body></html>");
        } else if ("www.red.cl".equals(host) && path.equals("/predictor/prediccion")) {
            if (!tokens.contains(query.getOrDefault("t", "")))
                send(exchange, 403, "text/plain", "Token invalido");
            else
                send(exchange, 200, "application/json", json(predict(query.getOrDefault("codsimt", ""),
                        query.getOrDefault("codser", ""), LocalDateTime.now())));
        } else if ("www.metro.cl".equals(host) && path.startsWith(cardPath)) {
            send(exchange, 200, "application/json", json(balance(path.substring(cardPath.length()))));
        } else {
            send(exchange, 404, "text/plain", "No such page: " + host + path);
        }
    }

    /** The predictor's answer for a stop and an optional service at a moment. */
    static Map<String, Object> predict(String stop, String service, LocalDateTime now) {
        List<Line> lines = stops.get(stop.toUpperCase());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("paradero", stop.toUpperCase());
        answer.put("nomett", lines == null ? "" : lines.get(0).name());
        answer.put("fechaprediccion", now.toLocalDate().toString());
        answer.put("horaprediccion", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        answer.put("respuestaParadero", lines == null ? "Paradero invalido." : "");
        List<Object> items = new ArrayList<>();
        if (lines == null) {
            items.add(invalid("", ""));
        } else {
            for (Line line : lines)
                if (service.isEmpty() || line.service().equalsIgnoreCase(service))
                    items.add(item(line, now.toLocalTime()));
            if (items.isEmpty())
                items.add(invalid(service.toUpperCase(), "Servicio no pasa por este paradero."));
        }
        answer.put("servicios", Map.of("item", items.size() == 1 ? items.get(0) : items));
        return answer;
    }

    static Map<String, Object> invalid(String service, String text) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("codigorespuesta", "23");
        item.put("respuestaServicio", text);
        item.put("servicio", service);
        return item;
    }

    /** "00" two coming buses, "01" one, "10" none, "11" out of the service's hours. */
    static Map<String, Object> item(Line line, LocalTime time) {
        boolean open = line.from().isBefore(line.to())
                ? !time.isBefore(line.from()) && time.isBefore(line.to())
                : !time.isBefore(line.from()) || time.isBefore(line.to());
        int coming = open ? Math.min(2, line.buses().size()) : 0;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("codigorespuesta", !open ? "11" : coming == 2 ? "00" : coming == 1 ? "01" : "10");
        item.put("respuestaServicio", !open ? "Fuera de horario de operacion" : coming == 0 ? "No hay buses que se dirijan al paradero." : "");
        item.put("servicio", line.service());
        item.put("color", line.color());
        item.put("destino", line.destination());
        for (int i = 0; i < coming; i++) {
            int metres = Integer.parseInt(line.buses().get(i)[1]);
            int minutes = (metres + METRES_A_MINUTE - 1) / METRES_A_MINUTE;
            item.put("ppubus" + (i + 1), line.buses().get(i)[0]);
            item.put("distanciabus" + (i + 1), String.valueOf(metres));
            item.put("horaprediccionbus" + (i + 1), minutes <= 1 ? "Llegando." : "En " + minutes + " min.");
        }
        return item;
    }

    /** The card service's answer: {estado, mensaje} then {saldo, fecha}. */
    static List<Object> balance(String number) {
        String[] card = cards.get(number);
        Map<String, Object> state = new LinkedHashMap<>();
        Map<String, Object> balance = new LinkedHashMap<>();
        state.put("estado", card == null ? 1 : 0);
        state.put("mensaje", card == null ? "Tarjeta no encontrada o no habilitada." : "");
        balance.put("saldo", card == null ? "---" : String.format("%,d", Long.parseLong(card[0])).replace(',', '.'));
        balance.put("fecha", card == null ? "---" : card[1]);
        return List.of(state, balance);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return query;
    }

    static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : map.entrySet())
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return out.append('}').toString();
        }
        if (value instanceof List<?> list) {
            StringBuilder out = new StringBuilder("[");
            for (Object e : list)
                out.append(out.length() > 1 ? "," : "").append(json(e));
            return out.append(']').toString();
        }
        if (value instanceof Number)
            return value.toString();
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
