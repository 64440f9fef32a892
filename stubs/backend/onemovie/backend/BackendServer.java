/*
 * Stand-in for the OneMovie app's backend API (the real backend can't be had).
 *
 * A small HTTP server on the JDK's built-in com.sun.net.httpserver that keeps
 * all its data in memory. It answers the endpoints the app's sign-up, login, logout,
 * password change and friend list screens use, the profile editor's (fields, album, tags), and those of the moments (threads with pictures,
 * likes and comments), following (with the fans and follow lists), blacklist (with its list and removal), visitors (with the
 * list of one's own), the cards screen (the other users, online or nearby, and ignoring one), reports,
 * suggestions (feedback), the app version check and sharing
 * (share texts of threads, +10 points for the first share of a movie or song),
 * and the movie area (the daily movie list with its music, movie details, scored comments with
 * likes, the movie's article, share texts of movies, articles and songs, favourite movies with their list), and the
 * points shop (the balance, the gifts and exchanging them for points to an address, the orders, the
 * earning tasks, invitations: a user's invite code is its user_no, and naming the inviter with
 * /api/check-user_no or /api/integral/invite gives the inviter the invitation reward; the shop goods
 * with their SKUs and description pages), and the video area (the video clips with the ranking by shares,
 * their banner topics, details, favourites, comments with replies and likes, the short videos, and share
 * texts of both), and the daily read (the articles newest first or by views, their banner topics and
 * pages), in the app's JSON form
 * {"status": ..., "message": ..., "data": ...} (HTTP status 200 for every JSON
 * answer; the "status" field says whether it worked: 200 on success).
 *
 * Operator data: image, music (MP3), video (MP4) and package (APK) files in stubs/backend/files/ named <id>.<ext> (for
 * example 3118.png, the admin avatar the app asks for, 201.mp3, a short silent song, 401.mp4, an empty
 * placeholder video, or 301.apk, a placeholder package for the version check) are served by
 * GET /api/file?id=<id> (also HEAD, and one "Range: bytes=START-END" part with 206), and the same as GET /file?id=<id>
 * (3365.png is the publish cell's picture of the Me tab's thread page). The folder can be
 * changed with the system property onemovie.backend.files; a missing folder just means no such files.
 *
 * The tag suggestions are operator data too: stubs/backend/tags.json (system property
 * onemovie.backend.tags), served by GET /api/tags.
 *
 * So are the movies: stubs/backend/movies.json (system property onemovie.backend.movies; a
 * missing file means no movies), read at start: an array of {"id", "number" (the issue, "VOL.n"),
 * "name", "content" (lines separated with "|"), "online_time" (yyyy-MM-dd HH:mm:ss), "poster" (the id of
 * an operator image, e.g. files/101.png), "article": {"title", "author", "content" (HTML),
 * "score" (0..10)} or null, optional "mp3": {"file" (the id of an operator MP3, e.g. files/201.mp3),
 * "filename" (the song title)}}.
 *
 * So is the points shop: stubs/backend/shop.json (system property onemovie.backend.shop; a missing
 * file means no gifts, goods or tasks), read at start: an object of
 * "gifts": [{"id", "name", "integral" (the points it costs), "stock", "summary" (HTML), "pictures" (ids
 * of operator images)}], "goods" (the shop goods): [{"id" (not a gift's), "cat" (its category's name),
 * "name", "price" (yuan, e.g. "59.00"), "picture" (the id of an operator image), "description" (HTML),
 * "sku": [{"id", "sku_key" (the values, e.g. ["红色", "L"]), "price"}]}] and "tasks" (the earning tasks):
 * [{"key", "title", "score" (points), "remark"}]. The server knows whether a viewer has done the tasks
 * share_movie and share_mp3 (every movie, or every song, shared once: each gives 10 points, so their
 * score must be 10), invite_register (invited someone) and invite_activation (named an inviter); the
 * score of invite_register is what an invitation gives the inviter.
 *
 * So are the videos: stubs/backend/videos.json (system property onemovie.backend.videos; a missing
 * file means no videos), read at start: an object of "videos" (the clips): [{"id", "title", "type" (its
 * category, e.g. "片段"), "content", "poster" (the id of an operator image), "video" (the id of an operator
 * video, e.g. files/401.mp4), "seconds" (its length)}], "little_videos" (the short videos): [{"id", "title",
 * "content", "poster", "video", "created_at" (yyyy-MM-dd HH:mm:ss)}] and "topics" (the banner of the clips):
 * [{"title", "logo" (the id of an operator image), "target"}]: the app opens the ranking for the first
 * banner item, so the first topic's target is "rank", every other's the id of a clip.
 *
 * So are the daily read's articles: stubs/backend/articles.json (system property onemovie.backend.articles; a
 * missing file means no articles), read at start: an object of "articles": [{"id", "title", "created_at"
 * (yyyy-MM-dd HH:mm:ss), "thumb" (the id of an operator image), "views" (the ranking's order, most first), "body"
 * (plain text, one paragraph a line)}] and "topics" (the banner of the daily read): [{"title", "logo" (the id of an
 * operator image), "target"}]: the app opens the ranking for the first banner item, so the first topic's target is
 * "rank", every other's the id of an article, served as the URL of its page (the app opens it in its WebView).
 *
 * So are the emoticons: stubs/backend/emoticons.json (system property onemovie.backend.emoticons; a missing
 * file means none), read at start: the groups [{"id", "name", "emoticons": [{"id", "image" (the id of an
 * operator image, files/501.png...)}]}], served by GET /api/emoticon/items.
 *
 * So is the newest app version: stubs/backend/app-version.json (system property onemovie.backend.version;
 * a missing file means no version to offer), read at start: {"version_code" (an integer), "version_name",
 * "version_info" (what's new), "file" (the id of the operator package file, e.g. files/301.apk)}, served by
 * GET /api/app-version-check-update?type=Android (no sign-in).
 *
 * GET /share/thread?id=<id> (no sign-in) is the small web page a shared thread links to,
 * GET /api/goods/detail-view?id=<id> (no sign-in) a shop goods' description page (with &part=parameter its SKUs),
 * and GET /article?id=<id> (no sign-in) an article's page.
 *
 * Start it with: java -cp <classes>:<fastjson> onemovie.backend.BackendServer [port]
 * (default port 8080; it prints the port it listens on). It listens on the
 * loopback address only.
 */
