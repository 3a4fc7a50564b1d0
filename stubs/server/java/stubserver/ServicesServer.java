/*
 * Stand-in for the app's remote server (the one at Util.SERVICES_PATH), which
 * cannot be reached here. It serves the test data from stubs/server/data
 * (on the class path as /server/...) and records joins in a text file.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServicesServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] JOIN_FIELDS = {"id", "name", "lastname", "document", "age", "email", "comments"};
    private static final String[] JOIN_LABELS = {"id", "nombre", "apellido", "documento", "edad", "email", "comentarios"};
    /* In surprises.json (with {base} removed) each object has "id" before "duedate" and no nested braces. */
    private static final Pattern SURPRISE = Pattern.compile(
            "\"id\"\\s*:\\s*(\\d+)[^{}]*?\"duedate\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern IMAGE_PATH = Pattern.compile("/images/[A-Za-z0-9_-]+\\.png");

    private final HttpServer server;
    private final File joinsFile;

    private ServicesServer(HttpServer server, File joinsFile) {
        this.server = server;
        this.joinsFile = joinsFile;
    }

    /** Starts the server on localhost:port; throws UncheckedIOException if the port cannot be used. */
    public static ServicesServer start(int port, File joinsFile) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final ServicesServer s = new ServicesServer(http, joinsFile);
        http.createContext("/", exchange -> {
            try {
                s.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        http.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        File joins = new File(args.length > 1 ? args[1] : "target/stub-joins.txt");
        start(port, joins);
        System.out.println("http://localhost:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "localhost:" + server.getAddress().getPort();
        }
        String base = "http://" + host + "/";

        if (path.equals("/getPastillas.php")) {
            sendData(ex, "pills.json", base);
        } else if (path.equals("/getSorpresas.php")) {
            sendData(ex, "surprises.json", base);
        } else if (path.equals("/getBanner.php")) {
            sendData(ex, "banner.json", base);
        } else if (path.equals("/joinSorpresa.php")) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            send(ex, JSON, join(parseForm(body)).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/promo.html")) {
            sendResource(ex, "promo.html", "text/html; charset=utf-8");
        } else if (IMAGE_PATH.matcher(path).matches()) {
            sendResource(ex, path.substring(1), "image/png");
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    private String join(Map<String, String> form) throws IOException {
        String id = form.get("id");
        LocalDate due = id == null ? null : surpriseDueDates().get(id.trim());
        if (due == null) {
            return failure("La sorpresa no existe.");
        }
        if (due.isBefore(LocalDate.now())) {
            return failure("La sorpresa ya finalizó.");
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < JOIN_FIELDS.length; i++) {
            String value = form.get(JOIN_FIELDS[i]);
            if (value == null) {
                value = "";
            }
            if (value.trim().isEmpty() && !JOIN_FIELDS[i].equals("comments")) {
                return failure("Falta completar el campo " + JOIN_LABELS[i] + ".");
            }
            if (i > 0) {
                line.append('\t');
            }
            line.append(value.replaceAll("[\\t\\r\\n]", " "));
        }
        synchronized (this) {
            File parent = joinsFile.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (Writer w = new OutputStreamWriter(new FileOutputStream(joinsFile, true), StandardCharsets.UTF_8)) {
                w.write(line.append('\n').toString());
            }
        }
        return "[{\"success\":true}]";
    }

    private static Map<String, LocalDate> surpriseDueDates() throws IOException {
        String json = new String(resource("surprises.json"), StandardCharsets.UTF_8).replace("{base}", "");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        Map<String, LocalDate> dates = new HashMap<>();
        Matcher m = SURPRISE.matcher(json);
        while (m.find()) {
            try {
                dates.put(m.group(1), LocalDate.parse(m.group(2), f));
            } catch (DateTimeParseException ignored) {
                // a surprise with a bad date cannot be joined
            }
        }
        return dates;
    }

    private static String failure(String message) {
        StringBuilder sb = new StringBuilder("[{\"success\":false,\"message\":\"");
        for (char c : message.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append("\"}]").toString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static void sendData(HttpExchange ex, String name, String base) throws IOException {
        String json = new String(resource(name), StandardCharsets.UTF_8).replace("{base}", base);
        send(ex, JSON, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendResource(HttpExchange ex, String name, String type) throws IOException {
        byte[] bytes = resource(name);
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            send(ex, type, bytes);
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = ServicesServer.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
