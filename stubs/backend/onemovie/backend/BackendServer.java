/*
 * Stand-in for the OneMovie app's backend API (the real backend can't be had).
 *
 * A small HTTP server on the JDK's built-in com.sun.net.httpserver that keeps
 * all its data in memory. It answers the endpoints the app's sign-up, login and
 * friend list screens use, in the app's JSON form
 * {"status": ..., "message": ..., "data": ...} (HTTP status 200 for every JSON
 * answer; the "status" field says whether it worked: 200 on success).
 *
 * Operator data: image files in stubs/backend/files/ named <id>.<ext> (for
 * example 3118.png, the admin avatar the app asks for) are served by
 * GET /api/file?id=<id>. The folder can be changed with the system property
 * onemovie.backend.files; a missing folder just means no such images.
 *
 * Start it with: java -cp <classes>:<fastjson> onemovie.backend.BackendServer [port]
 * (default port 8080; it prints the port it listens on). It listens on the
 * loopback address only.
 */
package onemovie.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final int MAX_BODY = 20 * 1024 * 1024;
    private static final int MAX_SIDE = 2000;
    private static final Pattern MOBILE = Pattern.compile("\\d{11}");
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
        "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] CONSTELLATION_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    // The store; every access holds the lock of this server.
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, User> usersByMobile = new HashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    private final Map<String, User> usersByOauth = new HashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();      // unused codes
    private final Map<String, String> lastCodes = new HashMap<String, String>();  // for lastCode()
    private final Map<Integer, StoredFile> files = new HashMap<Integer, StoredFile>();
    private int nextUserId = 1;
    private int nextFileId = 1;

    static final class User {
        int id;
        String mobile = "";
        String password = "";
        String nickname = "";
        String gender = "";
        String birthday = "";
        Integer avatarId;
        String externalAvatar = "";
        String userNo;
        String token;
        String easemobPassword;
        String school = "";
        String company = "";
        String job = "";
        String address = "";
        String regionName = "";
        String emotionalState = "";
        String signature = "";
        String tag = "";
        /** Ids of the users this user follows / is friends with. */
        final Set<Integer> friends = new LinkedHashSet<Integer>();

        /** The chat user name: the mobile number, or "user<id>" for a platform account without one. */
        String username() {
            return mobile.isEmpty() ? "user" + id : mobile;
        }
    }

    static final class StoredFile {
        final byte[] bytes;
        final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    static final class Request {
        String method;
        String path;
        String host;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }
    }

    static final class Reply {
        final int httpStatus;
        final String contentType;
        final byte[] body;

        Reply(int httpStatus, String contentType, byte[] body) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        loadOperatorFiles();
        http.start();
    }

    /** Starts a server with an empty store on the given port (0 = a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code /api/auth made for this mobile (what the SMS would carry), used or not; or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("OneMovie stand-in backend listening on http://127.0.0.1:" + server.getPort());
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = readRequest(exchange);
            reply = route(req);
        } catch (BadRequest e) {
            reply = json(400, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, "服务器错误", null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Request readRequest(HttpExchange exchange) throws IOException, BadRequest {
        Request req = new Request();
        req.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        req.path = exchange.getRequestURI().getRawPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        req.host = host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host;
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), req.params);

        byte[] body = readBody(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            String boundary = headerParam(contentType, "boundary");
            if (boundary == null || boundary.isEmpty()) {
                throw new BadRequest("multipart 缺少 boundary");
            }
            parseMultipart(body, boundary, req);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readBody(InputStream in) throws IOException, BadRequest {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (out.size() > MAX_BODY) {
                throw new BadRequest("请求内容过大");
            }
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) throws BadRequest {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) throws BadRequest {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new BadRequest("参数编码错误");
        }
    }

    /** A parameter such as boundary=... or name="..." of a header value; null if absent. */
    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))",
                Pattern.CASE_INSENSITIVE).matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1) : m.group(2).trim();
    }

    /** Splits a multipart/form-data body: parts with a file name (or named "file") go to files. */
    private static void parseMultipart(byte[] body, String boundary, Request req) throws BadRequest {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            throw new BadRequest("multipart 内容错误");
        }
        pos += first.length;
        while (true) {
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return;
            }
            if (pos + 1 >= body.length || body[pos] != '\r' || body[pos + 1] != '\n') {
                throw new BadRequest("multipart 内容错误");
            }
            pos += 2;
            int end = indexOf(body, headerEnd, pos);
            if (end < 0) {
                throw new BadRequest("multipart 内容错误");
            }
            String headers = new String(body, pos, end - pos, StandardCharsets.UTF_8);
            int dataStart = end + headerEnd.length;
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) {
                throw new BadRequest("multipart 内容错误");
            }
            String disposition = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    disposition = line.substring("content-disposition:".length());
                }
            }
            String name = disposition == null ? null : headerParam(disposition, "name");
            if (name != null) {
                String fileName = headerParam(disposition, "filename");
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                if (fileName != null || "file".equals(name)) {
                    req.files.put(name, data);
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = dataEnd + next.length;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Reply json(int status, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("message", message);
        o.put("data", data);
        String text = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
        return new Reply(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(String message, Object data) {
        return json(200, message, data);
    }

    // ---- endpoints ----

    private Reply route(Request req) throws BadRequest {
        String p = req.path;
        if ("/api/file".equals(p) && "GET".equals(req.method)) {
            return getFile(req);
        }
        synchronized (this) {
            if ("/api/auth".equals(p)) {
                return auth(req);
            } else if ("/api/check-mobile".equals(p)) {
                return post(req) ? checkMobile(req) : notAllowed();
            } else if ("/api/signup".equals(p)) {
                return post(req) ? signup(req) : notAllowed();
            } else if ("/api/login".equals(p)) {
                return post(req) ? login(req) : notAllowed();
            } else if ("/api/logout".equals(p)) {
                return logout(req);
            } else if ("/api/user/info".equals(p)) {
                return get(req) ? userInfo(req) : notAllowed();
            } else if ("/api/friend/list".equals(p)) {
                return get(req) ? friendList(req) : notAllowed();
            } else if ("/api/file".equals(p)) {
                return post(req) ? uploadFile(req) : notAllowed();
            } else if ("/api/check-user_no".equals(p)) {
                return post(req) ? checkUserNo(req) : notAllowed();
            } else if ("/api/oauth/bindingUserInfo".equals(p)) {
                return post(req) ? bindOauthUser(req) : notAllowed();
            }
        }
        String text = JSON.toJSONString(errorBody(404, "接口不存在: " + p), SerializerFeature.WriteMapNullValue);
        return new Reply(404, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject errorBody(int status, String message) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("message", message);
        o.put("data", null);
        return o;
    }

    private static boolean post(Request req) {
        return "POST".equals(req.method);
    }

    private static boolean get(Request req) {
        return "GET".equals(req.method);
    }

    private static Reply notAllowed() {
        return json(405, "请求方式不支持", null);
    }

    /** GET or POST /api/auth: mobile. Makes a code for the mobile and logs it (stands in for the SMS). */
    private Reply auth(Request req) {
        String mobile = req.param("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return json(400, "手机号格式不正确", null);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("code for " + mobile + ": " + code);
        return ok("success", null);
    }

    /** POST /api/check-mobile: mobile. Success if well formed and not yet registered. */
    private Reply checkMobile(Request req) {
        String mobile = req.param("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return json(400, "手机号格式不正确", null);
        }
        if (usersByMobile.containsKey(mobile)) {
            return json(400, "该手机号已注册", null);
        }
        return ok("success", null);
    }

    /** POST /api/signup: mobile, password, captcha_code, nickname, avatar_id, gender, birthday. */
    private Reply signup(Request req) {
        String[][] required = {{"mobile", "手机号"}, {"password", "密码"}, {"captcha_code", "验证码"},
            {"nickname", "昵称"}, {"avatar_id", "头像"}, {"gender", "性别"}, {"birthday", "生日"}};
        for (String[] field : required) {
            if (req.param(field[0]).isEmpty()) {
                return json(400, field[1] + "不能为空", null);
            }
        }
        String mobile = req.param("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return json(400, "手机号格式不正确", null);
        }
        if (usersByMobile.containsKey(mobile)) {
            return json(400, "该手机号已注册", null);
        }
        if (!req.param("captcha_code").equals(codes.get(mobile))) {
            return json(400, "验证码错误", null);
        }
        String gender = req.param("gender");
        if (!"Man".equals(gender) && !"Female".equals(gender)) {
            return json(400, "性别参数错误", null);
        }
        String birthday = req.param("birthday");
        LocalDate date = parseDate(birthday);
        if (date == null || date.isAfter(LocalDate.now())) {
            return json(400, "生日格式错误", null);
        }
        Integer avatarId = parseId(req.param("avatar_id"));
        if (avatarId == null || !files.containsKey(avatarId)) {
            return json(400, "头像不存在", null);
        }
        User user = newUser();
        user.mobile = mobile;
        user.password = req.params.get("password");
        user.nickname = req.param("nickname");
        user.gender = gender;
        user.birthday = birthday;
        user.avatarId = avatarId;
        usersByMobile.put(mobile, user);
        codes.remove(mobile);
        giveToken(user);
        return ok("注册成功", userJson(user, user, req));
    }

    /** POST /api/login: mobile, password. */
    private Reply login(Request req) {
        String mobile = req.param("mobile");
        if (mobile.isEmpty() || req.param("password").isEmpty()) {
            return json(400, "手机号和密码不能为空", null);
        }
        User user = usersByMobile.get(mobile);
        if (user == null) {
            return json(404, "用户不存在", null);
        }
        if (!user.password.equals(req.params.get("password"))) {
            return json(400, "密码错误", null);
        }
        giveToken(user);
        return ok("success", userJson(user, user, req));
    }

    /** GET or POST /api/logout: remember_token. Ends that token. */
    private Reply logout(Request req) {
        User user = userOf(req);
        if (user == null) {
            return tokenError(req);
        }
        usersByToken.remove(user.token);
        user.token = null;
        return ok("success", null);
    }

    /** GET /api/user/info: remember_token, optional user_id. */
    private Reply userInfo(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        String idText = req.param("user_id");
        if (idText.isEmpty()) {
            return ok("success", userJson(viewer, viewer, req));
        }
        Integer id = parseId(idText);
        if (id == null) {
            return json(400, "user_id 参数错误", null);
        }
        User user = users.get(id);
        if (user == null) {
            return json(404, "用户不存在", null);
        }
        return ok("success", userJson(user, viewer, req));
    }

    /** GET /api/friend/list: remember_token. [{"letter": ..., "member": user}] sorted by letter, "#" last. */
    private Reply friendList(Request req) {
        final User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        List<User> friends = new ArrayList<User>();
        for (Integer id : viewer.friends) {
            User friend = users.get(id);
            if (friend != null) {
                friends.add(friend);
            }
        }
        Collections.sort(friends, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                String la = letter(a.nickname);
                String lb = letter(b.nickname);
                if (!la.equals(lb)) {
                    return "#".equals(la) ? 1 : "#".equals(lb) ? -1 : la.compareTo(lb);
                }
                return a.nickname.compareToIgnoreCase(b.nickname);
            }
        });
        JSONArray data = new JSONArray();
        for (User friend : friends) {
            JSONObject item = new JSONObject(true);
            item.put("letter", letter(friend.nickname));
            item.put("member", userJson(friend, viewer, req));
            data.add(item);
        }
        return ok("success", data);
    }

    /** POST /api/file (multipart, part "file"). No sign-in needed: the sign-up screen uploads the avatar first. */
    private Reply uploadFile(Request req) {
        byte[] data = req.files.get("file");
        if (data == null) {
            return json(400, "缺少文件", null);
        }
        if (data.length == 0) {
            return json(400, "文件为空", null);
        }
        while (files.containsKey(nextFileId)) {
            nextFileId++;
        }
        int id = nextFileId++;
        files.put(id, new StoredFile(data, sniffType(data)));
        JSONObject result = new JSONObject(true);
        result.put("id", String.valueOf(id));
        result.put("url", fileUrl(req, id));
        return ok("success", result);
    }

    /** GET /api/file?id=N[&width=W&height=H]: the stored image, scaled when asked; unknown id: HTTP 404. */
    private Reply getFile(Request req) {
        Integer id = parseId(req.param("id"));
        StoredFile file;
        synchronized (this) {
            file = id == null ? null : files.get(id);
        }
        if (file == null) {
            String text = JSON.toJSONString(errorBody(404, "文件不存在"), SerializerFeature.WriteMapNullValue);
            return new Reply(404, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
        int width = positive(req.param("width"));
        int height = positive(req.param("height"));
        if (width > 0 || height > 0) {
            byte[] scaled = scale(file.bytes, width, height);
            if (scaled != null) {
                return new Reply(200, "image/png", scaled);
            }
        }
        return new Reply(200, file.contentType, file.bytes);
    }

    /** POST /api/check-user_no: user_no, remember_token. Success if another user has that invite code. */
    private Reply checkUserNo(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        String userNo = req.param("user_no");
        if (userNo.isEmpty()) {
            return json(400, "邀请码不能为空", null);
        }
        if (userNo.equals(viewer.userNo)) {
            return json(400, "不能填写自己的邀请码", null);
        }
        for (User user : users.values()) {
            if (userNo.equals(user.userNo)) {
                return ok("success", userJson(user, viewer, req));
            }
        }
        return json(404, "邀请码不存在", null);
    }

    /** POST /api/oauth/bindingUserInfo: uid, nickname, profileimage, gender, oauth_type. Finds or makes the user. */
    private Reply bindOauthUser(Request req) {
        String uid = req.param("uid");
        String type = req.param("oauth_type");
        if (uid.isEmpty()) {
            return json(400, "uid不能为空", null);
        }
        if (!"weixin".equals(type) && !"qq".equals(type) && !"weibo".equals(type)) {
            return json(400, "oauth_type参数错误", null);
        }
        String key = type + ":" + uid;
        User user = usersByOauth.get(key);
        if (user == null) {
            String gender = req.param("gender");
            if (!gender.isEmpty() && !"Man".equals(gender) && !"Female".equals(gender)) {
                return json(400, "性别参数错误", null);
            }
            user = newUser();
            user.nickname = req.param("nickname");
            user.gender = gender;
            user.externalAvatar = req.param("profileimage");
            usersByOauth.put(key, user);
        }
        giveToken(user);
        return ok("success", userJson(user, user, req));
    }

    // ---- store helpers (called with the lock held) ----

    private User newUser() {
        User user = new User();
        user.id = nextUserId++;
        user.userNo = newUserNo();
        user.easemobPassword = randomHex(8);
        users.put(user.id, user);
        return user;
    }

    private String newUserNo() {
        while (true) {
            String no = String.valueOf(100000 + random.nextInt(900000));
            boolean taken = false;
            for (User user : users.values()) {
                if (no.equals(user.userNo)) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                return no;
            }
        }
    }

    /** Gives the user a remember_token if they have none active; signing in again keeps it. */
    private void giveToken(User user) {
        if (user.token == null) {
            user.token = randomHex(16);
            usersByToken.put(user.token, user);
        }
    }

    private User userOf(Request req) {
        String token = req.param("remember_token");
        return token.isEmpty() ? null : usersByToken.get(token);
    }

    private static Reply tokenError(Request req) {
        if (req.param("remember_token").isEmpty()) {
            return json(401, "请先登录", null);
        }
        return json(401, "登录已失效，请重新登录", null);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String fileUrl(Request req, int id) {
        return "http://" + req.host + "/api/file?id=" + id;
    }

    /**
     * The user as the app's UserInfo bean reads it. remember_token, easemob_password and
     * mobile are only given to the user themselves.
     */
    private JSONObject userJson(User u, User viewer, Request req) {
        String avatarUrl = u.avatarId != null ? fileUrl(req, u.avatarId) : u.externalAvatar;
        JSONObject avatar = new JSONObject(true);
        if (u.avatarId != null) {
            avatar.put("id", String.valueOf(u.avatarId));
        }
        if (!avatarUrl.isEmpty()) {
            avatar.put("url", avatarUrl);
        }
        LocalDate birthday = parseDate(u.birthday);
        String[] profile = {u.nickname, avatarUrl, u.gender, u.birthday, u.school, u.company, u.job,
            u.address, u.emotionalState, u.signature, u.tag};
        int filled = 0;
        for (String field : profile) {
            if (!field.isEmpty()) {
                filled++;
            }
        }
        boolean follows = viewer != null && viewer != u && viewer.friends.contains(u.id);

        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        o.put("username", u.username());
        o.put("nickname", u.nickname);
        o.put("avatar_url", avatarUrl);
        o.put("avatar", avatar);
        o.put("gender", u.gender);
        o.put("birthday", u.birthday);
        o.put("age", birthday == null ? 0 : Period.between(birthday, LocalDate.now()).getYears());
        o.put("constellation", birthday == null ? "" : constellation(birthday));
        o.put("user_no", u.userNo);
        o.put("school", u.school);
        o.put("company", u.company);
        o.put("job", u.job);
        o.put("address", u.address);
        o.put("region_name", u.regionName);
        o.put("emotional_state", u.emotionalState);
        o.put("signature", u.signature);
        o.put("tag", u.tag);
        o.put("album", new JSONArray());
        o.put("integral", 0);
        o.put("account", "0.0");
        o.put("gift_count", "0");
        o.put("perfect", filled * 100 / profile.length);
        o.put("distances", 0);
        o.put("is_friend", follows);
        o.put("relationship", follows);
        o.put("is_he_friend", viewer != null && viewer != u && u.friends.contains(viewer.id));
        if (viewer == u) {
            o.put("mobile", u.mobile);
            o.put("remember_token", u.token);
            o.put("easemob_password", u.easemobPassword);
        }
        return o;
    }

    /** First letter of the nickname, upper case, or "#" when it is not a latin letter. */
    static String letter(String nickname) {
        if (nickname != null && !nickname.isEmpty()) {
            char c = Character.toUpperCase(nickname.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    static String constellation(LocalDate date) {
        int month = date.getMonthValue() - 1;
        return date.getDayOfMonth() >= CONSTELLATION_START[month] ? CONSTELLATIONS[month + 1] : CONSTELLATIONS[month];
    }

    private static LocalDate parseDate(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static Integer parseId(String text) {
        try {
            int id = Integer.parseInt(text);
            return id > 0 ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int positive(String text) {
        Integer n = parseId(text);
        return n == null ? 0 : Math.min(n, MAX_SIDE);
    }

    // ---- images ----

    /** Scales to width x height (one side alone keeps the aspect ratio) as PNG; null if not an image. */
    private static byte[] scale(byte[] bytes, int width, int height) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(bytes));
            if (source == null) {
                return null;
            }
            if (width <= 0) {
                width = Math.max(1, (int) Math.round((double) source.getWidth() * height / source.getHeight()));
            }
            if (height <= 0) {
                height = Math.max(1, (int) Math.round((double) source.getHeight() * width / source.getWidth()));
            }
            BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = target.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(target, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static String sniffType(byte[] b) {
        if (b.length >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length >= 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    /** Loads the operator's images (files/<id>.<ext>) so GET /api/file?id=<id> serves them. */
    private void loadOperatorFiles() throws IOException {
        File dir = new File(System.getProperty("onemovie.backend.files", "stubs/backend/files"));
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            String name = f.getName();
            int dot = name.indexOf('.');
            Integer id = parseId(dot < 0 ? name : name.substring(0, dot));
            if (f.isFile() && id != null) {
                byte[] bytes = Files.readAllBytes(f.toPath());
                files.put(id, new StoredFile(bytes, sniffType(bytes)));
            }
        }
    }
}
