/*
 * Backend stand-in: a small working replacement for the app's backend (which cannot be reached
 * here), for tests and local runs. It speaks HTTPS on localhost only, with the self-signed
 * certificate stubs/server/localhost.p12 (password in stubs/server/README.md), and serves the
 * endpoints the running app calls in the app's response envelope
 * {code, success, data, reason, message, serverTime, processTime}. Every reply is computed from the
 * request and the state kept here (users, tokens, SMS codes, profiles, topics with comments and likes,
 * lives (topics of type "YW"), projects with stars, messages, honors, uploaded files, splash config,
 * app and H5 versions).
 *
 * Tests:   BackendStandIn server = BackendStandIn.start(443); ... server.stop();
 * On its own: see stubs/server/README.md (main below).
 *
 * Sign-in: the OpenAccount stand-in issues session tokens
 * "oa1.<base64url(JSON {openAccountId, mobile, iat})>.<hex HMAC-SHA256 of the base64url part>"
 * keyed with OA_HMAC_KEY; /api2/identity/openaccount_token_validate verifies them.
 */
package org.belsaria.pashanhu.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {

    public static final int DEFAULT_PORT = 443;
    /** Key of the OpenAccount stand-in's token HMAC (shared contract with stubs/src). */
    public static final String OA_HMAC_KEY = "pashanhu-openaccount-standin";
    public static final String KEYSTORE_PASSWORD = "standin-localhost";
    public static final String KEYSTORE_PROPERTY = "backend.standin.keystore";

    static final int OK = 200;
    static final int INVALID_PARAMS = 10011;
    static final int TOKEN_INVALID = 10006;
    static final int TOKEN_REVOKED = 10007;
    static final int TOKEN_EXPIRED = 10008;
    static final int LOGIN_REQUIRED = 10009;
    static final int MOBILE_REGISTERED = 20002;
    static final int MOBILE_INVALID = 20003;
    static final int SMS_CODE_INVALID = 20004;
    static final int SMS_TOO_FAST = 20005;
    static final int TOPIC_INVALID = 20007;
    static final int TITLE_INVALID = 20011;
    static final int CONTENT_INVALID = 20012;
    static final int COMMENT_CONTENT_INVALID = 20017;
    static final int INVALID_OWNER = 20020;
    static final int FILE_INVALID = 20022;
    static final int ACCOUNT_BOUND = 20039;
    static final int USER_NOT_EXIST = 20050;
    static final int MSG_NOT_EXIST = 20054;
    static final int ATTACHMENT_LIMIT = 170100;

    static final int SMS_TIMEOUT_SECONDS = 60;
    static final long SMS_VALID_MILLIS = 10 * 60 * 1000L;
    static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 3600 * 1000;
    static final int TOPIC_PAGE_SIZE = 20;
    static final int MSG_PAGE_SIZE = 20;
    static final int MAX_ATTACHMENTS = 5;
    static final int MAX_RECORDED_REQUESTS = 1000;

    // ---------------------------------------------------------------- state records

    static final class User {
        long id;
        String userName;
        String mobile;
        String openAccountId;
        String nick;
        String avatar;
        String email = "";
        String introduction = "";
        String organization = "";
        String subject = "";
        String realName = "";
        String province = "";
        String city = "";
        String region = "";
        int level = 1;
        final Map<String, Object> extra = new LinkedHashMap<>();
    }

    static final class Token {
        String token;
        long userId;
        String deviceId;
        long expiresAt;
        boolean revoked;
    }

    static final class Sms {
        String mobile;
        String vstype;
        String code;
        String session;
        long sentAt;
        long verifiedAt;
    }

    /** A file kept by an upload; served back at its url. */
    public static final class StoredFile {
        public final long id;
        public final String name;
        public final String mime;
        public final String ownerUserName;
        public final String url;
        final byte[] bytes;

        StoredFile(long id, String name, String mime, String ownerUserName, String url, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.mime = mime;
            this.ownerUserName = ownerUserName;
            this.url = url;
            this.bytes = bytes;
        }

        public byte[] bytes() {
            return bytes.clone();
        }
    }

    static final class Comment {
        long userId;
        String content;
        String replyUserName;
    }

    static final class Topic {
        long id;
        String type;
        String title;
        String content;
        String summary;
        List<String> imgs = new ArrayList<>();
        long authorId;
        long createdAt;
        final Set<Long> voters = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        Long projectId;
    }

    static final class Project {
        long id;
        String title;
        String slogan;
        String summary;
        String desc;
        String image;
        String organization;
        String status;
        String tagType;
        boolean promoted;
        final Set<String> memberMobiles = new LinkedHashSet<>();
        final Set<Long> followers = new LinkedHashSet<>();
    }

    static final class Msg {
        long id;
        long toUserId;
        Long senderId; // null: the system account
        String content;
        String dataType = "";
        String targetUrl = "";
        String joinUrl = "";
        boolean isJoined;
        boolean unread = true;
        boolean deleted;
        long sentAt;
    }

    /** A system message every new user finds in the inbox (the app cannot create these). */
    static final class SeedMsg {
        String content;
        String dataType;
        String targetUrl;
        String joinUrl;
    }

    static final class HonorAward {
        int id;
        String mobile;
        String which;
        String name;
        String description;
        int priority;
        String salutation;
        long honoredTime;
        String shareDescription;
        String certificateImgUrl;
        boolean received;
    }

    static final class Attachment {
        long id;
        long publicityId;
        long uploaderId;
        StoredFile file;
        long ctime;
    }

    static final class ResourceMessage {
        long id;
        String msg;
        String resourceId;
        String resourceType;
        long senderId;
        long sentAt;
    }

    static final class StandInError extends RuntimeException {
        final int code;

        StandInError(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- server

    private final HttpsServer httpsServer;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();
    private final List<StandInRequest> requests = new CopyOnWriteArrayList<>();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> openAccountMobiles = new HashMap<>();
    private final Map<String, Sms> smsByMobile = new HashMap<>();
    private final Map<Long, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, byte[]> staticFiles = new HashMap<>();
    private final Map<Long, Topic> topics = new LinkedHashMap<>();
    private final Map<Long, Project> projects = new LinkedHashMap<>();
    private final Map<Long, Msg> msgs = new LinkedHashMap<>();
    private final List<SeedMsg> seedMsgs = new ArrayList<>();
    private final List<HonorAward> honors = new ArrayList<>();
    private final Map<Long, Attachment> attachments = new LinkedHashMap<>();
    private final List<ResourceMessage> resourceMessages = new ArrayList<>();
    private long nextUserId = 1;
    private long nextTopicId = 1;
    private long nextMsgId = 1;
    private long nextAttachmentId = 1;
    private long nextResourceMessageId = 1;
    private JSONObject splash;
    private JSONObject appRelease;
    private JSONObject h5Package;
    private String dropNextPath;

    private BackendStandIn(int port) throws IOException {
        SSLContext ssl = sslContext();
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        httpsServer.setExecutor(executor);
        httpsServer.createContext("/", this::handle);
        seed();
        httpsServer.start();
    }

    /** Starts the stand-in on localhost:port (0 picks a free port). */
    public static BackendStandIn start(int port) {
        try {
            return new BackendStandIn(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public static BackendStandIn start() {
        return start(DEFAULT_PORT);
    }

    public void stop() {
        httpsServer.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return httpsServer.getAddress().getPort();
    }

    /** "localhost" on the default HTTPS port (the app's testing API/site domain), else "localhost:port". */
    public String host() {
        return port() == 443 ? "localhost" : "localhost:" + port();
    }

    public String baseUrl() {
        return "https://" + host();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendStandIn server = start(port);
        System.out.println("Backend stand-in listening on " + server.baseUrl() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(keystoreFile())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load the stand-in's certificate", e);
        }
    }

    /** The .p12: system property backend.standin.keystore, else stubs/server/localhost.p12 of the project. */
    static File keystoreFile() {
        String configured = System.getProperty(KEYSTORE_PROPERTY);
        if (configured != null) {
            return new File(configured);
        }
        File local = new File("stubs/server/localhost.p12");
        if (local.isFile()) {
            return local;
        }
        try {
            // target/test-classes -> project base directory
            File classes = new File(BackendStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File fromBase = new File(classes.getParentFile().getParentFile(), "stubs/server/localhost.p12");
            if (fromBase.isFile()) {
                return fromBase;
            }
        } catch (Exception ignored) {
            // fall through to the relative path
        }
        return local;
    }

    // ---------------------------------------------------------------- seed (things the app cannot create)

    private void seed() {
        staticFiles.put("/static/avatar/default.png", png(0x9E9E9E));
        staticFiles.put("/static/avatar/system.png", png(0x2E7D32));
        staticFiles.put("/static/splash.png", png(0x1565C0));
        staticFiles.put("/static/project/1.png", png(0xEF6C00));
        staticFiles.put("/static/project/2.png", png(0x6A1B9A));
        staticFiles.put("/static/project/3.png", png(0x00838F));
        staticFiles.put("/static/honor/certificate.png", png(0xC62828));

        addProject("乡村图书角", "让每个乡村学校都有图书角", "为乡村小学建设图书角并组织阅读活动",
                "爬山虎乡村教育公益团队", "进行中", "推荐", true, "13800138000");
        addProject("科学实验箱", "把实验带进课堂", "为乡村教师提供科学课实验材料与教案",
                "青年教师联盟", "进行中", "推荐", true);
        addProject("假期支教计划", "暑期走进乡村课堂", "招募师范生在暑期开展支教活动",
                "师范生公益社", "已结束", "支教", false);

        SeedMsg welcome = new SeedMsg();
        welcome.content = "<p>欢迎加入爬山虎！完善个人资料，让更多伙伴认识你。</p>";
        welcome.dataType = "SYSTEM";
        welcome.targetUrl = "/app/create_profile.html";
        welcome.joinUrl = "";
        seedMsgs.add(welcome);
        SeedMsg invite = new SeedMsg();
        invite.content = "<p>“乡村图书角”项目圈子邀请你加入。</p>";
        invite.dataType = "CIRCLE_INVITE";
        invite.targetUrl = "/app/index.html#/project-detail/1";
        invite.joinUrl = "/app/index.html?join=1#/project-detail/1";
        seedMsgs.add(invite);

        awardHonor("13800138000", "2018", "未来乡村教育家", "2018 年度入选者", 1, "同学");

        splash = new JSONObject(true);
        long nowSeconds = System.currentTimeMillis() / 1000;
        splash.put("imgUrl", "/static/splash.png");
        splash.put("startTime", nowSeconds - 24 * 3600);
        splash.put("endTime", nowSeconds + 365L * 24 * 3600);
        splash.put("link", "/app/index.html#/home");
    }

    /** Adds a project (the app has no way to create one); members are given by mobile. Returns its id. */
    public long addProject(String title, String slogan, String desc, String organization, String status,
                           String tagType, boolean promoted, String... memberMobiles) {
        synchronized (lock) {
            Project p = new Project();
            p.id = projects.size() + 1;
            p.title = title;
            p.slogan = slogan;
            p.summary = slogan;
            p.desc = desc;
            p.organization = organization;
            p.status = status;
            p.tagType = tagType;
            p.promoted = promoted;
            String image = "/static/project/" + p.id + ".png";
            if (!staticFiles.containsKey(image)) {
                staticFiles.put(image, png(0x558B2F));
            }
            p.image = image;
            Collections.addAll(p.memberMobiles, memberMobiles);
            projects.put(p.id, p);
            return p.id;
        }
    }

    /** Certifies a user and gives them a funding account of this type, 1 bank or 2 Alipay (the app cannot). */
    public void certify(String userName, int fundingAccountType) {
        synchronized (lock) {
            User u = userByName(userName);
            u.extra.put("zhimaCertified", true);
            u.extra.put("isFundingUser", true);
            u.extra.put("fundingUser", true);
            u.extra.put("fundingAccountType", fundingAccountType);
        }
    }

    /** Awards an honor to the user with this mobile (the app cannot create honors). Returns its id. */
    public int awardHonor(String mobile, String which, String name, String description, int priority, String salutation) {
        synchronized (lock) {
            HonorAward h = new HonorAward();
            h.id = honors.size() + 1;
            h.mobile = mobile;
            h.which = which;
            h.name = name;
            h.description = description;
            h.priority = priority;
            h.salutation = salutation;
            h.honoredTime = System.currentTimeMillis();
            h.shareDescription = name + "：" + description;
            h.certificateImgUrl = "/static/honor/certificate.png";
            honors.add(h);
            return h.id;
        }
    }

    /** Sets the splash config; a null imgUrl means none. Times in epoch seconds. */
    public void setSplash(String imgUrl, long startTime, long endTime, String link) {
        synchronized (lock) {
            if (imgUrl == null) {
                splash = null;
                return;
            }
            splash = new JSONObject(true);
            splash.put("imgUrl", imgUrl);
            splash.put("startTime", startTime);
            splash.put("endTime", endTime);
            splash.put("link", link);
        }
    }

    /** Publishes an app release (versionCode) whose APK the server serves; version 0 withdraws it. */
    public void setAppRelease(int versionCode, boolean forceUpdate) {
        synchronized (lock) {
            if (versionCode <= 0) {
                appRelease = null;
                return;
            }
            String path = "/download/pashanhu-" + versionCode + ".apk";
            staticFiles.put(path, ("stand-in apk " + versionCode).getBytes(StandardCharsets.UTF_8));
            appRelease = new JSONObject(true);
            appRelease.put("version", versionCode);
            appRelease.put("app_download_url", path);
            appRelease.put("android_force_update", forceUpdate);
        }
    }

    /** Publishes an H5 package: the given files (path inside the zip -> bytes) zipped and served. */
    public void setH5Package(String version, Map<String, byte[]> entries) {
        synchronized (lock) {
            if (version == null) {
                h5Package = null;
                return;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                    out.putNextEntry(new ZipEntry(e.getKey()));
                    out.write(e.getValue());
                    out.closeEntry();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            byte[] bytes = zip.toByteArray();
            String path = "/h5/" + version + ".zip";
            staticFiles.put(path, bytes);
            h5Package = new JSONObject(true);
            h5Package.put("version", version);
            h5Package.put("url", path);
            h5Package.put("html5_md5", md5Hex(bytes));
        }
    }

    /** Cuts off the next request to this path: the connection closes with no answer, as a broken network does. */
    public void dropNextRequest(String path) {
        synchronized (lock) {
            dropNextPath = normalize(path);
        }
    }

    // ---------------------------------------------------------------- read-only accessors for tests

    public List<StandInRequest> requests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    public StandInRequest lastRequest() {
        List<StandInRequest> all = requests();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The requests to this path (trailing slash ignored), oldest first. */
    public List<StandInRequest> requests(String path) {
        List<StandInRequest> matched = new ArrayList<>();
        for (StandInRequest r : requests()) {
            if (normalize(r.path).equals(normalize(path))) {
                matched.add(r);
            }
        }
        return matched;
    }

    /** The last request to this path (trailing slash ignored), or null. */
    public StandInRequest lastRequest(String path) {
        List<StandInRequest> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (normalize(all.get(i).path).equals(normalize(path))) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The SMS code last sent to this mobile (nothing is really sent), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (lock) {
            Sms sms = smsByMobile.get(mobile);
            return sms == null ? null : sms.code;
        }
    }

    public List<StoredFile> uploadedFiles() {
        synchronized (lock) {
            return new ArrayList<>(files.values());
        }
    }

    /** The user as profile_info would return it, or null. */
    public JSONObject profile(String userName) {
        synchronized (lock) {
            User u = userByName(userName);
            return u == null ? null : profileJson(u);
        }
    }

    /** Current access token of a user (the last one issued and still valid), or null. */
    public String tokenOf(String userName) {
        synchronized (lock) {
            User u = userByName(userName);
            String found = null;
            for (Token t : tokens.values()) {
                if (u != null && t.userId == u.id && !t.revoked && t.expiresAt > System.currentTimeMillis()) {
                    found = t.token;
                }
            }
            return found;
        }
    }

    public boolean isTokenValid(String token) {
        synchronized (lock) {
            Token t = tokens.get(token);
            return t != null && !t.revoked && t.expiresAt > System.currentTimeMillis();
        }
    }

    /** Makes a token expire now (so the next use answers 10008). */
    public void expireToken(String token) {
        synchronized (lock) {
            Token t = tokens.get(token);
            if (t != null) {
                t.expiresAt = System.currentTimeMillis() - 1;
            }
        }
    }

    /** Usernames following a project. */
    public Set<String> stargazers(long projectId) {
        synchronized (lock) {
            Set<String> names = new LinkedHashSet<>();
            Project p = projects.get(projectId);
            if (p != null) {
                for (Long id : p.followers) {
                    names.add(users.get(id).userName);
                }
            }
            return names;
        }
    }

    /** A topic as the list returns it (for an anonymous reader), or null. */
    public JSONObject topic(long id) {
        synchronized (lock) {
            Topic t = topics.get(id);
            return t == null ? null : topicJson(t, null);
        }
    }

    public List<JSONObject> topics() {
        synchronized (lock) {
            List<JSONObject> list = new ArrayList<>();
            for (Topic t : topics.values()) {
                list.add(topicJson(t, null));
            }
            Collections.reverse(list);
            return list;
        }
    }

    /** Who liked a topic (usernames). */
    public Set<String> voters(long topicId) {
        synchronized (lock) {
            Set<String> names = new LinkedHashSet<>();
            Topic t = topics.get(topicId);
            if (t != null) {
                for (Long id : t.voters) {
                    names.add(users.get(id).userName);
                }
            }
            return names;
        }
    }

    /** A user's inbox, newest first, deleted ones included (with "deleted": true). */
    public List<JSONObject> messages(String userName) {
        synchronized (lock) {
            List<JSONObject> list = new ArrayList<>();
            User u = userByName(userName);
            if (u == null) {
                return list;
            }
            for (Msg m : msgs.values()) {
                if (m.toUserId == u.id) {
                    JSONObject j = msgJson(m);
                    j.put("deleted", m.deleted);
                    list.add(0, j);
                }
            }
            return list;
        }
    }

    public int unreadCount(String userName) {
        synchronized (lock) {
            User u = userByName(userName);
            return u == null ? 0 : unread(u);
        }
    }

    public boolean isMessageRead(long msgId) {
        synchronized (lock) {
            Msg m = msgs.get(msgId);
            return m != null && !m.unread;
        }
    }

    public boolean isMessageDeleted(long msgId) {
        synchronized (lock) {
            Msg m = msgs.get(msgId);
            return m != null && m.deleted;
        }
    }

    /** Whether the honor's certificate was accepted. */
    public boolean isHonorCertificateReceived(int honorId) {
        synchronized (lock) {
            for (HonorAward h : honors) {
                if (h.id == honorId) {
                    return h.received;
                }
            }
            return false;
        }
    }

    public List<JSONObject> publicityAttachments(long publicityId) {
        synchronized (lock) {
            List<JSONObject> list = new ArrayList<>();
            for (Attachment a : attachments.values()) {
                if (a.publicityId == publicityId) {
                    list.add(attachmentJson(a));
                }
            }
            return list;
        }
    }

    /** Messages sent to a resource stream by /api2/msg/send/ (e.g. a live). */
    public List<JSONObject> resourceMessages(String resourceType, String resourceId) {
        synchronized (lock) {
            List<JSONObject> list = new ArrayList<>();
            for (ResourceMessage m : resourceMessages) {
                if (m.resourceType.equals(resourceType) && m.resourceId.equals(resourceId)) {
                    list.add(resourceMessageJson(m));
                }
            }
            return list;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        long began = System.currentTimeMillis();
        try {
            synchronized (lock) {
                if (normalize(exchange.getRequestURI().getPath()).equals(dropNextPath)) {
                    dropNextPath = null;
                    return; // closed below before any answer
                }
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            StandInRequest req = new StandInRequest(exchange.getRequestMethod().toUpperCase(Locale.ROOT),
                    exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders(), body);
            requests.add(req);
            while (requests.size() > MAX_RECORDED_REQUESTS) {
                requests.remove(0);
            }

            byte[] fileBytes = null;
            String fileMime = null;
            synchronized (lock) {
                StoredFile f = fileAt(req.path);
                if (f != null) {
                    fileBytes = f.bytes;
                    fileMime = f.mime;
                } else if (staticFiles.containsKey(req.path)) {
                    fileBytes = staticFiles.get(req.path);
                    fileMime = mimeOf(req.path);
                }
            }
            if (fileBytes != null) {
                send(exchange, 200, fileMime, fileBytes, null);
                return;
            }

            JSONObject envelope = new JSONObject(true);
            String[] setCookie = new String[1];
            int status = 200;
            try {
                Object data;
                synchronized (lock) {
                    data = route(req, setCookie);
                }
                if (data == null) {
                    status = 404;
                    envelope.put("code", 404);
                    envelope.put("success", false);
                    envelope.put("data", null);
                    envelope.put("reason", "no such path: " + req.path);
                    envelope.put("message", "Not Found");
                } else {
                    envelope.put("code", OK);
                    envelope.put("success", true);
                    envelope.put("data", data);
                    envelope.put("reason", null);
                    envelope.put("message", "OK");
                }
            } catch (StandInError e) {
                envelope.put("code", e.code);
                envelope.put("success", false);
                envelope.put("data", null);
                envelope.put("reason", e.getMessage());
                envelope.put("message", e.getMessage());
            }
            envelope.put("serverTime", System.currentTimeMillis());
            envelope.put("processTime", System.currentTimeMillis() - began);
            byte[] out = JSON.toJSONString(envelope, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            send(exchange, status, "application/json;charset=UTF-8", out, setCookie[0]);
        } catch (RuntimeException e) {
            JSONObject envelope = new JSONObject(true);
            envelope.put("code", 500);
            envelope.put("success", false);
            envelope.put("data", null);
            envelope.put("reason", String.valueOf(e));
            envelope.put("message", "server error");
            send(exchange, 200, "application/json;charset=UTF-8",
                    JSON.toJSONString(envelope, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String mime, byte[] body, String setCookie)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", mime);
        if (setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static String normalize(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** Returns the payload for `data`, or null for an unknown path. Runs under the lock. */
    private Object route(StandInRequest req, String[] setCookie) {
        String path = normalize(req.path);
        boolean post = req.method.equals("POST");
        switch (path) {
            // config
            case "/api2/config/bootAnimation": return splashConfig();
            case "/api/mobile_app/version/get": return appVersion(req);
            case "/api/media/get": return h5Version();
            // files
            case "/api2/file/upload":
            case "/api/file/upload": return upload(req);
            // login, SMS, identity
            case "/api/sms/send_code": return sendCode(req, setCookie);
            case "/api/sms/verify_code": return verifyCode(req);
            case "/api2/identity/openaccount_token_validate": return openAccountTokenValidate(req);
            case "/api2/identity/bind_user": return bindUser(req);
            case "/api2/identity/logout":
            case "/api2/user/log_out": return logout(req);
            // profiles
            case "/api2/user/profile_info": return profileInfo(req.param("username"));
            case "/api/user/profile": return profileInfo(req.param("username"));
            case "/api2/user/profile": return post ? updateProfile(req) : profileByOpenAccount(req);
            case "/api2/config": return userConfig(req);
            case "/api/user/user_change_mobile": return changeMobile(req);
            // topics
            case "/api2/topic/list": return topicList(req);
            case "/api/topic/new":
            case "/api2/topic/new": return newTopic(req);
            case "/api/user/topics": return userTopics(req);
            case "/api/topic/comment/add": return addComment(req);
            case "/api/vote": return vote(req);
            // projects
            case "/api2/v2/project/detail": return projectDetail(req);
            case "/api2/v2/project/list4user": return projectsOfUser(req);
            case "/api2/star": return star(req);
            case "/api2/v2/project/getPromotedProjects": return promotedProjects(req);
            case "/api2/search/projectQuery": return searchProjects(req);
            // publicity attachments
            case "/api2/publicity/resource/upload_v2": return uploadAttachment(req);
            case "/api2/publicity/resources_v2": return listAttachments(req);
            case "/api2/publicity/resource/deletion": return deleteAttachment(req);
            // messages
            case "/api/msgbox/dialog": return msgbox(req);
            case "/api/msgbox/unread_count": return unreadCount(req);
            case "/api2/msg/send": return sendResourceMessage(req);
            case "/api2/msg/readed": return readMessage(req);
            case "/api2/msg/deletion": return deleteMessage(req);
            // honors
            case "/api2/honor/list": return honorList(req);
            case "/api2/honor/certificate/receive": return receiveCertificate(req);
            default:
                if (path.startsWith("/api2/topic/detail/") && !post) {
                    Topic t = topics.get(parseLong(path.substring("/api2/topic/detail/".length()), TOPIC_INVALID));
                    if (t == null) {
                        throw new StandInError(TOPIC_INVALID, "话题不存在");
                    }
                    return topicJson(t, optionalUser(req));
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- auth

    private User requireUser(StandInRequest req) {
        String token = req.header("MobileToken");
        if (token == null || token.isEmpty()) {
            throw new StandInError(LOGIN_REQUIRED, "请先登录");
        }
        Token t = tokens.get(token);
        if (t == null) {
            throw new StandInError(TOKEN_INVALID, "用户授权失败");
        }
        if (t.revoked) {
            throw new StandInError(TOKEN_REVOKED, "用户授权禁用");
        }
        if (t.expiresAt <= System.currentTimeMillis()) {
            throw new StandInError(TOKEN_EXPIRED, "登录信息过期");
        }
        return users.get(t.userId);
    }

    /** The caller if it sent a valid token, else null (public reads). */
    private User optionalUser(StandInRequest req) {
        try {
            return requireUser(req);
        } catch (StandInError e) {
            return null;
        }
    }

    private Token issueToken(User u) {
        Token t = new Token();
        t.token = hex(randomBytes(16));
        t.userId = u.id;
        t.deviceId = "d-" + hex(randomBytes(4));
        t.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS;
        tokens.put(t.token, t);
        return t;
    }

    private JSONObject accountJson(User u, Token t) {
        JSONObject accessToken = new JSONObject(true);
        accessToken.put("token", t.token);
        accessToken.put("deviceId", t.deviceId);
        accessToken.put("expireTime", t.expiresAt / 1000);
        JSONObject user = new JSONObject(true);
        user.put("id", u.id);
        user.put("userName", u.userName);
        user.put("mobile", u.mobile);
        user.put("profile", null);
        JSONObject imToken = new JSONObject(true);
        imToken.put("userName", "im_" + u.id);
        imToken.put("password", hmacHex("im:" + u.id).substring(0, 16));
        JSONObject account = new JSONObject(true);
        account.put("accessToken", accessToken);
        account.put("user", user);
        account.put("imToken", imToken);
        account.put("authPlatform", "DEFAULT");
        account.put("thirdAccountId", u.openAccountId);
        return account;
    }

    // ---------------------------------------------------------------- login, SMS, identity

    private Object sendCode(StandInRequest req, String[] setCookie) {
        String mobile = req.param("mobile");
        String vstype = req.param("vstype");
        if (!validMobile(mobile)) {
            throw new StandInError(MOBILE_INVALID, "手机号不正确");
        }
        if ("new_user".equals(vstype) && userByMobile(mobile) != null) {
            throw new StandInError(MOBILE_REGISTERED, "手机号已注册");
        }
        long now = System.currentTimeMillis();
        Sms previous = smsByMobile.get(mobile);
        if (previous != null && now - previous.sentAt < SMS_TIMEOUT_SECONDS * 1000L) {
            throw new StandInError(SMS_TOO_FAST, "验证码发送太频繁");
        }
        Sms sms = new Sms();
        sms.mobile = mobile;
        sms.vstype = vstype;
        sms.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sms.session = hex(randomBytes(12));
        sms.sentAt = now;
        smsByMobile.put(mobile, sms);
        setCookie[0] = "sms_session=" + sms.session;
        JSONObject data = new JSONObject(true);
        data.put("timeout", SMS_TIMEOUT_SECONDS);
        return data;
    }

    private Object verifyCode(StandInRequest req) {
        String mobile = req.param("mobile");
        Sms sms = smsByMobile.get(mobile);
        long now = System.currentTimeMillis();
        if (sms == null || !sms.code.equals(req.param("code")) || !String.valueOf(sms.vstype).equals(String.valueOf(req.param("vstype")))
                || now - sms.sentAt > SMS_VALID_MILLIS) {
            throw new StandInError(SMS_CODE_INVALID, "验证码不正确");
        }
        sms.verifiedAt = now;
        return new JSONObject();
    }

    private Object openAccountTokenValidate(StandInRequest req) {
        JSONObject claims = verifyOpenAccountToken(req.json().getString("token"));
        if (claims == null) {
            throw new StandInError(TOKEN_INVALID, "用户授权失败");
        }
        String openAccountId = claims.getString("openAccountId");
        openAccountMobiles.put(openAccountId, claims.getString("mobile"));
        User bound = null;
        for (User u : users.values()) {
            if (openAccountId.equals(u.openAccountId)) {
                bound = u;
            }
        }
        if (bound != null) {
            return accountJson(bound, issueToken(bound));
        }
        JSONObject needBind = new JSONObject(true);
        needBind.put("authPlatform", "DEFAULT");
        needBind.put("thirdAccountId", openAccountId);
        needBind.put("mobile", claims.getString("mobile"));
        return needBind;
    }

    /** The token's claims when its HMAC checks out, else null. */
    static JSONObject verifyOpenAccountToken(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !parts[0].equals("oa1")) {
            return null;
        }
        byte[] expected = hmacHex(parts[1]).getBytes(StandardCharsets.US_ASCII);
        if (!MessageDigest.isEqual(expected, parts[2].getBytes(StandardCharsets.US_ASCII))) {
            return null;
        }
        try {
            JSONObject claims = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return claims != null && claims.getString("openAccountId") != null ? claims : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Object bindUser(StandInRequest req) {
        JSONObject body = req.json();
        String mobile = body.getString("mobile");
        String openAccountId = body.getString("accountId");
        if (!validMobile(mobile)) {
            throw new StandInError(MOBILE_INVALID, "手机号不正确");
        }
        if (openAccountId == null || !openAccountMobiles.containsKey(openAccountId)) {
            throw new StandInError(INVALID_PARAMS, "参数不正确");
        }
        // Allowed when the mobile passed SMS verification recently, or is the one the OpenAccount
        // session itself carries (the direct bind path).
        Sms sms = smsByMobile.get(mobile);
        boolean verified = sms != null && sms.verifiedAt > 0
                && System.currentTimeMillis() - sms.verifiedAt < SMS_VALID_MILLIS;
        if (!verified && !mobile.equals(openAccountMobiles.get(openAccountId))) {
            throw new StandInError(SMS_CODE_INVALID, "验证码不正确");
        }
        for (User u : users.values()) {
            if (openAccountId.equals(u.openAccountId) && !mobile.equals(u.mobile)) {
                throw new StandInError(ACCOUNT_BOUND, "账号已绑定其他手机号");
            }
        }
        User user = userByMobile(mobile);
        if (user == null) {
            user = createUser(mobile);
        } else if (user.openAccountId != null && !user.openAccountId.equals(openAccountId)) {
            throw new StandInError(MOBILE_REGISTERED, "手机号已注册");
        }
        user.openAccountId = openAccountId;
        if (verified) {
            sms.verifiedAt = 0; // one bind per verification
        }
        return accountJson(user, issueToken(user));
    }

    private User createUser(String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.userName = "u" + mobile;
        u.nick = "用户" + mobile.substring(mobile.length() - 4);
        u.avatar = "/static/avatar/default.png";
        users.put(u.id, u);
        for (SeedMsg seed : seedMsgs) {
            Msg m = newMsg(u, null, seed.content);
            m.dataType = seed.dataType;
            m.targetUrl = seed.targetUrl;
            m.joinUrl = seed.joinUrl;
        }
        return u;
    }

    /** Legacy: moves the caller to a new mobile verified by an SMS code sent to it. */
    private Object changeMobile(StandInRequest req) {
        User u = requireUser(req);
        String mobile = req.param("new_mobile");
        if (!validMobile(mobile)) {
            throw new StandInError(MOBILE_INVALID, "手机号不正确");
        }
        Sms sms = smsByMobile.get(mobile);
        if (sms == null || !sms.code.equals(req.param("code")) || System.currentTimeMillis() - sms.sentAt > SMS_VALID_MILLIS) {
            throw new StandInError(SMS_CODE_INVALID, "验证码不正确");
        }
        User other = userByMobile(mobile);
        if (other != null && other != u) {
            throw new StandInError(MOBILE_REGISTERED, "手机号已注册");
        }
        u.mobile = mobile;
        sms.verifiedAt = 0;
        return new JSONObject();
    }

    private Object logout(StandInRequest req) {
        requireUser(req);
        tokens.get(req.header("MobileToken")).revoked = true;
        return new JSONObject();
    }

    // ---------------------------------------------------------------- profiles

    private Object profileInfo(String username) {
        if (username == null || username.isEmpty()) {
            throw new StandInError(INVALID_PARAMS, "参数不正确");
        }
        User u = userByName(username);
        if (u == null) {
            throw new StandInError(USER_NOT_EXIST, "用户不存在");
        }
        return profileJson(u);
    }

    private Object profileByOpenAccount(StandInRequest req) {
        String openAccountId = req.param("openAccountId");
        for (User u : users.values()) {
            if (openAccountId != null && openAccountId.equals(u.openAccountId)) {
                return profileJson(u);
            }
        }
        throw new StandInError(USER_NOT_EXIST, "用户不存在");
    }

    private Object updateProfile(StandInRequest req) {
        User u = requireUser(req);
        for (Map.Entry<String, Object> e : req.json().entrySet()) {
            String value = e.getValue() == null ? "" : String.valueOf(e.getValue());
            switch (e.getKey()) {
                case "nickName": case "nickname": case "nick": u.nick = value; break;
                case "avatar": u.avatar = value; break;
                case "email": u.email = value; break;
                case "introduction": case "brief": u.introduction = value; break;
                case "organization": u.organization = value; break;
                case "subject": u.subject = value; break;
                case "realName": case "real_name": u.realName = value; break;
                case "province": u.province = value; break;
                case "city": u.city = value; break;
                case "region": case "area": u.region = value; break;
                case "userId": case "username": case "userName": case "mobile": break; // not changeable here
                default: u.extra.put(e.getKey(), e.getValue());
            }
        }
        return profileJson(u);
    }

    private Object userConfig(StandInRequest req) {
        User u = requireUser(req);
        JSONObject data = new JSONObject(true);
        data.put("userId", String.valueOf(u.id));
        data.put("username", u.userName);
        data.put("canPublishRequirement", false);
        return data;
    }

    private JSONObject profileJson(User u) {
        int started = 0;
        int voted = 0;
        for (Topic t : topics.values()) {
            if (t.authorId == u.id) {
                started++;
                voted += t.voters.size();
            }
        }
        String url = "/app/index.html#/user-home/" + u.userName + "/post-list";
        JSONObject p = new JSONObject(true);
        p.put("userId", u.id);
        p.put("username", u.userName);
        p.put("userName", u.userName);
        p.put("nick", u.nick);
        p.put("nickName", u.nick);
        p.put("avatar", absolute(u.avatar));
        p.put("email", u.email);
        p.put("mobile", u.mobile);
        p.put("real_name", u.realName);
        p.put("realName", u.realName);
        p.put("introduction", u.introduction);
        p.put("brief", u.introduction);
        p.put("organization", u.organization);
        p.put("subject", u.subject);
        p.put("province", u.province);
        p.put("city", u.city);
        p.put("region", u.region);
        p.put("area", u.region);
        p.put("level", String.valueOf(u.level));
        p.put("level_name", levelName(u.level));
        p.put("levelName", levelName(u.level));
        p.put("profile_url", url);
        p.put("url", url);
        p.put("started_count", String.valueOf(started));
        p.put("voted_count", String.valueOf(voted));
        p.put("zhimaCertified", false);
        p.put("zhimaEpCertified", false);
        p.put("zhimaEpScore", 0);
        p.put("zhimaEpCertName", "");
        p.put("isFundingUser", false);
        p.put("fundingUser", false);
        p.put("fundingAccountType", 0);
        p.putAll(u.extra);
        return p;
    }

    private static String levelName(int level) {
        return level <= 1 ? "新手" : level <= 3 ? "进阶" : "达人";
    }

    private JSONObject userInfoJson(User u, User viewer) {
        JSONObject j = new JSONObject(true);
        j.put("user_id", u.id);
        j.put("user_name", u.userName);
        j.put("nick_name", u.nick);
        j.put("avatar_url", absolute(u.avatar));
        j.put("level", u.level);
        j.put("level_rank", levelName(u.level));
        j.put("level_pic", "");
        j.put("tags", new JSONArray());
        j.put("isOfficialUser", false);
        j.put("zhimaCertified", false);
        j.put("zhimaEpCertified", false);
        j.put("zhimaEpScore", 0);
        j.put("isMySelf", viewer != null && viewer.id == u.id);
        j.put("relationType", 1);
        return j;
    }

    // ---------------------------------------------------------------- files

    private Object upload(StandInRequest req) {
        User u = requireUser(req);
        StandInRequest.Part part = req.part("obj");
        if (part == null) {
            throw new StandInError(FILE_INVALID, "文件不正确");
        }
        StoredFile f = storeFile(part, u);
        JSONObject data = new JSONObject(true);
        data.put("url", f.url);
        data.put("id", f.id);
        data.put("name", f.name);
        data.put("size", f.bytes.length);
        data.put("mime", f.mime);
        return data;
    }

    private StoredFile storeFile(StandInRequest.Part part, User owner) {
        long id = files.size() + 1;
        String name = part.filename == null || part.filename.isEmpty() ? "file-" + id : part.filename;
        String path = "/files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        StoredFile f = new StoredFile(id, name, mimeOf(name), owner.userName, baseUrl() + path, part.body);
        files.put(id, f);
        return f;
    }

    /** The upload at /files/<id>/<name> (the query string is already dropped), or null. */
    private StoredFile fileAt(String path) {
        if (!path.startsWith("/files/")) {
            return null;
        }
        String rest = path.substring("/files/".length());
        int slash = rest.indexOf('/');
        try {
            return files.get(Long.parseLong(slash < 0 ? rest : rest.substring(0, slash)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- topics

    private Object topicList(StandInRequest req) {
        User viewer = optionalUser(req);
        long cursor = req.param("topic_id") == null || req.param("topic_id").isEmpty() ? 0
                : parseLong(req.param("topic_id"), INVALID_PARAMS);
        String type = req.param("type");
        List<Long> ids = new ArrayList<>(topics.keySet());
        Collections.reverse(ids);
        JSONArray list = new JSONArray();
        for (Long id : ids) {
            Topic t = topics.get(id);
            if ((cursor > 0 && t.id >= cursor) || (type != null && !type.isEmpty() && !type.equals(t.type))) {
                continue;
            }
            if (list.size() == TOPIC_PAGE_SIZE) {
                break;
            }
            list.add(topicJson(t, viewer));
        }
        JSONObject data = new JSONObject(true);
        data.put("topics", list);
        return data;
    }

    private Object newTopic(StandInRequest req) {
        User u = requireUser(req);
        String title = req.param("title");
        String content = req.param("content");
        if (title == null || title.trim().isEmpty()) {
            throw new StandInError(TITLE_INVALID, "标题不正确");
        }
        if (content == null || plainText(content).isEmpty() && !content.contains("<img")) {
            throw new StandInError(CONTENT_INVALID, "内容不正确");
        }
        Topic t = new Topic();
        if ("project".equals(req.param("owner_type"))) {
            Project p = projects.get(parseLong(req.param("owner_id"), INVALID_PARAMS));
            if (p == null) {
                throw new StandInError(INVALID_PARAMS, "项目不存在");
            }
            t.projectId = p.id;
        }
        t.id = nextTopicId++;
        String type = req.param("content_type") != null ? req.param("content_type") : req.param("contentType");
        t.type = type == null || type.isEmpty() ? "MD" : type;
        t.title = title.trim();
        t.content = content;
        String text = plainText(content);
        t.summary = text.length() > 100 ? text.substring(0, 100) : text;
        String attachmentUrls = req.param("attachments");
        if (req.json().get("attachments") instanceof JSONArray) {
            attachmentUrls = String.join(",", req.json().getJSONArray("attachments").toJavaList(String.class));
        }
        if (attachmentUrls != null) {
            for (String url : attachmentUrls.split(",")) {
                if (!url.trim().isEmpty()) {
                    t.imgs.add(url.trim());
                }
            }
        }
        t.authorId = u.id;
        t.createdAt = System.currentTimeMillis();
        topics.put(t.id, t);
        return topicJson(t, u);
    }

    /** Legacy: a user's topics, page_num 1-based, in the old list shape. */
    private Object userTopics(StandInRequest req) {
        User u = userByName(req.param("username"));
        if (u == null) {
            throw new StandInError(USER_NOT_EXIST, "用户不存在");
        }
        int page = req.param("page_num") == null ? 1 : Math.max(1, (int) parseLong(req.param("page_num"), INVALID_PARAMS));
        List<Topic> own = new ArrayList<>();
        for (Topic t : topics.values()) {
            if (t.authorId == u.id) {
                own.add(0, t);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * TOPIC_PAGE_SIZE; i < own.size() && list.size() < TOPIC_PAGE_SIZE; i++) {
            Topic t = own.get(i);
            JSONObject j = new JSONObject(true);
            j.put("topic_id", t.id);
            j.put("title", t.title);
            j.put("summary", t.summary);
            j.put("image", t.imgs.isEmpty() ? "" : t.imgs.get(0));
            j.put("ctime", t.createdAt / 1000);
            j.put("author", u.nick);
            j.put("author_avatar", absolute(u.avatar));
            list.add(j);
        }
        return list;
    }

    private Object addComment(StandInRequest req) {
        User u = requireUser(req);
        String topicId = req.param("topic_id");
        Topic t = topicId == null ? null : topics.get(parseLong(topicId, TOPIC_INVALID));
        if (t == null) {
            throw new StandInError(TOPIC_INVALID, "话题不存在");
        }
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            throw new StandInError(COMMENT_CONTENT_INVALID, "评论内容不正确");
        }
        String replyTo = req.param("reply_user_name");
        User replied = replyTo == null || replyTo.isEmpty() ? null : userByName(replyTo);
        if (replyTo != null && !replyTo.isEmpty() && replied == null) {
            throw new StandInError(USER_NOT_EXIST, "用户不存在");
        }
        Comment c = new Comment();
        c.userId = u.id;
        c.content = content;
        c.replyUserName = replied == null ? null : replied.userName;
        t.comments.add(c);
        String detailUrl = topicUrl(t);
        if (t.authorId != u.id) {
            Msg m = newMsg(users.get(t.authorId), u, u.nick + " 评论了你的话题《" + t.title + "》：" + content);
            m.dataType = "COMMENT";
            m.targetUrl = detailUrl;
        }
        if (replied != null && replied.id != u.id && replied.id != t.authorId) {
            Msg m = newMsg(replied, u, u.nick + " 回复了你：" + content);
            m.dataType = "COMMENT";
            m.targetUrl = detailUrl;
        }
        return commentJson(c);
    }

    private Object vote(StandInRequest req) {
        User u = requireUser(req);
        if (req.param("type") != null && !"topic".equals(req.param("type"))) {
            throw new StandInError(INVALID_PARAMS, "参数不正确");
        }
        Topic t = topics.get(parseLong(req.param("id"), TOPIC_INVALID));
        if (t == null) {
            throw new StandInError(TOPIC_INVALID, "话题不存在");
        }
        // The app only likes, so a like is added once and kept.
        t.voters.add(u.id);
        JSONObject data = new JSONObject(true);
        // status is the action now available: after a like, "unvote".
        data.put("status", "unvote");
        data.put("count", t.voters.size());
        return data;
    }

    private JSONObject topicJson(Topic t, User viewer) {
        JSONObject j = new JSONObject(true);
        j.put("id", t.id);
        j.put("type", t.type);
        j.put("title", t.title);
        j.put("summary", t.summary);
        j.put("detail_url", topicUrl(t));
        j.put("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(t.createdAt)));
        j.put("comment_count", t.comments.size());
        j.put("vote_count", t.voters.size());
        j.put("star_count", t.voters.size());
        j.put("voted", viewer != null && t.voters.contains(viewer.id));
        j.put("top", false);
        j.put("approved", true);
        j.put("imgs", new JSONArray(new ArrayList<>(t.imgs)));
        j.put("srcImgs", new JSONArray(new ArrayList<>(t.imgs)));
        j.put("tags", new JSONArray());
        j.put("owner_user_info", userInfoJson(users.get(t.authorId), viewer));
        JSONArray comments = new JSONArray();
        for (int i = t.comments.size() - 1; i >= 0 && comments.size() < 5; i--) {
            comments.add(commentJson(t.comments.get(i)));
        }
        j.put("comments", comments);
        j.put("relation_type", t.projectId == null ? 0 : 1);
        JSONArray relations = new JSONArray();
        if (t.projectId != null) {
            Project p = projects.get(t.projectId);
            JSONObject r = new JSONObject(true);
            r.put("ownerType", "project");
            r.put("ownerId", String.valueOf(p.id));
            r.put("ownerName", p.title);
            r.put("ownerUrl", projectUrl(p));
            relations.add(r);
        }
        j.put("relations", relations);
        return j;
    }

    private JSONObject commentJson(Comment c) {
        User author = users.get(c.userId);
        User replied = c.replyUserName == null ? null : userByName(c.replyUserName);
        JSONObject j = new JSONObject(true);
        j.put("content", c.content);
        j.put("user_name", author.userName);
        j.put("nick_name", author.nick);
        j.put("replyUserName", replied == null ? null : replied.userName);
        j.put("replyNickname", replied == null ? null : replied.nick);
        j.put("replyNickName", replied == null ? null : replied.nick);
        return j;
    }

    /** Topics of type "YW" are lives: their page reads the live id ("id"), the cards "topic_id". */
    private String topicUrl(Topic t) {
        if ("YW".equals(t.type)) {
            return baseUrl() + "/app/index.html?id=" + t.id + "&topic_id=" + t.id + "#/live-detail/" + t.id;
        }
        return baseUrl() + "/app/index.html?topic_id=" + t.id + "#/topic-detail/" + t.id;
    }

    // ---------------------------------------------------------------- projects

    private Object projectDetail(StandInRequest req) {
        User viewer = optionalUser(req);
        Project p = projects.get(parseLong(req.param("id"), INVALID_PARAMS));
        if (p == null) {
            throw new StandInError(INVALID_PARAMS, "项目不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("detail", projectJson(p, viewer));
        return data;
    }

    private Object projectsOfUser(StandInRequest req) {
        User u = requireUser(req);
        int listType = req.json().getIntValue("listType");
        if (listType != 1 && listType != 4) {
            throw new StandInError(INVALID_PARAMS, "参数不正确");
        }
        List<Project> matched = new ArrayList<>();
        for (Project p : projects.values()) {
            if (listType == 1 ? p.memberMobiles.contains(u.mobile) : p.followers.contains(u.id)) {
                matched.add(p);
            }
        }
        int pageNumber = Math.max(1, req.json().getIntValue("pageNumber"));
        int pageSize = req.json().containsKey("pageSize") ? req.json().getIntValue("pageSize") : 20;
        JSONObject data = new JSONObject(true);
        data.put("items", projectSlice(matched, (pageNumber - 1) * pageSize, pageSize, u));
        data.put("total", matched.size());
        return data;
    }

    private Object star(StandInRequest req) {
        User u = requireUser(req);
        String type = req.json().getString("type");
        if (type != null && !"project".equals(type)) {
            throw new StandInError(INVALID_PARAMS, "参数不正确");
        }
        Project p = projects.get(parseLong(req.param("id"), INVALID_PARAMS));
        if (p == null) {
            throw new StandInError(INVALID_PARAMS, "项目不存在");
        }
        boolean favorited = p.followers.add(u.id);
        if (!favorited) {
            p.followers.remove(u.id);
        }
        JSONObject data = new JSONObject(true);
        data.put("favorited", favorited);
        data.put("favorites", p.followers.size());
        return data;
    }

    private Object promotedProjects(StandInRequest req) {
        User viewer = optionalUser(req);
        String tagType = req.json().getString("tagType");
        List<Project> matched = new ArrayList<>();
        for (Project p : projects.values()) {
            if (p.promoted && (tagType == null || tagType.isEmpty() || tagType.equals(p.tagType))) {
                matched.add(p);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("items", projectSlice(matched, req.json().getIntValue("start"), num(req), viewer));
        return data;
    }

    private Object searchProjects(StandInRequest req) {
        User viewer = optionalUser(req);
        String query = req.json().getString("query");
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        String tagType = req.json().getString("tagType");
        List<Project> matched = new ArrayList<>();
        for (Project p : projects.values()) {
            String text = (p.title + "\n" + p.slogan + "\n" + p.summary + "\n" + p.desc + "\n" + p.organization)
                    .toLowerCase(Locale.ROOT);
            if (text.contains(q) && (tagType == null || tagType.isEmpty() || tagType.equals(p.tagType))) {
                matched.add(p);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("items", projectSlice(matched, req.json().getIntValue("start"), num(req), viewer));
        return data;
    }

    private static int num(StandInRequest req) {
        return req.json().containsKey("num") ? req.json().getIntValue("num") : 20;
    }

    private JSONArray projectSlice(List<Project> list, int start, int count, User viewer) {
        JSONArray items = new JSONArray();
        for (int i = Math.max(0, start); i < list.size() && items.size() < count; i++) {
            items.add(projectJson(list.get(i), viewer));
        }
        return items;
    }

    private JSONObject projectJson(Project p, User viewer) {
        JSONObject j = new JSONObject(true);
        j.put("id", p.id);
        j.put("title", p.title);
        j.put("slogan", p.slogan);
        j.put("summary", p.summary);
        j.put("desc", p.desc);
        j.put("description", p.desc);
        j.put("image", absolute(p.image));
        j.put("bannerImageURL", absolute(p.image));
        j.put("organization", p.organization);
        j.put("orgnization", p.organization);
        j.put("status", p.status);
        j.put("tagType", p.tagType);
        j.put("favorites", p.followers.size());
        j.put("followNum", p.followers.size());
        j.put("favorited", viewer != null && p.followers.contains(viewer.id));
        j.put("href", projectUrl(p));
        return j;
    }

    private String projectUrl(Project p) {
        return baseUrl() + "/app/index.html#/project-detail/" + p.id;
    }

    // ---------------------------------------------------------------- publicity attachments

    private Object uploadAttachment(StandInRequest req) {
        User u = requireUser(req);
        StandInRequest.Part file = req.part("obj");
        StandInRequest.Part idPart = req.part("publicityId");
        String idText = idPart != null ? idPart.text().trim().replace("\"", "") : req.param("publicityId");
        long publicityId = parseLong(idText, INVALID_PARAMS);
        if (file == null) {
            throw new StandInError(FILE_INVALID, "文件不正确");
        }
        int count = 0;
        for (Attachment a : attachments.values()) {
            if (a.publicityId == publicityId) {
                count++;
            }
        }
        if (count >= MAX_ATTACHMENTS) {
            throw new StandInError(ATTACHMENT_LIMIT, "最多上传 5 个附件");
        }
        Attachment a = new Attachment();
        a.id = nextAttachmentId++;
        a.publicityId = publicityId;
        a.uploaderId = u.id;
        a.file = storeFile(file, u);
        a.ctime = System.currentTimeMillis();
        attachments.put(a.id, a);
        return attachmentJson(a);
    }

    private Object listAttachments(StandInRequest req) {
        requireUser(req);
        long publicityId = parseLong(req.param("publicityId"), INVALID_PARAMS);
        JSONArray list = new JSONArray();
        for (Attachment a : attachments.values()) {
            if (a.publicityId == publicityId) {
                list.add(attachmentJson(a));
            }
        }
        return list;
    }

    private Object deleteAttachment(StandInRequest req) {
        User u = requireUser(req);
        Attachment a = attachments.get(parseLong(req.param("resourceId"), INVALID_PARAMS));
        if (a == null) {
            throw new StandInError(FILE_INVALID, "附件不存在");
        }
        if (a.uploaderId != u.id) {
            throw new StandInError(INVALID_OWNER, "无权操作");
        }
        attachments.remove(a.id);
        return new JSONObject();
    }

    private JSONObject attachmentJson(Attachment a) {
        JSONObject j = new JSONObject(true);
        j.put("id", a.id);
        j.put("fileName", a.file.name);
        j.put("size", (long) a.file.bytes.length);
        j.put("mime", a.file.mime);
        j.put("username", users.get(a.uploaderId).userName);
        j.put("ctime", a.ctime);
        j.put("url", a.file.url);
        return j;
    }

    // ---------------------------------------------------------------- messages

    private Msg newMsg(User to, User sender, String content) {
        Msg m = new Msg();
        m.id = nextMsgId++;
        m.toUserId = to.id;
        m.senderId = sender == null ? null : sender.id;
        m.content = content;
        m.sentAt = System.currentTimeMillis();
        msgs.put(m.id, m);
        return m;
    }

    private Object msgbox(StandInRequest req) {
        User u = requireUser(req);
        String username = req.param("username");
        if (username != null && !username.isEmpty() && !username.equals(u.userName)) {
            throw new StandInError(INVALID_OWNER, "无权查看");
        }
        String type = req.param("type");
        int page = req.param("page_num") == null ? 1 : Math.max(1, (int) parseLong(req.param("page_num"), INVALID_PARAMS));
        List<Msg> box = new ArrayList<>();
        for (Msg m : msgs.values()) {
            if (m.toUserId == u.id && !m.deleted) {
                box.add(0, m);
            }
        }
        JSONArray list = new JSONArray();
        if (type == null || type.isEmpty() || "system".equals(type)) {
            for (int i = (page - 1) * MSG_PAGE_SIZE; i < box.size() && list.size() < MSG_PAGE_SIZE; i++) {
                list.add(msgJson(box.get(i)));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("msgs", list);
        return data;
    }

    private Object unreadCount(StandInRequest req) {
        User u = requireUser(req);
        JSONObject data = new JSONObject(true);
        data.put("system", unread(u));
        data.put("total", unread(u));
        return data;
    }

    private int unread(User u) {
        int n = 0;
        for (Msg m : msgs.values()) {
            if (m.toUserId == u.id && m.unread && !m.deleted) {
                n++;
            }
        }
        return n;
    }

    private Msg ownMsg(StandInRequest req) {
        User u = requireUser(req);
        Msg m = msgs.get(parseLong(req.param("id"), INVALID_PARAMS));
        if (m == null || m.deleted) {
            throw new StandInError(MSG_NOT_EXIST, "消息不存在");
        }
        if (m.toUserId != u.id) {
            throw new StandInError(INVALID_OWNER, "无权操作");
        }
        return m;
    }

    private Object readMessage(StandInRequest req) {
        ownMsg(req).unread = false;
        return new JSONObject();
    }

    private Object deleteMessage(StandInRequest req) {
        ownMsg(req).deleted = true;
        return new JSONObject();
    }

    private Object sendResourceMessage(StandInRequest req) {
        User u = requireUser(req);
        String msg = req.param("msg");
        String resourceId = req.param("resource_id");
        String resourceType = req.param("resource_type");
        if (msg == null || msg.isEmpty() || resourceId == null || resourceType == null) {
            throw new StandInError(INVALID_PARAMS, "参数不正确");
        }
        ResourceMessage m = new ResourceMessage();
        m.id = nextResourceMessageId++;
        m.msg = msg;
        m.resourceId = resourceId;
        m.resourceType = resourceType;
        m.senderId = u.id;
        m.sentAt = System.currentTimeMillis();
        resourceMessages.add(m);
        return resourceMessageJson(m);
    }

    private JSONObject resourceMessageJson(ResourceMessage m) {
        JSONObject j = new JSONObject(true);
        j.put("id", m.id);
        j.put("msg", m.msg);
        j.put("resource_id", m.resourceId);
        j.put("resource_type", m.resourceType);
        j.put("sender_username", users.get(m.senderId).userName);
        j.put("send_time", time(m.sentAt));
        return j;
    }

    private JSONObject msgJson(Msg m) {
        User sender = m.senderId == null ? null : users.get(m.senderId);
        JSONObject j = new JSONObject(true);
        j.put("type", "system");
        j.put("msg_id", m.id);
        j.put("send_time", time(m.sentAt));
        j.put("content", m.content);
        j.put("sender_nickname", sender == null ? "爬山虎" : sender.nick);
        j.put("sender_username", sender == null ? "pashanhu" : sender.userName);
        j.put("sender_avatar", absolute(sender == null ? "/static/avatar/system.png" : sender.avatar));
        j.put("data_type", m.dataType);
        j.put("unread", m.unread);
        j.put("target_url", absolute(m.targetUrl));
        j.put("join_url", absolute(m.joinUrl));
        j.put("isJoined", m.isJoined);
        return j;
    }

    // ---------------------------------------------------------------- honors

    private Object honorList(StandInRequest req) {
        String username = req.param("username");
        User u = username == null || username.isEmpty() ? optionalUser(req) : userByName(username);
        JSONArray list = new JSONArray();
        if (u == null) {
            return list;
        }
        for (HonorAward h : honors) {
            if (h.mobile.equals(u.mobile)) {
                JSONObject j = new JSONObject(true);
                j.put("id", h.id);
                j.put("which", h.which);
                j.put("name", h.name);
                j.put("description", h.description);
                j.put("priority", h.priority);
                j.put("salutation", h.salutation);
                j.put("realname", u.realName.isEmpty() ? u.nick : u.realName);
                j.put("honoredTime", h.honoredTime);
                j.put("isReceiveCertificate", h.received);
                j.put("shareDescription", h.shareDescription);
                j.put("certificateImgUrl", absolute(h.certificateImgUrl));
                list.add(j);
            }
        }
        return list;
    }

    private Object receiveCertificate(StandInRequest req) {
        User u = requireUser(req);
        long id = parseLong(req.param("honorUserId"), INVALID_PARAMS);
        for (HonorAward h : honors) {
            if (h.id == id) {
                if (!h.mobile.equals(u.mobile)) {
                    throw new StandInError(INVALID_OWNER, "无权操作");
                }
                h.received = true;
                return new JSONObject();
            }
        }
        throw new StandInError(INVALID_PARAMS, "参数不正确");
    }

    // ---------------------------------------------------------------- config

    private Object splashConfig() {
        JSONObject data = new JSONObject(true);
        if (splash == null) {
            data.put("imgUrl", "");
            data.put("startTime", 0);
            data.put("endTime", 0);
            data.put("link", "");
            return data;
        }
        data.putAll(splash);
        data.put("imgUrl", absolute(splash.getString("imgUrl")));
        data.put("link", absolute(splash.getString("link")));
        return data;
    }

    private Object appVersion(StandInRequest req) {
        JSONObject data = new JSONObject(true);
        if (appRelease != null) {
            data.putAll(appRelease);
            // Served here too, but under an authority the app does not take as its own, as a release host.
            data.put("app_download_url", "https://localhost:" + port() + appRelease.getString("app_download_url"));
            return data;
        }
        // No release published: answer the caller's own version, i.e. "no update".
        int current;
        try {
            current = Integer.parseInt(String.valueOf(req.header("appVersion")).trim());
        } catch (NumberFormatException e) {
            current = 0;
        }
        data.put("version", current);
        data.put("app_download_url", "");
        data.put("android_force_update", false);
        return data;
    }

    private Object h5Version() {
        JSONObject data = new JSONObject(true);
        if (h5Package != null) {
            data.putAll(h5Package);
            data.put("abs_url", absolute(h5Package.getString("url")));
        }
        return data;
    }

    // ---------------------------------------------------------------- helpers

    private User userByName(String userName) {
        for (User u : users.values()) {
            if (u.userName.equals(userName)) {
                return u;
            }
        }
        return null;
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static long parseLong(String text, int errorCode) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw new StandInError(errorCode, "参数不正确");
        }
    }

    private String absolute(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
            return url == null ? "" : url;
        }
        return baseUrl() + (url.startsWith("/") ? url : "/" + url);
    }

    private static String plainText(String html) {
        return html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(millis));
    }

    static String mimeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".txt")) return "text/plain";
        if (n.endsWith(".doc")) return "application/msword";
        if (n.endsWith(".docx")) return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        if (n.endsWith(".xls")) return "application/vnd.ms-excel";
        if (n.endsWith(".xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        return "application/octet-stream";
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String hmacHex(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(OA_HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small solid-colour PNG (placeholder art), encoded by hand so no AWT is needed. */
    private static byte[] png(int rgb) {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