package onemovie.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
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
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class BackendServer {

    /**
     * 20 MiB per request body; a larger body is a 400 before any parsing.
     */
    private static final int MAX_BODY = 20 * 1024 * 1024;
    private static final int MAX_SIDE = 2000;
    /**
     * Exactly 11 digits; nothing else about the number is checked.
     */
    private static final Pattern MOBILE = Pattern.compile("\\d{11}");
    /**
     * There are 13 names for 12 months. Index m is the sign a month begins in, and m + 1 is the
     * one after; 摩羯座 is repeated at the end for the last days of December.
     */
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
        "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] CONSTELLATION_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    /**
     * At most 18 digits, so Long.parseLong never overflows. Only a single range matches: a list
     * like bytes=0-1,5-6 or a suffix range like bytes=-500 gets the whole file.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,18})-(\\d{0,18})", Pattern.CASE_INSENSITIVE);
    private static final int SHARE_POINTS = 10;
    /**
     * Yuan with up to 7 digits and at most 2 decimals: "59", "59.5" and "59.00" pass, "59."
     * doesn't.
     */
    private static final Pattern PRICE = Pattern.compile("\\d{1,7}(\\.\\d{1,2})?");
    /**
     * Caps limit for every paged list and for the cards.
     */
    private static final int MAX_PAGE = 50;
    /** Users by id: the order of the online cards. */
    private static final Comparator<User> BY_ID = new Comparator<User>() {
        @Override
        public int compare(User a, User b) {
            return Integer.compare(a.id, b.id);
        }
    };
    /** Users by the letter of their nickname ("#" last), then by nickname: the order of the friend, fans and follow lists. */
    private static final Comparator<User> BY_LETTER = new Comparator<User>() {
        @Override
        public int compare(User a, User b) {
            String la = letter(a.nickname);
            String lb = letter(b.nickname);
            if (!la.equals(lb)) {
                // "#" sorts after every letter.
                return "#".equals(la) ? 1 : "#".equals(lb) ? -1 : la.compareTo(lb);
            }
            // Within one letter, by nickname ignoring case.
            return a.nickname.compareToIgnoreCase(b.nickname);
        }
    };

    /**
     * Ascending GB2312 codes, one per letter of GB_LETTERS at the same index (23 each); letter()
     * relies on the order, taking the last start not above a code.
     */
    private static final int[] GB_LETTER_START = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
        49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481};
    /**
     * There is no I, U or V, as no pinyin syllable begins with them.
     */
    private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final int GB_LEVEL1_END = 55290;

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
    private final Map<Integer, Post> threads = new LinkedHashMap<Integer, Post>();  // oldest first
    private final List<Report> reports = new ArrayList<Report>();
    private final List<Suggestion> suggestions = new ArrayList<Suggestion>();
    private final Set<String> shares = new HashSet<String>();  // "<user id>:<kind>:<target id>" shared once
    private final Map<Integer, Movie> movies = new LinkedHashMap<Integer, Movie>();  // operator data
    private final Map<Integer, Gift> gifts = new LinkedHashMap<Integer, Gift>();  // operator data
    private final Map<Integer, ShopGoods> shopGoods = new LinkedHashMap<Integer, ShopGoods>();  // operator data
    private final List<JSONObject> tasks = new ArrayList<JSONObject>();  // operator data
    private final Map<Integer, Video> videos = new LinkedHashMap<Integer, Video>();  // operator data
    private final Map<Integer, Video> littleVideos = new LinkedHashMap<Integer, Video>();  // operator data
    private final List<Topic> topics = new ArrayList<Topic>();  // operator data
    private final Map<Integer, DailyPaper> papers = new LinkedHashMap<Integer, DailyPaper>();  // operator data
    private final List<Topic> paperTopics = new ArrayList<Topic>();  // operator data
    private final List<JSONObject> emoticonGroups = new ArrayList<JSONObject>();  // operator data
    private final Map<Integer, Address> addresses = new HashMap<Integer, Address>();
    private final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();  // oldest first
    private int invitePoints;  // the score of the invite_register task
    private int versionCode;  // the newest app version (app-version.json); versionFile is null without one
    private String versionName;
    private String versionInfo;
    private Integer versionFile;
    private int nextUserId = 1;
    private int nextFileId = 1;
    private int nextThreadId = 1;
    private int nextCommentId = 1;
    private int nextMovieCommentId = 1;
    private int nextVideoCommentId = 1;
    private int nextAddressId = 1;
    private int nextOrderId = 1;
    /**
     * A concurrent set, because setFailing isn't synchronized and serve() reads it before taking
     * the lock.
     */
    private final Set<String> failingPaths = ConcurrentHashMap.newKeySet();  // for setFailing()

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
        /** Ids of the users this user follows; following each other makes friends (chat contacts). */
        final Set<Integer> friends = new LinkedHashSet<Integer>();
        /** Ids of the users this user blacklisted. */
        final Set<Integer> blacklist = new LinkedHashSet<Integer>();
        /** Ids of the users this user ignored: they no longer come in this user's cards. */
        final Set<Integer> ignored = new LinkedHashSet<Integer>();
        /** Where this user last was (the nearby cards record it); null before that. */
        Double latitude;
        Double longitude;
        /** Who visited this user's page, newest first. */
        final List<Visit> visitors = new ArrayList<Visit>();
        /** File ids of the album pictures. */
        final List<Integer> album = new ArrayList<Integer>();
        /** The favourite movies, newest first. */
        final List<Favorite> favorites = new ArrayList<Favorite>();
        int integral;
        /** The id of the user who invited this user, or null. */
        Integer inviterId;
        /** The users this user invited, newest first. */
        final List<Invite> invites = new ArrayList<Invite>();

        /** The chat user name: the mobile number, or "user<id>" for a platform account without one. */
        String username() {
            return mobile.isEmpty() ? "user" + id : mobile;
        }
    }

    static final class StoredFile {
        final byte[] bytes;
        final String contentType;
        int[] size;  // width and height once imageSize() has read them

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** A thread (moment) with its likes (oldest first) and comments (oldest first). */
    static final class Post {
        int id;
        User author;
        String content;
        String createdAt;
        final List<Integer> pictureIds = new ArrayList<Integer>();
        final List<User> likes = new ArrayList<User>();
        final List<Comment> comments = new ArrayList<Comment>();
    }

    static final class Comment {
        int id;
        User author;
        String content;
        String createdAt;
    }

    /** A movie of movies.json with its comments (oldest first); article and mp3 are null when it has none. */
    static final class Movie {
        int id;
        int number;
        String name;
        String content;
        String onlineTime;
        int poster;
        Article article;
        Integer mp3;     // the file id of the song
        String mp3Name;  // the song title
        final List<MovieComment> comments = new ArrayList<MovieComment>();
    }

    static final class Article {
        String title;
        String author;
        String content;
        int score;
    }

    /** A scored comment on a movie with its likes (oldest first); longitude and latitude are null without a location. */
    static final class MovieComment {
        int id;
        User author;
        double score;
        String content;
        String createdAt;
        Double longitude;
        Double latitude;
        final List<User> likes = new ArrayList<User>();
    }

    /**
     * A clip or short video of videos.json with its comments (oldest first), the users who favourited it and
     * those who asked for its share text; type is null and seconds 0 for a short video, createdAt null for a clip.
     */
    static final class Video {
        int id;
        String title;
        String type;
        String content;
        int poster;
        int file;
        int seconds;
        String createdAt;
        final List<VideoComment> comments = new ArrayList<VideoComment>();
        final Set<User> favorites = new LinkedHashSet<User>();
        final Set<User> sharers = new LinkedHashSet<User>();
    }

    /** A comment on a clip with its likes (oldest first); reply is the comment it answers, or null. */
    static final class VideoComment {
        int id;
        Video video;
        User author;
        String content;
        String createdAt;
        VideoComment reply;
        final List<User> likes = new ArrayList<User>();
    }

    /** A banner item of the clips or the daily read: target is "rank" (the ranking) or the id of a clip or an article. */
    static final class Topic {
        String title;
        int logo;
        String target;
    }

    /** An article of articles.json (the daily read); body is plain text, one paragraph a line. */
    static final class DailyPaper {
        int id;
        String title;
        String createdAt;
        int thumb;
        int views;
        String body;
    }

    static final class Favorite {
        final int movieId;
        final String time;

        Favorite(int movieId, String time) {
            this.movieId = movieId;
            this.time = time;
        }
    }

    static final class Invite {
        final int userId;
        final int points;  // what the invitation gave the inviter

        Invite(int userId, int points) {
            this.userId = userId;
            this.points = points;
        }
    }

    /** A gift of shop.json, bought with points. */
    static final class Gift {
        int id;
        String name;
        int integral;
        int stock;
        String summary;
        final List<Integer> pictures = new ArrayList<Integer>();
    }

    /** A shop goods of shop.json; sku is as the file gives it ({"id", "sku_key", "price"} each). */
    static final class ShopGoods {
        int id;
        String cat;
        String name;
        String price;
        int picture;
        String description;
        JSONArray sku;
    }

    static final class Address {
        int id;
        User owner;
        String name;
        String mobile;
        String address;
    }

    /** An exchange of a gift for points; nothing is shipped, so it stays 待发货. */
    static final class Order {
        int id;
        User owner;
        Gift gift;
        int count;
        int integral;
        Address address;
        String createdAt;
    }

    static final class Visit {
        final int userId;
        final String time;

        Visit(int userId, String time) {
            this.userId = userId;
            this.time = time;
        }
    }

    static final class Report {
        final int reporterId;
        final String kind;  // "thread", "user" or "video_comment"
        final int targetId;
        final String reason;

        Report(int reporterId, String kind, int targetId, String reason) {
            this.reporterId = reporterId;
            this.kind = kind;
            this.targetId = targetId;
            this.reason = reason;
        }
    }

    static final class Suggestion {
        final int userId;
        final String content;
        final String time;

        Suggestion(int userId, String content, String time) {
            this.userId = userId;
            this.content = content;
            this.time = time;
        }
    }

    static final class Request {
        String method;
        String path;
        String host;
        String range;  // the Range header, "" without one
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();

        String param(String name) {
            String value = params.get(name);
            // Missing gives "", and values are trimmed; read params directly where spaces matter,
            // as for passwords.
            return value == null ? "" : value.trim();
        }
    }

    static final class Reply {
        final int httpStatus;
        final String contentType;
        final byte[] body;
        final String contentRange;  // the Content-Range header or null

        Reply(int httpStatus, String contentType, byte[] body) {
            this(httpStatus, contentType, body, null);
        }

        Reply(int httpStatus, String contentType, byte[] body, String contentRange) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
            this.contentRange = contentRange;
        }
    }

    static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private BackendServer(int port) throws IOException {
        // Bound to the loopback address only; a backlog of 0 leaves the queue length to the
        // system.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One thread per concurrent exchange, though the store lock still serialises all but file
        // downloads.
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // Files load first, because every other loader checks its image, music, video and package
        // ids against them. A malformed data file throws, and start() fails with it.
        loadOperatorFiles();
        loadMovies();
        loadShop();
        loadVideos();
        loadPapers();
        loadEmoticons();
        loadVersion();
        // Started last, so no request sees a half-loaded store.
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
        // The bound port, which differs from the one asked for when that was 0.
        return http.getAddress().getPort();
    }

    public void stop() {
        // stop(0) doesn't wait for exchanges in progress, and shutdownNow then interrupts the
        // pool's threads.
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code /api/auth made for this mobile (what the SMS would carry), used or not; or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** How many reports /api/report has stored. */
    public synchronized int reportCount() {
        return reports.size();
    }

    /** How many suggestions /api/suggestion has stored. */
    public synchronized int suggestionCount() {
        return suggestions.size();
    }

    /** How many comments the movie has (0 for an unknown movie). */
    public synchronized int movieCommentCount(int movieId) {
        Movie movie = movies.get(movieId);
        return movie == null ? 0 : movie.comments.size();
    }

    /** How many comments the clip has (0 for an unknown clip). */
    public synchronized int videoCommentCount(int videoId) {
        Video video = videos.get(videoId);
        return video == null ? 0 : video.comments.size();
    }

    /** Whether the user with this mobile ignored (/api/ignore/user) the user with this id. */
    public synchronized boolean ignores(String mobile, int userId) {
        User user = usersByMobile.get(mobile);
        if (user == null) {
            throw new IllegalArgumentException("no user with mobile " + mobile);
        }
        return user.ignored.contains(userId);
    }

    /** Whether the user with this mobile has the clip among their favourites. */
    public synchronized boolean videoFavorited(String mobile, int videoId) {
        User user = usersByMobile.get(mobile);
        if (user == null) {
            throw new IllegalArgumentException("no user with mobile " + mobile);
        }
        Video video = videos.get(videoId);
        return video != null && video.favorites.contains(user);
    }

    /** The points of the user with this mobile. */
    public synchronized int integral(String mobile) {
        User user = usersByMobile.get(mobile);
        if (user == null) {
            throw new IllegalArgumentException("no user with mobile " + mobile);
        }
        return user.integral;
    }

    /** Tests: answers this path with HTTP 500, as a failing server does, until set back to false. */
    public void setFailing(String path, boolean failing) {
        if (failing) {
            failingPaths.add(path);
        } else {
            failingPaths.remove(path);
        }
    }

    /** Gives the user with this mobile more points (fewer when negative). */
    public synchronized void addIntegral(String mobile, int points) {
        User user = usersByMobile.get(mobile);
        if (user == null) {
            throw new IllegalArgumentException("no user with mobile " + mobile);
        }
        user.integral += points;
    }

    public static void main(String[] args) {
        // A non-numeric port argument throws NumberFormatException before anything starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("OneMovie stand-in backend listening on http://127.0.0.1:" + server.getPort());
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = readRequest(exchange);
            // A failing path answers before routing, so nothing is stored, and its text/plain body
            // is not JSON.
            reply = failingPaths.contains(req.path) ? new Reply(500, "text/plain; charset=UTF-8",
                    "服务器错误".getBytes(StandardCharsets.UTF_8)) : route(req);
        } catch (BadRequest e) {
            // Bad input is status 400 in an ordinary JSON reply with HTTP 200.
            reply = json(400, e.getMessage(), null);
        } catch (Exception e) {
            // Anything else prints its trace and becomes status 500, so the exchange is still
            // answered.
            e.printStackTrace();
            reply = json(500, "服务器错误", null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.contentRange != null) {
            exchange.getResponseHeaders().set("Content-Range", reply.contentRange);
        }
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());  // the headers of the GET alone
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        }
        // sendResponseHeaders takes -1 for "no body" and 0 for a chunked body of unknown length.
        // So an empty body and every HEAD answer pass -1, and for HEAD the Content-Length set
        // above still gives the GET's size.
        exchange.sendResponseHeaders(reply.httpStatus, head || reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(reply.body);
        }
        // Closing the body ends the exchange, for HEAD and empty replies too.
        out.close();
    }

    private Request readRequest(HttpExchange exchange) throws IOException, BadRequest {
        Request req = new Request();
        req.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        // The raw path is matched as sent: a path with percent-escapes matches no route.
        req.path = exchange.getRequestURI().getRawPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        // Without a Host header (HTTP/1.0), the URLs built for replies point at the loopback
        // address and this server's port.
        req.host = host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host;
        String range = exchange.getRequestHeaders().getFirst("Range");
        req.range = range == null ? "" : range.trim();
        // Query parameters go in first and body parameters after, so a body field with the same
        // name replaces the query's.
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
            // Checked after each chunk, so reading stops within 8 KiB past the limit.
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
            // A name without "=" gets an empty value, and a repeated name keeps the last.
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) throws BadRequest {
        try {
            // URLDecoder turns "+" into a space, and a broken %-escape becomes a 400.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new BadRequest("参数编码错误");
        }
    }

    /** A parameter such as boundary=... or name="..." of a header value; null if absent. */
    private static String headerParam(String header, String name) {
        // Anchoring on the start or a ";" keeps "name" from matching inside "filename=". A quoted
        // value is taken as is, an unquoted one trimmed. name goes into the pattern unescaped, so
        // it must be a plain word, as all callers here pass.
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
        // The first delimiter has no CRLF before it, while every later one is "\r\n--boundary", so
        // the CRLF ending a part's data stays out of that data. Boundaries are ASCII, so
        // ISO-8859-1 gives their exact bytes.
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            throw new BadRequest("multipart 内容错误");
        }
        pos += first.length;
        while (true) {
            // "--" right after a delimiter marks the closing one; anything after it is ignored.
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return;
            }
            // Any other delimiter must be followed by CRLF and the part's headers.
            if (pos + 1 >= body.length || body[pos] != '\r' || body[pos + 1] != '\n') {
                throw new BadRequest("multipart 内容错误");
            }
            pos += 2;
            int end = indexOf(body, headerEnd, pos);
            if (end < 0) {
                throw new BadRequest("multipart 内容错误");
            }
            // Headers are read as UTF-8, so a Chinese file name in the disposition keeps its
            // characters.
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
            // A part without a Content-Disposition name is skipped, and a repeated name keeps the
            // last part.
            String name = disposition == null ? null : headerParam(disposition, "name");
            if (name != null) {
                String fileName = headerParam(disposition, "filename");
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                // The part named "file" counts as a file even without a filename, since uploadFile
                // reads it from files.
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
        // JSONObject(true) keeps insertion order, so status, message and data come out in that
        // order. WriteMapNullValue keeps "data": null in the text. DisableCircularReferenceDetect
        // stops fastjson from writing "$ref" links when one object appears twice in a reply.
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
        // File downloads are served before taking the lock, so a large file or a scaling doesn't
        // hold up every other request; getFile takes the lock just for its lookup. POST /api/file
        // falls through to the upload inside the lock.
        if (("/api/file".equals(p) || "/file".equals(p)) && ("GET".equals(req.method) || "HEAD".equals(req.method))) {
            return getFile(req);
        }
        // One lock covers every endpoint, so each request finds and leaves the store whole, at the
        // cost of serving them one at a time.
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
            } else if ("/api/user/password".equals(p)) {
                return post(req) ? changePassword(req) : notAllowed();
            } else if ("/api/suggestion".equals(p)) {
                return post(req) ? suggestion(req) : notAllowed();
            } else if ("/api/app-version-check-update".equals(p)) {
                return get(req) ? versionCheck(req) : notAllowed();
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
            } else if ("/api/user/edit".equals(p)) {
                return post(req) ? editUser(req) : notAllowed();
            } else if ("/api/user/album/add".equals(p)) {
                return post(req) ? setAlbum(req) : notAllowed();
            } else if ("/api/tags".equals(p)) {
                return get(req) ? tags() : notAllowed();
            } else if ("/api/user/visitors/add".equals(p)) {
                return post(req) ? addVisitor(req) : notAllowed();
            } else if ("/api/user/visitors/list".equals(p)) {
                return get(req) ? visitorList(req) : notAllowed();
            } else if ("/api/friend/add".equals(p)) {
                return post(req) ? follow(req) : notAllowed();
            } else if ("/api/friend/del".equals(p)) {
                return post(req) ? unfollow(req) : notAllowed();
            } else if ("/api/online/user/list".equals(p)) {
                return get(req) ? onlineUsers(req) : notAllowed();
            } else if ("/api/nearby/user/list".equals(p)) {
                return get(req) ? nearbyUsers(req) : notAllowed();
            } else if ("/api/ignore/user".equals(p)) {
                return post(req) ? ignoreUser(req) : notAllowed();
            } else if ("/api/blacklist/add".equals(p)) {
                return post(req) ? addBlacklist(req) : notAllowed();
            } else if ("/api/black/list".equals(p)) {
                return get(req) ? blacklist(req) : notAllowed();
            } else if ("/api/blacklist/del".equals(p)) {
                return post(req) ? removeBlacklist(req) : notAllowed();
            } else if ("/api/fans/list".equals(p)) {
                return get(req) ? fansList(req) : notAllowed();
            } else if ("/api/follow/list".equals(p)) {
                return get(req) ? followList(req) : notAllowed();
            } else if ("/api/report".equals(p)) {
                return post(req) ? report(req) : notAllowed();
            } else if ("/api/thread/save".equals(p)) {
                return post(req) ? saveThread(req) : notAllowed();
            } else if ("/api/thread/list".equals(p)) {
                return get(req) ? threadList(req) : notAllowed();
            } else if ("/api/thread/info".equals(p)) {
                return get(req) ? threadInfo(req) : notAllowed();
            } else if ("/api/thread/comment/save".equals(p)) {
                return post(req) ? saveComment(req) : notAllowed();
            } else if ("/api/thread/comment/remove".equals(p)) {
                return post(req) ? removeComment(req) : notAllowed();
            } else if ("/api/thread/del".equals(p)) {
                return post(req) ? deleteThread(req) : notAllowed();
            } else if ("/api/like/save".equals(p) || "/api/like/cancel".equals(p)) {
                return post(req) ? like(req, "/api/like/save".equals(p)) : notAllowed();
            } else if ("/api/like/list".equals(p)) {
                return get(req) ? likeList(req) : notAllowed();
            } else if ("/api/share/thread".equals(p)) {
                return get(req) ? shareThread(req) : notAllowed();
            } else if ("/api/share/feedback".equals(p)) {
                return shareFeedback(req);
            } else if ("/api/movie/list".equals(p)) {
                return get(req) ? movieList(req) : notAllowed();
            } else if ("/api/share/index".equals(p)) {
                return get(req) ? shareSong(req) : notAllowed();
            } else if ("/api/movie/info".equals(p)) {
                return get(req) ? movieInfo(req) : notAllowed();
            } else if ("/api/movie/comment/save".equals(p)) {
                return post(req) ? saveMovieComment(req) : notAllowed();
            } else if ("/api/movie/comment/list".equals(p)) {
                return get(req) ? movieCommentList(req) : notAllowed();
            } else if ("/api/movie/article/info".equals(p)) {
                return get(req) ? articleInfo(req) : notAllowed();
            } else if ("/api/share/movie".equals(p)) {
                return get(req) ? shareMovie(req) : notAllowed();
            } else if ("/api/share/movie-article".equals(p)) {
                return get(req) ? shareArticle(req) : notAllowed();
            } else if ("/api/favorite/movie".equals(p) || "/api/favorite/movie-cancel".equals(p)) {
                return post(req) ? favorite(req, "/api/favorite/movie".equals(p)) : notAllowed();
            } else if ("/api/favorite/list".equals(p)) {
                return get(req) ? favoriteList(req) : notAllowed();
            } else if ("/share/thread".equals(p)) {
                return get(req) ? sharePage(req) : notAllowed();
            } else if ("/api/integral/my/integral".equals(p)) {
                return get(req) ? myIntegral(req) : notAllowed();
            } else if ("/api/integral/task".equals(p)) {
                return get(req) ? integralTasks(req) : notAllowed();
            } else if ("/api/integral/invite".equals(p)) {
                return get(req) ? integralInvite(req) : notAllowed();
            } else if ("/api/integral/invite_register/total".equals(p)) {
                return get(req) ? inviteTotal(req) : notAllowed();
            } else if ("/api/integral/invite_register/list".equals(p)) {
                return get(req) ? inviteList(req) : notAllowed();
            } else if ("/api/goods/list".equals(p)) {
                return get(req) ? giftList(req) : notAllowed();
            } else if ("/api/address/save".equals(p)) {
                return post(req) ? saveAddress(req) : notAllowed();
            } else if ("/api/order/exchange".equals(p)) {
                return post(req) ? exchange(req) : notAllowed();
            } else if ("/api/order/list".equals(p)) {
                return get(req) ? orderList(req) : notAllowed();
            } else if ("/api/order/detail".equals(p)) {
                return get(req) ? orderDetail(req) : notAllowed();
            } else if ("/api/goods/info".equals(p)) {
                return get(req) ? goodsInfo(req) : notAllowed();
            } else if ("/api/goods/detail-view".equals(p)) {
                return get(req) ? goodsPage(req) : notAllowed();
            } else if ("/api/video/list".equals(p)) {
                return get(req) ? videoList(req) : notAllowed();
            } else if ("/api/topic/items".equals(p)) {
                return get(req) ? topicItems(req) : notAllowed();
            } else if ("/api/video/info".equals(p)) {
                return get(req) ? videoInfo(req) : notAllowed();
            } else if ("/api/favorite/video".equals(p) || "/api/favorite/video-cancel".equals(p)) {
                return post(req) ? favoriteVideo(req, "/api/favorite/video".equals(p)) : notAllowed();
            } else if ("/api/video/comment/list".equals(p)) {
                return get(req) ? videoCommentList(req) : notAllowed();
            } else if ("/api/video/comment/save".equals(p)) {
                return post(req) ? saveVideoComment(req) : notAllowed();
            } else if ("/api/video/comment/remove".equals(p)) {
                return post(req) ? removeVideoComment(req) : notAllowed();
            } else if ("/api/little-video/list".equals(p)) {
                return get(req) ? littleVideoList(req) : notAllowed();
            } else if ("/api/share/video".equals(p) || "/api/share/little-video".equals(p)) {
                return get(req) ? shareVideo(req, "/api/share/little-video".equals(p)) : notAllowed();
            } else if ("/api/emoticon/items".equals(p)) {
                return get(req) ? emoticonItems(req) : notAllowed();
            } else if ("/api/article/list".equals(p)) {
                return get(req) ? paperList(req) : notAllowed();
            } else if ("/article".equals(p)) {
                return get(req) ? paperPage(req) : notAllowed();
            }
        }
        // Only unknown paths get here, along with /file under a method other than GET or HEAD.
        // Unlike json(), this reply carries HTTP 404 as well as status 404.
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
        // Six digits, 100000 to 999999, from SecureRandom; asking again replaces an unused code.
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
        // codes.get is null for a mobile without a pending code, which no captcha equals.
        if (!req.param("captcha_code").equals(codes.get(mobile))) {
            return json(400, "验证码错误", null);
        }
        String gender = req.param("gender");
        if (!"Man".equals(gender) && !"Female".equals(gender)) {
            return json(400, "性别参数错误", null);
        }
        String birthday = req.param("birthday");
        LocalDate date = parseDate(birthday);
        // Only ISO yyyy-MM-dd is accepted, and a birthday after today is refused.
        if (date == null || date.isAfter(LocalDate.now())) {
            return json(400, "生日格式错误", null);
        }
        Integer avatarId = parseId(req.param("avatar_id"));
        // The avatar must already be stored, uploaded to /api/file beforehand, which needs no
        // sign-in.
        if (avatarId == null || !files.containsKey(avatarId)) {
            return json(400, "头像不存在", null);
        }
        User user = newUser();
        user.mobile = mobile;
        // The password is kept untrimmed, since param() trims and is used only for the emptiness
        // check, so login must send it byte for byte.
        user.password = req.params.get("password");
        user.nickname = req.param("nickname");
        user.gender = gender;
        user.birthday = birthday;
        user.avatarId = avatarId;
        usersByMobile.put(mobile, user);
        // The code is spent only on success; a failed sign-up leaves it usable until /api/auth
        // replaces it.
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
        // giveToken keeps a token that is still active, so every device that logs in shares it,
        // and one logout ends them all.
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

    /** POST /api/user/password: remember_token, old_password, new_password. /api/login then takes the new one. */
    private Reply changePassword(Request req) {
        User user = userOf(req);
        if (user == null) {
            return tokenError(req);
        }
        if (user.password.isEmpty() || !user.password.equals(req.params.get("old_password"))) {  // a platform account has none
            return json(400, "原密码错误", null);
        }
        if (req.param("new_password").isEmpty()) {
            return json(400, "新密码不能为空", null);
        }
        // Stored untrimmed, as at sign-up, while emptiness is judged on the trimmed text.
        user.password = req.params.get("new_password");
        return ok("密码修改成功", null);
    }

    /**
     * POST /api/user/edit: remember_token and the profile fields nickname, birthday, emotional_state,
     * company, school, job, signature, address, tag; the text "null" means an empty field. The user,
     * with "integral_status" (no points are given here, so it is empty); message "信息修改成功".
     */
    private Reply editUser(Request req) {
        User user = userOf(req);
        if (user == null) {
            return tokenError(req);
        }
        String nickname = field(req, "nickname");
        if (nickname.isEmpty()) {
            return json(400, "昵称不能为空", null);
        }
        String birthday = field(req, "birthday");
        LocalDate date = parseDate(birthday);
        if (date == null || date.isAfter(LocalDate.now())) {
            return json(400, "生日格式错误", null);
        }
        user.nickname = nickname;
        user.birthday = birthday;
        // Every profile field is overwritten: one left out of the request becomes empty, so all
        // must be sent each time.
        user.emotionalState = field(req, "emotional_state");
        user.company = field(req, "company");
        user.school = field(req, "school");
        user.job = field(req, "job");
        user.signature = field(req, "signature");
        user.address = field(req, "address");
        user.tag = field(req, "tag");
        JSONObject data = userJson(user, user, req);
        data.put("integral_status", "");
        return ok("信息修改成功", data);
    }

    /** A profile field as the edit screen sends it: "null" stands for empty. */
    private static String field(Request req, String name) {
        String value = req.param(name);
        return "null".equals(value) ? "" : value;
    }

    /** POST /api/user/album/add: remember_token, file_id (comma separated): the album becomes these pictures, in order. */
    private Reply setAlbum(Request req) {
        User user = userOf(req);
        if (user == null) {
            return tokenError(req);
        }
        List<Integer> album = new ArrayList<Integer>();
        // The album changes only when every id names a stored file. An empty file_id splits into
        // one empty text, which fails as 图片不存在.
        for (String idText : req.param("file_id").split(",")) {
            Integer id = parseId(idText.trim());
            if (id == null || !files.containsKey(id)) {
                return json(400, "图片不存在", null);
            }
            album.add(id);
        }
        user.album.clear();
        user.album.addAll(album);
        return ok("success", null);
    }

    /** GET /api/tags: the tag suggestions by group (movie, director, actor, element, hot), each a comma separated text. */
    private Reply tags() {
        // Read on each request rather than at start, so edits to the file show at once. A file
        // that isn't valid JSON makes fastjson throw, and serve() answers status 500.
        File file = new File(System.getProperty("onemovie.backend.tags", "stubs/backend/tags.json"));
        try {
            return ok("success", JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            return json(404, "没有标签", null);
        }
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

    /**
     * GET /api/friend/list: remember_token. The mutual friends (the chat contacts) as
     * [{"letter": ..., "member": user}] sorted by letter, "#" last.
     */
    private Reply friendList(Request req) {
        final User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        List<User> friends = new ArrayList<User>();
        for (Integer id : viewer.friends) {
            User friend = users.get(id);
            // Only mutual follows count as friends; a one-way follow shows in the follow or fans
            // list instead.
            if (friend != null && friend.friends.contains(viewer.id)) {
                friends.add(friend);
            }
        }
        Collections.sort(friends, BY_LETTER);
        JSONArray data = new JSONArray();
        for (User friend : friends) {
            JSONObject item = new JSONObject(true);
            item.put("letter", letter(friend.nickname));
            item.put("member", userJson(friend, viewer, req));
            data.add(item);
        }
        return ok("success", data);
    }

    /**
     * GET /api/fans/list: remember_token, page, limit. The users who follow the viewer as
     * [{"letter": ..., "member": user, "new_msg": "0"}] sorted by letter, "#" last; the server keeps no
     * chat messages, so new_msg (their new message count) is always "0".
     */
    private Reply fansList(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        List<User> fans = new ArrayList<User>();
        for (User user : users.values()) {
            if (user.friends.contains(viewer.id)) {
                fans.add(user);
            }
        }
        Collections.sort(fans, BY_LETTER);
        JSONArray data = new JSONArray();
        for (User fan : page(fans, req, 20)) {
            JSONObject item = new JSONObject(true);
            item.put("letter", letter(fan.nickname));
            item.put("member", userJson(fan, viewer, req));
            item.put("new_msg", "0");
            data.add(item);
        }
        return ok("success", data);
    }

    /** GET /api/follow/list: remember_token, page, limit. The users the viewer follows as [{"letter": ..., "member": user}] sorted by letter, "#" last. */
    private Reply followList(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        List<User> follows = new ArrayList<User>();
        for (Integer id : viewer.friends) {
            // users never drops anyone, so every followed id resolves.
            follows.add(users.get(id));
        }
        Collections.sort(follows, BY_LETTER);
        JSONArray data = new JSONArray();
        for (User user : page(follows, req, 20)) {
            JSONObject item = new JSONObject(true);
            item.put("letter", letter(user.nickname));
            item.put("member", userJson(user, viewer, req));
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
        // Skips ids held by operator files loaded at start (3118, say), so an upload never
        // replaces one.
        while (files.containsKey(nextFileId)) {
            nextFileId++;
        }
        int id = nextFileId++;
        files.put(id, new StoredFile(data, sniffType(data)));
        JSONObject result = new JSONObject(true);
        // The id goes out as a string here, unlike most ids, which are numbers.
        result.put("id", String.valueOf(id));
        result.put("url", fileUrl(req, id));
        return ok("success", result);
    }

    /**
     * GET /api/file?id=N[&width=W&height=H]: the stored file, an image scaled when asked; unknown id: HTTP 404.
     * Unscaled, "Range: bytes=START-[END]" gives HTTP 206 with those bytes (416 when START is past the end).
     */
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
        // A scaled image is a new PNG and ignores Range. A file ImageIO can't read scales to null
        // and is served as stored.
        if (width > 0 || height > 0) {
            byte[] scaled = scale(file.bytes, width, height);
            if (scaled != null) {
                return new Reply(200, "image/png", scaled);
            }
        }
        Matcher range = RANGE.matcher(req.range);
        if (!range.matches()) {
            return new Reply(200, file.contentType, file.bytes);
        }
        int total = file.bytes.length;
        long start = Long.parseLong(range.group(1));
        long end = range.group(2).isEmpty() ? Long.MAX_VALUE : Long.parseLong(range.group(2));
        if (end < start) {
            return new Reply(200, file.contentType, file.bytes);  // not a valid range: ignored
        }
        if (start >= total) {
            String text = JSON.toJSONString(errorBody(416, "请求范围无效"), SerializerFeature.WriteMapNullValue);
            return new Reply(416, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8),
                    "bytes */" + total);
        }
        end = Math.min(end, total - 1);
        // The int casts hold because start is below total and end was clamped to total - 1.
        return new Reply(206, file.contentType, Arrays.copyOfRange(file.bytes, (int) start, (int) end + 1),
                "bytes " + start + "-" + end + "/" + total);
    }

    /**
     * POST /api/check-user_no: user_no, remember_token. Names the user with that invite code as the one
     * who invited the viewer (once per user), which gives the inviter the invitation reward. The inviter.
     */
    private Reply checkUserNo(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Reply error = nameInviter(viewer, req.param("user_no"));
        // On success nameInviter has just set viewer.inviterId, so the lookup finds the inviter.
        return error != null ? error : ok("success", userJson(users.get(viewer.inviterId), viewer, req));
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
        // Keyed by platform and uid, so one uid on qq and on weibo makes two users. Later binds
        // reuse the user without updating its nickname, gender or avatar.
        String key = type + ":" + uid;
        User user = usersByOauth.get(key);
        if (user == null) {
            String gender = req.param("gender");
            if (!gender.isEmpty() && !"Man".equals(gender) && !"Female".equals(gender)) {
                return json(400, "性别参数错误", null);
            }
            // A platform user has no mobile and no password, so its chat name is "user<id>" and
            // changePassword always refuses it.
            user = newUser();
            user.nickname = req.param("nickname");
            user.gender = gender;
            user.externalAvatar = req.param("profileimage");
            usersByOauth.put(key, user);
        }
        giveToken(user);
        return ok("success", userJson(user, user, req));
    }

    /** POST /api/user/visitors/add: remember_token, user_id. Records the visit (not of oneself). */
    private Reply addVisitor(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        User user = users.get(idParam(req, "user_id"));
        if (user == null) {
            return json(404, "用户不存在", null);
        }
        if (user != viewer) {
            // Every visit goes to the front, repeats included, and the list has no cap;
            // visitorList makes it unique.
            user.visitors.add(0, new Visit(viewer.id, now()));
        }
        return ok("success", null);
    }

    /**
     * GET /api/user/visitors/list: remember_token, optional user_id (only the viewer's own). {"visitors": users}:
     * the latest 20 users who visited the viewer's page, each once, by their last visit, newest first.
     */
    private Reply visitorList(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        // Asking for another user's visitors is refused, even with a well-formed user_id.
        if (!req.param("user_id").isEmpty() && idParam(req, "user_id") != viewer.id) {
            return json(403, "只能查看自己的访客", null);
        }
        Set<Integer> seen = new LinkedHashSet<Integer>();
        // Visits are newest first, so the set keeps each visitor at the place of their latest
        // visit, and after 20 distinct users the rest are skipped. Visits by B, A, B, C list B, A,
        // C.
        for (Visit visit : viewer.visitors) {
            if (seen.size() < 20) {
                seen.add(visit.userId);
            }
        }
        JSONArray visitors = new JSONArray();
        for (Integer id : seen) {
            visitors.add(userJson(users.get(id), viewer, req));
        }
        JSONObject data = new JSONObject(true);
        data.put("visitors", visitors);
        return ok("success", data);
    }

    /** POST /api/friend/add: remember_token, user_id. {"is_he_friend": ..., "letter": ..., "member": user}. */
    private Reply follow(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        User user = users.get(idParam(req, "user_id"));
        if (user == null) {
            return json(404, "用户不存在", null);
        }
        if (user == viewer) {
            return json(400, "不能关注自己", null);
        }
        // A blacklist in either direction blocks the follow.
        if (viewer.blacklist.contains(user.id)) {
            return json(400, "对方已被拉黑", null);
        }
        if (user.blacklist.contains(viewer.id)) {
            return json(400, "你已被对方拉黑", null);
        }
        // A follow is one-way and makes a friend only once the other follows back, as is_he_friend
        // tells. Following again changes nothing, since the set keeps one entry.
        viewer.friends.add(user.id);
        JSONObject data = new JSONObject(true);
        data.put("is_he_friend", user.friends.contains(viewer.id));
        data.put("letter", letter(user.nickname));
        data.put("member", userJson(user, viewer, req));
        return ok("添加好友成功", data);
    }

    /** POST /api/friend/del: remember_token, user_id. Stops following. */
    private Reply unfollow(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        User user = users.get(idParam(req, "user_id"));
        if (user == null) {
            return json(404, "用户不存在", null);
        }
        // Unfollowing someone who isn't followed still succeeds.
        viewer.friends.remove(user.id);
        return ok("取消关注成功", null);
    }

    /** GET /api/online/user/list: remember_token, sex, limit, direction=next, id. The cards() by user id; "online" is any registered user here. */
    private Reply onlineUsers(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        return cards(viewer, req, BY_ID, false);
    }

    /** GET /api/nearby/user/list: remember_token, latitude, longitude (kept as the viewer's position), sex, limit, direction=next, id. The cards() nearest first. */
    private Reply nearbyUsers(Request req) throws BadRequest {
        final User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Double latitude = coordinate(req, "latitude");
        Double longitude = coordinate(req, "longitude");
        if (latitude == null || longitude == null) {
            return json(400, "无法获取你的位置，请开启定位", null);
        }
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return json(400, "位置参数错误", null);
        }
        // The position is stored before the cards are built, because the comparator below and each
        // card's distance read it from the viewer.
        viewer.latitude = latitude;
        viewer.longitude = longitude;
        return cards(viewer, req, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                // Only users with a position reach this comparator, since cards() leaves out the
                // others when nearby.
                int c = Double.compare(distance(viewer.longitude, viewer.latitude, a.longitude, a.latitude),
                        distance(viewer.longitude, viewer.latitude, b.longitude, b.latitude));
                // Ties go by id so the order is total, which direction=next needs to find the
                // cards after the last one.
                return c != 0 ? c : Integer.compare(a.id, b.id);
            }
        }, true);
    }

    /**
     * The cards: the other users (not those the viewer ignored, blacklisted or follows) of the sex asked (Man, Female,
     * "" for all), only those with a position when nearby, in that order; with direction=next and id (the last card's
     * user) only those after that user; at most limit (default 20, up to 50). Each a user whose "distances" is the
     * text the card shows: the km from the viewer's last position ("1.23km"), "" when either position is unknown.
     */
    private Reply cards(User viewer, Request req, Comparator<User> order, boolean nearby) throws BadRequest {
        String sex = req.param("sex");
        if (!sex.isEmpty() && !"Man".equals(sex) && !"Female".equals(sex)) {
            return json(400, "sex参数错误", null);
        }
        if (!req.param("direction").isEmpty() && !"next".equals(req.param("direction"))) {
            return json(400, "direction参数错误", null);
        }
        User after = req.param("id").isEmpty() ? null : users.get(idParam(req, "id"));
        // For nearby, the last card's user needs a position, because comparing with it would
        // otherwise pass a null coordinate to distance().
        if (!req.param("id").isEmpty() && (after == null || nearby && after.latitude == null)) {
            return json(400, "id参数错误", null);
        }
        List<User> list = new ArrayList<User>();
        for (User user : users.values()) {
            if (user != viewer && !viewer.ignored.contains(user.id) && !viewer.blacklist.contains(user.id)
                    && !viewer.friends.contains(user.id) && (sex.isEmpty() || sex.equals(user.gender))
                    && (!nearby || user.latitude != null) && (after == null || order.compare(user, after) > 0)) {
                list.add(user);
            }
        }
        Collections.sort(list, order);
        Integer limit = parseId(req.param("limit"));
        JSONArray data = new JSONArray();
        // A missing, 0 or negative limit gives 20, and anything above 50 gives 50.
        for (User user : list.subList(0, Math.min(list.size(), limit == null ? 20 : Math.min(limit, MAX_PAGE)))) {
            JSONObject card = userJson(user, viewer, req);
            // Locale.ROOT keeps a dot as the decimal mark whatever the JVM's locale, so 1.2345 km
            // gives "1.23km". This string replaces userJson's numeric 0.
            card.put("distances", viewer.latitude == null || user.latitude == null ? "" : String.format(Locale.ROOT,
                    "%.2fkm", distance(viewer.longitude, viewer.latitude, user.longitude, user.latitude)));
            data.add(card);
        }
        return ok("success", data);
    }

    /** POST /api/ignore/user: remember_token, user_id. The user no longer comes in the viewer's cards; message "屏蔽成功". */
    private Reply ignoreUser(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        User user = users.get(idParam(req, "user_id"));
        if (user == null) {
            return json(404, "用户不存在", null);
        }
        if (user == viewer) {
            return json(400, "不能屏蔽自己", null);
        }
        // Only the cards look at ignored; the user still shows in feeds and lists.
        viewer.ignored.add(user.id);
        return ok("屏蔽成功", null);
    }

    /** POST /api/blacklist/add: remember_token, user_id. Also ends the follows both ways. */
    private Reply addBlacklist(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        User user = users.get(idParam(req, "user_id"));
        if (user == null) {
            return json(404, "用户不存在", null);
        }
        if (user == viewer) {
            return json(400, "不能拉黑自己", null);
        }
        viewer.blacklist.add(user.id);
        // Both follows end, so the two stop being friends, and taking the user off the blacklist
        // later doesn't restore them.
        viewer.friends.remove(user.id);
        user.friends.remove(viewer.id);
        return ok("已加入黑名单", null);
    }

    /** GET /api/black/list: remember_token. The viewer's blacklist, the newest first, as [{"member": user}]. */
    private Reply blacklist(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        JSONArray data = new JSONArray();
        for (Integer id : viewer.blacklist) {
            JSONObject item = new JSONObject(true);
            item.put("member", userJson(users.get(id), viewer, req));
            // The blacklist keeps insertion order, so putting each at the front lists the newest
            // first.
            data.add(0, item);
        }
        return ok("success", data);
    }

    /** POST /api/blacklist/del: remember_token, user_id. Takes the user off the viewer's blacklist (follows stay ended). */
    private Reply removeBlacklist(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        User user = users.get(idParam(req, "user_id"));
        if (user == null) {
            return json(404, "用户不存在", null);
        }
        if (!viewer.blacklist.remove(user.id)) {
            return json(400, "该用户不在黑名单中", null);
        }
        return ok("已移出黑名单", null);
    }

    /** POST /api/report: remember_token, one of thread_id / user_id / video_comment_id, reason. Reporting a user also unfollows them. */
    private Reply report(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        String kind;
        // When several ids are given, thread_id wins, then user_id, then video_comment_id.
        if (!req.param("thread_id").isEmpty()) {
            kind = "thread";
        } else if (!req.param("user_id").isEmpty()) {
            kind = "user";
        } else if (!req.param("video_comment_id").isEmpty()) {
            kind = "video_comment";
        } else {
            return json(400, "举报对象不能为空", null);
        }
        // The parameter is named after the kind, so a bad id reads e.g. "user_id参数错误".
        int targetId = idParam(req, kind + "_id");
        if ("thread".equals(kind) && !threads.containsKey(targetId)) {
            return json(404, "动态不存在", null);
        }
        if ("user".equals(kind) && !users.containsKey(targetId)) {
            return json(404, "用户不存在", null);
        }
        if ("video_comment".equals(kind) && videoCommentOf(targetId) == null) {
            return json(404, "评论不存在", null);
        }
        // The target is checked before the reason, so a bad target's error comes first.
        if (req.param("reason").isEmpty()) {
            return json(400, "请选择举报原因", null);
        }
        reports.add(new Report(viewer.id, kind, targetId, req.param("reason")));
        if ("user".equals(kind)) {
            viewer.friends.remove(targetId); // reporting a user also stops following them
        }
        return ok("举报成功", null);
    }

    /** POST /api/suggestion: remember_token, content (up to 200 characters). Stores it; message "反馈成功". */
    private Reply suggestion(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        String content = req.param("content");
        if (content.isEmpty()) {
            return json(400, "反馈内容不能为空", null);
        }
        // The length is counted in UTF-16 chars: 200 hanzi fit, while an emoji takes two.
        if (content.length() > 200) {
            return json(400, "反馈内容不能超过200字", null);
        }
        suggestions.add(new Suggestion(viewer.id, content, now()));
        return ok("反馈成功", null);
    }

    /** POST /api/thread/save: remember_token, content, picture_ids (comma separated file ids). The thread. */
    private Reply saveThread(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Post post = new Post();
        // Blank pieces are skipped, so "" or "3,,4" are accepted; a thread still needs text or at
        // least one picture.
        for (String idText : req.param("picture_ids").split(",")) {
            if (idText.trim().isEmpty()) {
                continue;
            }
            Integer id = parseId(idText.trim());
            if (id == null || !files.containsKey(id)) {
                return json(400, "图片不存在", null);
            }
            post.pictureIds.add(id);
        }
        if (req.param("content").isEmpty() && post.pictureIds.isEmpty()) {
            return json(400, "内容不能为空", null);
        }
        // Thread ids come from a counter and are never reused.
        post.id = nextThreadId++;
        post.author = viewer;
        post.content = req.param("content");
        post.createdAt = now();
        threads.put(post.id, post);
        return ok("发布成功", threadJson(post, viewer, req));
    }

    /**
     * GET /api/thread/list: remember_token, optional user_id or type=me, is_not_text=1 (only with
     * pictures), page, limit. Newest first; the feed leaves out the viewer's blacklist.
     */
    private Reply threadList(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        User author = null;
        // type=me wins over user_id. A user's own list shows every thread of theirs, even to a
        // viewer who blacklisted them; only the general feed filters.
        if ("me".equals(req.param("type"))) {
            author = viewer;
        } else if (!req.param("user_id").isEmpty()) {
            author = users.get(idParam(req, "user_id"));
            if (author == null) {
                return json(404, "用户不存在", null);
            }
        }
        List<Post> list = new ArrayList<Post>();
        for (Post post : threads.values()) {
            boolean shown = author != null ? post.author == author : !viewer.blacklist.contains(post.author.id);
            if (shown && (!"1".equals(req.param("is_not_text")) || !post.pictureIds.isEmpty())) {
                // Threads are stored oldest first, so putting each at the front yields newest
                // first.
                list.add(0, post);
            }
        }
        JSONArray data = new JSONArray();
        for (Post post : page(list, req, 10)) {
            data.add(threadJson(post, viewer, req));
        }
        return ok("success", data);
    }

    /** GET /api/thread/info: remember_token, id. The thread; 402 when it is gone. */
    private Reply threadInfo(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Post post = threads.get(idParam(req, "id"));
        if (post == null) {
            // A missing thread is status 402 here, as in deleteThread and shareThread, while
            // saveComment answers 404.
            return json(402, "该动态已被删除", null);
        }
        return ok("success", threadJson(post, viewer, req));
    }

    /** POST /api/thread/comment/save: remember_token, id (thread), content, optional reply_id. The comment. */
    private Reply saveComment(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Post post = threads.get(idParam(req, "id"));
        if (post == null) {
            return json(404, "动态不存在", null);
        }
        String content = req.param("content");
        if (content.isEmpty()) {
            return json(400, "评论内容不能为空", null);
        }
        if (!req.param("reply_id").isEmpty()) {
            // reply_id must name a comment of this thread. No link is kept: the "@nickname:"
            // prefix goes into the stored content itself.
            Comment replied = commentOf(post, idParam(req, "reply_id"));
            if (replied == null) {
                return json(400, "reply_id参数错误", null);
            }
            content = "@" + replied.author.nickname + ":" + content;
        }
        Comment comment = new Comment();
        comment.id = nextCommentId++;
        comment.author = viewer;
        comment.content = content;
        comment.createdAt = now();
        post.comments.add(comment);
        return ok("评论成功", commentJson(comment, viewer, req));
    }

    /** POST /api/thread/comment/remove: remember_token, id (comment). By its author or the thread's. */
    private Reply removeComment(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        int id = idParam(req, "id");
        // Comment ids come from one counter for all threads, so the first match is the only one.
        for (Post post : threads.values()) {
            Comment comment = commentOf(post, id);
            if (comment != null) {
                if (comment.author != viewer && post.author != viewer) {
                    return json(403, "无权删除", null);
                }
                post.comments.remove(comment);
                return ok("删除成功", null);
            }
        }
        return json(404, "评论不存在", null);
    }

    /** POST /api/thread/del: remember_token, id. Only by the author; its comments and likes go with it. */
    private Reply deleteThread(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Post post = threads.get(idParam(req, "id"));
        if (post == null) {
            return json(402, "该动态已被删除", null);
        }
        if (post.author != viewer) {
            return json(403, "无权删除", null);
        }
        // Comments and likes live in the Post and go with it; thread ids are never reused.
        threads.remove(post.id);
        return ok("删除成功", null);
    }

    /** POST /api/like/save or /api/like/cancel: remember_token, target_id, target_type (Thread: {"member": viewer}; MovieComment or VideoComment: {"count"}). */
    private Reply like(Request req, boolean save) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        if ("MovieComment".equals(req.param("target_type"))) {
            return likeMovieComment(req, viewer, save);
        }
        if ("VideoComment".equals(req.param("target_type"))) {
            VideoComment comment = videoCommentOf(idParam(req, "target_id"));
            return comment == null ? json(404, "评论不存在", null) : likeCount(comment.likes, viewer, save);
        }
        Post post = likeTarget(req);
        if (post == null) {
            return json(404, "动态不存在", null);
        }
        // Liking twice, or unliking without a like, is status 400 rather than a no-op.
        if (save == post.likes.contains(viewer)) {
            return json(400, save ? "已经赞过了" : "还没有赞过", null);
        }
        if (save) {
            post.likes.add(viewer);
        } else {
            post.likes.remove(viewer);
        }
        return ok(save ? "点赞成功" : "取消点赞成功", likeJson(viewer, viewer, req));
    }

    /** GET /api/like/list: remember_token, target_id, target_type=Thread, page, limit. Likers, newest first. */
    private Reply likeList(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Post post = likeTarget(req);
        if (post == null) {
            return json(404, "动态不存在", null);
        }
        List<User> likes = new ArrayList<User>(post.likes);
        Collections.reverse(likes);
        JSONArray data = new JSONArray();
        for (User user : page(likes, req, 20)) {
            data.add(likeJson(user, viewer, req));
        }
        return ok("success", data);
    }

    /** GET /api/share/thread: remember_token, thread_id. {"title", "image", "content", "url"}; message "获取成功". */
    private Reply shareThread(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Post post = threads.get(idParam(req, "thread_id"));
        if (post == null) {
            return json(402, "该动态已被删除", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("title", post.author.nickname + "的动态");
        data.put("image", post.pictureIds.isEmpty() ? "" : fileUrl(req, post.pictureIds.get(0)));
        // A picture-only thread has empty content, so the share text falls back to 分享图片.
        data.put("content", post.content.isEmpty() ? "分享图片" : post.content);
        // The link uses the Host the client called, so it opens at the same address.
        data.put("url", "http://" + req.host + "/share/thread?id=" + post.id);
        return ok("获取成功", data);
    }

    /**
     * GET or POST /api/share/feedback: remember_token, target_id, platform (qq_zone or weixin_circle),
     * kind (Movie or MP3). The first share of a target gives 10 points: {"integral": points given}.
     */
    private Reply shareFeedback(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        int targetId = idParam(req, "target_id");
        String platform = req.param("platform");
        if (!"qq_zone".equals(platform) && !"weixin_circle".equals(platform)) {
            return json(400, "platform参数错误", null);
        }
        String kind = req.param("kind");
        if (!"Movie".equals(kind) && !"MP3".equals(kind)) {
            return json(400, "kind参数错误", null);
        }
        // The set holds each (user, kind, target) once, so a repeated share gives 0 points. Movie
        // and MP3 shares of the same movie count separately.
        int points = shares.add(viewer.id + ":" + kind + ":" + targetId) ? SHARE_POINTS : 0;
        viewer.integral += points;
        JSONObject data = new JSONObject(true);
        data.put("integral", points);
        return ok("分享成功", data);
    }

    /** GET /share/thread?id=N: the web page a shared thread links to (no sign-in); HTTP 404 when gone. */
    private Reply sharePage(Request req) {
        Integer id = parseId(req.param("id"));
        Post post = id == null ? null : threads.get(id);
        String body = post == null ? "该动态已被删除"
                : "<h3>" + html(post.author.nickname) + "的动态</h3><p>" + html(post.content) + "</p>";
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>" + body + "</body></html>";
        return new Reply(post == null ? 404 : 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET /api/app-version-check-update: type=Android; no sign-in. The newest version (app-version.json) at the
     * top level, next to status and message: version_code, version_name, version_info, app_size (bytes), download_url.
     */
    private Reply versionCheck(Request req) {
        if (!"Android".equals(req.param("type"))) {
            return json(400, "type参数错误", null);
        }
        if (versionFile == null) {
            return json(404, "没有可用的版本", null);
        }
        JSONObject o = new JSONObject(true);
        o.put("status", 200);
        o.put("message", "success");
        o.put("version_code", versionCode);
        o.put("version_name", versionName);
        o.put("version_info", versionInfo);
        // Never null: loadVersion refuses a version whose package isn't a stored file.
        o.put("app_size", files.get(versionFile).bytes.length);
        o.put("download_url", fileUrl(req, versionFile));
        o.put("data", null);
        String text = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue);
        return new Reply(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- movies ----

    /** GET /api/movie/list: remember_token, type (all), page, limit. The movies newest first (movieJson). */
    private Reply movieList(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        if (!"all".equals(req.param("type"))) {
            return json(400, "type参数错误", null);
        }
        JSONArray data = new JSONArray();
        for (Movie movie : page(moviesNewestFirst(), req, 10)) {
            data.add(movieJson(movie, viewer, req));
        }
        return ok("success", data);
    }

    /** GET /api/movie/info: remember_token, id. The movie (movieJson) with "score" (its comments' average). */
    private Reply movieInfo(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Movie movie = movieOf(req, "id");
        if (movie == null) {
            return json(404, "电影不存在", null);
        }
        double sum = 0;
        for (MovieComment comment : movie.comments) {
            sum += comment.score;
        }
        JSONObject data = movieJson(movie, viewer, req);
        // Rounded to one decimal: scores 8, 7 and 7 sum to 22, and 220 / 3 = 73.33 rounds to 73,
        // giving 7.3. A movie without comments scores 0.
        data.put("score", movie.comments.isEmpty() ? 0 : Math.round(sum * 10 / movie.comments.size()) / 10.0);
        return ok("success", data);
    }

    /** POST /api/movie/comment/save: remember_token, id (movie), score (0 < score <= 10), content, optional longitude and latitude. The comment. */
    private Reply saveMovieComment(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Movie movie = movieOf(req, "id");
        if (movie == null) {
            return json(404, "电影不存在", null);
        }
        double score;
        try {
            score = Double.parseDouble(req.param("score"));
        } catch (NumberFormatException e) {
            score = Double.NaN;
        }
        // Written so that NaN (an unparsable score) fails too; "Infinity" parses but is above 10.
        if (!(score > 0 && score <= 10)) {
            return json(400, "评分参数错误", null);
        }
        if (req.param("content").isEmpty()) {
            return json(400, "评论内容不能为空", null);
        }
        MovieComment comment = new MovieComment();
        comment.id = nextMovieCommentId++;
        comment.author = viewer;
        comment.score = score;
        comment.content = req.param("content");
        comment.createdAt = now();
        Double longitude = coordinate(req, "longitude");
        Double latitude = coordinate(req, "latitude");
        // A location is kept only with both coordinates, and the nearby list shows only comments
        // that have one.
        if (longitude != null && latitude != null) {
            comment.longitude = longitude;
            comment.latitude = latitude;
        }
        movie.comments.add(comment);
        return ok("success", movieCommentJson(comment, viewer, req));
    }

    /** GET /api/movie/comment/list: remember_token, id (movie), type (hot, follow or nearby), optional longitude and latitude, page, limit. */
    private Reply movieCommentList(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Movie movie = movieOf(req, "id");
        if (movie == null) {
            return json(404, "电影不存在", null);
        }
        String type = req.param("type");
        if (!"hot".equals(type) && !"follow".equals(type) && !"nearby".equals(type)) {
            return json(400, "type参数错误", null);
        }
        List<MovieComment> list = new ArrayList<MovieComment>();  // newest first, then sorted (stable) for hot and nearby
        for (MovieComment comment : movie.comments) {
            if ("hot".equals(type) || "follow".equals(type) && viewer.friends.contains(comment.author.id)
                    || "nearby".equals(type) && comment.longitude != null) {
                list.add(0, comment);
            }
        }
        final Double longitude = coordinate(req, "longitude");
        final Double latitude = coordinate(req, "latitude");
        if ("hot".equals(type)) {
            Collections.sort(list, new Comparator<MovieComment>() {
                @Override
                public int compare(MovieComment a, MovieComment b) {
                    // Most liked first. Collections.sort is stable, so equal counts keep the
                    // newest-first order.
                    return b.likes.size() - a.likes.size();
                }
            });
        } else if ("nearby".equals(type) && longitude != null && latitude != null) {
            Collections.sort(list, new Comparator<MovieComment>() {
                @Override
                public int compare(MovieComment a, MovieComment b) {
                    return Double.compare(distance(longitude, latitude, a.longitude, a.latitude),
                            distance(longitude, latitude, b.longitude, b.latitude));
                }
            });
        }
        JSONArray data = new JSONArray();
        for (MovieComment comment : page(list, req, 10)) {
            data.add(movieCommentJson(comment, viewer, req));
        }
        return ok("success", data);
    }

    /** The like endpoints for target_type=MovieComment. */
    private Reply likeMovieComment(Request req, User viewer, boolean save) throws BadRequest {
        int id = idParam(req, "target_id");
        MovieComment comment = null;
        for (Movie movie : movies.values()) {
            for (MovieComment c : movie.comments) {
                if (c.id == id) {
                    comment = c;
                }
            }
        }
        if (comment == null) {
            return json(404, "评论不存在", null);
        }
        return likeCount(comment.likes, viewer, save);
    }

    /** Adds or takes the viewer's like on a comment: {"count": the new like count}. */
    private static Reply likeCount(List<User> likes, User viewer, boolean save) {
        if (save == likes.contains(viewer)) {
            return json(400, save ? "已经赞过了" : "还没有赞过", null);
        }
        if (save) {
            likes.add(viewer);
        } else {
            likes.remove(viewer);
        }
        JSONObject data = new JSONObject(true);
        data.put("count", likes.size());
        return ok(save ? "点赞成功" : "取消点赞成功", data);
    }

    /** GET /api/movie/article/info: id (movie); no sign-in. {"title", "author", "content", "score", "thumb": picture} or null. */
    private Reply articleInfo(Request req) throws BadRequest {
        Movie movie = movieOf(req, "id");
        if (movie == null) {
            return json(404, "电影不存在", null);
        }
        if (movie.article == null) {
            return ok("success", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("title", movie.article.title);
        data.put("author", movie.article.author);
        data.put("content", movie.article.content);
        data.put("score", movie.article.score);
        data.put("thumb", pictureJson(movie.poster, req));
        return ok("success", data);
    }

    /** GET /api/share/movie: remember_token, movie_id. {"title", "image", "content", "url"}; message "获取成功". */
    private Reply shareMovie(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Movie movie = movieOf(req, "movie_id");
        if (movie == null) {
            return json(404, "电影不存在", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("title", movie.name);
        data.put("image", fileUrl(req, movie.poster));
        // The share text is the first line: content "A|B|C" gives "A".
        data.put("content", movie.content.split("\\|", 2)[0]);
        data.put("url", "http://" + req.host + "/share/movie?id=" + movie.id);
        return ok("获取成功", data);
    }

    /** GET /api/share/index: remember_token, movie_id or is_new=1 (the newest movie). The song's {"title", "image", "content", "url", "mp3"}. */
    private Reply shareSong(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        List<Movie> newest = moviesNewestFirst();
        // is_new=1 takes the movie with the highest number and ignores movie_id.
        Movie movie = !"1".equals(req.param("is_new")) ? movieOf(req, "movie_id") : newest.isEmpty() ? null : newest.get(0);
        if (movie == null) {
            return json(404, "电影不存在", null);
        }
        if (movie.mp3 == null) {
            return json(404, "该电影没有音乐", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("title", movie.mp3Name);
        data.put("image", fileUrl(req, movie.poster));
        data.put("content", "《" + movie.name + "》的音乐");
        data.put("url", "http://" + req.host + "/share/movie?id=" + movie.id);
        data.put("mp3", fileUrl(req, movie.mp3));
        return ok("获取成功", data);
    }

    /** GET /api/share/movie-article: remember_token, movie_id. {"title", "image", "content", "url"}; message "获取成功". */
    private Reply shareArticle(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Movie movie = movieOf(req, "movie_id");
        if (movie == null) {
            return json(404, "电影不存在", null);
        }
        if (movie.article == null) {
            return json(404, "该电影没有影评", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("title", movie.article.title);
        data.put("image", fileUrl(req, movie.poster));
        data.put("content", movie.article.author + "评《" + movie.name + "》");
        data.put("url", "http://" + req.host + "/share/movie?id=" + movie.id);
        return ok("获取成功", data);
    }

    /** POST /api/favorite/movie or /api/favorite/movie-cancel: remember_token, movie_id. {"integral_status": ""} or null. */
    private Reply favorite(Request req, boolean save) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Movie movie = movieOf(req, "movie_id");
        if (movie == null) {
            return json(404, "电影不存在", null);
        }
        Favorite favorite = favoriteOf(viewer, movie.id);
        if (save == (favorite != null)) {
            return json(400, save ? "已经收藏过了" : "还没有收藏", null);
        }
        if (!save) {
            viewer.favorites.remove(favorite);
            return ok("取消收藏成功", null);
        }
        // New favourites go to the front, keeping the list newest first for favoriteList.
        viewer.favorites.add(0, new Favorite(movie.id, now()));
        JSONObject data = new JSONObject(true);
        data.put("integral_status", "");
        return ok("收藏成功", data);
    }

    /**
     * GET /api/favorite/list: remember_token, page, limit. The viewer's favourite movies newest first as
     * [{"id" (the movie's), "favorites_type": "Movie", "created_at", "favorites": movie}]: movieJson, with
     * "content" as HTML (the lines joined with {@code <br>}) since the app shows it with Html.fromHtml.
     */
    private Reply favoriteList(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        JSONArray data = new JSONArray();
        for (Favorite favorite : page(viewer.favorites, req, 10)) {
            Movie movie = movies.get(favorite.movieId);
            JSONObject movieData = null;
            if (movie != null) {
                movieData = movieJson(movie, viewer, req);
                // Escaped before the "|" become <br>, so the breaks survive while the text itself
                // can't add tags.
                movieData.put("content", html(movie.content).replace("|", "<br>"));
            }
            JSONObject o = new JSONObject(true);
            o.put("id", favorite.movieId);
            o.put("favorites_type", "Movie");
            o.put("created_at", favorite.time);
            o.put("favorites", movieData);
            data.add(o);
        }
        return ok("success", data);
    }

    // ---- points shop ----

    /** GET /api/integral/my/integral: remember_token. {"total": the viewer's points}. */
    private Reply myIntegral(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        JSONObject data = new JSONObject(true);
        data.put("total", viewer.integral);
        return ok("success", data);
    }

    /** GET /api/integral/task: remember_token. The earning tasks, each with "status" (1 done by the viewer, else 0). */
    private Reply integralTasks(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        JSONArray data = new JSONArray();
        for (JSONObject task : tasks) {
            JSONObject o = new JSONObject(true);
            // The copy keeps the per-viewer status out of the shared task objects.
            o.putAll(task);
            o.put("status", taskDone(task.getString("key"), viewer) ? 1 : 0);
            data.add(o);
        }
        return ok("success", data);
    }

    /**
     * GET /api/integral/invite: remember_token, optional invitation_code (the inviter's user_no, named as
     * /api/check-user_no does). {"integral": the viewer's points, "reward": what an invitation gives the inviter}.
     */
    private Reply integralInvite(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        String message = "每邀请一位好友注册可得" + invitePoints + "积分";
        // containsKey rather than param: an invitation_code that is sent but empty is still
        // checked and refused, while an absent one only reads the balance.
        if (req.params.containsKey("invitation_code")) {
            Reply error = nameInviter(viewer, req.param("invitation_code"));
            if (error != null) {
                return error;
            }
            message = "邀请码填写成功，邀请人获得" + invitePoints + "积分";
        }
        JSONObject data = new JSONObject(true);
        data.put("integral", viewer.integral);
        data.put("reward", invitePoints);
        return ok(message, data);
    }

    /** GET /api/integral/invite_register/total: remember_token. {"total": the points the viewer's invitations gave}. */
    private Reply inviteTotal(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        int total = 0;
        for (Invite invite : viewer.invites) {
            total += invite.points;
        }
        JSONObject data = new JSONObject(true);
        data.put("total", total);
        return ok("success", data);
    }

    /** GET /api/integral/invite_register/list: remember_token, page, limit. The invited users newest first: [{"target": user, "integral"}]. */
    private Reply inviteList(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        JSONArray data = new JSONArray();
        for (Invite invite : page(viewer.invites, req, 10)) {
            JSONObject o = new JSONObject(true);
            o.put("target", userJson(users.get(invite.userId), viewer, req));
            o.put("integral", invite.points);
            data.add(o);
        }
        return ok("success", data);
    }

    /** GET /api/goods/list: remember_token, page, limit. The gifts (giftJson). */
    private Reply giftList(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        JSONArray data = new JSONArray();
        for (Gift gift : page(new ArrayList<Gift>(gifts.values()), req, 10)) {
            data.add(giftJson(gift, req));
        }
        return ok("success", data);
    }

    /** POST /api/address/save: remember_token, name, mobile (11 digits), address. {"id": the address id}. */
    private Reply saveAddress(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        if (req.param("name").isEmpty()) {
            return json(400, "收货人不能为空", null);
        }
        if (!MOBILE.matcher(req.param("mobile")).matches()) {
            return json(400, "手机号格式不正确", null);
        }
        if (req.param("address").isEmpty()) {
            return json(400, "收货地址不能为空", null);
        }
        Address address = new Address();
        address.id = nextAddressId++;
        address.owner = viewer;
        address.name = req.param("name");
        address.mobile = req.param("mobile");
        address.address = req.param("address");
        addresses.put(address.id, address);
        JSONObject data = new JSONObject(true);
        data.put("id", address.id);
        return ok("保存成功", data);
    }

    /**
     * POST /api/order/exchange: remember_token, goods_id (a gift), address_id (the viewer's), count
     * (default 1). Takes the points from the viewer and the count from the stock; the order (orderJson).
     */
    private Reply exchange(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Gift gift = gifts.get(idParam(req, "goods_id"));
        if (gift == null) {
            return json(404, "礼品不存在", null);
        }
        Address address = addresses.get(idParam(req, "address_id"));
        // Another user's address is reported as missing, not as forbidden.
        if (address == null || address.owner != viewer) {
            return json(404, "地址不存在", null);
        }
        // count must be a positive integer, since 0 or a negative count is a 400 from idParam. So
        // neither the stock nor the points can be raised by an exchange.
        int count = req.param("count").isEmpty() ? 1 : idParam(req, "count");
        // The product is taken in long because 1000 points times a count of 3000000 overflows int
        // and would look affordable. Once this passes, the int product stored below fits, being at
        // most the viewer's points.
        if ((long) gift.integral * count > viewer.integral) {
            return json(400, "积分不足", null);
        }
        // Points are checked before stock, so a user short of both gets 积分不足.
        if (gift.stock < count) {
            return json(400, "库存不足", null);
        }
        Order order = new Order();
        order.id = nextOrderId++;
        order.owner = viewer;
        order.gift = gift;
        order.count = count;
        order.integral = gift.integral * count;
        order.address = address;
        order.createdAt = now();
        viewer.integral -= order.integral;
        gift.stock -= count;
        orders.put(order.id, order);
        return ok("兑换成功", orderJson(order, req));
    }

    /** GET /api/order/list: remember_token, page, limit. The viewer's orders newest first (orderJson). */
    private Reply orderList(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        List<Order> list = new ArrayList<Order>();
        for (Order order : orders.values()) {
            if (order.owner == viewer) {
                list.add(0, order);
            }
        }
        JSONArray data = new JSONArray();
        for (Order order : page(list, req, 10)) {
            data.add(orderJson(order, req));
        }
        return ok("success", data);
    }

    /** GET /api/order/detail: remember_token, order_id. The viewer's order (orderJson). */
    private Reply orderDetail(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Order order = orders.get(idParam(req, "order_id"));
        // Another user's order is reported as missing, not as forbidden.
        if (order == null || order.owner != viewer) {
            return json(404, "订单不存在", null);
        }
        return ok("success", orderJson(order, req));
    }

    /** GET /api/goods/info: id (a shop goods); no sign-in. The goods (goodsJson); message "success". */
    private Reply goodsInfo(Request req) throws BadRequest {
        ShopGoods goods = shopGoods.get(idParam(req, "id"));
        if (goods == null) {
            return json(404, "商品不存在", null);
        }
        return ok("success", goodsJson(goods, req));
    }

    /** GET /api/goods/detail-view?id=N[&part=parameter]: the shop goods' description (or SKU) web page; HTTP 404 when unknown. */
    private Reply goodsPage(Request req) {
        Integer id = parseId(req.param("id"));
        ShopGoods goods = id == null ? null : shopGoods.get(id);
        StringBuilder body = new StringBuilder();
        if (goods == null) {
            body.append("商品不存在");
        } else if ("parameter".equals(req.param("part"))) {
            body.append("<h3>规格参数</h3><table>");
            for (int i = 0; i < goods.sku.size(); i++) {
                JSONObject sku = goods.sku.getJSONObject(i);
                body.append("<tr><td>").append(html(String.join("/", sku.getJSONArray("sku_key").toJavaList(String.class))))
                        .append("</td><td>￥").append(html(sku.getString("price"))).append("</td></tr>");
            }
            body.append("</table>");
        } else {
            // description is operator HTML and goes in as is; the name and the SKU texts are
            // escaped.
            body.append("<h3>").append(html(goods.name)).append("</h3>").append(goods.description);
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>" + body + "</body></html>";
        return new Reply(goods == null ? 404 : 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- videos ----

    /** GET /api/video/list: remember_token, page, limit, optional rank=share (the most shared first). The clips, newest (highest id) first (videoJson). */
    private Reply videoList(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        String rank = req.param("rank");
        if (!rank.isEmpty() && !"share".equals(rank)) {
            return json(400, "rank参数错误", null);
        }
        final boolean byShares = "share".equals(rank);
        List<Video> list = new ArrayList<Video>(videos.values());
        Collections.sort(list, new Comparator<Video>() {
            @Override
            public int compare(Video a, Video b) {
                int shares = byShares ? b.sharers.size() - a.sharers.size() : 0;
                // Ties, and the plain list, go by id descending, highest id first.
                return shares != 0 ? shares : b.id - a.id;
            }
        });
        JSONArray data = new JSONArray();
        for (Video video : page(list, req, 10)) {
            data.add(videoJson(video, viewer, req));
        }
        return ok("success", data);
    }

    /**
     * GET /api/topic/items: remember_token, kind (Video or Article). The banner: [{"id", "title", "logo_url", "target"}];
     * the first is the ranking (target "rank"), the others' target a clip id (Video) or an article's page URL (Article).
     */
    private Reply topicItems(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        String kind = req.param("kind");
        if (!"Video".equals(kind) && !"Article".equals(kind)) {
            return json(400, "kind参数错误", null);
        }
        boolean video = "Video".equals(kind);
        List<Topic> list = video ? topics : paperTopics;
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = new JSONObject(true);
            // Ids are positions counting from 1, not stored ids.
            o.put("id", i + 1);
            o.put("title", list.get(i).title);
            o.put("logo_url", fileUrl(req, list.get(i).logo));
            // The first Article topic stays "rank". The others' targets were checked as article
            // ids at load, so parseId gives an id here, turned into the page URL.
            o.put("target", video || i == 0 ? list.get(i).target : paperUrl(req, parseId(list.get(i).target)));
            data.add(o);
        }
        // An empty banner is still status 200, with the message 暂无话题.
        return ok(data.isEmpty() ? "暂无话题" : "success", data);
    }

    /** GET /api/video/info: remember_token, id. The clip (videoJson). */
    private Reply videoInfo(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Video video = videos.get(idParam(req, "id"));
        if (video == null) {
            return json(404, "视频不存在", null);
        }
        return ok("success", videoJson(video, viewer, req));
    }

    /** POST /api/favorite/video or /api/favorite/video-cancel: remember_token, video_id. Message "收藏成功" or "取消收藏成功". */
    private Reply favoriteVideo(Request req, boolean save) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Video video = videos.get(idParam(req, "video_id"));
        if (video == null) {
            return json(404, "视频不存在", null);
        }
        if (save == video.favorites.contains(viewer)) {
            return json(400, save ? "已经收藏过了" : "还没有收藏", null);
        }
        if (save) {
            video.favorites.add(viewer);
        } else {
            video.favorites.remove(viewer);
        }
        return ok(save ? "收藏成功" : "取消收藏成功", null);
    }

    /**
     * GET /api/video/comment/list: id (clip), page, limit, optional remember_token (without it nothing is "liked").
     * {"hot": the 3 most liked comments that have likes, "list": the page of all comments newest first} (videoCommentJson).
     */
    private Reply videoCommentList(Request req) throws BadRequest {
        User viewer = userOf(req);
        // Signing in is optional here, but a token that is sent and unknown is still a 401.
        if (viewer == null && !req.param("remember_token").isEmpty()) {
            return tokenError(req);
        }
        Video video = videos.get(idParam(req, "id"));
        if (video == null) {
            return json(404, "视频不存在", null);
        }
        List<VideoComment> newest = new ArrayList<VideoComment>(video.comments);
        Collections.reverse(newest);
        List<VideoComment> hot = new ArrayList<VideoComment>();
        for (VideoComment comment : newest) {
            if (!comment.likes.isEmpty()) {
                hot.add(comment);
            }
        }
        // A stable sort, so equal like counts stay newest first. At most 3 are shown, and they
        // also appear in "list".
        Collections.sort(hot, new Comparator<VideoComment>() {
            @Override
            public int compare(VideoComment a, VideoComment b) {
                return b.likes.size() - a.likes.size();
            }
        });
        JSONArray hotData = new JSONArray();
        for (VideoComment comment : hot.subList(0, Math.min(3, hot.size()))) {
            hotData.add(videoCommentJson(comment, viewer, req));
        }
        JSONArray list = new JSONArray();
        for (VideoComment comment : page(newest, req, 10)) {
            list.add(videoCommentJson(comment, viewer, req));
        }
        JSONObject data = new JSONObject(true);
        data.put("hot", hotData);
        data.put("list", list);
        return ok("success", data);
    }

    /** POST /api/video/comment/save: remember_token, id (clip), content, optional reply_id (a comment of the clip). The comment. */
    private Reply saveVideoComment(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Video video = videos.get(idParam(req, "id"));
        if (video == null) {
            return json(404, "视频不存在", null);
        }
        String content = req.param("content");
        if (content.isEmpty()) {
            return json(400, "评论内容不能为空", null);
        }
        VideoComment replied = null;
        if (!req.param("reply_id").isEmpty()) {
            replied = videoCommentOf(idParam(req, "reply_id"));
            // The replied comment must be on the same clip, since comment ids are shared across
            // clips.
            if (replied == null || replied.video != video) {
                return json(400, "reply_id参数错误", null);
            }
            content = "@" + replied.author.nickname + ":" + content;
        }
        VideoComment comment = new VideoComment();
        comment.id = nextVideoCommentId++;
        comment.video = video;
        comment.author = viewer;
        comment.content = content;
        comment.createdAt = now();
        comment.reply = replied;
        video.comments.add(comment);
        return ok("评论成功", videoCommentJson(comment, viewer, req));
    }

    /** POST /api/video/comment/remove: remember_token, id (comment). Only by its author. */
    private Reply removeVideoComment(Request req) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        VideoComment comment = videoCommentOf(idParam(req, "id"));
        if (comment == null) {
            return json(404, "评论不存在", null);
        }
        // Only the author may remove it, unlike a thread comment, which the thread's author may
        // also remove.
        if (comment.author != viewer) {
            return json(403, "无权删除", null);
        }
        // Replies keep their reference, so their "reply" still shows the removed comment's text.
        comment.video.comments.remove(comment);
        return ok("删除成功", null);
    }

    /**
     * GET /api/little-video/list: remember_token, page, limit. The short videos newest first: [{"id", "title", "content",
     * "created_at", "view_count" (0: plays are not seen here), "thumb", "video"}].
     */
    private Reply littleVideoList(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        List<Video> list = new ArrayList<Video>(littleVideos.values());
        Collections.sort(list, new Comparator<Video>() {
            @Override
            public int compare(Video a, Video b) {
                // created_at strings sort in time order because yyyy-MM-dd HH:mm:ss is fixed-width
                // with the largest unit first.
                return b.createdAt.compareTo(a.createdAt);
            }
        });
        JSONArray data = new JSONArray();
        for (Video video : page(list, req, 10)) {
            JSONObject o = new JSONObject(true);
            o.put("id", video.id);
            o.put("title", video.title);
            o.put("content", video.content);
            o.put("created_at", video.createdAt);
            o.put("view_count", 0);
            o.put("thumb", pictureJson(video.poster, req));
            o.put("video", videoFileJson(video, req));
            data.add(o);
        }
        return ok("success", data);
    }

    /**
     * GET /api/share/video or /api/share/little-video: remember_token, video_id (a clip or a short video).
     * {"title", "image", "content", "url", "video"}; message "获取成功". Asking counts the viewer as a sharer (a clip's share_count).
     */
    private Reply shareVideo(Request req, boolean little) throws BadRequest {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        Video video = (little ? littleVideos : videos).get(idParam(req, "video_id"));
        if (video == null) {
            return json(404, "视频不存在", null);
        }
        // A set, so a viewer who asks again doesn't raise share_count.
        video.sharers.add(viewer);
        JSONObject data = new JSONObject(true);
        data.put("title", video.title);
        data.put("image", fileUrl(req, video.poster));
        data.put("content", video.content);
        data.put("url", "http://" + req.host + "/share/" + (little ? "little-video" : "video") + "?id=" + video.id);
        data.put("video", fileUrl(req, video.file));
        return ok("获取成功", data);
    }

    // ---- daily read ----

    /**
     * GET /api/article/list: remember_token, page, limit, optional rank=view (the most viewed first). The articles,
     * newest first: [{"title", "created_at", "thumb": picture, "web_url" (the article's page)}].
     */
    /**
     * GET /api/emoticon/items: remember_token, page, limit. The emoticon groups:
     * [{"id", "name", "emoticons": [{"id", "img_url", "static_img_url"}]}], both URLs the emoticon's image.
     */
    private Reply emoticonItems(Request req) {
        if (userOf(req) == null) {
            return tokenError(req);
        }
        JSONArray data = new JSONArray();
        // Groups are paged (5 by default), while each group's emoticons come whole.
        for (JSONObject group : page(emoticonGroups, req, 5)) {
            JSONArray emoticons = new JSONArray();
            for (int i = 0; i < group.getJSONArray("emoticons").size(); i++) {
                JSONObject emoticon = group.getJSONArray("emoticons").getJSONObject(i);
                JSONObject o = new JSONObject(true);
                o.put("id", emoticon.getIntValue("id"));
                o.put("img_url", fileUrl(req, emoticon.getIntValue("image")));
                o.put("static_img_url", fileUrl(req, emoticon.getIntValue("image")));
                emoticons.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("id", group.getIntValue("id"));
            o.put("name", group.getString("name"));
            o.put("emoticons", emoticons);
            data.add(o);
        }
        return ok("success", data);
    }

    private Reply paperList(Request req) {
        User viewer = userOf(req);
        if (viewer == null) {
            return tokenError(req);
        }
        String rank = req.param("rank");
        if (!rank.isEmpty() && !"view".equals(rank)) {
            return json(400, "rank参数错误", null);
        }
        final boolean byViews = "view".equals(rank);
        List<DailyPaper> list = new ArrayList<DailyPaper>(papers.values());
        Collections.sort(list, new Comparator<DailyPaper>() {
            @Override
            public int compare(DailyPaper a, DailyPaper b) {
                int views = byViews ? Integer.compare(b.views, a.views) : 0;
                // String order is time order here too, the format being fixed-width.
                int time = b.createdAt.compareTo(a.createdAt);
                // Most viewed first when asked, then newest, then highest id, so equal times still
                // get a fixed order.
                return views != 0 ? views : time != 0 ? time : b.id - a.id;
            }
        });
        JSONArray data = new JSONArray();
        for (DailyPaper paper : page(list, req, 10)) {
            JSONObject o = new JSONObject(true);
            o.put("title", paper.title);
            o.put("created_at", paper.createdAt);
            o.put("thumb", pictureJson(paper.thumb, req));
            o.put("web_url", paperUrl(req, paper.id));
            data.add(o);
        }
        return ok("success", data);
    }

    /** GET /article?id=N: the article's web page (no sign-in), its title and paragraphs; HTTP 404 when unknown. */
    private Reply paperPage(Request req) {
        Integer id = parseId(req.param("id"));
        DailyPaper paper = id == null ? null : papers.get(id);
        StringBuilder body = new StringBuilder();
        if (paper == null) {
            body.append("文章不存在");
        } else {
            body.append("<h3>").append(html(paper.title)).append("</h3><p>").append(html(paper.createdAt)).append("</p>");
            // One paragraph a line; trim drops the \r of CRLF line ends, and blank lines are left
            // out.
            for (String paragraph : paper.body.split("\\n")) {
                if (!paragraph.trim().isEmpty()) {
                    body.append("<p>").append(html(paragraph.trim())).append("</p>");
                }
            }
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
                + (paper == null ? "文章不存在" : html(paper.title)) + "</title></head><body>" + body + "</body></html>";
        return new Reply(paper == null ? 404 : 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The URL of the article's page. */
    private static String paperUrl(Request req, int id) {
        return "http://" + req.host + "/article?id=" + id;
    }

    // ---- store helpers (called with the lock held) ----

    private User newUser() {
        User user = new User();
        user.id = nextUserId++;
        // userNo is the invite code: six digits, 100000 to 999999, unique among users.
        user.userNo = newUserNo();
        // 8 random bytes, i.e. 16 hex digits.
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
            // 16 random bytes make a 32-digit hex token.
            user.token = randomHex(16);
            usersByToken.put(user.token, user);
        }
    }

    private User userOf(Request req) {
        String token = req.param("remember_token");
        return token.isEmpty() ? null : usersByToken.get(token);
    }

    private static Reply tokenError(Request req) {
        // Both are status 401; the message tells a missing token from one that logout ended or
        // that never existed.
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
        // An uploaded avatar wins over a platform account's external URL. With neither, "avatar"
        // is {} and avatar_url is "".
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
        boolean followed = viewer != null && viewer != u && u.friends.contains(viewer.id);
        JSONArray album = new JSONArray();
        for (Integer fileId : u.album) {
            JSONObject item = new JSONObject(true);
            item.put("picture", pictureJson(fileId, req));
            album.add(item);
        }

        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        o.put("username", u.username());
        o.put("nickname", u.nickname);
        o.put("avatar_url", avatarUrl);
        o.put("avatar", avatar);
        o.put("gender", u.gender);
        o.put("birthday", u.birthday);
        // Whole years between the birthday and today; 0 when the birthday doesn't parse, as for a
        // platform account without one.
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
        o.put("album", album);
        o.put("integral", u.integral);
        o.put("account", "0.0");
        o.put("gift_count", "0");
        // This is an integer percentage of the 11 profile fields that are set: 7 filled gives 700
        // / 11 = 63.
        o.put("perfect", filled * 100 / profile.length);
        o.put("distances", 0);
        o.put("is_friend", follows && followed);
        o.put("relationship", follows);
        o.put("is_he_friend", followed);
        // Apart from 5, relation adds 1 when the viewer follows u and 2 when u follows the viewer:
        // 3 for both, 0 for neither.
        o.put("relation", viewer == u ? 5 : (follows ? 1 : 0) + (followed ? 2 : 0)); // 5: the viewer themself
        // Only the user's own data carries these; any other viewer, or none, never gets them.
        if (viewer == u) {
            o.put("mobile", u.mobile);
            o.put("remember_token", u.token);
            o.put("easemob_password", u.easemobPassword);
        }
        return o;
    }

    /** The thread as the app's ThreadData bean reads it; "liked" is the string "true" or "false". */
    private JSONObject threadJson(Post post, User viewer, Request req) {
        // pictures is null, not [], for a thread without pictures.
        JSONArray pictures = null;
        if (!post.pictureIds.isEmpty()) {
            pictures = new JSONArray();
            for (Integer fileId : post.pictureIds) {
                pictures.add(pictureJson(fileId, req));
            }
        }
        JSONArray likes = new JSONArray();
        // Likes are stored oldest first and listed here newest first.
        for (int i = post.likes.size() - 1; i >= 0; i--) {
            likes.add(likeJson(post.likes.get(i), viewer, req));
        }
        JSONArray comments = new JSONArray();
        for (Comment comment : post.comments) {
            comments.add(commentJson(comment, viewer, req));
        }
        JSONObject o = new JSONObject(true);
        o.put("id", post.id);
        o.put("content", post.content);
        o.put("created_at", post.createdAt);
        o.put("member_id", post.author.id);
        o.put("member", userJson(post.author, viewer, req));
        o.put("type", viewer.friends.contains(post.author.id) ? "friend" : "new"); // the feed's label: 关注 or 最新
        o.put("pictures", pictures);
        o.put("like_count", post.likes.size());
        o.put("liked", String.valueOf(post.likes.contains(viewer)));
        o.put("likes", likes);
        o.put("comment", comments);
        return o;
    }

    private JSONObject commentJson(Comment comment, User viewer, Request req) {
        JSONObject o = new JSONObject(true);
        o.put("id", comment.id);
        o.put("member_id", comment.author.id);
        o.put("member", userJson(comment.author, viewer, req));
        o.put("content", comment.content);
        o.put("created_at", comment.createdAt);
        return o;
    }

    private JSONObject likeJson(User user, User viewer, Request req) {
        JSONObject o = new JSONObject(true);
        o.put("member", userJson(user, viewer, req));
        return o;
    }

    /** A stored image as the app's Picture bean reads it: url and storage (the pixel size and the mime type). */
    private JSONObject pictureJson(int fileId, Request req) {
        // The file exists: every picture id was checked against files when it was stored or
        // loaded.
        int[] size = imageSize(files.get(fileId));
        JSONObject storage = new JSONObject(true);
        storage.put("width", size[0]);
        storage.put("height", size[1]);
        storage.put("mime", files.get(fileId).contentType);
        JSONObject o = new JSONObject(true);
        o.put("url", fileUrl(req, fileId));
        o.put("storage", storage);
        return o;
    }

    private static Comment commentOf(Post post, int id) {
        for (Comment comment : post.comments) {
            if (comment.id == id) {
                return comment;
            }
        }
        return null;
    }

    /** The thread target_id names for the like endpoints (target_type must be Thread); null if it is gone. */
    private Post likeTarget(Request req) throws BadRequest {
        // Any other target_type is a BadRequest, so serve() answers status 400 with
        // target_type参数错误.
        if (!"Thread".equals(req.param("target_type"))) {
            throw new BadRequest("target_type参数错误");
        }
        return threads.get(idParam(req, "target_id"));
    }

    /** The movie the parameter names; null if there is none (a malformed id is a 400 reply). */
    private Movie movieOf(Request req, String name) throws BadRequest {
        return movies.get(idParam(req, name));
    }

    /** The movies, the highest number first. */
    private List<Movie> moviesNewestFirst() {
        List<Movie> list = new ArrayList<Movie>(movies.values());
        Collections.sort(list, new Comparator<Movie>() {
            @Override
            public int compare(Movie a, Movie b) {
                // Ordered by issue number, not by id or online time.
                return Integer.compare(b.number, a.number);
            }
        });
        return list;
    }

    /**
     * The movie as the home cards and the details read it: "faburiqi2" (the online day, yyyy/MM/dd),
     * "thumb", "favorited" and "mp3" ({"size", "storage": {"filename", "url"}}, or {} without music).
     */
    private JSONObject movieJson(Movie movie, User viewer, Request req) {
        JSONObject mp3 = new JSONObject(true);
        if (movie.mp3 != null) {
            JSONObject storage = new JSONObject(true);
            storage.put("filename", movie.mp3Name);
            storage.put("url", fileUrl(req, movie.mp3));
            // The mp3 file exists, because loadMovies checked it.
            mp3.put("size", files.get(movie.mp3).bytes.length);
            mp3.put("storage", storage);
        }
        JSONObject o = new JSONObject(true);
        o.put("id", movie.id);
        o.put("name", movie.name);
        o.put("number", movie.number);
        o.put("content", movie.content);
        o.put("online_time", movie.onlineTime);
        // online_time was checked at load, so parseTime can't give null here; the day goes out as
        // yyyy/MM/dd.
        o.put("faburiqi2", parseTime(movie.onlineTime).format(DAY));
        o.put("thumb", pictureJson(movie.poster, req));
        o.put("favorited", favoriteOf(viewer, movie.id) != null);
        o.put("mp3", mp3);
        return o;
    }

    private static Favorite favoriteOf(User user, int movieId) {
        for (Favorite favorite : user.favorites) {
            if (favorite.movieId == movieId) {
                return favorite;
            }
        }
        return null;
    }

    /** The movie comment as the app reads it; "score" is a text such as "8.0". */
    private JSONObject movieCommentJson(MovieComment comment, User viewer, Request req) {
        JSONObject o = new JSONObject(true);
        o.put("id", comment.id);
        o.put("member_id", comment.author.id);
        o.put("member", userJson(comment.author, viewer, req));
        // String.valueOf of a double always has a decimal: 8 gives "8.0", 7.5 gives "7.5".
        o.put("score", String.valueOf(comment.score));
        o.put("content", comment.content);
        o.put("like_count", comment.likes.size());
        o.put("liked", comment.likes.contains(viewer));
        o.put("created_at", comment.createdAt);
        return o;
    }

    /** The comment with this id on any clip, or null. */
    private VideoComment videoCommentOf(int id) {
        // Only clips are searched, since short videos take no comments.
        for (Video video : videos.values()) {
            for (VideoComment comment : video.comments) {
                if (comment.id == id) {
                    return comment;
                }
            }
        }
        return null;
    }

    /**
     * The clip as the app's VideoData bean reads it: "thumb" (the poster), "video" with its "storage" ("mime", "seconds",
     * "size"), "like_count" (how many favourited it), "share_count" (how many asked for its share text).
     */
    private JSONObject videoJson(Video video, User viewer, Request req) {
        JSONObject o = new JSONObject(true);
        o.put("id", video.id);
        o.put("title", video.title);
        o.put("type", video.type);
        o.put("content", video.content);
        o.put("thumb", pictureJson(video.poster, req));
        o.put("video", videoFileJson(video, req));
        o.put("comment_count", video.comments.size());
        o.put("like_count", video.favorites.size());
        o.put("share_count", video.sharers.size());
        o.put("favorited", video.favorites.contains(viewer));
        return o;
    }

    /** The video file: {"url", "storage": {"mime", "seconds", "size"}}. */
    private JSONObject videoFileJson(Video video, Request req) {
        JSONObject storage = new JSONObject(true);
        storage.put("mime", files.get(video.file).contentType);
        storage.put("seconds", video.seconds);
        storage.put("size", files.get(video.file).bytes.length);
        JSONObject o = new JSONObject(true);
        o.put("url", fileUrl(req, video.file));
        o.put("storage", storage);
        return o;
    }

    /**
     * The clip's comment as the app's VideoComment bean reads it, with "reply" ({"id", "content"} of the comment it
     * answers, {"id": 0, "content": ""} for none: the video comment screen reads reply.content of every comment).
     */
    private JSONObject videoCommentJson(VideoComment comment, User viewer, Request req) {
        JSONObject reply = new JSONObject(true);
        reply.put("id", comment.reply == null ? 0 : comment.reply.id);
        reply.put("content", comment.reply == null ? "" : comment.reply.content);
        JSONObject o = new JSONObject(true);
        o.put("id", comment.id);
        o.put("member_id", comment.author.id);
        o.put("member", userJson(comment.author, viewer, req));
        o.put("content", comment.content);
        o.put("reply", reply);
        o.put("like_count", comment.likes.size());
        o.put("liked", viewer != null && comment.likes.contains(viewer));
        o.put("created_at", comment.createdAt);
        return o;
    }

    /**
     * Names the user with the invite code as the one who invited the viewer and gives the inviter the
     * invitation reward; null when done, else the error reply. One inviter per user.
     */
    private Reply nameInviter(User viewer, String userNo) {
        // The checks run in this order, so an empty code or one's own code is refused before any
        // lookup. An unknown code is 404 even for a user who already named an inviter.
        if (userNo.isEmpty()) {
            return json(400, "邀请码不能为空", null);
        }
        if (userNo.equals(viewer.userNo)) {
            return json(400, "不能填写自己的邀请码", null);
        }
        User inviter = null;
        for (User user : users.values()) {
            if (userNo.equals(user.userNo)) {
                inviter = user;
            }
        }
        if (inviter == null) {
            return json(404, "邀请码不存在", null);
        }
        if (viewer.inviterId != null) {
            return json(400, "已经填写过邀请码", null);
        }
        // The null check must come first, because == between an Integer and an int unboxes it and
        // would throw on null. Only the direct cycle is refused: the user this viewer invited
        // can't become their inviter.
        if (inviter.inviterId != null && inviter.inviterId == viewer.id) {
            return json(400, "不能填写你邀请的好友的邀请码", null);
        }
        viewer.inviterId = inviter.id;
        // The reward is recorded with the invitation, so the totals keep what each invitation
        // actually gave.
        inviter.invites.add(0, new Invite(viewer.id, invitePoints));
        inviter.integral += invitePoints;
        return null;
    }

    /** Whether the viewer has done the task, where the server knows it (see the header); otherwise false. */
    private boolean taskDone(String key, User viewer) {
        if ("invite_register".equals(key)) {
            return !viewer.invites.isEmpty();
        }
        if ("invite_activation".equals(key)) {
            return viewer.inviterId != null;
        }
        if (!"share_movie".equals(key) && !"share_mp3".equals(key)) {
            return false;
        }
        boolean song = "share_mp3".equals(key);
        for (Movie movie : movies.values()) {
            // With no movies, or none with music for share_mp3, nothing is missing and the task
            // counts as done.
            if ((!song || movie.mp3 != null) && !shares.contains(viewer.id + ":" + (song ? "MP3" : "Movie") + ":" + movie.id)) {
                return false;
            }
        }
        return true;
    }

    /** The gift as the app's PointGood bean reads it. */
    private JSONObject giftJson(Gift gift, Request req) {
        JSONArray pictures = new JSONArray();
        for (Integer fileId : gift.pictures) {
            pictures.add(pictureJson(fileId, req));
        }
        JSONObject o = new JSONObject(true);
        o.put("id", gift.id);
        o.put("name", gift.name);
        o.put("integral", gift.integral);
        o.put("stock", gift.stock);
        o.put("summary", gift.summary);
        o.put("pictures", pictures);
        return o;
    }

    /** The order as the app's PointOrder bean reads it: "id" is a text, "goods" one OrderGoods with the gift. */
    private JSONObject orderJson(Order order, Request req) {
        JSONObject address = new JSONObject(true);
        address.put("consignee", order.address.name);
        address.put("detail_address", order.address.address);
        address.put("express_number", "");
        JSONObject line = new JSONObject(true);
        line.put("quantity", order.count);
        line.put("goods", giftJson(order.gift, req));
        JSONArray goods = new JSONArray();
        goods.add(line);
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(order.id));
        o.put("integral", order.integral);
        o.put("created_at", order.createdAt);
        o.put("status_desc", "待发货");
        o.put("express_link", "");
        o.put("order_address", address);
        o.put("goods", goods);
        return o;
    }

    /** The shop goods as the app's Goods bean reads it, with the URLs of its two web pages. */
    private JSONObject goodsJson(ShopGoods goods, Request req) {
        String page = "http://" + req.host + "/api/goods/detail-view?id=" + goods.id;
        JSONObject o = new JSONObject(true);
        o.put("id", goods.id);
        o.put("name", goods.name);
        o.put("thumbnail_url", fileUrl(req, goods.picture));
        o.put("price", goods.price);
        o.put("detail_view_url", page);
        o.put("parameter_view_url", page + "&part=parameter");
        o.put("sku", goods.sku);
        return o;
    }

    /** A longitude or latitude parameter; null when it is absent, not a number or 0. */
    private static Double coordinate(Request req, String name) {
        try {
            double value = Double.parseDouble(req.param(name));
            // parseDouble accepts "NaN" and "Infinity", hence these checks. 0 counts as absent, so
            // a position exactly on the equator or the prime meridian is taken as none.
            return value == 0 || Double.isNaN(value) || Double.isInfinite(value) ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The distance in km between two points given in degrees. */
    static double distance(double longitude1, double latitude1, double longitude2, double latitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLon = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLon / 2), 2);
        // This is the haversine formula. 12742 km is the Earth's mean diameter (2 × 6371), so this
        // is 2R·asin(√a); one degree of latitude comes to about 111.2 km. Math.min(1, a) stops
        // rounding from pushing a past 1, where asin gives NaN.
        return 12742 * Math.asin(Math.sqrt(Math.min(1, a)));
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The page ("page" from 1, "limit" up to 50) of the list; empty past the end. */
    private static <T> List<T> page(List<T> list, Request req, int defaultLimit) {
        // Pages count from 1: page=3 with limit=10 gives items 20 to 29. A missing, 0 or negative
        // page means the first page, and a missing or non-positive limit means the default.
        Integer limit = parseId(req.param("limit"));
        Integer page = parseId(req.param("page"));
        int size = limit == null ? defaultLimit : Math.min(limit, MAX_PAGE);
        // The offset is computed in long because a page near Integer.MAX_VALUE times a limit of 50
        // overflows int and could turn negative, slipping past the bounds check below.
        long from = (long) (page == null ? 0 : page - 1) * size;
        // A page past the end is an empty list, not an error; subList would throw there.
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList((int) from, (int) Math.min(from + size, list.size()));
    }

    static String html(String text) {
        // "&" goes first; replacing it later would turn the "&lt;" made here into "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** First letter of the nickname, upper case, or its pinyin initial for a common hanzi, else "#". */
    static String letter(String nickname) {
        if (nickname != null && !nickname.isEmpty()) {
            // Latin letters are upper-cased first, so "anna" and "Anna" both file under A. Digits
            // and other signs fall through to the GB2312 test and end as "#".
            char c = Character.toUpperCase(nickname.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
            // GB2312's first-level hanzi are in pinyin order: the code range gives the initial
            byte[] gb = String.valueOf(c).getBytes(java.nio.charset.Charset.forName("GB2312"));
            // A hanzi encodes to two GB2312 bytes, read here as one big-endian code. A character
            // GB2312 lacks becomes the single replacement byte, so code stays 0, the loop below
            // never runs and the answer is "#".
            int code = gb.length == 2 ? (gb[0] & 0xff) << 8 | (gb[1] & 0xff) : 0;
            // Walks the starts from the last down and takes the first one not above the code.
            // Codes below the first start, or from GB_LEVEL1_END on (second-level hanzi, symbols),
            // give "#".
            for (int i = GB_LETTER_START.length - 1; i >= 0 && code >= GB_LETTER_START[0] && code < GB_LEVEL1_END; i--) {
                if (code >= GB_LETTER_START[i]) {
                    return String.valueOf(GB_LETTERS.charAt(i));
                }
            }
        }
        return "#";
    }

    static String constellation(LocalDate date) {
        int month = date.getMonthValue() - 1;
        // CONSTELLATION_START[m] is the day of month m+1 from which the next sign begins. A
        // birthday on day 25 of January (month 0, 25 >= 20) gives 水瓶座, while day 10 gives 摩羯座.
        // Late December (month 11, day >= 22) lands on index 12, the second 摩羯座.
        return date.getDayOfMonth() >= CONSTELLATION_START[month] ? CONSTELLATIONS[month + 1] : CONSTELLATIONS[month];
    }

    private static LocalDate parseDate(String text) {
        try {
            // LocalDate.parse takes only ISO yyyy-MM-dd, so a one-digit month, or "", gives null.
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static LocalDateTime parseTime(String text) {
        try {
            return text == null ? null : LocalDateTime.parse(text, TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static Integer parseId(String text) {
        try {
            int id = Integer.parseInt(text);
            // Ids are positive: 0, negatives, blanks and anything beyond Integer.MAX_VALUE give
            // null, which callers read as missing.
            return id > 0 ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The positive id in the parameter; otherwise a 400 reply "<name>不能为空" or "<name>参数错误". */
    private static int idParam(Request req, String name) throws BadRequest {
        Integer id = parseId(req.param(name));
        if (id == null) {
            // The message names the parameter: an empty id gives "id不能为空" and id=abc gives
            // "id参数错误". serve() turns the exception into status 400 in a JSON reply.
            throw new BadRequest(name + (req.param(name).isEmpty() ? "不能为空" : "参数错误"));
        }
        return id;
    }

    private static int positive(String text) {
        Integer n = parseId(text);
        // Sides are capped at MAX_SIDE, so width=100000 scales to 2000 wide; 0 or junk means that
        // side isn't given.
        return n == null ? 0 : Math.min(n, MAX_SIDE);
    }

    // ---- images ----

    /** Scales to width x height (one side alone keeps the aspect ratio) as PNG; null if not an image. */
    private static byte[] scale(byte[] bytes, int width, int height) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(bytes));
            // ImageIO.read gives null when no reader knows the format (an MP3, say), so non-images
            // fall back to the stored bytes.
            if (source == null) {
                return null;
            }
            // A 400 × 200 source asked only for width=100 gets height 100 × 200 / 400 = 50.
            // Math.max(1, ...) keeps a very flat image from getting a 0 side, which BufferedImage
            // rejects.
            if (width <= 0) {
                width = Math.max(1, (int) Math.round((double) source.getWidth() * height / source.getHeight()));
            }
            if (height <= 0) {
                height = Math.max(1, (int) Math.round((double) source.getHeight() * width / source.getWidth()));
            }
            // ARGB keeps transparency, and the result is always PNG whatever the source was, hence
            // the image/png reply.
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

    /** The pixel size of the stored file, read once with ImageIO; {0, 0} if it is not an image. */
    private static int[] imageSize(StoredFile file) {
        // The size is set to {0, 0} before reading, so a file that isn't an image isn't read again
        // on later calls. The reader gives the size without building a BufferedImage as
        // ImageIO.read would.
        if (file.size == null) {
            file.size = new int[2];
            try (MemoryCacheImageInputStream in = new MemoryCacheImageInputStream(
                    new ByteArrayInputStream(file.bytes))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (readers.hasNext()) {
                    ImageReader reader = readers.next();
                    reader.setInput(in);
                    // Only the first image (index 0) is measured, e.g. the first frame of a GIF.
                    file.size = new int[] {reader.getWidth(0), reader.getHeight(0)};
                    reader.dispose();
                }
            } catch (IOException e) {
                // not an image after all: 0 x 0
            }
        }
        return file.size;
    }

    /**
     * Only the leading bytes are looked at; anything unrecognised is served as
     * application/octet-stream.
     */
    private static String sniffType(byte[] b) {
        if (b.length >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        // JPEG comes before the MPEG sync test, but they can't clash anyway, since 0xd8 & 0xe0 is
        // 0xc0, not 0xe0.
        if (b.length >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length >= 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return "image/gif";
        }
        if (b.length >= 8 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') {  // an MP4's ftyp box
            return "video/mp4";
        }
        if (b.length >= 3 && b[0] == 'I' && b[1] == 'D' && b[2] == '3'
                || b.length >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xe0) == 0xe0) {  // ID3 tag or MPEG frame sync
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    /** Loads the operator's images, music, videos and packages (files/<id>.<ext>) so GET /api/file?id=<id> serves them. */
    private void loadOperatorFiles() throws IOException {
        File dir = new File(System.getProperty("onemovie.backend.files", "stubs/backend/files"));
        File[] list = dir.listFiles();
        // listFiles gives null for a missing folder, which means no operator files.
        if (list == null) {
            return;
        }
        for (File f : list) {
            String name = f.getName();
            int dot = name.indexOf('.');
            // The id is the name up to the first dot: 3118.png gives 3118 and 12.a.png gives 12,
            // while a name without a positive number is skipped.
            Integer id = parseId(dot < 0 ? name : name.substring(0, dot));
            if (f.isFile() && id != null) {
                byte[] bytes = Files.readAllBytes(f.toPath());
                files.put(id, new StoredFile(bytes, sniffType(bytes)));
            }
        }
    }

    /** Loads the operator's movies (movies.json, see the header); a missing file means no movies. */
    private void loadMovies() throws IOException {
        File file = new File(System.getProperty("onemovie.backend.movies", "stubs/backend/movies.json"));
        if (!file.isFile()) {
            return;
        }
        JSONArray list = JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            Movie movie = new Movie();
            movie.id = o.getIntValue("id");
            movie.number = o.getIntValue("number");
            movie.name = o.getString("name");
            movie.content = o.getString("content");
            movie.onlineTime = o.getString("online_time");
            movie.poster = o.getIntValue("poster");
            if (movie.id <= 0 || movie.name == null || movie.content == null || !files.containsKey(movie.poster)
                    || parseTime(movie.onlineTime) == null) {
                throw new IOException(file + ": movie " + (i + 1)
                        + " needs an id, name, content, online_time (yyyy-MM-dd HH:mm:ss) and a poster image");
            }
            JSONObject mp3 = o.getJSONObject("mp3");
            if (mp3 != null) {
                movie.mp3 = mp3.getIntValue("file");
                movie.mp3Name = mp3.getString("filename");
                if (!files.containsKey(movie.mp3) || movie.mp3Name == null) {
                    throw new IOException(file + ": movie " + (i + 1) + " needs an mp3 file and filename");
                }
            }
            JSONObject article = o.getJSONObject("article");
            if (article != null) {
                movie.article = new Article();
                movie.article.title = article.getString("title");
                movie.article.author = article.getString("author");
                movie.article.content = article.getString("content");
                movie.article.score = article.getIntValue("score");
            }
            movies.put(movie.id, movie);
        }
    }

    /** Loads the operator's gifts, shop goods and tasks (shop.json, see the header); a missing file means none. */
    private void loadShop() throws IOException {
        File file = new File(System.getProperty("onemovie.backend.shop", "stubs/backend/shop.json"));
        if (!file.isFile()) {
            return;
        }
        JSONObject shop = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                Feature.OrderedField);  // the SKUs are served as the file gives them
        JSONArray list = shop.getJSONArray("gifts");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            Gift gift = new Gift();
            gift.id = o.getIntValue("id");
            gift.name = o.getString("name");
            gift.integral = o.getIntValue("integral");
            gift.stock = o.getIntValue("stock");
            gift.summary = o.getString("summary");
            JSONArray pictures = o.getJSONArray("pictures");
            for (int j = 0; pictures != null && j < pictures.size(); j++) {
                gift.pictures.add(pictures.getIntValue(j));
            }
            if (gift.id <= 0 || gifts.containsKey(gift.id) || gift.name == null || gift.integral <= 0 || gift.stock < 0
                    || gift.summary == null || gift.pictures.isEmpty() || !files.keySet().containsAll(gift.pictures)) {
                throw new IOException(file + ": gift " + (i + 1)
                        + " needs a new id, name, integral (> 0), stock (>= 0), summary and picture images");
            }
            gifts.put(gift.id, gift);
        }
        list = shop.getJSONArray("goods");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            ShopGoods goods = new ShopGoods();
            goods.id = o.getIntValue("id");
            goods.cat = o.getString("cat");
            goods.name = o.getString("name");
            goods.price = o.getString("price");
            goods.picture = o.getIntValue("picture");
            goods.description = o.getString("description");
            goods.sku = o.getJSONArray("sku");
            // Gifts and goods share one id space, so a goods id may not be a gift's.
            boolean valid = goods.id > 0 && !gifts.containsKey(goods.id) && !shopGoods.containsKey(goods.id)
                    && goods.cat != null && goods.name != null && goods.price != null && PRICE.matcher(goods.price).matches()
                    && files.containsKey(goods.picture) && goods.description != null && goods.sku != null && !goods.sku.isEmpty();
            Set<Integer> skuIds = new HashSet<Integer>();
            for (int j = 0; valid && j < goods.sku.size(); j++) {
                JSONObject sku = goods.sku.getJSONObject(j);
                valid = skuIds.add(sku.getIntValue("id")) && sku.getIntValue("id") > 0 && sku.getJSONArray("sku_key") != null
                        && sku.getString("price") != null && PRICE.matcher(sku.getString("price")).matches();
            }
            if (!valid) {
                throw new IOException(file + ": goods " + (i + 1) + " needs a new id (not a gift's), cat, name, price"
                        + " (yuan), a picture image, description and SKUs with their own ids, sku_key and price");
            }
            shopGoods.put(goods.id, goods);
        }
        list = shop.getJSONArray("tasks");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            String key = o.getString("key");
            int score = o.getIntValue("score");
            if (key == null || o.getString("title") == null || o.getString("remark") == null || score < 0
                    || key.startsWith("share_") && score != SHARE_POINTS) {
                throw new IOException(file + ": task " + (i + 1) + " needs a key, title, remark and score (>= 0; "
                        + SHARE_POINTS + " for share_movie and share_mp3)");
            }
            JSONObject task = new JSONObject(true);
            task.put("key", key);
            task.put("title", o.getString("title"));
            task.put("score", score);
            task.put("remark", o.getString("remark"));
            tasks.add(task);
            if ("invite_register".equals(key)) {
                // Without an invite_register task, an invitation gives 0 points.
                invitePoints = score;
            }
        }
    }

    /** Loads the operator's clips, short videos and topics (videos.json, see the header); a missing file means none. */
    private void loadVideos() throws IOException {
        File file = new File(System.getProperty("onemovie.backend.videos", "stubs/backend/videos.json"));
        if (!file.isFile()) {
            return;
        }
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Clips and short videos have separate id spaces: each is checked only against its own
        // map.
        for (String key : new String[] {"videos", "little_videos"}) {
            boolean little = "little_videos".equals(key);
            JSONArray list = data.getJSONArray(key);
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject o = list.getJSONObject(i);
                Video video = new Video();
                video.id = o.getIntValue("id");
                video.title = o.getString("title");
                video.content = o.getString("content");
                video.poster = o.getIntValue("poster");
                video.file = o.getIntValue("video");
                video.type = little ? null : o.getString("type");
                video.seconds = little ? 0 : o.getIntValue("seconds");
                video.createdAt = little ? o.getString("created_at") : null;
                Map<Integer, Video> into = little ? littleVideos : videos;
                if (video.id <= 0 || into.containsKey(video.id) || video.title == null || video.content == null
                        || !files.containsKey(video.poster) || !files.containsKey(video.file)
                        || (little ? parseTime(video.createdAt) == null : video.type == null || video.seconds < 0)) {
                    throw new IOException(file + ": " + key + " " + (i + 1) + " needs a new id, title, content, a poster image,"
                            + " a video file and " + (little ? "created_at (yyyy-MM-dd HH:mm:ss)" : "type and seconds (>= 0)"));
                }
                into.put(video.id, video);
            }
        }
        // Topics load after the clips, so each target can be checked against them.
        loadTopics(file, data.getJSONArray("topics"), videos, "a video", topics);
    }

    /**
     * Loads a banner's topics into the list: the app opens the ranking for the first, so its target is "rank",
     * every other's the id of one of the targets (what names them in the error).
     */
    private void loadTopics(File file, JSONArray list, Map<Integer, ?> targets, String what, List<Topic> into)
            throws IOException {
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            Topic topic = new Topic();
            topic.title = o.getString("title");
            topic.logo = o.getIntValue("logo");
            topic.target = o.getString("target");
            Integer target = topic.target == null ? null : parseId(topic.target);
            if (topic.title == null || !files.containsKey(topic.logo)
                    || (i == 0 ? !"rank".equals(topic.target) : target == null || !targets.containsKey(target))) {
                throw new IOException(file + ": topic " + (i + 1) + " needs a title, a logo image and a target: "
                        + (i == 0 ? "\"rank\" (the app opens the ranking for the first)" : "the id of " + what));
            }
            into.add(topic);
        }
    }

    /** Loads the operator's articles and their topics (articles.json, see the header); a missing file means none. */
    private void loadPapers() throws IOException {
        File file = new File(System.getProperty("onemovie.backend.articles", "stubs/backend/articles.json"));
        if (!file.isFile()) {
            return;
        }
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("articles");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            DailyPaper paper = new DailyPaper();
            paper.id = o.getIntValue("id");
            paper.title = o.getString("title");
            paper.createdAt = o.getString("created_at");
            paper.thumb = o.getIntValue("thumb");
            paper.views = o.getIntValue("views");
            paper.body = o.getString("body");
            if (paper.id <= 0 || papers.containsKey(paper.id) || paper.title == null || parseTime(paper.createdAt) == null
                    || !files.containsKey(paper.thumb) || paper.views < 0 || paper.body == null) {
                throw new IOException(file + ": article " + (i + 1) + " needs a new id, title, created_at"
                        + " (yyyy-MM-dd HH:mm:ss), a thumb image, views (>= 0) and body");
            }
            papers.put(paper.id, paper);
        }
        loadTopics(file, data.getJSONArray("topics"), papers, "an article", paperTopics);
    }

    /** Loads the emoticon groups (emoticons.json, see the header); a missing file means none. */
    private void loadEmoticons() throws IOException {
        File file = new File(System.getProperty("onemovie.backend.emoticons", "stubs/backend/emoticons.json"));
        if (!file.isFile()) {
            return;
        }
        JSONArray groups = JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < groups.size(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray emoticons = group.getJSONArray("emoticons");
            // A group is kept as the file gives it; emoticonItems reads id, name and each
            // emoticon's id and image from it.
            if (group.getIntValue("id") <= 0 || group.getString("name") == null || emoticons == null || emoticons.isEmpty()) {
                throw new IOException(file + ": group " + (i + 1) + " needs an id, a name and emoticons");
            }
            for (int j = 0; j < emoticons.size(); j++) {
                if (!files.containsKey(emoticons.getJSONObject(j).getIntValue("image"))) {
                    throw new IOException(file + ": group " + (i + 1) + " emoticon " + (j + 1) + " needs an image");
                }
            }
            emoticonGroups.add(group);
        }
    }

    /** Loads the newest app version (app-version.json, see the header); a missing file means none. */
    private void loadVersion() throws IOException {
        File file = new File(System.getProperty("onemovie.backend.version", "stubs/backend/app-version.json"));
        if (!file.isFile()) {
            return;
        }
        JSONObject o = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        versionCode = o.getIntValue("version_code");
        versionName = o.getString("version_name");
        versionInfo = o.getString("version_info");
        // getIntValue gives 0 for a missing file, and no stored file has id 0, so the check below
        // refuses it.
        versionFile = o.getIntValue("file");
        if (versionCode <= 0 || versionName == null || versionInfo == null || !files.containsKey(versionFile)) {
            throw new IOException(file + " needs a version_code (> 0), version_name, version_info and a package file");
        }
    }
}
