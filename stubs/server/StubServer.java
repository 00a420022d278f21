/*
 * Stand-in for the club's backend (liga-app-server.appspot.com) and its feed hosts, for
 * development and tests. Not the real server: data comes from stubs/server/data/.
 *
 * Run from the checkout root as root (ports 80 and 443 on 127.0.0.1):
 *   java stubs/server/StubServer.java
 * The app's JVM needs -Djdk.net.hosts.file=stubs/server/hosts
 *   -Djavax.net.ssl.trustStore=stubs/server/keystore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 *
 * Paths (same on every host, HTTP and HTTPS):
 *   POST /saveUser, POST /updateUser, GET /getCalendario, GET /setToday?on=true|false,
 *   GET <feed path>.txt (served from data/<last segment>), GET /img/<name>-<rrggbb>.png
 *   (40x30 solid colour), GET /page/... (small HTML). Anything else: 404.
 */
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StubServer {
    static final String[] HOSTS = {"liga-app-server.appspot.com", "app-server.example", "content-host.example",
            "data.example", "storage.googleapis.com", "files.example", "storage.example", "sponsors.example"};
    static final Set<String> FEEDS = Set.of("/app/data/noticias.txt", "/liga-app/data/posiciones.txt",
            "/liga-data/wallpapers.txt", "/liga-data/figuras2.txt", "/liga-data/historia.txt",
            "/liga-data/titulos.txt", "/team-data/plantilla.txt", "/team-data/estadio.txt",
            "/club-data/multimedia.txt", "/club-data/info-socios.txt", "/patrocinadores.txt");
    static final long PRIVATE_KEY = 1120307L;
    static final String PASS = "changeit";
    static final String[] DAYS = {"Lun", "Mar", "Mié", "Jue", "Vie", "Sáb", "Dom"};
    static final String[] MONTHS = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio",
            "agosto", "septiembre", "octubre", "noviembre", "diciembre"};
    static final Pattern IMG = Pattern.compile("/img/[\\w.-]*?-?([0-9a-fA-F]{6})\\.png");

    static Path dir;
    static final AtomicLong ids = new AtomicLong();
    static final Map<Long, String> users = new ConcurrentHashMap<>();
    static volatile boolean today = false;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        dir = Path.of(System.getProperty("stub.dir", "stubs/server"));
        Path ks = dir.resolve("keystore.p12");
        if (!Files.exists(ks)) makeKeystore(ks);

        ExecutorService pool = Executors.newCachedThreadPool();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(pool);
            s.start();
        }
        log("listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), data in " + dir.toAbsolutePath());
    }

    static void makeKeystore(Path ks) throws Exception {
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append("dns:").append(h).append(',');
        san.append("dns:localhost,ip:127.0.0.1");
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "9999",
                "-dname", "CN=localhost", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", ks.toString(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        log("created " + ks);
    }

    static SSLContext sslContext(Path ks) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { store.load(in, PASS.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code;
        try {
            Map<String, String> form = form(ex);
            Matcher img;
            if (path.equals("/saveUser")) code = saveUser(ex, form);
            else if (path.equals("/updateUser")) code = updateUser(ex, form);
            else if (path.equals("/getCalendario")) code = send(ex, 200, "application/json", Json.write(calendar()));
            else if (path.equals("/setToday")) {
                today = "true".equals(form.get("on"));
                code = send(ex, 200, "application/json", "{\"HOY\":\"" + today + "\"}");
            } else if (FEEDS.contains(path)) code = send(ex, 200, "text/plain", read(path.substring(path.lastIndexOf('/') + 1)));
            else if ((img = IMG.matcher(path)).matches()) code = sendBytes(ex, 200, "image/png", png(img.group(1)));
            else if (path.startsWith("/page/")) code = send(ex, 200, "text/html",
                    "<html><head><title>Stub page</title></head><body><h1>Stub page</h1><p>" + path + "</p></body></html>");
            else code = send(ex, 404, "text/plain", "not found: " + path);
        } catch (Exception e) {
            e.printStackTrace();
            code = send(ex, 500, "text/plain", String.valueOf(e));
        }
        String scheme = ex instanceof HttpsExchange ? "https" : "http";
        log(code + " " + ex.getRequestMethod() + " " + scheme + "://" + ex.getRequestHeaders().getFirst("Host") + path);
    }

    static int saveUser(HttpExchange ex, Map<String, String> form) throws IOException {
        long id = ids.incrementAndGet();
        users.put(id, "(no settings yet)");
        log("saveUser " + id + ": device=" + form.get("device") + " deviceId=" + form.get("deviceId"));
        return send(ex, 200, "application/json", "{\"USER_ID\":\"" + id + "\"}");
    }

    static int updateUser(HttpExchange ex, Map<String, String> form) throws IOException {
        long id, key;
        try {
            id = Long.parseLong(form.get("userId"));
            key = Long.parseLong(form.get("userKey"));
        } catch (Exception e) {
            id = -1; key = 0;
        }
        if (!users.containsKey(id) || key != (PRIVATE_KEY ^ id)) {
            log("updateUser refused: userId=" + form.get("userId") + " userKey=" + form.get("userKey")
                    + (users.containsKey(id) ? " (wrong key)" : " (unknown user)"));
            return send(ex, 403, "application/json", "{\"OK\":\"false\"}");
        }
        StringBuilder line = new StringBuilder();
        for (String k : new String[] {"notifHoy", "notifGol", "notifInic", "notifOtro", "notifDatos", "notifCoraz"})
            line.append(' ').append(k).append('=').append(form.get(k));
        users.put(id, line.toString().trim());
        log("updateUser " + id + ": " + users.get(id));
        return send(ex, 200, "application/json", "{\"OK\":\"true\"}");
    }

    /** Matches from data/calendario.json, split around today by their DIAS offset. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> calendar() throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(read("calendario.json"));
        List<Map<String, Object>> matches = new ArrayList<>((List<Map<String, Object>>) data.get("PARTIDOS"));
        if (today) {
            Map<String, Object> hoy = new LinkedHashMap<>((Map<String, Object>) data.get("HOY"));
            hoy.put("DIAS", 0);
            matches.add(hoy);
        }
        matches.sort(Comparator.comparingInt(m -> ((Number) m.get("DIAS")).intValue()));
        List<Object> past = new ArrayList<>(), future = new ArrayList<>();
        Map<String, Object> cal = new LinkedHashMap<>();
        cal.put("PASADO", past);
        for (Map<String, Object> m : matches) {
            int days = ((Number) m.get("DIAS")).intValue();
            Map<String, Object> out = new LinkedHashMap<>(m);
            out.remove("DIAS");
            LocalDate d = LocalDate.now().plusDays(days);
            out.put("FECHA", DAYS[d.getDayOfWeek().ordinal()] + " " + d.getDayOfMonth() + " de " + MONTHS[d.getMonthValue() - 1]);
            if (days > 0) {
                out.remove("MARCADOR-CASA");
                out.remove("MARCADOR-VISITA");
                future.add(out);
            } else if (days < 0) past.add(out);
            else cal.put("HOY", out);
        }
        cal.put("FUTURO", future);
        return Map.of("CALENDARIO", cal);
    }

    static final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    static byte[] png(String rgb) {
        return pngs.computeIfAbsent(rgb.toLowerCase(), c -> {
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            int color = Integer.parseInt(c, 16);
            for (int y = 0; y < 30; y++) for (int x = 0; x < 40; x++) img.setRGB(x, y, color);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
            return out.toByteArray();
        });
    }

    /** Query string and x-www-form-urlencoded body, merged. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String read(String name) throws IOException {
        return Files.readString(dir.resolve("data").resolve(name), StandardCharsets.UTF_8);
    }

    static int send(HttpExchange ex, int code, String type, String body) throws IOException {
        return sendBytes(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static int sendBytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        return code;
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays (List), strings, numbers (BigDecimal), true/false/null. */
    static final class Json {
        static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
        final String s;
        int i;

        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json p = new Json(s);
            Object v = p.value();
            p.ws();
            if (p.i < s.length()) throw p.error();
            return v;
        }

        Object value() {
            ws();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (skip('}')) return m;
                do { ws(); String k = string(); if (!skip(':')) throw error(); m.put(k, value()); } while (skip(','));
                if (!skip('}')) throw error();
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (skip(']')) return l;
                do l.add(value()); while (skip(','));
                if (!skip(']')) throw error();
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            Matcher m = NUMBER.matcher(s).region(i, s.length());
            if (!m.lookingAt()) throw error();
            i = m.end();
            return new BigDecimal(m.group());
        }

        String string() {
            if (i >= s.length() || s.charAt(i) != '"') throw error();
            StringBuilder b = new StringBuilder();
            for (i++; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"') { i++; return b.toString(); }
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(++i);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
            throw error();
        }

        boolean skip(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        IllegalArgumentException error() { return new IllegalArgumentException("bad JSON at offset " + i); }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) { b.append(sep); write(o, b); sep = ","; }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else b.append(v);
        }
    }
}
