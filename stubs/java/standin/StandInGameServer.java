/*
 * Stand-in for the game-platform SDK's server, which cannot be had: a small HTTP server on
 * 127.0.0.1 that answers the SDK's JSON POSTs (/<request name>, the request header under "header")
 * with {code, msg, data}. Accounts live in memory: a device (the header's ndid) has one guest
 * account until it asks for a new one; phone numbers and emails log in with a code the server
 * sends (kept for the caller of codeSentTo); third-party accounts are known by type and openId.
 * Every login issues a new token, so an older one is stale (20001). Share codes and activation
 * codes are issued and checked here, and an account's migration code (its inheritCode) logs it in;
 * an account asked to be deleted answers clientDeleted 1 until it is recovered.
 * The config's terms URL is a page served here (GET /terms); its privacy content is the one set,
 * which every login answer also carries for the player to agree to.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public final class StandInGameServer {
    private static final int TOKEN_EXPIRED = 20001;
    private static final int SWITCHED_OFF = 1001;
    private static final int NO_CAPTCHA = 1002;
    private static final int WRONG_CODE = 1003;
    private static final int NO_ACCOUNT = 1004;
    private static final int BOUND_ELSEWHERE = 1005;
    private static final int NOT_BOUND = 1006;
    private static final int NO_SHARE_CODE = 1007;
    private static final int BAD_ACTIVATION_CODE = 1008;
    private static final int NOT_GUEST = 1009;
    private static final int NO_AUTHORIZATION = 1010;
    private static final int NO_MIGRATION_CODE = 1011;
    private static final int RECOVER_DAYS = 15;
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    /** "guest:<ndid>", "email:<address>", "phone:+<cc> <number>" or "<type>:<openId>" -> uid */
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, String> codesSent = new HashMap<>();
    private final Map<String, String> shareCodes = new HashMap<>();
    /** activation code -> the uid that used it, "" while unused */
    private final Map<String, String> activationCodes = new HashMap<>();
    private final Set<String> switchedOff = new HashSet<>();
    private int lastUid = 100000;
    private String privacyContent;

    private static final class Account {
        String uid;
        String token;
        int type;
        String inheritCode;
        String countryCode;
        String phoneNumber;
        final Set<Integer> thirdTypes = new TreeSet<>();
        final Set<String> identities = new HashSet<>();
        long deleteAt;
        boolean activated;
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StandInGameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/terms", this::terms);
        server.start();
    }

    /** Starts on the port, 0 for any free one. */
    public static StandInGameServer start(int port) throws IOException {
        return new StandInGameServer(port);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to an email address, or to "+<country code> <number>". */
    public synchronized String codeSentTo(String address) {
        return codesSent.get(address);
    }

    /** A new activation code, as the game's operator hands one out. */
    public synchronized String issueActivationCode() {
        String code = randomText(12);
        activationCodes.put(code, "");
        return code;
    }

    /** The privacy content the config and the login answers hand out from now on; null for none. */
    public synchronized void setPrivacyContent(String content) {
        privacyContent = content;
    }

    /** From now on, every request of this app id answers 1001. */
    public synchronized void switchOff(String appId) {
        switchedOff.add(appId);
    }

    public synchronized void switchOn(String appId) {
        switchedOff.remove(appId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject answer = new JsonObject();
            try {
                JsonElement data = answer(exchange.getRequestURI().getPath().substring(1), request,
                        "http://" + exchange.getRequestHeaders().getFirst("Host"));
                answer.addProperty("code", 0);
                answer.addProperty("msg", "ok");
                answer.add("data", data);
            } catch (Failure failure) {
                answer.addProperty("code", failure.code);
                answer.addProperty("msg", failure.getMessage());
            }
            byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private void terms(HttpExchange exchange) throws IOException {
        byte[] page = ("<html><head><title>Terms of Service</title></head><body><h1>Terms of Service</h1>"
                + "<p>These terms apply to the games served from " + exchange.getRequestHeaders().getFirst("Host")
                + ".</p></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    private synchronized JsonElement answer(String name, JsonObject request, String host) throws Failure {
        JsonObject header = request.getAsJsonObject("header");
        if (switchedOff.contains(header.get("appId").getAsString())) {
            throw new Failure(SWITCHED_OFF, "app " + header.get("appId").getAsString() + " is switched off");
        }
        switch (name) {
            case "getConfig":
                return config(host);
            case "guestLogin": {
                checkCaptcha(request);
                String uid = identities.get("guest:" + text(header, "ndid"));
                return login(uid != null ? accounts.get(uid) : newGuest(header));
            }
            case "tokenLogin":
                return login(session(request, "uid", "token"));
            case "newGuestLogin":
                checkCaptcha(request);
                byToken(text(request, "deviceToken"));
                return login(newGuest(header));
            case "newGuest":
                checkCaptcha(request);
                session(request, "uid", "token");
                return login(newGuest(header));
            case "thirdLogin": {
                String identity = thirdIdentity(request);
                String uid = identities.get(identity);
                Account account = uid != null ? accounts.get(uid) : newAccount(request.get("loginType").getAsInt());
                bind(account, identity);
                account.thirdTypes.add(request.get("loginType").getAsInt());
                return login(account);
            }
            case "bindThird": {
                Account account = session(request, "uid", "deviceToken");
                bind(account, thirdIdentity(request));
                account.thirdTypes.add(request.get("loginType").getAsInt());
                return bean(account);
            }
            case "unbindThird": {
                Account account = session(request, "uid", "deviceToken");
                int type = request.get("loginType").getAsInt();
                if (!account.thirdTypes.remove(type)) {
                    throw new Failure(NOT_BOUND, "no account of type " + type + " is bound");
                }
                account.identities.removeIf(identity -> identity.startsWith(type + ":"));
                identities.entrySet().removeIf(identity -> identity.getKey().startsWith(type + ":")
                        && identity.getValue().equals(account.uid));
                return bean(account);
            }
            case "checkThirdUser":
                byToken(text(request, "token"));
                return new JsonPrimitive(identities.containsKey(thirdIdentity(request)));
            case "deleteGuest": {
                Account account = session(request, "uid", "token");
                if (account.type != 0) {
                    throw new Failure(NOT_GUEST, account.uid + " is not a guest account");
                }
                accounts.remove(account.uid);
                identities.keySet().removeAll(account.identities);
                shareCodes.values().remove(account.uid);
                return uidData(account);
            }
            case "deleteAccount": {
                Account account = session(request, "uid", "token");
                account.deleteAt = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(RECOVER_DAYS);
                return uidData(account);
            }
            case "createShareCode": {
                session(request, "uid", "token");
                Account shared = session(request, "shareUid", "shareToken");
                shareCodes.values().remove(shared.uid);
                String code = randomText(8);
                shareCodes.put(code, shared.uid);
                return shareCode(code, host);
            }
            case "getShareCode": {
                Account account = session(request, "uid", "token");
                for (Map.Entry<String, String> code : shareCodes.entrySet()) {
                    if (code.getValue().equals(account.uid)) {
                        return shareCode(code.getKey(), host);
                    }
                }
                throw new Failure(NO_SHARE_CODE, account.uid + " has no share code");
            }
            case "invalidateShareCode": {
                Account account = session(request, "uid", "token");
                if (!shareCodes.values().remove(account.uid)) {
                    throw new Failure(NO_SHARE_CODE, account.uid + " has no share code");
                }
                return uidData(account);
            }
            case "loginByShareCode": {
                String uid = shareCodes.get(text(request, "shareCode"));
                if (uid == null) {
                    throw new Failure(NO_SHARE_CODE, "unknown share code");
                }
                return login(accounts.get(uid));
            }
            case "loginByMigrationCode":
                for (Account account : accounts.values()) {
                    if (account.inheritCode.equals(text(request, "migrationCode"))) {
                        return login(account);
                    }
                }
                throw new Failure(NO_MIGRATION_CODE, "unknown migration code");
            case "recoverAccount": {
                Account account = session(request, "uid", "token");
                account.deleteAt = 0;
                return bean(account);
            }
            case "checkActivateUser": {
                Account account = session(request, "uid", "token");
                JsonObject kg = new JsonObject();
                kg.addProperty("kg", account.activated ? 0 : 1);
                kg.addProperty("openType", "".equals(activationCodes.get(text(request, "code"))) ? 2 : 1);
                return kg;
            }
            case "activateCode": {
                Account account = session(request, "uid", "token");
                String code = text(request, "code");
                if (!"".equals(activationCodes.get(code))) {
                    throw new Failure(BAD_ACTIVATION_CODE, activationCodes.containsKey(code)
                            ? "activation code already used" : "unknown activation code");
                }
                activationCodes.put(code, account.uid);
                account.activated = true;
                return uidData(account);
            }
            case "sendEmailCode":
                return sendCode(text(request, "email"));
            case "sendSmsCode":
                return sendCode(phone(request));
            case "loginByEmail":
            case "loginByPhone": {
                boolean email = name.equals("loginByEmail");
                String address = email ? text(request, "email") : phone(request);
                checkCode(address, request);
                String uid = identities.get((email ? "email:" : "phone:") + address);
                Account account = uid != null ? accounts.get(uid) : newAccount(email ? 8 : 7);
                setAddress(account, email, request);
                return login(account);
            }
            case "bindEmail":
            case "bindPhone": {
                boolean email = name.equals("bindEmail");
                Account account = session(request, "uid", "token");
                checkCode(email ? text(request, "email") : phone(request), request);
                setAddress(account, email, request);
                return bean(account);
            }
            default:
                throw new Failure(404, "no request " + name);
        }
    }

    private JsonObject config(String host) {
        JsonObject config = new JsonObject();
        config.addProperty("urlProtocol", host + "/terms");
        config.addProperty("networkTimeout", 5);
        config.addProperty("guestBindPromptDays", 3);
        JsonArray loginTypes = new JsonArray();
        for (int type : new int[]{0, 7, 8, 24, 25}) {
            loginTypes.add(type);
        }
        config.add("loginTypes", loginTypes);
        config.addProperty("kgGuestGoogleCaptcha", 1);
        config.addProperty("kgShareCode", 1);
        config.addProperty("timestamp", System.currentTimeMillis() / 1000);
        config.add("thirdAccount", new JsonObject());
        if (privacyContent != null) {
            JsonObject privacy = new JsonObject();
            privacy.addProperty("content", privacyContent);
            config.add("privacyContent", privacy);
        }
        return config;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String phone(JsonObject request) {
        return "+" + text(request, "countryCode") + " " + text(request, "phoneNumber");
    }

    private static String thirdIdentity(JsonObject request) throws Failure {
        JsonObject thirdInfo = request.getAsJsonObject("thirdInfo");
        if (thirdInfo == null || text(thirdInfo, "accessToken").isEmpty()) {
            throw new Failure(NO_AUTHORIZATION, "third-party authorization missing");
        }
        return request.get("loginType").getAsInt() + ":" + text(thirdInfo, "openId");
    }

    private static void checkCaptcha(JsonObject request) throws Failure {
        if (text(request, "ticket").isEmpty() || text(request, "randStr").isEmpty()) {
            throw new Failure(NO_CAPTCHA, "captcha missing");
        }
    }

    private void checkCode(String address, JsonObject request) throws Failure {
        String sent = codesSent.get(address);
        if (sent == null || !sent.equals(text(request, "code"))) {
            throw new Failure(WRONG_CODE, "wrong verification code");
        }
        codesSent.remove(address);
    }

    private JsonElement sendCode(String address) {
        codesSent.put(address, String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)));
        return new JsonObject();
    }

    /** The account uid with this token; 20001 when the token is not its current one. */
    private Account session(JsonObject request, String uidKey, String tokenKey) throws Failure {
        Account account = accounts.get(text(request, uidKey));
        if (account == null) {
            throw new Failure(NO_ACCOUNT, "no account " + text(request, uidKey));
        }
        if (!account.token.equals(text(request, tokenKey))) {
            throw new Failure(TOKEN_EXPIRED, "token expired");
        }
        return account;
    }

    private Account byToken(String token) throws Failure {
        for (Account account : accounts.values()) {
            if (account.token.equals(token)) {
                return account;
            }
        }
        throw new Failure(TOKEN_EXPIRED, "token expired");
    }

    private Account newAccount(int type) {
        Account account = new Account();
        account.uid = String.valueOf(++lastUid);
        account.type = type;
        account.inheritCode = randomText(10);
        accounts.put(account.uid, account);
        return account;
    }

    private Account newGuest(JsonObject header) {
        Account account = newAccount(0);
        String identity = "guest:" + text(header, "ndid");
        String previous = identities.put(identity, account.uid);
        if (previous != null && accounts.containsKey(previous)) {
            accounts.get(previous).identities.remove(identity);
        }
        account.identities.add(identity);
        return account;
    }

    private void bind(Account account, String identity) throws Failure {
        String owner = identities.get(identity);
        if (owner != null && !owner.equals(account.uid)) {
            throw new Failure(BOUND_ELSEWHERE, "already bound to another account");
        }
        identities.put(identity, account.uid);
        account.identities.add(identity);
    }

    private void setAddress(Account account, boolean email, JsonObject request) throws Failure {
        if (email) {
            bind(account, "email:" + text(request, "email"));
        } else {
            bind(account, "phone:" + phone(request));
            account.countryCode = text(request, "countryCode");
            account.phoneNumber = text(request, "phoneNumber");
        }
    }

    /** A login answer asks the player to agree to the set privacy content first. */
    private JsonObject login(Account account) {
        account.token = randomText(32);
        JsonObject bean = bean(account);
        bean.addProperty("userPrivacyContent", privacyContent);
        return bean;
    }

    private static JsonObject bean(Account account) {
        JsonObject bean = new JsonObject();
        bean.addProperty("uid", account.uid);
        bean.addProperty("token", account.token);
        bean.addProperty("username", "Player " + account.uid);
        bean.addProperty("loginType", account.type);
        bean.addProperty("inheritCode", account.inheritCode);
        JsonArray thirdUsers = new JsonArray();
        account.thirdTypes.forEach(thirdUsers::add);
        bean.add("thirdUsers", thirdUsers);
        bean.addProperty("countryCode", account.countryCode);
        bean.addProperty("phoneNumber", account.phoneNumber);
        if (account.deleteAt > 0) {
            bean.addProperty("clientDeleted", 1);
            bean.addProperty("recoverExpireMessage", "This account will be deleted on "
                    + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(account.deleteAt)) + ".");
        }
        return bean;
    }

    private static JsonObject uidData(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", account.uid);
        return data;
    }

    private static JsonObject shareCode(String code, String host) {
        JsonObject data = new JsonObject();
        data.addProperty("shareCode", code);
        data.addProperty("imageUrl", host + "/share/" + code + ".png");
        return data;
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return text.toString();
    }
}
