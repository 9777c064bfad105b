// Stand-in for the app's backend "CloudWS", the OpenWeatherMap API and the Twitter API calls, for running the app and tests on this machine.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server for every host the app talks to. The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort, so each request carries its host; requests are dispatched on host
 * and path. All data lives in one JSON object seeded from seed.json; what the app sends is added to
 * it, and every reply is built from it.
 */
public final class BackendServer {

    static final String APP_HOST = "app.server.example";
    static final String WEATHER_HOST = "api.openweathermap.org";
    static final String TWITTER_HOST = "api.twitter.com";
    static final String CLOUDWS = "/sites/portal/CloudWS/";
    static final Set<String> FOLDERS = Set.of("posters", "ponentes", "patrocinadores", "presentaciones", "documentos");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();            // "<uuid>/<name>" -> bytes
    private final Map<String, String[]> requestTokens = new HashMap<>();    // token -> {secret, callback, verifier}
    private final Map<String, String> accessTokens = new HashMap<>();       // token -> secret
    private final Set<String> unreachable = Collections.synchronizedSet(new HashSet<>()); // endpoint names

    private BackendServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        byte[] seed = load("seed.json");
        if (seed == null) throw new IOException("seed.json not found (resource /server/seed.json or stubs/server/seed.json)");
        JsonObject data = JsonParser.parseString(new String(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer(http, data);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live data (seed plus everything received). Synchronize on it when editing while requests run. */
    public JsonObject data() {
        return data;
    }

    /**
     * Parameters (query, form, multipart text fields, OAuth header) of each call to one endpoint, in
     * order. Names: the CloudWS file without ".php" (e.g. "CloudWS_Set_Comentarios"), "weather" and
     * "forecast/daily", "oauth/request_token", "oauth/authorize", "oauth/access_token",
     * "statuses/update"; static files go under their path.
     */
    public List<Map<String, String>> received(String endpointName) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(endpointName, Collections.emptyList()));
        }
    }

    /** While set, calls to this endpoint get HTTP 503, as when the network drops them (they are still recorded). */
    public void setUnreachable(String endpointName, boolean unreachable) {
        if (unreachable) this.unreachable.add(endpointName); else this.unreachable.remove(endpointName);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("BackendServer listening on 127.0.0.1:" + server.port() + " (use it as http proxy)");
    }

    // ---------------------------------------------------------------------------------------------
    // Plumbing

    /** One request: host, path, all parameters, and uploaded file parts. */
    static final class Req {
        String host, path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String k) { return params.get(k); }
    }

    /** A reply. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refused CloudWS call: statuscode 1 with a message in Spanish or English. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String es, en;

        Fail(String es, String en) {
            super(en);
            this.es = es;
            this.en = en;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req q = parse(ex);
            String name = endpointName(q);
            synchronized (received) {
                received.computeIfAbsent(name, k -> new ArrayList<>()).add(Collections.unmodifiableMap(new LinkedHashMap<>(q.params)));
            }
            if (unreachable.contains(name)) {
                reply = Reply.text(503, "text/plain; charset=utf-8", "Service unavailable");
            } else synchronized (data) {
                reply = dispatch(q, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain; charset=utf-8", "Internal error: " + e);
        }
        if (reply == null) reply = Reply.text(404, "text/plain; charset=utf-8", "Not found");
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        q.host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        q.path = uri.getPath() == null ? "/" : uri.getPath();
        parseForm(uri.getRawQuery(), q.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), q);
        } else if (body.length > 0 && (type.startsWith("application/x-www-form-urlencoded") || type.equals("null"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), q.params);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            for (String part : auth.substring(6).split(",")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2) q.params.put(kv[0], decode(kv[1].replaceAll("^\"|\"$", "")));
            }
        }
        return q;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Text parts go to params; file parts to files (and their file name to params). */
    private static void parseMultipart(byte[] body, String contentType, Req q) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + contentType.substring(b + 9).replaceAll("^\"", "").replaceAll("[\";].*$", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        int pos = all.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (all.startsWith("--", start)) break;
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + boundary, start);
            if (headEnd < 0 || next < 0) break;
            String head = all.substring(start, headEnd);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = headerParam(head, "name");
            String file = headerParam(head, "filename");
            if (name != null) {
                if (file != null) {
                    q.files.put(name, content);
                    q.params.put(name, new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                } else {
                    q.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String endpointName(Req q) {
        String p = q.path;
        if (q.host.equals(APP_HOST) && p.startsWith(CLOUDWS) && p.endsWith(".php")) {
            return p.substring(CLOUDWS.length(), p.length() - 4);
        }
        if (q.host.equals(WEATHER_HOST)) return p.replaceFirst("^/data/2\\.5/", "");
        if (q.host.equals(TWITTER_HOST)) return p.replaceFirst("^/(1\\.1/)?", "").replaceFirst("\\.json$", "");
        return p;
    }

    private Reply dispatch(Req q, String name) {
        switch (q.host) {
            case APP_HOST:
                if (q.path.startsWith(CLOUDWS)) return cloudWS(q, name);
                return staticFile(q.path);
            case WEATHER_HOST:
                return weather(q, name);
            case TWITTER_HOST:
                return twitter(q, name);
            default:
                return null;
        }
    }

    /** Resource /server/<rel>, or the file stubs/server/<rel> under the working directory. */
    static byte[] load(String rel) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/server/" + rel)) {
            if (in != null) return in.readAllBytes();
        }
        Path p = Paths.get("stubs", "server").resolve(rel);
        return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    // ---------------------------------------------------------------------------------------------
    // Data helpers

    private JsonArray table(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (e.isJsonObject() && filter.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject first(String table, Predicate<JsonObject> filter) {
        List<JsonObject> r = rows(table, filter);
        return r.isEmpty() ? null : r.get(0);
    }

    /** Copies of the rows of a table whose key is one of the values. */
    private JsonArray select(String table, String key, Set<String> values) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows(table, r -> values.contains(s(r, key)))) out.add(row.deepCopy());
        return out;
    }

    private JsonArray select(String table, String key, String value) {
        return select(table, key, Set.of(value));
    }

    private static Set<String> ids(JsonArray rows, String key) {
        Set<String> out = new HashSet<>();
        for (JsonElement e : rows) out.add(s(e.getAsJsonObject(), key));
        return out;
    }

    private long nextId(String table, String key, long base) {
        long max = base;
        for (JsonObject r : rows(table, r -> true)) {
            try {
                max = Math.max(max, Long.parseLong(s(r, key)));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }

    /** A value as text; null when absent or JSON null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean is(JsonObject o, String key, String value) {
        return value.equals(s(o, key));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static JsonArray arrayOf(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement i : items) a.add(i);
        return a;
    }

    /** A JSON object from key, value pairs (JsonElement, Number, Boolean or text; null stays JSON null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private JsonObject add(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    /** The row whose values equal all of key's (added when missing), updated with values. */
    private JsonObject upsert(String table, JsonObject key, JsonObject values) {
        JsonObject row = first(table, r -> key.entrySet().stream().allMatch(e -> is(r, e.getKey(), e.getValue().getAsString())));
        if (row == null) row = add(table, key);
        for (Map.Entry<String, JsonElement> e : values.entrySet()) row.add(e.getKey(), e.getValue());
        return row;
    }

    // ---------------------------------------------------------------------------------------------
    // CloudWS

    private Reply cloudWS(Req q, String name) {
        boolean en = q.get("lang") != null && !q.get("lang").toLowerCase(Locale.ROOT).startsWith("es");
        JsonObject rs;
        try {
            switch (name) {
                case "CloudWS_Get_Evento": rs = getEvento(q); break;
                case "CloudWS_Get_POI": rs = perEvent(q, "tipo_poi", "poi"); break;
                case "CloudWS_Get_Cont_Emergencias": rs = perEvent(q, "contactos_emergencia"); break;
                case "CloudWS_Get_Visita": rs = getVisita(q); break;
                case "CloudWS_Get_Comentarios": rs = getComentarios(q); break;
                case "CloudWS_Get_Preguntas": rs = getPreguntas(q); break;
                case "CloudWS_Get_Otros": rs = perEvent(q, "documentos", "patrocinadores", "categoria_patrocinadores"); break;
                case "CloudWS_Get_Alertas": rs = perEvent(q, "alertas"); break;
                case "CloudWS_Get_Itinerarios": rs = getItinerarios(q); break;
                case "CloudWS_Set_Pregunta_Usuario": rs = setPreguntaUsuario(q); break;
                case "CloudWS_Set_Respuestas": rs = setRespuestas(q); break;
                case "CloudWS_Set_Calificaciones": rs = setCalificaciones(q); break;
                case "CloudWS_Set_Comentarios": rs = setComentarios(q); break;
                case "CloudWS_Set_Visita": rs = setVisita(q); break;
                case "CloudWS_Set_Visita_Check": rs = setVisitaCheck(q); break;
                case "CloudWS_Set_Visita_Imagen": rs = setVisitaImagen(q); break;
                case "CloudWS_Set_Usuario": rs = setUsuario(q); break;
                case "CloudWS_Insert_Token": rs = insertToken(q); break;
                case "CloudWS_Set_Usuario_Evento": rs = setUsuarioEvento(q); break;
                default: return null;
            }
        } catch (Fail f) {
            return Reply.json(200, envelope(1, en ? f.en : f.es, new JsonObject()));
        }
        return Reply.json(200, envelope(0, "OK", rs));
    }

    static JsonObject envelope(int code, String message, JsonObject resultset) {
        return obj("response", obj("statuscode", code, "statusmessage", message, "resultset", resultset));
    }

    /** A required, non-blank parameter. */
    private static String need(Req q, String key) {
        String v = q.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail("Falta el parámetro " + key, "Missing parameter " + key);
        return v.trim();
    }

    /** A required whole-number parameter, normalised to its decimal text. */
    private static String id(Req q, String key) {
        String v = need(q, key);
        try {
            return Long.toString(Long.parseLong(v));
        } catch (NumberFormatException e) {
            throw new Fail("Parámetro no válido: " + key, "Invalid parameter: " + key);
        }
    }

    private static int rating(Req q, String key) {
        int r = Integer.parseInt(id(q, key));
        if (r < 0 || r > 5) throw new Fail("Calificación fuera de rango (0 a 5)", "Rating out of range (0 to 5)");
        return r;
    }

    private JsonObject event(String id) {
        JsonObject e = first("evento", r -> is(r, "evento_id", id));
        if (e == null) throw new Fail("El evento no existe", "The event does not exist");
        return e;
    }

    private JsonObject session(String id) {
        JsonObject s = first("sesion", r -> is(r, "sesion_id", id));
        if (s == null) throw new Fail("La sesión no existe", "The session does not exist");
        return s;
    }

    /** A registration (user in an event) by id_usuario. */
    private JsonObject user(String id) {
        JsonObject u = first("usuario", r -> is(r, "id_usuario", id));
        if (u == null) throw new Fail("El usuario no está registrado", "The user is not registered");
        return u;
    }

    private JsonObject encuesta(String id) {
        JsonObject e = first("encuestas", r -> is(r, "encuesta_id", id));
        if (e == null) throw new Fail("La encuesta no existe", "The survey does not exist");
        return e;
    }

    private static JsonObject publicUser(JsonObject reg) {
        JsonObject u = reg.deepCopy();
        u.remove("clave");
        return u;
    }

    // The event, the registration and the programme behind one attendee's code.
    private JsonObject getEvento(Req q) {
        final String clave = need(q, "clave");
        JsonObject reg = first("usuario", r -> clave.equalsIgnoreCase(String.valueOf(s(r, "clave"))));
        if (reg == null) throw new Fail("La clave del evento no es válida", "The event code is not valid");
        String ev = s(reg, "evento_id");
        JsonObject event = event(ev);
        JsonObject rs = new JsonObject();
        rs.add("evento", arrayOf(event.deepCopy()));
        rs.add("usuario", arrayOf(publicUser(reg)));
        rs.add("tipo_sesion", select("tipo_sesion", "evento_id", ev));
        rs.add("sesion", select("sesion", "evento_id", ev));
        rs.add("ponente", select("ponente", "evento_id", ev));
        rs.add("cc", select("cc", "cc_id", s(event, "cc_id")));
        return rs;
    }

    // Points of interest, emergency contacts, documents and sponsors, and alerts: tables kept per event.
    private JsonObject perEvent(Req q, String... tables) {
        String ev = s(event(id(q, "evento")), "evento_id");
        JsonObject rs = new JsonObject();
        for (String t : tables) rs.add(t, select(t, "evento_id", ev));
        return rs;
    }

    // The event's clients, groups and everything attached to those clients.
    private JsonObject getVisita(Req q) {
        String ev = s(event(id(q, "evento")), "evento_id");
        JsonObject rs = new JsonObject();
        JsonArray clients = select("clientes", "evento_id", ev);
        Set<String> clientIds = ids(clients, "cliente_visita_id");
        JsonArray features = select("features", "cliente_visita_id", clientIds);
        rs.add("clientes", clients);
        rs.add("grupo_visitas", select("grupo_visitas", "evento_id", ev));
        rs.add("visitas", select("visitas", "cliente_visita_id", clientIds));
        rs.add("features", features);
        rs.add("features_img", select("features_img", "cliente_visita_feature_id", ids(features, "cliente_visita_feature_id")));
        rs.add("clientes_imagenes", select("clientes_imagenes", "cliente_visita_id", clientIds));
        rs.add("clientes_exito_imagenes", select("clientes_exito_imagenes", "cliente_visita_id", clientIds));
        rs.add("cliente_checks", select("cliente_checks", "cliente_visita_id", clientIds));
        return rs;
    }

    // Visible comments of a session, the author's name found by email among the registrations.
    private JsonObject getComentarios(Req q) {
        JsonObject session = session(id(q, "sesion_id"));
        String sid = s(session, "sesion_id"), ev = s(session, "evento_id");
        JsonArray out = new JsonArray();
        for (JsonObject c : rows("comentarios", r -> is(r, "sesion_id", sid) && is(r, "estatus", "1"))) {
            String mail = String.valueOf(s(c, "correo"));
            List<JsonObject> regs = rows("usuario", r -> mail.equalsIgnoreCase(s(r, "email")));
            JsonObject author = regs.stream().filter(r -> is(r, "evento_id", ev)).findFirst()
                    .orElse(regs.isEmpty() ? new JsonObject() : regs.get(0));
            out.add(obj("sesion_comentario_id", c.get("sesion_comentario_id"), "comentario", s(c, "comentario"),
                    "nombre", author.has("nombre") ? s(author, "nombre") : "", "apellidos", author.has("apellidos") ? s(author, "apellidos") : "",
                    "correo", s(c, "correo"), "fecha_creacion", s(c, "fecha_creacion"), "id_ses", session.get("sesion_id"), "estatus", c.get("estatus")));
        }
        return obj("calificacion", out);
    }

    // Poll questions and their answers, grouped by the event's sessions.
    private JsonObject getPreguntas(Req q) {
        String ev = s(event(id(q, "evento")), "evento_id");
        JsonArray out = new JsonArray();
        for (JsonObject session : rows("sesion", r -> is(r, "evento_id", ev))) {
            JsonArray questions = select("preguntas", "sesion_id", s(session, "sesion_id"));
            if (questions.size() == 0) continue;
            for (JsonElement e : questions) e.getAsJsonObject().remove("sesion_id");
            out.add(obj("sesion_id", session.get("sesion_id"), "preguntas", questions));
        }
        return obj("sesion", out);
    }

    // One attendee's flights, hotels and transfers; empty lists when none are booked.
    private JsonObject getItinerarios(Req q) {
        String ev = s(event(id(q, "evento")), "evento_id");
        JsonObject reg = user(id(q, "usuario"));
        String usr = s(reg, "id_usuario");
        if (!is(reg, "evento_id", ev)) throw new Fail("El usuario no está registrado en el evento", "The user is not registered in the event");
        JsonObject it = first("itinerarios", r -> is(r, "evento_id", ev) && is(r, "id_usuario", usr));
        JsonObject rs = new JsonObject();
        JsonObject flights = it != null && it.has("vuelos") ? it.getAsJsonObject("vuelos").deepCopy() : new JsonObject();
        for (String k : new String[]{"salida", "regreso"}) if (!flights.has(k)) flights.add(k, new JsonArray());
        rs.add("vuelos", flights);
        for (String k : new String[]{"hoteles", "traslados"}) {
            rs.add(k, it != null && it.has(k) ? it.get(k).deepCopy() : new JsonArray());
        }
        return rs;
    }

    // A live question to the speaker.
    private JsonObject setPreguntaUsuario(Req q) {
        JsonObject u = user(id(q, "id")), session = session(id(q, "id_sesion"));
        JsonObject row = add("preguntas_usuario", obj("id", nextId("preguntas_usuario", "id", 0), "id_usuario", u.get("id_usuario"),
                "sesion_id", session.get("sesion_id"), "pregunta", need(q, "pregunta"), "fecha", now()));
        return obj("id", row.get("id"));
    }

    // Poll answers "q-a,q-a"; one answer per user and question, the last one wins.
    private JsonObject setRespuestas(Req q) {
        JsonObject u = user(id(q, "id"));
        if (q.get("resp") == null) throw new Fail("Falta el parámetro resp", "Missing parameter resp");
        List<JsonObject[]> pairs = new ArrayList<>();
        for (String pair : q.get("resp").split(",")) {
            if (pair.trim().isEmpty()) continue;
            String[] qa = pair.trim().split("-");
            JsonObject question = qa.length != 2 ? null : first("preguntas", r -> is(r, "pregunta_id", qa[0])), answer = null;
            for (JsonElement a : question == null ? new JsonArray() : question.getAsJsonArray("respuestas")) {
                if (is(a.getAsJsonObject(), "respuesta_id", qa[1])) answer = a.getAsJsonObject();
            }
            if (answer == null) throw new Fail("Respuesta no válida: " + pair, "Invalid answer: " + pair);
            pairs.add(new JsonObject[]{question, answer});
        }
        for (JsonObject[] p : pairs) {
            upsert("respuestas_usuario", obj("id_usuario", u.get("id_usuario"), "pregunta_id", p[0].get("pregunta_id")),
                    obj("respuesta_id", p[1].get("respuesta_id"), "sesion_id", p[0].get("sesion_id"), "fecha", now()));
        }
        return obj("respuestas", pairs.size());
    }

    // A session rating, one per user and session; replies with the session's average.
    private JsonObject setCalificaciones(Req q) {
        JsonObject session = session(id(q, "sesion_id")), u = user(id(q, "id_usuario"));
        int value = rating(q, "calificacion");
        upsert("calificaciones", obj("sesion_id", session.get("sesion_id"), "id_usuario", u.get("id_usuario")),
                obj("calificacion", value, "fecha", now()));
        List<JsonObject> all = rows("calificaciones", r -> is(r, "sesion_id", s(session, "sesion_id")));
        double avg = all.stream().mapToInt(r -> r.get("calificacion").getAsInt()).average().orElse(0);
        return obj("calificacion", value, "promedio", Math.round(avg * 100) / 100.0, "votos", all.size());
    }

    // A session comment; Get_Comentarios shows it at once.
    private JsonObject setComentarios(Req q) {
        JsonObject session = session(id(q, "sesion_id"));
        JsonObject row = add("comentarios", obj("sesion_comentario_id", nextId("comentarios", "sesion_comentario_id", 0),
                "sesion_id", session.get("sesion_id"), "correo", need(q, "correo"), "comentario", need(q, "comentario"),
                "fecha_creacion", now(), "estatus", 1));
        return obj("sesion_comentario_id", row.get("sesion_comentario_id"));
    }

    // A client-visit survey; replies with the new encuesta_id.
    private JsonObject setVisita(Req q) {
        String cid = id(q, "cliente_visita_id"), ev = s(event(id(q, "evento_id")), "evento_id");
        JsonObject client = first("clientes", r -> is(r, "cliente_visita_id", cid) && is(r, "evento_id", ev));
        if (client == null) throw new Fail("El cliente no existe en el evento", "The client does not exist in the event");
        JsonObject u = user(id(q, "usuario_id"));
        JsonObject row = add("encuestas", obj("encuesta_id", nextId("encuestas", "encuesta_id", 9000),
                "cliente_visita_id", client.get("cliente_visita_id"), "evento_id", client.get("evento_id"), "usuario_id", u.get("id_usuario"),
                "comentario", q.params.getOrDefault("comentario", ""), "calificacion", rating(q, "calificacion"), "fecha", now()));
        return obj("encuesta_id", s(row, "encuesta_id"));
    }

    // Success checks met during a visit, "55,56"; added to the survey's set.
    private JsonObject setVisitaCheck(Req q) {
        JsonObject enc = encuesta(id(q, "encuesta_id"));
        List<JsonObject> checks = new ArrayList<>();
        for (String c : need(q, "cliente_visita_exito_id").split(",")) {
            JsonObject found = first("cliente_checks", r -> is(r, "cliente_visita_exito_id", c.trim())
                    && is(r, "cliente_visita_id", s(enc, "cliente_visita_id")));
            if (found == null) throw new Fail("Punto de éxito no válido: " + c, "Invalid success check: " + c);
            checks.add(found);
        }
        for (JsonObject check : checks) {
            upsert("encuesta_checks", obj("encuesta_id", enc.get("encuesta_id"), "cliente_visita_exito_id", check.get("cliente_visita_exito_id")),
                    new JsonObject());
        }
        return obj("cliente_visita_exito_id", select("encuesta_checks", "encuesta_id", s(enc, "encuesta_id")));
    }

    // One visit photo (multipart: encuesta_id, comentario, file part imagen); served at /uploads/<uuid>/<name>.
    private JsonObject setVisitaImagen(Req q) {
        JsonObject enc = encuesta(id(q, "encuesta_id"));
        byte[] image = q.files.get("imagen");
        if (image == null || image.length == 0) throw new Fail("Falta el archivo imagen", "Missing file imagen");
        String name = q.get("imagen").replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "");
        if (name.isEmpty()) name = "imagen.jpg";
        String uuid = UUID.randomUUID().toString();
        uploads.put(uuid + "/" + name, image);
        add("encuesta_imagenes", obj("encuesta_id", enc.get("encuesta_id"), "uuid", uuid, "archivo", name,
                "comentario", q.params.getOrDefault("comentario", ""), "bytes", image.length, "fecha", now()));
        return obj("uuid", uuid, "archivo", name);
    }

    // Profile changes; the next Get_Evento returns them.
    private JsonObject setUsuario(Req q) {
        JsonObject reg = user(id(q, "id_user_eve"));
        String ev = q.get("evento");
        if (ev != null && !ev.trim().isEmpty() && !"null".equals(ev) && !is(reg, "evento_id", id(q, "evento"))) {
            throw new Fail("El usuario no está registrado en el evento", "The user is not registered in the event");
        }
        for (String k : new String[]{"nombre", "apellidos", "email", "pais", "empresa", "puesto", "lada", "telefono"}) {
            String v = q.get(k);
            if (v != null) reg.addProperty(k, "null".equals(v) ? "" : v.trim());
        }
        return obj("usuario", arrayOf(publicUser(reg)));
    }

    // A device's push token for a registration.
    private JsonObject insertToken(Req q) {
        JsonObject u = user(id(q, "id_usr"));
        upsert("tokens", obj("id_usuario", u.get("id_usuario"), "token", need(q, "token")),
                obj("disp", q.params.getOrDefault("disp", ""), "fecha", now()));
        return obj("tokens", rows("tokens", r -> is(r, "id_usuario", s(u, "id_usuario"))).size());
    }

    // The profile QR code's URL; a check-in at the venue.
    private JsonObject setUsuarioEvento(Req q) {
        JsonObject u = user(id(q, "id"));
        JsonObject row = add("checkins", obj("id_usuario", u.get("id_usuario"), "evento_id", u.get("evento_id"), "fecha", now()));
        JsonObject rs = publicUser(u);
        rs.add("checkin", row.get("fecha"));
        return rs;
    }

    // ---------------------------------------------------------------------------------------------
    // Static files: seed placeholders under files/, and uploaded visit photos.

    private Reply staticFile(String path) {
        String[] parts = path.split("/");
        String rel = null;
        if (parts.length == 5 && parts[1].equals("sites") && parts[2].equals("portal") && FOLDERS.contains(parts[3])) {
            rel = parts[3] + "/" + parts[4];
        } else if (parts.length == 4 && parts[1].equals("uploads")) {
            rel = "uploads/" + parts[2] + "/" + parts[3];
            byte[] up = uploads.get(parts[2] + "/" + parts[3]);
            if (up != null) return new Reply(200, contentType(rel), up);
        }
        if (rel == null || rel.contains("..")) return null;
        try {
            byte[] b = load("files/" + rel);
            return b == null ? null : new Reply(200, contentType(rel), b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------------------------------------
    // Weather: current temperature and daily forecast of the venue nearest to lat/lon.

    private Reply weather(Req q, String name) {
        // No appid is read, so any request is served; OpenWeatherMap refuses a request without a
        // valid API key with HTTP 401.
        if (!name.equals("weather") && !name.equals("forecast/daily")) return null;
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            return owmError(400, "Nothing to geocode");
        }
        // Any lat and lon get the weather of the nearest seeded venue, by squared degree distance,
        // or 404 when no venue matches; OpenWeatherMap answers for the given coordinates
        // themselves.
        JsonObject best = null, bestCc = null;
        double bestDist = Double.MAX_VALUE;
        for (JsonObject c : rows("clima", r -> true)) {
            JsonObject cc = first("cc", r -> is(r, "cc_id", String.valueOf(s(c, "cc_id"))));
            if (cc == null) continue;
            double d = Math.pow(cc.get("cc_gps_lat").getAsDouble() - lat, 2) + Math.pow(cc.get("cc_gps_lng").getAsDouble() - lon, 2);
            if (d < bestDist) {
                bestDist = d;
                best = c;
                bestCc = cc;
            }
        }
        if (best == null) return owmError(404, "city not found");
        String units = q.get("units") == null ? "standard" : q.get("units");
        JsonObject coord = obj("lon", bestCc.get("cc_gps_lng"), "lat", bestCc.get("cc_gps_lat"));
        if (name.equals("weather")) {
            // The reply carries only coord, main.temp, sys.country, name, dt and cod;
            // OpenWeatherMap's current weather also has weather, wind, clouds and more fields in
            // main, which a client reads here as missing.
            return Reply.json(200, obj("coord", coord, "main", obj("temp", temp(best.get("temp").getAsDouble(), units)),
                    "sys", obj("country", s(best, "pais")), "name", s(best, "ciudad"), "dt", System.currentTimeMillis() / 1000, "cod", 200));
        }
        JsonArray days = best.getAsJsonArray("dias");
        int cnt = days.size();
        try {
            // cnt is capped at the number of seeded days; OpenWeatherMap's daily forecast allows
            // up to 16 days whatever is stored.
            if (q.get("cnt") != null) cnt = Math.max(1, Math.min(cnt, Integer.parseInt(q.get("cnt"))));
        } catch (NumberFormatException ignored) {
        }
        long noon = System.currentTimeMillis() / 1000 / 86400 * 86400 + 12 * 3600;   // today 12:00 UTC, day 0 of "dias"
        JsonArray list = new JsonArray();
        for (int i = 0; i < cnt; i++) {
            JsonObject d = days.get(i).getAsJsonObject();
            // Each day has only day, min and max temperatures; OpenWeatherMap also gives night,
            // eve and morn in temp, plus pressure, humidity and a weather array per day.
            list.add(obj("dt", noon + i * 86400L, "temp", obj("day", temp(d.get("day").getAsDouble(), units),
                    "min", temp(d.get("min").getAsDouble(), units), "max", temp(d.get("max").getAsDouble(), units))));
        }
        return Reply.json(200, obj("city", obj("name", s(best, "ciudad"), "country", s(best, "pais"), "coord", coord),
                "cod", "200", "cnt", cnt, "list", list));
    }

    /** Stored temperatures are Celsius. */
    static double temp(double celsius, String units) {
        double v = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return Math.round(v * 100) / 100.0;
    }

    static Reply owmError(int code, String message) {
        return Reply.json(code, obj("cod", String.valueOf(code), "message", message));
    }

    // ---------------------------------------------------------------------------------------------
    // Twitter: OAuth 1.0a request token, authorize, access token, and statuses/update as twitter4j calls them.

    private Reply twitter(Req q, String name) {
        JsonObject account = data.getAsJsonObject("twitter");
        switch (name) {
            case "oauth/request_token": {
                // Only checks that oauth_consumer_key is present; Twitter also checks the consumer
                // key itself and the OAuth signature, which is parsed into params here but never
                // verified.
                if (q.get("oauth_consumer_key") == null) return twitterError(401, 32, "Could not authenticate you.");
                String token = "rt" + random(), secret = random();
                requestTokens.put(token, new String[]{secret, q.get("oauth_callback"), random()});
                return form("oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
            }
            case "oauth/authorize":
            case "oauth/authenticate": {
                String token = q.get("oauth_token");
                String[] rt = token == null ? null : requestTokens.get(token);
                if (rt == null) return Reply.text(401, "text/html; charset=utf-8", "<p>Invalid request token.</p>");
                // The token is approved at once, with no sign-in page; on Twitter the user signs
                // in and approves the app before getting the redirect or the PIN.
                if (rt[1] == null || rt[1].equals("oob")) {
                    return Reply.text(200, "text/html; charset=utf-8", "<p>PIN: <code>" + rt[2] + "</code></p>");
                }
                Reply r = Reply.text(302, "text/html; charset=utf-8", "");
                r.location = rt[1] + (rt[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + rt[2];
                return r;
            }
            case "oauth/access_token": {
                String token = q.get("oauth_token");
                String[] rt = token == null ? null : requestTokens.get(token);
                if (rt == null || !rt[2].equals(q.get("oauth_verifier"))) {
                    return Reply.text(401, "text/plain; charset=utf-8", "Invalid request token.");
                }
                requestTokens.remove(token);
                String access = s(account, "user_id") + "-" + random(), secret = random();
                accessTokens.put(access, secret);
                return form("oauth_token=" + access + "&oauth_token_secret=" + secret
                        + "&user_id=" + s(account, "user_id") + "&screen_name=" + s(account, "screen_name"));
            }
            case "statuses/update": {
                // A known access token is enough; Twitter also checks the request's OAuth
                // signature made with the token secret.
                if (q.get("oauth_token") == null || !accessTokens.containsKey(q.get("oauth_token"))) {
                    return twitterError(401, 89, "Invalid or expired token.");
                }
                String text = q.get("status");
                if (text == null || text.trim().isEmpty()) return twitterError(403, 170, "Missing required parameter: status.");
                // Length counts code points and there is no duplicate check; Twitter weighs
                // characters (CJK as two, each link as 23) and refuses a repeat of the account's
                // latest tweet with code 187.
                if (text.codePointCount(0, text.length()) > 280) return twitterError(403, 186, "Tweet needs to be a bit shorter.");
                SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                long id = nextId("tweets", "id", 1000);
                return Reply.json(200, add("tweets", obj("id", id, "id_str", Long.toString(id), "text", text,
                        "created_at", f.format(new Date()), "truncated", false, "user", obj("id", account.get("user_id"),
                                "id_str", s(account, "user_id"), "screen_name", s(account, "screen_name"), "name", s(account, "name")))));
            }
            default:
                return null;
        }
    }

    static Reply form(String body) {
        return Reply.text(200, "application/x-www-form-urlencoded", body);
    }

    static Reply twitterError(int status, int code, String message) {
        return Reply.json(status, obj("errors", arrayOf(obj("code", code, "message", message))));
    }

    static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
