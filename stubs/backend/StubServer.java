// Stand-in for the eSupport backend server, which can't be had: a small HTTP server (the JDK's
// com.sun.net.httpserver with Gson) answering every call of api.ApiInterface. Its data lives in
// memory, seeded from data.json beside this file. Start: see the README.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class StubServer {
    public static final String DATA_FILE = "stubs/backend/data.json";
    static final String[] STATUS_LABEL = {"", "Menunggu", "Selesai", "Dipindah", "Dilayani", "Hadir", "Tidak Hadir"};

    private final JsonObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("eSupport backend stand-in on http://localhost:" + stub.port() + "/");
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE))) {
            db = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> f : db.getAsJsonObject("files").entrySet()) {
            files.put("files/" + f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] file = files.get(path);
        if (file != null) {
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        JsonObject answer;
        try {
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            answer = route(path, p, host);
        } catch (RuntimeException e) {
            answer = fail("Permintaan tidak valid: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String path, Map<String, String> p, String host) {
        switch (path) {
            case "auth/login": return login(p);
            case "auth/signup": return signup(p);
            case "auth/dashboard": return dashboard(p);
            case "faq": return list(filter("faq", r -> matches(r, p.get("search"), "faq_teks_pertanyaan", "faq_teks_jawaban")
                    && inKategori(r, p.get("kategori_id"))));
            case "faq/kategori": return list(db.getAsJsonArray("faq_kategori"));
            case "history": return history(p);
            case "meetup": return meetupList(p);
            case "meetup/kategori": return list(db.getAsJsonArray("meetup_kategori"));
            case "meetup/save": return meetupSave(p);
            case "meetup/validasi": return meetupValidasi(p);
            case "meetup/nilai": return nilai("meetup_nilai", "meetup", "meet_up_id", "meet_up_nilai_value", p);
            case "tiket": return tiketList(p);
            case "tiket/room": return tiketRoom(p, host);
            case "tiket/chat": return tiketChat(p, host);
            case "tiket/chat/save": return chatSave(p, host);
            case "tiket/tutup": return tiketTutup(p);
            case "tiket/hapus": return tiketHapus(p);
            case "tiket/nilai": return nilai("tiket_nilai", "tiket", "tiket_room_id", "tiket_nilai_value", p);
            default: return fail("Alamat tidak dikenal: " + path);
        }
    }

    // --- auth ---

    private JsonObject login(Map<String, String> p) {
        JsonObject user = find("users", "username", p.get("username"));
        if (user == null || !str(user, "password").equals(p.get("password"))) {
            return fail("Username atau password salah");
        }
        return auth(user, "Selamat datang, " + nama(user));
    }

    private JsonObject signup(Map<String, String> p) {
        for (String field : new String[]{"user_nama_depan", "user_email", "username", "password"}) {
            if (p.getOrDefault(field, "").isEmpty()) return fail("Kolom " + field + " harus diisi");
        }
        if (find("users", "username", p.get("username")) != null) {
            return fail("Username " + p.get("username") + " sudah digunakan");
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", nextId("users", "user_id"));
        user.addProperty("user_jenis_id", 2);
        for (String field : new String[]{"username", "password", "user_nama_depan", "user_nama_belakang", "user_email"}) {
            user.addProperty(field, p.getOrDefault(field, ""));
        }
        db.getAsJsonArray("users").add(user);
        return auth(user, "Pendaftaran berhasil");
    }

    private JsonObject auth(JsonObject user, String msg) {
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        JsonObject data = new JsonObject();
        data.addProperty("user_id", str(user, "user_id"));
        data.addProperty("user_jenis_id", user.get("user_jenis_id").getAsInt());
        data.addProperty("nama", nama(user));
        data.addProperty("token", token);
        JsonObject answer = ok(msg);
        answer.add("userdata", data);
        return answer;
    }

    /** The user's kind and, for a client, the meet-up still waiting (status 1), if any. */
    private JsonObject dashboard(Map<String, String> p) {
        JsonObject user = find("users", "user_id", p.get("user_id"));
        if (user == null) return fail("Pengguna tidak dikenal");
        JsonObject data = new JsonObject();
        data.addProperty("user_id", str(user, "user_id"));
        data.addProperty("user_jenis_id", user.get("user_jenis_id").getAsInt());
        data.addProperty("kehadiran_status_id", 0);
        for (JsonElement e : db.getAsJsonArray("meetup")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "user_id").equals(p.get("user_id")) && m.get("kehadiran_status_id").getAsInt() == 1) {
                for (String field : new String[]{"kehadiran_status_id", "meet_up_id", "meet_up_nomor_antrian", "tanggal"}) {
                    data.add(field, m.get(field));
                }
            }
        }
        JsonObject answer = ok("Dashboard");
        answer.add("userdata", data);
        return answer;
    }

    // --- history and meet-ups ---

    private JsonObject history(Map<String, String> p) {
        JsonArray rows = filter("history", r -> str(r, "user_id").equals(p.get("user_id"))
                && matches(r, p.get("search"), "history_nama", "history_keterangan")
                && inRange(str(r, "created_time"), p));
        List<JsonElement> sorted = new ArrayList<>();
        rows.forEach(sorted::add);
        sorted.sort((a, b) -> date(str(b.getAsJsonObject(), "created_time")).compareTo(date(str(a.getAsJsonObject(), "created_time"))));
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return list(out);
    }

    private JsonObject meetupList(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("meetup")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("nama_lengkap", nama(find("users", "user_id", str(m, "user_id"))));
            m.addProperty("kehadiran_status_label", STATUS_LABEL[m.get("kehadiran_status_id").getAsInt()]);
            if (matches(m, p.get("search"), "nama_lengkap", "keterangan") && inKategori(m, p.get("kategori_id"))
                    && inRange(str(m, "tanggal"), p)) {
                out.add(m);
            }
        }
        return list(out);
    }

    private JsonObject meetupSave(Map<String, String> p) {
        JsonObject user = find("users", "user_id", p.get("user_id"));
        JsonObject kategori = find("meetup_kategori", "kategori_id", p.get("kategori_id"));
        String tanggal = p.getOrDefault("tanggal", "");
        if (user == null || kategori == null) return fail("Pengguna atau kategori tidak dikenal");
        if (p.getOrDefault("keterangan", "").isEmpty()) return fail("Keterangan harus diisi");
        date(tanggal);
        int nomor = 1;
        for (JsonElement e : db.getAsJsonArray("meetup")) {
            if (str(e.getAsJsonObject(), "tanggal").equals(tanggal)) {
                nomor = Math.max(nomor, e.getAsJsonObject().get("meet_up_nomor_antrian").getAsInt() + 1);
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("meet_up_id", nextId("meetup", "meet_up_id"));
        m.addProperty("user_id", str(user, "user_id"));
        m.addProperty("kategori_id", str(kategori, "kategori_id"));
        m.addProperty("tanggal", tanggal);
        m.addProperty("keterangan", p.get("keterangan"));
        m.addProperty("meet_up_nomor_antrian", nomor);
        m.addProperty("kehadiran_status_id", 1);
        db.getAsJsonArray("meetup").add(m);
        addHistory(str(user, "user_id"), "meetup", str(m, "meet_up_id"), "Meet up " + str(kategori, "kategori_nama"),
                "Meet up diajukan untuk " + tanggal + ", antrian " + nomor);
        JsonObject data = new JsonObject();
        data.add("meet_up_id", m.get("meet_up_id"));
        data.addProperty("meet_up_nomor_antrian", nomor);
        JsonObject answer = ok("Meet up berhasil diajukan, nomor antrian " + nomor);
        answer.add("data", data);
        return answer;
    }

    private JsonObject meetupValidasi(Map<String, String> p) {
        JsonObject m = find("meetup", "meet_up_id", p.get("meet_up_id"));
        if (m == null) return fail("QR code tidak dikenal");
        if (m.get("kehadiran_status_id").getAsInt() == 5) return fail("Kehadiran sudah divalidasi");
        m.addProperty("kehadiran_status_id", 5);
        String nama = nama(find("users", "user_id", str(m, "user_id")));
        addHistory(str(m, "user_id"), "meetup", str(m, "meet_up_id"), "Meet up " + str(m, "tanggal"), "Kehadiran divalidasi");
        addHistory(p.getOrDefault("user_id", ""), "meetup", str(m, "meet_up_id"), nama, "Kehadiran divalidasi");
        JsonObject data = new JsonObject();
        data.addProperty("nama_lengkap", nama);
        data.add("meet_up_nomor_antrian", m.get("meet_up_nomor_antrian"));
        JsonObject answer = ok("Kehadiran " + nama + " berhasil divalidasi");
        answer.add("data", data);
        return answer;
    }

    /** GET: each rating category with its stored value; POST: stores nilai_kategori[ID] values. */
    private JsonObject nilai(String store, String table, String idField, String valueField, Map<String, String> p) {
        String id = p.get(idField);
        JsonObject target = find(table, idField, id);
        if (target == null) return fail("Data tidak dikenal");
        JsonObject stored = db.getAsJsonObject(store).getAsJsonObject(id);
        if (stored == null) {
            stored = new JsonObject();
            db.getAsJsonObject(store).add(id, stored);
        }
        if (p.containsKey("user_id")) {
            if (table.equals("tiket") && target.get("status").getAsInt() > 0) return fail("Tiket belum ditutup");
            int saved = 0;
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (e.getKey().startsWith("nilai_kategori[")) {
                    int value = Integer.parseInt(e.getValue());
                    if (value < 0 || value > 5) return fail("Nilai harus 0 sampai 5");
                    stored.addProperty(e.getKey().substring(15, e.getKey().length() - 1), value);
                    saved++;
                }
            }
            return saved > 0 ? ok("Terima kasih atas penilaian anda") : fail("Tidak ada nilai");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("nilai_kategori")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            JsonElement value = stored.get(str(row, "nilai_kategori_id"));
            row.addProperty(valueField, value == null ? 0 : value.getAsInt());
            out.add(row);
        }
        return list(out);
    }

    // --- tickets ---

    /** The user's tickets (an admin's: all), in the rows of the history list. */
    private JsonObject tiketList(Map<String, String> p) {
        JsonObject user = find("users", "user_id", p.get("user_id"));
        if (user == null) return fail("Pengguna tidak dikenal");
        boolean admin = user.get("user_jenis_id").getAsInt() == 1;
        JsonArray out = new JsonArray();
        for (JsonElement e : filter("tiket", t -> admin || str(t, "user_id").equals(p.get("user_id")))) {
            JsonObject t = e.getAsJsonObject(), row = new JsonObject();
            row.addProperty("history_jenis", "tiket");
            row.add("history_target_id", t.get("tiket_room_id"));
            row.add("history_nama", t.get("tiket_room_nama"));
            row.addProperty("history_keterangan", (t.get("status").getAsInt() > 0 ? "Terbuka" : "Ditutup") + " - "
                    + nama(find("users", "user_id", str(t, "user_id"))));
            row.add("created_time", t.get("created_time"));
            out.add(row);
        }
        return list(out);
    }

    private JsonObject tiketRoom(Map<String, String> p, String host) {
        JsonObject t = find("tiket", "tiket_room_id", p.get("tiket_room_id"));
        if (t == null) return fail("Tiket tidak ditemukan");
        JsonObject data = t.deepCopy();
        data.addProperty("nama", nama(find("users", "user_id", str(t, "user_id"))));
        data.addProperty("tiket_room_lampiran_url", url(host, str(t, "tiket_room_lampiran_url")));
        JsonObject answer = ok("Tiket");
        answer.add("data", data);
        return answer;
    }

    private JsonObject tiketChat(Map<String, String> p, String host) {
        if (find("tiket", "tiket_room_id", p.get("tiket_room_id")) == null) return fail("Tiket tidak ditemukan");
        JsonArray items = new JsonArray();
        for (JsonElement e : filter("chat", c -> str(c, "tiket_room_id").equals(p.get("tiket_room_id")))) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("nama", nama(find("users", "user_id", str(c, "user_id"))));
            c.addProperty("tiket_diskusi_lampiran_url", url(host, str(c, "tiket_diskusi_lampiran_url")));
            c.addProperty("is_me", str(c, "user_id").equals(p.get("user_id")));
            items.add(c);
        }
        JsonObject answer = ok("Percakapan");
        answer.add("items", items);
        return answer;
    }

    private JsonObject chatSave(Map<String, String> p, String host) {
        JsonObject t = find("tiket", "tiket_room_id", p.get("tiket_room_id"));
        if (t == null || find("users", "user_id", p.get("user_id")) == null) return fail("Tiket atau pengguna tidak dikenal");
        if (t.get("status").getAsInt() == 0) return fail("Tiket sudah ditutup");
        String pesan = p.getOrDefault("tiket_diskusi_pesan", ""), fileName = p.getOrDefault("files.filename", "");
        String fileUrl = "";
        if (!fileName.isEmpty()) {
            fileUrl = "files/" + UUID.randomUUID() + "/" + fileName;
            files.put(fileUrl, p.get("files").getBytes(StandardCharsets.ISO_8859_1));
        }
        JsonObject c = new JsonObject();
        c.add("tiket_room_id", t.get("tiket_room_id"));
        c.addProperty("user_id", p.get("user_id"));
        c.addProperty("tiket_diskusi_pesan", pesan);
        c.addProperty("tiket_diskusi_lampiran_nama", fileName);
        c.addProperty("tiket_diskusi_lampiran_url", fileUrl);
        c.addProperty("created_time", now());
        db.getAsJsonArray("chat").add(c);
        JsonObject data = new JsonObject();
        data.addProperty("tiket_diskusi_lampiran_url", url(host, fileUrl));
        data.addProperty("tiket_diskusi_lampiran_nama", fileName);
        data.add("created_time", c.get("created_time"));
        JsonObject answer = ok("Pesan terkirim");
        answer.add("data", data);
        return answer;
    }

    private JsonObject tiketTutup(Map<String, String> p) {
        JsonObject t = find("tiket", "tiket_room_id", p.get("tiket_room_id"));
        JsonObject user = find("users", "user_id", p.get("user_id"));
        if (t == null) return fail("Tiket tidak ditemukan");
        if (user == null || user.get("user_jenis_id").getAsInt() != 1) return fail("Hanya admin yang dapat menutup tiket");
        if (t.get("status").getAsInt() == 0) return fail("Tiket sudah ditutup");
        t.addProperty("status", 0);
        addHistory(str(t, "user_id"), "tiket", str(t, "tiket_room_id"), str(t, "tiket_room_nama"), "Tiket ditutup");
        addHistory(str(user, "user_id"), "tiket", str(t, "tiket_room_id"), str(t, "tiket_room_nama"), "Tiket ditutup");
        return ok("Tiket berhasil ditutup");
    }

    private JsonObject tiketHapus(Map<String, String> p) {
        JsonObject t = find("tiket", "tiket_room_id", p.get("tiket_room_id"));
        if (t == null) return fail("Tiket tidak ditemukan");
        if (filter("chat", c -> str(c, "tiket_room_id").equals(str(t, "tiket_room_id"))).size() > 0) {
            return fail("Tiket yang sudah memiliki pesan tidak dapat dihapus");
        }
        db.getAsJsonArray("tiket").remove(t);
        return ok("Tiket berhasil dihapus");
    }

    // --- helpers ---

    private void addHistory(String userId, String jenis, String targetId, String nama, String keterangan) {
        JsonObject h = new JsonObject();
        h.addProperty("user_id", userId);
        h.addProperty("history_jenis", jenis);
        h.addProperty("history_target_id", targetId);
        h.addProperty("history_nama", nama);
        h.addProperty("history_keterangan", keterangan);
        h.addProperty("created_time", now());
        db.getAsJsonArray("history").add(h);
    }

    private JsonArray filter(String table, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (keep.test(e.getAsJsonObject())) out.add(e);
        }
        return out;
    }

    private JsonObject find(String table, String field, String value) {
        JsonArray rows = filter(table, r -> r.has(field) && str(r, field).equals(value));
        return rows.size() > 0 ? rows.get(0).getAsJsonObject() : null;
    }

    private String nextId(String table, String field) {
        int max = 0;
        for (JsonElement e : db.getAsJsonArray(table)) max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
        return String.valueOf(max + 1);
    }

    private static boolean matches(JsonObject row, String search, String... fields) {
        if (search == null || search.isEmpty()) return true;
        for (String field : fields) {
            if (str(row, field).toLowerCase().contains(search.toLowerCase())) return true;
        }
        return false;
    }

    private static boolean inKategori(JsonObject row, String kategoriId) {
        return kategoriId == null || kategoriId.equals("0") || str(row, "kategori_id").equals(kategoriId);
    }

    /** Whether the day of dd/MM/yyyy[ HH:mm] lies in tgl_mulai..tgl_selesai; an empty bound is open. */
    private static boolean inRange(String time, Map<String, String> p) {
        Date day = date(time.substring(0, 10));
        String from = p.getOrDefault("tgl_mulai", ""), to = p.getOrDefault("tgl_selesai", "");
        return (from.isEmpty() || !day.before(date(from))) && (to.isEmpty() || !day.after(date(to)));
    }

    private static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(text.length() > 10 ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy");
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("tanggal " + text);
        }
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
    }

    private static String url(String host, String path) {
        return path.isEmpty() ? "" : host + path;
    }

    private String nama(JsonObject user) {
        return (str(user, "user_nama_depan") + " " + str(user, "user_nama_belakang")).trim();
    }

    private static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject list(JsonArray data) {
        JsonObject answer = ok("Data");
        answer.add("data", data);
        return answer;
    }

    private static void parseForm(String form, Map<String, String> out) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Text parts by name; a file part's bytes (as ISO-8859-1 text) by name and its name under name.filename. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> out) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split), content = part.substring(split + 4, part.length() - 2);
            String name = between(headers, "name=\""), fileName = between(headers, "filename=\"");
            if (fileName != null) {
                out.put(name + ".filename", new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                out.put(name, content);
            } else {
                out.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start) {
        int i = text.indexOf(start);
        return i < 0 ? null : text.substring(i + start.length(), text.indexOf('"', i + start.length()));
    }
}
