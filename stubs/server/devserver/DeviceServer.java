/*
 * Stand-in for the training platform's servers the app talks to, none of which can be reached here: the device
 * API (device/*.do calls and the study record, payment, exam and register web pages), the courseware CDN
 * (courseware/<course_no>/imsmanifest.xml and each sco's item files), the course images and the app download.
 * The app reaches it as the JVM's HTTP proxy, so any host is served and only the path counts. Users and courses
 * come from data/data.json; state (logins, elected courses, study seconds, faces, passwords, new users) lives in
 * memory. Wire: POST field "param" = Base64(AES/ECB/PKCS5Padding(JSON)); answers are the encrypted JSON as text,
 * datetime.do answers plain "yyyy-MM-dd HH:mm:ss". Status 1 = done, 0 = refused with a message.
 * Run alone: java -cp <classes>:<gson jar> devserver.DeviceServer <port> [dataDir]; in a test: DeviceServer.start(0, dir).
 */
package devserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class DeviceServer {
    static final String KEY = "sxzjpxAesKey0016";
    /** The literal CourseStudyUtil appends to the datetime for the study sync digest. */
    static final String SYNC_SECRET = "DIGEST_SECRET_PLACEHOLDER";
    /** Calls that name a user by "user_id". */
    static final Set<String> USER_CALLS = Set.of("change_password.do", "user_status.do", "recommend.do", "course!year.do",
            "course!elective.do", "user_course.do", "user_record_year.do", "face_seted.do", "face_setup.do", "face_match.do");
    static final Set<String> PAGES = Set.of("user_record.do", "course_payment.do", "user_exam.do");
    static final Pattern SCO = Pattern.compile("<resource\\b[^>]*\\bhref=\"([^\"/]+)/");
    static final Map<String, String> TYPES = Map.of("xml", "text/xml; charset=utf-8", "mp4", "video/mp4", "mp3", "audio/mpeg",
            "pdf", "application/pdf", "zip", "application/zip", "htm", "text/html; charset=utf-8", "png", "image/png",
            "apk", "application/vnd.android.package-archive");
    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path dataDir;
    private final JsonObject system;
    private final String latestVersion;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> courses = new LinkedHashMap<>();
    private final Map<String, String> faces = new HashMap<>();
    private final List<JsonObject> exceptions = new ArrayList<>();

    private DeviceServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(dataDir.resolve("data.json")), UTF_8))
                .getAsJsonObject();
        system = root.getAsJsonObject("system");
        latestVersion = str(root.getAsJsonObject("version"), "latest");
        for (JsonElement e : root.getAsJsonArray("users")) {
            users.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("courses")) {
            courses.put(e.getAsJsonObject().get("course_id").getAsInt(), e.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    text(ex, 500, String.valueOf(e));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with users, courses and files from dataDir. */
    public static DeviceServer start(int port, Path dataDir) {
        try {
            return new DeviceServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Args: port [dataDir] (default stubs/server/data). The server's dispatcher thread keeps it running until killed. */
    public static void main(String[] args) {
        DeviceServer s = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("DeviceServer listening on 127.0.0.1:" + s.port());
    }

    void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String name = path.startsWith("/device/") ? path.substring(8) : null;
        if (name == null) {
            Path file = staticFile(path.substring(1).split("/"));
            if (file == null || !Files.isRegularFile(file)) {
                text(ex, 404, "404 Not Found");
            } else {
                sendFile(ex, file);
            }
        } else if (name.equals("datetime.do")) {
            text(ex, 200, now());
        } else if (name.equals("register.do")) {
            html(ex, register(ex.getRequestMethod().equals("POST") ? form(new String(body, UTF_8)) : null));
        } else if (PAGES.contains(name)) {
            String page = page(name, form(ex.getRequestURI().getRawQuery()));
            if (page == null) {
                text(ex, 403, "403 Forbidden");
            } else {
                html(ex, page);
            }
        } else {
            JsonObject in = null;
            try {
                in = new JsonParser().parse(aes(Cipher.DECRYPT_MODE, param(ex, body))).getAsJsonObject();
            } catch (Exception e) {
                // not AES JSON: refused below
            }
            JsonObject out = in == null ? fail("参数错误") : api(name, in);
            if (out == null) {
                text(ex, 404, "404 Not Found");
            } else {
                out.addProperty("timestamp", now());
                text(ex, 200, aes(Cipher.ENCRYPT_MODE, GSON.toJson(out)));
            }
        }
    }

    /** courseware/<no>/imsmanifest.xml, courseware/<no>/<sco>/<file> (a sco that manifest names), images/<file>, apk/app.apk. */
    Path staticFile(String[] seg) throws IOException {
        for (String s : seg) {
            if (s.isEmpty() || s.startsWith(".")) {
                return null;
            }
        }
        if (seg[0].equals("courseware") && (seg.length == 3 || seg.length == 4)) {
            Path manifest = dataDir.resolve("courseware").resolve(seg[1]).resolve("imsmanifest.xml");
            if (seg.length == 3) {
                return seg[2].equals("imsmanifest.xml") ? manifest : null;
            }
            if (!Files.isRegularFile(manifest)) {
                return null;
            }
            Matcher m = SCO.matcher(new String(Files.readAllBytes(manifest), UTF_8));
            while (m.find()) {
                if (m.group(1).equals(seg[2])) {
                    return dataDir.resolve("files").resolve(seg[3]);
                }
            }
        } else if (seg[0].equals("images") && seg.length == 2) {
            return dataDir.resolve("images").resolve(seg[1]);
        } else if (String.join("/", seg).equals("apk/app.apk")) {
            return dataDir.resolve("app.apk");
        }
        return null;
    }

    synchronized JsonObject api(String name, JsonObject in) {
        if (name.equals("login.do")) {
            return login(str(in, "username"), str(in, "password"));
        }
        if (name.equals("version_check.do")) {
            return newer(latestVersion, str(in, "version")) ? ok("检测到新版本" + latestVersion) : fail("已是最新版本");
        }
        if (name.equals("exception!push.do")) {
            exceptions.add(with(in.deepCopy(), "received", now()));
            return ok("已收到");
        }
        if (name.equals("study_sync.do")) {
            return studySync(in.getAsJsonObject("study_sync"));
        }
        if (!USER_CALLS.contains(name)) {
            return null;
        }
        JsonObject user = users.get(str(in, "user_id"));
        if (user == null) {
            return fail("用户不存在");
        }
        JsonArray list = new JsonArray();
        switch (name) {
            case "change_password.do":
                if (!str(user, "password").equals(str(in, "old_password"))) {
                    return fail("原密码错误");
                }
                if (str(in, "new_password").isEmpty()) {
                    return fail("新密码不能为空");
                }
                user.addProperty("password", str(in, "new_password"));
                return ok("密码修改成功");
            case "user_status.do":
                return str(in, "client_id").equals(str(user, "client_id")) ? ok("")
                        : with(ok("您的账号已在其他设备登录"), "status", 2);
            case "recommend.do": {
                JsonArray big = new JsonArray();
                for (JsonObject c : courses.values()) {
                    if (c.get("recommend").getAsInt() == 1) {
                        list.add(view(user, c));
                    }
                    if (c.get("banner").getAsInt() == 1) {
                        big.add(view(user, c));
                    }
                }
                // "this year" is the newest year of the course data
                String year = years(null).get(0);
                JsonObject record = with(new JsonObject(), "year", year);
                with(record, "common_course", period(user, year, "0"));
                with(record, "professional_course", period(user, year, "1"));
                return with(with(with(ok(""), "courses", list), "recommend_big", big), "user_record", record);
            }
            case "course!year.do": {
                List<String> years = years(null);
                String year = str(in, "year").isEmpty() ? years.get(0) : str(in, "year");
                for (JsonObject c : courses.values()) {
                    if (str(c, "create_time").equals(year) && str(c, "course_type").equals(str(in, "course_type"))) {
                        list.add(view(user, c));
                    }
                }
                return with(with(ok(""), "years", years), "courses", list);
            }
            case "course!elective.do": {
                JsonObject c = courses.get(intOr(str(in, "course_id")));
                if (c == null) {
                    return fail("课程不存在");
                }
                if (isElected(user, c)) {
                    return fail("您已选过该课程");
                }
                if (num(c, "price") > 0 && !paid(user, c)) {
                    return with(ok("该课程需缴费后方可选课，请先缴费"), "status", 2);
                }
                user.getAsJsonObject("elected").addProperty(str(c, "course_id"), 0);
                return ok("选课成功");
            }
            case "user_course.do":
                for (JsonObject c : courses.values()) {
                    if (isElected(user, c)) {
                        list.add(view(user, c));
                    }
                }
                return with(with(ok(list.size() == 0 ? "暂无已选课程" : ""), "years", years(user)), "courses", list);
            case "user_record_year.do":
                return with(ok(years(user).isEmpty() ? "暂无学习记录" : ""), "years", years(user));
            case "face_seted.do":
                return with(ok(""), "face_status", user.get("face_status"));
            case "face_setup.do":
                if (str(in, "image").isEmpty()) {
                    return fail("未采集到人脸图像");
                }
                faces.put(str(user, "id"), str(in, "image"));
                user.addProperty("face_status", 1);
                return with(ok("人脸录入成功"), "face_status", 1);
            default: // face_match.do
                if (!faces.containsKey(str(user, "id"))) {
                    return fail("请先录入人脸");
                }
                return faces.get(str(user, "id")).equals(str(in, "image")) ? ok("人脸比对成功") : fail("人脸比对失败");
        }
    }

    /** The LoginBean; the user gets a new client_id, remembered as the current one (user_status.do). */
    JsonObject login(String username, String password) {
        for (JsonObject u : users.values()) {
            if (str(u, "username").equals(username) && str(u, "password").equals(password)) {
                u.addProperty("client_id", UUID.randomUUID().toString());
                JsonObject out = ok("登录成功");
                for (String k : new String[]{"system_name", "system_uuid", "tel", "qq"}) {
                    out.add(k, system.get(k));
                }
                JsonObject user = new JsonObject();
                for (String k : new String[]{"id", "uuid", "realname", "client_id", "status", "face_status"}) {
                    user.add(k, u.get(k));
                }
                return with(out, "user", user);
            }
        }
        return fail("用户名或密码错误");
    }

    /** Adds each scorm's session_time to the user's seconds on its (elected) course; answers each course's progress. */
    JsonObject studySync(JsonObject s) {
        if (s == null || !md5(str(s, "datetime") + SYNC_SECRET).equals(str(s, "digest"))) {
            return fail("校验失败");
        }
        JsonObject user = users.get(str(s, "user_id"));
        if (user == null) {
            return fail("用户不存在");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("course")) {
            JsonObject c = courses.get(intOr(str(e.getAsJsonObject(), "course_id")));
            if (c == null || !isElected(user, c)) {
                continue;
            }
            long add = 0;
            for (JsonElement sc : e.getAsJsonObject().getAsJsonArray("scorm_data")) {
                add += sc.getAsJsonObject().get("session_time").getAsLong();
            }
            JsonObject elected = user.getAsJsonObject("elected");
            elected.addProperty(str(c, "course_id"), elected.get(str(c, "course_id")).getAsLong() + add);
            result.add(with(with(new JsonObject(), "course_id", c.get("course_id")), "progress", progress(user, c)));
        }
        return with(ok("同步成功"), "course", result);
    }

    /** The page for a user whose digest = MD5(user_id + uuid), or null (403); optional filters year and course_id. */
    synchronized String page(String name, Map<String, String> q) {
        JsonObject user = users.get(q.get("user_id"));
        if (user == null || !md5(str(user, "id") + str(user, "uuid")).equals(q.get("digest"))) {
            return null;
        }
        // an empty filter (the app sends "course_id=" when no course is chosen) filters nothing
        String year = q.get("year") == null || q.get("year").isEmpty() ? null : q.get("year");
        String courseId = q.get("course_id") == null || q.get("course_id").isEmpty() ? null : q.get("course_id");
        StringBuilder b = new StringBuilder("<h3>").append(esc(str(user, "realname"))).append(' ');
        if (name.equals("user_record.do")) {
            if (year == null || year.isEmpty()) {
                year = (years(user).isEmpty() ? years(null) : years(user)).get(0);
            }
            b.append(esc(year)).append("年度学习统计</h3>");
            for (String[] t : new String[][]{{"0", "公共课"}, {"1", "专业课"}}) {
                JsonObject p = period(user, year, t[0]);
                b.append("<p>").append(t[1]).append("：已选 ").append(str(p, "select_period")).append(" 学时，已完成 ")
                        .append(str(p, "completed")).append(" 学时</p>");
            }
            b.append(row("th", "课程", "类型", "学时", "进度", "状态"));
            for (JsonObject c : courses.values()) {
                if (isElected(user, c) && str(c, "create_time").equals(year)) {
                    double p = progress(user, c);
                    b.append(row("td", esc(str(c, "course_name")), str(c, "course_type").equals("0") ? "公共课" : "专业课",
                            hours(num(c, "learning_time")), hours(p) + "%", p >= 100 ? "已完成" : "学习中"));
                }
            }
            return wrap("学习统计", b.append("</table>").toString());
        }
        int n = 0;
        if (name.equals("course_payment.do")) {
            b.append("课程缴费</h3>").append(row("th", "课程", "年度", "费用(元)", "状态"));
            for (JsonObject c : courses.values()) {
                if (num(c, "price") > 0 && (year == null || str(c, "create_time").equals(year))
                        && (courseId == null || str(c, "course_id").equals(courseId))) {
                    n++;
                    b.append(row("td", esc(str(c, "course_name")), str(c, "create_time"), hours(num(c, "price")),
                            paid(user, c) ? "已缴费" : "未缴费"));
                }
            }
            return wrap("课程缴费", b.append("</table>").append(n == 0 ? "<p>暂无需缴费的课程</p>" : "").toString());
        }
        b.append("考试记录</h3>").append(row("th", "课程", "成绩", "结果", "日期"));
        for (JsonElement e : user.getAsJsonArray("exams")) {
            JsonObject x = e.getAsJsonObject();
            JsonObject c = courses.get(x.get("course_id").getAsInt());
            if ((year == null || str(x, "date").startsWith(year)) && (courseId == null || str(x, "course_id").equals(courseId))) {
                n++;
                int score = x.get("score").getAsInt();
                b.append(row("td", c == null ? "" : esc(str(c, "course_name")), String.valueOf(score),
                        score >= 60 ? "合格" : "不合格", esc(str(x, "date"))));
            }
        }
        return wrap("考试记录", b.append("</table>").append(n == 0 ? "<p>暂无考试记录</p>" : "").toString());
    }

    /** GET (f null): the form; POST: adds the user (new username, password and name given) or shows the form with why not. */
    synchronized String register(Map<String, String> f) {
        String msg = "";
        if (f != null) {
            String username = f.getOrDefault("username", "").trim();
            String realname = f.getOrDefault("realname", "").trim();
            int id = 0;
            boolean taken = false;
            for (JsonObject u : users.values()) {
                taken |= str(u, "username").equals(username);
                id = Math.max(id, intOr(str(u, "id")));
            }
            if (username.isEmpty() || f.getOrDefault("password", "").isEmpty() || realname.isEmpty()) {
                msg = "请填写完整信息";
            } else if (taken) {
                msg = "用户名已存在";
            } else {
                JsonObject u = with(with(new JsonObject(), "id", String.valueOf(id + 1)), "uuid", UUID.randomUUID().toString());
                with(with(with(u, "username", username), "password", f.get("password")), "realname", realname);
                with(with(with(with(u, "status", 1), "face_status", 0), "elected", new JsonObject()), "exams", new JsonArray());
                users.put(str(u, "id"), u);
                return wrap("注册账号", "<p>注册成功，用户名 " + esc(username) + "，请返回登录。</p>");
            }
        }
        return wrap("注册账号", (msg.isEmpty() ? "" : "<p style=\"color:red\">" + msg + "</p>")
                + "<form method=\"post\" action=\"register.do\">"
                + "<p>用户名 <input name=\"username\"></p><p>密码 <input name=\"password\" type=\"password\"></p>"
                + "<p>姓名 <input name=\"realname\"></p><p><input type=\"submit\" value=\"注册\"></p></form>");
    }

    /** The billing system is not stood in: no payment is ever recorded, so every paid course is unpaid. */
    boolean paid(JsonObject user, JsonObject course) {
        return false;
    }

    boolean isElected(JsonObject user, JsonObject c) {
        return user.getAsJsonObject("elected").has(str(c, "course_id"));
    }

    /** Study seconds / learning_time (hours) in percent, 2 decimals, at most 100. */
    double progress(JsonObject user, JsonObject c) {
        JsonElement s = user.getAsJsonObject("elected").get(str(c, "course_id"));
        return s == null ? 0 : Math.min(100, Math.round(s.getAsDouble() / (num(c, "learning_time") * 3600) * 10000) / 100.0);
    }

    /** The course as the app's CourseBean reads it, with this user's is_elective, progress and status (1 at 100). */
    JsonObject view(JsonObject user, JsonObject c) {
        double p = progress(user, c);
        return with(with(with(c.deepCopy(), "is_elective", isElected(user, c) ? 1 : 0), "progress", p), "status", p >= 100 ? 1 : 0);
    }

    /** Elected study hours and the completed ones, of a year and course type, as text. */
    JsonObject period(JsonObject user, String year, String type) {
        double select = 0;
        double done = 0;
        for (JsonObject c : courses.values()) {
            if (isElected(user, c) && str(c, "create_time").equals(year) && str(c, "course_type").equals(type)) {
                select += num(c, "learning_time");
                done += progress(user, c) >= 100 ? num(c, "learning_time") : 0;
            }
        }
        return with(with(new JsonObject(), "select_period", hours(select)), "completed", hours(done));
    }

    /** Years of all courses (user null) or of the user's elected ones, newest first. */
    List<String> years(JsonObject user) {
        TreeSet<String> ys = new TreeSet<>();
        for (JsonObject c : courses.values()) {
            if (user == null || isElected(user, c)) {
                ys.add(str(c, "create_time"));
            }
        }
        return new ArrayList<>(ys.descendingSet());
    }

    static boolean newer(String latest, String version) {
        String[] a = latest.split("\\.");
        String[] b = version.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? intOr(a[i]) : 0;
            int y = i < b.length ? intOr(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject fail(String message) {
        return with(ok(message), "status", 0);
    }

    /** Sets key to value (a JsonElement, Number, String or list of strings) and returns o. */
    static JsonObject with(JsonObject o, String key, Object value) {
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    static int intOr(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String hours(double h) {
        return new BigDecimal(String.valueOf(h)).stripTrailingZeros().toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** ENCRYPT_MODE: JSON -> Base64 text; DECRYPT_MODE: Base64 text -> JSON. */
    static String aes(int mode, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(UTF_8)))
                : new String(c.doFinal(Base64.getMimeDecoder().decode(text)), UTF_8);
    }

    /** The "param" field: from a urlencoded or multipart body, else from the query string. */
    static String param(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String value = null;
        int bi = type.indexOf("boundary=");
        if (type.startsWith("multipart/") && bi >= 0) {
            String boundary = "--" + type.substring(bi + 9).split(";")[0].replace("\"", "").trim();
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end > 0 && part.substring(0, end).matches("(?is).*\\bname=\"param\".*")) {
                    String v = part.substring(end + 4);
                    value = new String(v.substring(0, v.endsWith("\r\n") ? v.length() - 2 : v.length()).getBytes(ISO_8859_1), UTF_8);
                }
            }
        } else {
            value = form(new String(body, UTF_8)).get("param");
        }
        return value != null ? value : form(ex.getRequestURI().getRawQuery()).get("param");
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return m;
    }

    static String row(String cell, String... values) {
        StringBuilder b = new StringBuilder(cell.equals("th") ? "<table border=\"1\"><tr>" : "<tr>");
        for (String v : values) {
            b.append('<').append(cell).append('>').append(v).append("</").append(cell).append('>');
        }
        return b.append("</tr>").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String wrap(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static void html(HttpExchange ex, String page) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    static void text(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    /** A file, honouring "Range: bytes=from-[to]" (resumed downloads). */
    static void sendFile(HttpExchange ex, Path file) throws IOException {
        byte[] data = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        String type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (!m.matches()) {
            send(ex, 200, type, data);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
    }
}
