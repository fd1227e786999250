/*
 * Stand-in for the app's back ends, which can't be had (services.gamehub.example and its dev twin,
 * services.app-host.example, mobile.portal.example, mobile.service.example, services.backend.example's
 * SOAP services, the sdksense host and the picture resource host). One small server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1; the "solvalix.server" setting points the app at it.
 * It reads and writes each request as the app does (DES/CBC/PKCS5 + Base64; the keys are made up
 * from the key-group name as stubs/jni/apiStrings.c does), keeps accounts, tokens, points, missions,
 * tickets and exchanges in memory, seeded from seed.json, and computes each answer from them.
 *
 * Paths (any host): *.ashx secure JSON commands (below); FMCGiftWebAPI/api/Gift/{List,Detail,Exchange};
 * MCBPayAPI/api/pay/GetOTPKey; FMCAnalyticsWebAPI/api/GS/SafetyNet; CrazyNews/api/News/List;
 * LocalLotteryWebApi/api/Ticket/PutTicket; Lottery/info.json; *.asmx SOAP RunCommand (GETINVITE,
 * VALIDINVITE, GETREJECTAPPLIST, UPLOADREJECTAPPS, COMPLETEUNUSUALFINISH); MyGameSense/sdksense/<key>;
 * index*.htm (picture index) and images; /app/ (Fenrimex ad server, FenrimexAdHandler); every other
 * path is a plain HTML page (EULA, Redirect.aspx, mcl/index.aspx, Slot_Prototype_Prize, ...).
 * Secure commands answer ReturnNo 1 when done, 738 for an unknown or expired MyToken, 870 from
 * CHECKAPPVERSION below the minimum version, and the codes the app branches on otherwise.
 * Each answer carries ReturnNo, ReturnMsg, ReturnMsgs{zh_TW,en_US,id_ID} and the fields the app reads:
 *   CHECKAPPVERSION: NewAppUrl | *On flags; INITIALAPP: MyToken (null = new device), VerifyCode, MyAccount, MaskAccount;
 *   TOKEN_VALID: MemberID, ServerTime, MyCountry; NEWBIELOGIN, (GUEST)ALOGIN(VALID), REGISTERVALID: MyToken ("" = SMS step);
 *   GETMEMBERINFO: MyAccount, MaskAccount, MyBonus, MyProfit; AQUERYMYCOUNTRY: Data[{Text,Value,Selected}];
 *   ALTERMYACCOUNT*, FORGETMYPASSWORDVALID: VerifyCode; GETEGRETOPENTOKEN: OpenToken; GETADLIST: AdRotationList;
 *   GETCATEGORYLIST: CategoryList (+ GameCount); GET(CATEGORY)GAMELIST: GameList; GetIntroduction: Introduction, Game; GAMEPLAYLOG: PlaySeq (kept in the account's Plays, ended by GAMEENDLOG);
 *   SCRATCHOFF: TotalTimes, times (next card), showMsg (its prize), ResetPeriod | 597/598 none left; ADD/DEALSIGNUP: seq, dailyCost, currency, signupsn, signupdate;
 *   (ADD)SPORTSLOTTERY(INFO): teams, counts, LotteryTeam; GET/QUERYLOTTERY: SendNum(Win,Result,List: the four draw days);
 *   GETINVITEINFO: InviteCode, ShareLink, texts; GETMISSIONLISTPRO: PackageNameList, AdvertisersShowPage (gzip+Base64;
 *   each mission with the member's Condition_Status and Recieve_Seq, lottery and article rows without; daily and assigned
 *   missions are handed out here);
 *   ADDPAY2GOMISSION: Memo, Pay2go_Seq; GETSINGLEMISSION: Condition_Status, Recieve_Seq, RedirectURL;
 *   DEALPAY2GOMISSION: 1 | 70 "text@seconds" | 4 | 13; GET/APPLYSHAREMISSION: returnNo, data; GetTaskDetail: Detail, ItemsList;
 *   InsertReservation: TaskStatus, Reward; GETCHANNELPROMOTION/QUERYPROMOTIONINFO: promotion fields | 101.
 * Tests and the start set switches through force(cmd, returnNo) and expire(token), read state through account(..) and
 * add gifts to gifts().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
    private static final List<String> NO_TOKEN = Arrays.asList("CHECKAPPVERSION", "INITIALAPP", "NEWBIELOGIN", "ALOGIN",
            "ALOGINVALID", "FORGETMYPASSWORD", "FORGETMYPASSWORDVALID", "FORGETMYPASSWORDCHANGE", "INSTALLEDAPPS", "APPONRESUME");
    /** Keys of the Redirect.aspx form ("p"), as the app's pages send it. */
    private static final String[][] PAGE_KEYS = {{"KEY_HERE", "IV__HERE"}, {"YOUR_KEY", "YOUR_IV_"}};

    private final HttpServer server;
    private final JSONObject seed;
    private final JSONObject config;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>(); // MemberID -> account
    private final Map<String, String> tokens = new HashMap<>();              // MyToken -> MemberID
    private final Map<String, String> devices = new HashMap<>();             // IMEI -> MyToken
    private final Map<String, String> verifyCodes = new HashMap<>();         // VerifyCode -> IMEI or MemberID
    private final Map<String, Integer> forced = new HashMap<>();             // Cmd -> ReturnNo
    private final Map<String, JSONObject> pushCodes = new HashMap<>();       // shake invite codes
    private final List<JSONObject> receipts = new ArrayList<>();             // started missions
    private int counter = 100;

    private BackendServer(int port) throws Exception {
        seed = new JSONObject(readSeed());
        config = seed.getJSONObject("config");
        JSONArray list = seed.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            accounts.put(a.getString("MemberID"), a);
            tokens.put(a.getString("MyToken"), a.getString("MemberID"));
            devices.put(a.optString("IMEI"), a.getString("MyToken"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.createContext("/app/", new FenrimexAdHandler());
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Makes every later request of this Cmd answer the given ReturnNo (e.g. CHECKAPPVERSION 870); null clears it. */
    public synchronized void force(String cmd, Integer returnNo) {
        if (returnNo == null) forced.remove(cmd); else forced.put(cmd, returnNo);
    }

    /** Ends a session: later requests with this token answer ReturnNo 738. */
    public synchronized void expire(String token) {
        tokens.remove(token);
    }

    /** The account behind a token or an account name, for checking what requests changed. */
    public synchronized JSONObject account(String tokenOrAccount) {
        if (tokenOrAccount == null) return null;
        JSONObject a = accounts.get(tokens.get(tokenOrAccount));
        for (JSONObject b : accounts.values()) {
            if (a == null && !tokenOrAccount.isEmpty() && tokenOrAccount.equals(b.optString("MyAccount"))) a = b;
        }
        return a;
    }

    /** The gifts on offer, kept in memory: a gift added here is offered from the next Gift/List on. */
    public synchronized JSONArray gifts() {
        return seed.optJSONArray("gifts");
    }

    public synchronized List<JSONObject> receipts() {
        return new ArrayList<>(receipts);
    }

    // ---- keys and ciphers, as the app has them ----

    /** The four keys of a key group, derived as stubs/jni/apiStrings.c does (FNV-1a over name and index). */
    public static String[] keys(String group) {
        String[] out = new String[4];
        for (int k = 0; k < 4; k++) {
            int h = 0x811c9dc5;
            for (byte b : group.getBytes(StandardCharsets.UTF_8)) {
                h = (h ^ (b & 0xff)) * 16777619;
            }
            h = (h ^ ('0' + k)) * 16777619;
            char[] key = new char[8];
            for (int i = 0; i < 8; i++) {
                h = (h ^ i) * 16777619;
                key[i] = ALPHABET.charAt((h >>> 8) % ALPHABET.length());
            }
            out[k] = new String(key);
        }
        return out;
    }

    public static String des(boolean encrypt, String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        if (encrypt) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    static String hash(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String gzip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    static String gunzip(String base64) throws Exception {
        return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64.trim())))), StandardCharsets.UTF_8);
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = "application/json; charset=utf-8";
            byte[] out;
            if (path.endsWith(".ashx")) {
                out = secure(path, body).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (path.endsWith(".asmx")) {
                out = soap(path, body, ex.getRequestHeaders().getFirst("Token")).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            } else if (path.contains("/api/") || path.contains("/sdksense/") || path.endsWith("Lottery/info.json")) {
                out = text(api(path, body)).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches(".*/index[^/]*\\.htm")) {
                out = text(pictureIndex()).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("(?i).*\\.(png|jpe?g|gif|dat)")) {
                out = image(path);
                type = "image/png";
            } else if (path.endsWith(".apk")) {
                out = ("update package " + path).getBytes(StandardCharsets.UTF_8);
                type = "application/vnd.android.package-archive";
            } else {
                out = page(path, query, body).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
            send(ex, 200, type, out);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception ignored) {
            // client went away
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }

    private static String readSeed() throws Exception {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        return new String(readAll(in != null ? in : new FileInputStream(new File("stubs/backend/seed.json"))), StandardCharsets.UTF_8);
    }

    private String text(JSONObject json) {
        return json.toString().replace("{base}", url());
    }

    // ---- secure JSON commands (*.ashx) ----

    private String secure(String path, String body) throws Exception {
        String group = path.contains("My_Member") ? "normalws" : path.contains("Mission_List") ? "tas"
                : path.contains("Push_Friend") ? "invi" : path.contains("Channel_Promotion") ? "promo"
                : path.contains("DalveVioEvent") ? "oth" : "gam";
        String[] k = keys(group);
        String plain;
        try {
            plain = des(false, body, k[0], k[2]);
        } catch (Exception e) {
            plain = des(false, gunzip(body), k[0], k[2]); // BY_STRING_ENTITY_AND_GZIP
        }
        JSONObject req = new JSONObject(plain);
        return des(true, text(command(req.optString("Cmd"), req)), k[1], k[3]);
    }

    static JSONObject reply(int no, String msg) throws Exception {
        JSONObject msgs = new JSONObject().put("zh_TW", msg).put("en_US", msg).put("id_ID", msg);
        return new JSONObject().put("ReturnNo", no).put("ReturnMsg", msg).put("ReturnMsgs", msgs);
    }

    static JSONObject ok() throws Exception {
        return reply(1, "OK");
    }

    private String newCode(String prefix) {
        return prefix + (++counter);
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    private JSONObject session(JSONObject a) throws Exception {
        String token = newCode("tok-" + a.getString("MemberID") + "-");
        tokens.put(token, a.getString("MemberID"));
        a.put("MyToken", token);
        return ok().put("MyToken", token);
    }

    private void addPoints(JSONObject a, int points, String reason) throws Exception {
        a.put("MyBonus", a.optInt("MyBonus") + points);
        if (!a.has("History")) a.put("History", new JSONArray());
        a.getJSONArray("History").put(new JSONObject().put("date", now("yyyy/MM/dd HH:mm")).put("points", points).put("reason", reason));
    }

    private static JSONObject find(JSONArray list, String field, String value) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optString(field).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    private JSONObject receipt(String seq) {
        for (JSONObject r : receipts) if (r.optString("Seq").equals(seq)) return r;
        return null;
    }

    private static String mask(String account) {
        return account.length() < 6 ? account : account.substring(0, 4) + "****" + account.substring(account.length() - 2);
    }

    private boolean sms(JSONObject req) {
        return config.optString("smsCode").equals(req.optString("SMSCode"));
    }

    private JSONObject command(String cmd, JSONObject req) throws Exception {
        JSONObject a = accounts.get(tokens.get(req.optString("MyToken")));
        if (forced.containsKey(cmd)) {
            return reply(forced.get(cmd), "Server answer " + forced.get(cmd)).put("NewAppUrl", "{base}download/app.apk");
        }
        if (a == null && !NO_TOKEN.contains(cmd)) return reply(738, "Session expired, please log in again");
        boolean guest = a != null && a.optBoolean("Guest");
        JSONObject named = account(req.optString("MyAccount", "-"));
        JSONArray missions = seed.getJSONArray("missions");
        switch (cmd) {
            // member, register, account (My_Member_WS)
            case "CHECKAPPVERSION":
                if (req.optInt("AppVersion") < config.optInt("minVersion")) {
                    return reply(870, "A new version is available").put("NewAppUrl", "{base}download/app.apk");
                }
                return ok().put("NewAppUrl", "").put("AdvertisementOn", 1).put("ExpertEducationOn", 1).put("NewEducationOn", 1).put("EducationOn", 1);
            case "INITIALAPP": {
                String code = newCode("VC");
                verifyCodes.put(code, req.optString("IMEI"));
                JSONObject d = accounts.get(tokens.get(devices.get(req.optString("IMEI"))));
                return ok().put("MyToken", d == null ? JSONObject.NULL : d.getString("MyToken")).put("VerifyCode", code)
                        .put("MyAccount", d == null ? "" : d.optString("MyAccount")).put("MaskAccount", d == null ? "" : mask(d.optString("MyAccount")));
            }
            case "TOKEN_VALID":
                return ok().put("MemberID", a.getString("MemberID")).put("ServerTime", now("yyyy-MM-dd HH:mm:ss.S"))
                        .put("MyCountry", a.optString("MyCountry", "TAIWAN"));
            case "NEWBIELOGIN": {
                if (!verifyCodes.containsKey(req.optString("VerifyCode"))) return reply(2, "Unknown device");
                JSONObject g = new JSONObject().put("MemberID", newCode("2000")).put("MyAccount", "").put("Guest", true)
                        .put("MyBonus", 0).put("MyProfit", 0).put("MyCountry", "TAIWAN");
                accounts.put(g.getString("MemberID"), g);
                JSONObject r = session(g);
                devices.put(verifyCodes.get(req.optString("VerifyCode")), g.getString("MyToken"));
                return r;
            }
            case "ALOGIN":
            case "GUESTLOGIN":
            case "ALOGINVALID":
            case "GUESTLOGINVALID": {
                if (named == null) return reply(3, "Account not found");
                String device = verifyCodes.get(req.optString("VerifyCode"));
                if (cmd.endsWith("VALID")) {
                    if (!sms(req)) return reply(4, "Wrong SMS code");
                } else if (!named.optString("MyPassword").equals(req.optString("MyPassword"))) {
                    return reply(2, "Wrong password");
                } else if (device == null || !named.getString("MemberID").equals(tokens.get(devices.get(device)))) {
                    return ok().put("MyToken", ""); // a new device: an SMS code follows (...VALID)
                }
                JSONObject r = session(named);
                if (device != null) devices.put(device, named.getString("MyToken"));
                return r;
            }
            case "GETMEMBERINFO":
                return ok().put("MemberID", a.getString("MemberID")).put("MyAccount", guest ? "guest" : a.optString("MyAccount"))
                        .put("MaskAccount", mask(a.optString("MyAccount"))).put("MyBonus", a.optInt("MyBonus")).put("MyProfit", a.optInt("MyProfit"));
            case "CONFIRMPASSWORD":
            case "DELETEMYACCOUNTCONFIRMPASSWORDOTP":
                return a.optString("MyPassword").equals(req.optString("MyPassword")) ? ok() : reply(2, "Wrong password");
            case "ALTERMYACCOUNTCONFIRMPASSWORD": {
                if (!a.optString("MyPassword").equals(req.optString("MyPassword"))) return reply(2, "Wrong password");
                String code = newCode("AC");
                verifyCodes.put(code, a.getString("MemberID"));
                return ok().put("VerifyCode", code);
            }
            case "ALTERMYACCOUNTNEWACCOUNT":
            case "ALTERMYACCOUNTNEWACCOUNTVALID": {
                if (!a.getString("MemberID").equals(verifyCodes.get(req.optString("VerifyCode")))) return reply(5, "Please confirm your password again");
                if (account(req.optString("NewMyAccount")) != null) return reply(6, "This account is already used");
                if (cmd.endsWith("VALID")) {
                    if (!sms(req)) return reply(4, "Wrong SMS code");
                    a.put("MyAccount", req.optString("NewMyAccount"));
                }
                return ok().put("VerifyCode", req.optString("VerifyCode"));
            }
            case "MYPASSWORDCHANGE":
                if (!a.optString("MyPassword").equals(req.optString("OriginalPassword"))) return reply(2, "Wrong password");
                if (!req.optString("NewPassword").equals(req.optString("ValidPassword"))) return reply(3, "The passwords differ");
                a.put("MyPassword", req.optString("NewPassword"));
                return ok();
            case "AQUERYMYCOUNTRY": {
                JSONArray data = new JSONArray(seed.getJSONArray("countries").toString());
                for (int i = 0; i < data.length(); i++) {
                    data.getJSONObject(i).put("Selected", data.getJSONObject(i).optString("Value").equals(a.optString("MyCountry")));
                }
                return ok().put("Data", data);
            }
            case "REGISTERCHECK":
            case "REGISTERAGREE":
            case "REGISTERVALID":
                if (named != null) return reply(5, "This account is already registered");
                if (!cmd.equals("REGISTERAGREE") && !req.optString("MyPassword").equals(req.optString("ValidPassword"))) {
                    return reply(3, "The passwords differ");
                }
                if (!cmd.equals("REGISTERVALID")) return ok();
                if (!sms(req)) return reply(4, "Wrong SMS code");
                a.put("MyAccount", req.optString("MyAccount")).put("MyPassword", req.optString("MyPassword"))
                        .put("MyCountry", req.optString("MyCountry")).put("Guest", false);
                return session(a);
            case "FORGETMYPASSWORD":
            case "FORGETMYPASSWORDVALID":
            case "FORGETMYPASSWORDCHANGE": {
                if (named == null) return reply(3, "Account not found");
                if (cmd.equals("FORGETMYPASSWORD")) return ok();
                if (cmd.equals("FORGETMYPASSWORDVALID")) {
                    if (!sms(req)) return reply(4, "Wrong SMS code");
                    String code = newCode("FP");
                    verifyCodes.put(code, named.getString("MemberID"));
                    return ok().put("VerifyCode", code);
                }
                if (!named.getString("MemberID").equals(verifyCodes.get(req.optString("VerifyCode")))) return reply(5, "Please verify again");
                if (!req.optString("NewPassword").equals(req.optString("ValidPassword"))) return reply(3, "The passwords differ");
                named.put("MyPassword", req.optString("NewPassword"));
                return ok();
            }
            case "DELETEMYACCOUNT":
                if (!sms(req)) return reply(4, "Wrong SMS code");
                accounts.remove(a.getString("MemberID"));
                tokens.values().removeAll(Arrays.asList(a.getString("MemberID")));
                return ok();
            case "GETEGRETOPENTOKEN":
                return ok().put("OpenToken", hash("SHA-1", a.getString("MyToken") + req.optString("Now")));
            case "REFRESHREGISTRATIONID":
                a.put("RegistrationId", req.optString("RegistrationId"));
                return ok();
            // games (Game_WS)
            case "GETADLIST":
                return ok().put("RegisterDisplay", guest ? 1 : 0).put("AdRotationList", seed.getJSONArray("ads"));
            case "GETCATEGORYLIST": {
                JSONArray categories = new JSONArray(seed.getJSONArray("categories").toString());
                for (int i = 0; i < categories.length(); i++) {
                    int count = 0;
                    for (int j = 0; j < seed.getJSONArray("games").length(); j++) {
                        if (seed.getJSONArray("games").getJSONObject(j).optString("TypeSn").equals(categories.getJSONObject(i).optString("TypeSn"))) count++;
                    }
                    categories.getJSONObject(i).put("GameCount", count);
                }
                return ok().put("CategoryList", categories);
            }
            case "GETGAMELIST":
            case "GETCATEGORYGAMELIST": {
                JSONArray games = new JSONArray();
                String field = cmd.equals("GETGAMELIST") ? "ListType" : "TypeSn";
                for (int i = 0; i < seed.getJSONArray("games").length(); i++) {
                    JSONObject g = seed.getJSONArray("games").getJSONObject(i);
                    // ListType "2" is the game center's All tab
                    if (req.optString(field).isEmpty() || req.optString(field).equals("0") || field.equals("ListType") && req.optString(field).equals("2") || g.optString(field).equals(req.optString(field))) games.put(g);
                }
                return ok().put("GameList", games.length() == 0 ? games : gzip(games.toString().replace("{base}", url()))); // the app reads a filled list as gzip+Base64
            }
            case "GetIntroduction": {
                JSONObject g = find(seed.getJSONArray("games"), "GameSn", req.optString("GameSn"));
                if (g == null) return reply(501, "This game is not available");
                JSONObject intro = new JSONObject(g.toString()).put("IntroductionSn", g.getString("GameSn")).put("GameCategory", g.optString("TypeSn"));
                return ok().put("Introduction", intro).put("Game", g);
            }
            case "GAMEPLAYLOG": {
                JSONObject g = find(seed.getJSONArray("games"), "GameSn", req.optString("GameSn"));
                if (g != null) g.put("PlayCount", g.optInt("PlayCount") + 1);
                String seq = newCode("P");
                if (!a.has("Plays")) a.put("Plays", new JSONArray());
                a.getJSONArray("Plays").put(new JSONObject().put("GameSn", req.optString("GameSn"))
                        .put("SourceType", req.optString("SourceType")).put("PlaySeq", seq));
                return ok().put("PlaySeq", seq);
            }
            case "GAMEENDLOG": {
                JSONObject play = find(a.optJSONArray("Plays"), "PlaySeq", req.optString("PlaySeq"));
                if (play == null) return reply(2, "Unknown play");
                play.put("Ended", true);
                return ok();
            }
            // gambling (Gambling_WS)
            case "SCRATCHOFF": {
                // times = 1-based number of the next card; showMsg = that card's prize, shown under it before scratching;
                // isRun claims the card just scratched and answers the next one
                int used = a.optString("ScratchDate").equals(now("yyyyMMdd")) ? a.optInt("ScratchTimes") : 0;
                int total = config.optInt("scratchTimes");
                JSONArray prizes = config.getJSONArray("scratchPrizes");
                String reset = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date(System.currentTimeMillis() + 86400000L));
                if (req.optBoolean("isRun") || "true".equals(req.optString("isRun"))) {
                    if (used >= total) return reply(597, "No more cards today");
                    int points = prizes.getInt(used % prizes.length());
                    used++;
                    a.put("ScratchDate", now("yyyyMMdd")).put("ScratchTimes", used);
                    if (points > 0) addPoints(a, points, "Scratch card");
                } else if (used >= total) {
                    return reply(598, "No more cards today").put("TotalTimes", total).put("ResetPeriod", reset);
                }
                int next = prizes.getInt(used % prizes.length());
                String prize = used >= total ? "" : next > 0 ? "You won " + next + " points" : "No prize this time";
                return ok().put("TotalTimes", total).put("times", used + 1).put("Advertisement", "N").put("showMsg", prize)
                        .put("BonusOrProfit", "B").put("ResetPeriod", reset);
            }
            case "ADDSIGNUP":
            case "DEALSIGNUP": {
                // signupsn = days claimed so far, signupdate = first day the next claim is allowed
                if (guest) return reply(18, "Please log in first");
                String[] cost = config.optString("dailyCost").split(",");
                String today = now("yyyy/MM/dd");
                boolean open = today.compareTo(a.optString("SignupNext", today)) >= 0;
                if (cmd.equals("ADDSIGNUP")) {
                    if (open && a.optInt("SignupCount") >= cost.length) a.put("SignupCount", 0);
                    a.put("SignupSeq", newCode("S"));
                } else {
                    if (!req.optString("Seq").equals(a.optString("SignupSeq"))) return reply(2, "Please open the page again");
                    if (!open || a.optInt("SignupCount") >= cost.length) return reply(3, "Already signed in today");
                    addPoints(a, Integer.parseInt(cost[a.optInt("SignupCount")].trim()), "Daily login");
                    a.put("SignupCount", a.optInt("SignupCount") + 1)
                            .put("SignupNext", new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 86400000L)));
                }
                return ok().put("CurrencyValue", config.optInt("currencyValue")).put("seq", a.optString("SignupSeq"))
                        .put("dailyCost", config.optString("dailyCost")).put("currency", 1).put("signupsn", a.optInt("SignupCount"))
                        .put("signupdate", a.optString("SignupNext", today));
            }
            case "GETSPORTSLOTTERYINFO":
            case "ADDSPORTSLOTTERY": {
                JSONObject s = seed.getJSONObject("sportsLottery");
                if (cmd.equals("ADDSPORTSLOTTERY")) {
                    int team = req.optInt("BettingTeam");
                    if (a.optInt("LotteryTeam") != 0) return reply(2, "You already chose a team");
                    if (a.optInt("MyBonus") < config.optInt("sportsCost")) return reply(3, "Not enough points");
                    addPoints(a, -config.optInt("sportsCost"), "Sports lottery");
                    a.put("LotteryTeam", team);
                    s.put("TeamCnt" + team, s.optInt("TeamCnt" + team) + 1);
                }
                return ok().put("Title", s.optString("Title")).put("Name1", s.optString("Name1")).put("Name2", s.optString("Name2"))
                        .put("TeamCnt1", s.optInt("TeamCnt1")).put("TeamCnt2", s.optInt("TeamCnt2")).put("Icon1", s.optString("Icon1"))
                        .put("Icon2", s.optString("Icon2")).put("LotteryEndDate", s.optString("LotteryEndDate")).put("Winner", s.optInt("Winner"))
                        .put("LotteryTeam", a.optInt("LotteryTeam")).put("LotteryType", s.optInt("LotteryType")).put("Point", config.optInt("sportsCost"))
                        .put("CurrencyValue", config.optInt("currencyValue")).put("DebugMsg", "");
            }
            case "GETLOTTERY":
            case "QUERYLOTTERY": {
                if (!a.has("SendNumList")) a.put("SendNumList", new JSONArray());
                JSONArray nums = a.getJSONArray("SendNumList");
                String win = String.format("%05d", Math.abs(("win" + req.optString("SerialNo")).hashCode()) % 100000);
                if (cmd.equals("GETLOTTERY")) {
                    if (find(nums, "date", now("yyyy/MM/dd")) != null) return reply(2, "You already have today's number");
                    String num = String.format("%05d", Math.abs((a.getString("MemberID") + req.optString("SerialDate")).hashCode()) % 100000);
                    nums.put(new JSONObject().put("date", now("yyyy/MM/dd")).put("value", num));
                    return ok().put("SendNum", num);
                }
                // the four draw days around today, each with the number drawn that day ("" = not yet)
                JSONArray days = new JSONArray();
                for (int d = -1; d <= 2; d++) {
                    String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + d * 86400000L));
                    JSONObject drawn = find(nums, "date", date);
                    days.put(new JSONObject().put("date", date).put("value", drawn == null ? "" : drawn.optString("value")));
                }
                JSONArray result = new JSONArray();
                for (char c : win.toCharArray()) result.put(String.valueOf(c));
                return ok().put("SendNumWin", win).put("SendNum", nums.length()).put("SendNumResult", result).put("SendNumList", days);
            }
            // invite (Push_Friend_WS)
            case "GETINVITEINFO": {
                if (guest) return reply(778, "Please log in first");
                JSONObject inv = seed.getJSONObject("invite");
                String code = "INV" + a.getString("MemberID");
                return ok().put("IsNewbie", a.optString("InvitedBy").isEmpty()).put("NewbieText", inv.optString("NewbieText"))
                        .put("InviteCode", code).put("PromoText", inv.optString("PromoText")).put("ShareImg", inv.optString("ShareImg"))
                        .put("ShareLink", "{base}web/invite.aspx?code=" + code).put("ShareName", inv.optString("ShareName"))
                        .put("InviteMsg", String.format(inv.optString("InviteMsg"), code));
            }
            case "KEYININVITECODE": {
                JSONObject inviter = accounts.get(req.optString("InviteCode").replaceFirst("^INV", ""));
                if (inviter == null) return reply(2, "Unknown invite code");
                if (inviter == a) return reply(3, "This is your own code");
                if (!a.optString("InvitedBy").isEmpty()) return reply(4, "You already entered a code");
                a.put("InvitedBy", inviter.getString("MemberID"));
                addPoints(a, config.optInt("invitePoints"), "Invite code");
                addPoints(inviter, config.optInt("invitePoints"), "Friend invited");
                return ok();
            }
            // missions (DalveVio_Mission_List_WS)
            case "GETMISSIONLISTPRO": {
                JSONArray list = new JSONArray();
                JSONArray packages = new JSONArray();
                for (int i = 0; i < missions.length(); i++) {
                    JSONObject m = new JSONObject(missions.getJSONObject(i).toString());
                    m.remove("SecretKey");
                    JSONObject got = null;
                    for (JSONObject r : receipts) {
                        if (r.optString("MemberID").equals(a.getString("MemberID")) && r.optString("Sn").equals(m.optString("Sn"))) got = r;
                    }
                    if (got == null && (m.optString("Mission_Type").equals("Sub") || m.optString("CatalogType").equals("9"))) { // daily and assigned missions are handed to every member
                        got = new JSONObject().put("Seq", newCode("R")).put("MemberID", a.getString("MemberID")).put("Sn", m.getString("Sn")).put("Status", "10");
                        receipts.add(got);
                    }
                    String status = got == null ? "0" : got.optString("Status");
                    if (!m.optString("CatalogType").equals("lottery") && !m.has("article_type")) { // lottery and article rows carry no mission status
                        m.put("Condition_Status", status).put("status", status).put("Recieve_Seq", got == null ? "" : got.optString("Seq"));
                    }
                    list.put(m);
                    packages.put(m.optString("Package_Name").split("@")[0]);
                }
                return ok().put("CurrencyValue", config.optInt("currencyValue")).put("PackageNameList", gzip(packages.toString()))
                        .put("AdvertisersShowPage", gzip(text(new JSONObject().put("OneOneThreeVisible", true).put("missions", list))));
            }
            case "ADDPAY2GOMISSION": {
                if (guest) return reply(18, "Please log in first");
                JSONObject m = find(missions, "Sn", req.optString("Active_ID"));
                if (m == null) return reply(13, "This mission has ended");
                JSONObject r = new JSONObject().put("Seq", newCode("R")).put("MemberID", a.getString("MemberID")).put("Sn", m.getString("Sn"))
                        .put("Status", "10").put("From_GameID", req.optString("From_GameID"));
                receipts.add(r);
                return ok().put("Memo", m.optString("Memo")).put("Pay2go_Seq", r.getString("Seq")).put("DialogMsg", "Mission started: " + m.optString("Game_Name"));
            }
            case "GETSINGLEMISSION":
            case "GETSHAREMISSION":
            case "APPLYSHAREMISSION": {
                JSONObject m = find(missions, "Sn", req.optString("Active_ID"));
                JSONObject r = null;
                for (JSONObject x : receipts) {
                    if (x.optString("MemberID").equals(a.getString("MemberID")) && x.optString("Sn").equals(req.optString("Active_ID"))) r = x;
                }
                if (cmd.equals("GETSINGLEMISSION")) {
                    if (m == null) return reply(13, "This mission has ended");
                    return ok().put("Condition_Status", r == null ? "0" : r.optString("Status")).put("Recieve_Seq", r == null ? "" : r.optString("Seq"))
                            .put("RedirectURL", m.optString("RedirectURL"));
                }
                String link = "{base}web/share.aspx?m=" + req.optString("Active_ID") + "&from=" + a.getString("MemberID");
                boolean signedUp = !a.optString("Shared" + req.optString("Active_ID")).isEmpty();
                if (cmd.equals("GETSHAREMISSION")) { // the member's share link once signed up
                    JSONObject share = new JSONObject(seed.getJSONObject("shareMission").toString()).put("dlUrl", signedUp ? link : "");
                    return new JSONObject().put("returnNo", 1).put("returnMsg", "OK").put("data", share);
                }
                if (signedUp) return new JSONObject().put("returnNo", 2).put("returnMsg", "Already shared");
                a.put("Shared" + req.optString("Active_ID"), now("yyyy/MM/dd"));
                return new JSONObject().put("returnNo", 1).put("returnMsg", "OK").put("data", link);
            }
            case "DEALPAY2GOMISSION":
            case "COMPLETEAPPDELAYFINISH": {
                JSONObject r = receipt(req.optString("Pay2go_Seq"));
                if (r == null || !r.optString("MemberID").equals(a.getString("MemberID"))) return reply(cmd.startsWith("DEAL") ? 13 : 2, "Mission not found");
                JSONObject m = find(missions, "Sn", r.optString("Sn"));
                if (cmd.startsWith("COMPLETE")) {
                    r.put("Status", r.optString("Status").equals("30") ? "30" : "20");
                    return ok();
                }
                if (r.optString("Status").equals("30")) return reply(4, "Reward already given");
                if ("1".equals(m.optString("App_IsDelay")) && !r.optString("Status").equals("20")) {
                    return reply(70, "Play " + m.optString("Game_Name") + " a little longer@" + m.optInt("Play_TotalSecond"));
                }
                r.put("Status", "30");
                addPoints(a, m.optInt("UnitPrice"), "Mission " + m.optString("Game_Name"));
                return ok().put("Coin", m.optInt("UnitPrice"));
            }
            case "QUERYQRCODETASK": {
                JSONObject m = find(missions, "Memo", req.optString("Code"));
                return m == null ? reply(2, "Unknown code") : ok().put("Active_ID", m.optString("Sn")).put("CatalogType", m.optString("CatalogType"));
            }
            // reservation (ReservationTask_WS)
            case "GetTaskDetail":
            case "InsertReservation": {
                JSONObject t = seed.getJSONObject("reservation");
                if (!t.optString("TaskSn").equals(req.optString("TaskSn"))) return reply(2, "Unknown task");
                boolean done = a.has("Reservation");
                if (cmd.equals("InsertReservation")) {
                    if (done) return reply(2, "You already reserved");
                    JSONArray items = req.optJSONArray("ItemList");
                    for (int i = 0; items != null && i < items.length(); i++) {
                        if (items.getJSONObject(i).optString("ItemValue").trim().isEmpty()) return reply(3, "Please fill in every field");
                    }
                    a.put("Reservation", items == null ? new JSONArray() : items);
                    return ok().put("TaskStatus", 1).put("Reward", t.optString("Reward")).put("IsShowLink", t.optString("IsShowLink"))
                            .put("DownLink", t.optString("DownLink"));
                }
                JSONObject detail = new JSONObject(t.toString()).put("TaskStatus", done ? 1 : 0);
                detail.remove("ItemsList");
                return ok().put("Detail", detail).put("ItemsList", t.getJSONArray("ItemsList"));
            }
            // promotion (Channel_Promotion_WS)
            case "GETCHANNELPROMOTION":
            case "QUERYPROMOTIONINFO": {
                if (cmd.startsWith("GET") && !a.has("Promotion")) {
                    a.put("Promotion", new JSONObject(seed.getJSONObject("promotion").toString()).put("Get_Date", now("yyyy/MM/dd"))
                            .put("Card_Sn", newCode("CARD")).put("Get_Flag", 1).put("Active_ID", req.optString("Active_ID")).put("Shop_ID", req.optString("Shop_ID")));
                }
                if (!a.has("Promotion")) return reply(101, "No promotion");
                JSONObject r = ok();
                JSONObject p = a.getJSONObject("Promotion");
                for (java.util.Iterator<String> it = p.keys(); it.hasNext(); ) {
                    String key = it.next();
                    r.put(key, p.get(key));
                }
                return r;
            }
            case "INSTALLEDAPPS":
            case "APPONRESUME":
                return ok();
            default:
                return reply(99, "Unknown command " + cmd);
        }
    }

    // ---- JSON APIs ----

    private JSONObject api(String path, String body) throws Exception {
        if (path.endsWith("Lottery/info.json")) return seed.getJSONObject("lotteryInfo");
        if (path.contains("/sdksense/")) return sdksense(path.substring(path.lastIndexOf('/') + 1), body);
        JSONObject wrapper = new JSONObject(body);
        if (path.endsWith("/GS/SafetyNet")) {
            String[] k = keys("atte");
            boolean signed = hash("SHA-256", k[0] + wrapper.optString("Data") + k[1]).equals(wrapper.optString("Signature"));
            return signed && des(false, wrapper.optString("Data"), k[2], k[3]).contains("nonce") ? ok() : reply(2, "Bad signature");
        }
        if (path.endsWith("/GetOTPKey")) {
            String[] k = keys("mpap");
            JSONObject req = new JSONObject(des(false, wrapper.optString("data"), k[0], k[1]));
            JSONObject a = account(req.optString("token"));
            if (a == null) return reply(738, "Session expired, please log in again");
            if (!a.optString("MyPassword").equals(req.optString("pwd"))) return reply(2, "Wrong password");
            JSONObject data = new JSONObject().put("otp", String.format("%06d", Math.abs((a.getString("MyToken") + System.currentTimeMillis() / 60000).hashCode()) % 1000000))
                    .put("wallets", new JSONArray().put(new JSONObject().put("coinType", "B").put("coin", a.optInt("MyBonus")))
                            .put(new JSONObject().put("coinType", "M").put("coin", a.optInt("MyProfit"))));
            return ok().put("ReturnData", des(true, text(data), k[0], k[1]));
        }
        String group = path.contains("/Gift/") ? "gif" : path.contains("/News/") ? "cnes" : "lottery";
        String[] k = keys(group);
        JSONObject req = new JSONObject(des(false, wrapper.optString("Data"), k[0], k[2]));
        JSONObject a = account(req.optString("MyToken"));
        if (a == null) return reply(738, "Session expired, please log in again");
        JSONObject data;
        if (path.endsWith("/News/List")) {
            data = new JSONObject().put("NewsList", seed.getJSONArray("news"));
        } else if (path.endsWith("/PutTicket")) {
            if (!a.has("Tickets")) a.put("Tickets", new JSONArray());
            a.getJSONArray("Tickets").put(new JSONObject(req.toString()).put("Date", now("yyyy/MM/dd HH:mm")));
            return ok().put("TicketCount", a.getJSONArray("Tickets").length());
        } else if (path.endsWith("/Gift/List")) {
            // VID: the version of the list on offer, which changes with the list; the app keeps a list it already has
            data = new JSONObject().put("VID", hash("SHA-1", seed.getJSONArray("gifts").toString())).put("GiftInfo", new JSONArray()
                    .put(new JSONObject().put("LanguageCode", "zh_TW").put("GiftList", seed.getJSONArray("gifts")))
                    .put(new JSONObject().put("LanguageCode", "en_US").put("GiftList", seed.getJSONArray("gifts"))));
        } else {
            JSONObject gift = find(seed.getJSONArray("gifts"), "Convert_ID", req.optString("Convert_ID"));
            if (gift == null) return reply(2, "This gift is no longer offered");
            if (path.endsWith("/Gift/Detail")) {
                data = gift;
            } else {
                if (!a.optString("MyPassword").equals(req.optString("Pwd"))) return reply(-601, "Wrong password");
                if (a.optInt("MyBonus") < gift.optInt("Need_Bonus")) return reply(3, "Not enough points");
                addPoints(a, -gift.optInt("Need_Bonus"), "Exchange " + gift.optString("Item_Name"));
                String sn = newCode("EX");
                data = new JSONObject().put("Template", gift.optString("Template")).put("ConvertSn", sn).put("MinusPoint", gift.optInt("Need_Bonus"))
                        .put("ConvertDate", now("yyyy/MM/dd HH:mm")).put("DueDate", gift.optString("DueDate")).put("ConvertUrl", "{base}web/exchange.aspx?sn=" + sn)
                        .put("SerialContent", "Serial: " + hash("SHA-1", sn).substring(0, 12).toUpperCase())
                        .put("BarcodeData", new JSONObject().put("EventName", gift.optString("Item_Name")).put("ItemName", gift.optString("Item_Name"))
                                .put("ExchangeAmount", 1).put("Price", gift.optInt("Price")).put("CouponSn", sn)
                                .put("Barcode1", "B1" + a.getString("MemberID")).put("Barcode2", "B2" + counter));
                if (!a.has("Exchanges")) a.put("Exchanges", new JSONArray());
                a.getJSONArray("Exchanges").put(new JSONObject(data.toString()));
            }
        }
        return ok().put("Data", des(true, text(data), k[1], k[3]));
    }

    private JSONObject sdksense(String missionKey, String body) throws Exception {
        JSONObject req = new JSONObject(body.startsWith("text=") ? body.substring(5) : body);
        JSONObject m = find(seed.getJSONArray("missions"), "Memo", missionKey);
        JSONObject a = account(req.optString("token"));
        if (m == null || a == null) return new JSONObject().put("result", "0").put("errormsg", "Unknown mission or member");
        if (!hash("SHA-1", "security" + missionKey + m.optString("SecretKey") + "valid").equals(req.optString("encryption"))) {
            return new JSONObject().put("result", "0").put("errormsg", "Verification failed");
        }
        for (JSONObject r : receipts) {
            if (r.optString("MemberID").equals(a.getString("MemberID")) && r.optString("Sn").equals(m.optString("Sn")) && !r.optString("Status").equals("30")) {
                r.put("Status", "30");
                addPoints(a, m.optInt("UnitPrice"), "Mission " + m.optString("Game_Name"));
                return new JSONObject().put("result", "1");
            }
        }
        return new JSONObject().put("result", "0").put("errormsg", "Mission not started or already done");
    }

    // ---- SOAP RunCommand (*.asmx) ----

    private String soap(String path, String body, String token) throws Exception {
        int start = body.indexOf("<str>");
        String str = start < 0 ? "" : body.substring(start + 5, body.indexOf("</str>")).replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
        boolean shake = path.contains("Push_Friend");
        String key = config.optString("shakeKey");
        String iv = config.optString("shakeIv");
        JSONObject req = new JSONObject(shake ? des(false, str, key, iv) : str);
        JSONObject a = account(token == null ? "" : token);
        String cmd = req.optString("Cmd");
        JSONObject res;
        if (a == null && !cmd.contains("REJECT")) {
            res = reply(738, "Session expired, please log in again");
        } else if (cmd.equals("GETINVITE")) {
            JSONObject p = pushCodes.get(req.optString("Push_Code"));
            if (p == null) {
                p = new JSONObject().put("Owner", a.getString("MemberID")).put("ValidTime", 300).put("ShakeTime", 10).put("NumTimes", 0)
                        .put("Until", System.currentTimeMillis() + 300000);
                pushCodes.put(req.optString("Push_Code"), p);
            }
            res = ok().put("ValidTime", p.getInt("ValidTime")).put("ShakeTime", p.getInt("ShakeTime")).put("NumTimes", p.getInt("NumTimes"));
        } else if (cmd.equals("VALIDINVITE")) {
            JSONObject p = pushCodes.get(req.optString("Push_Code"));
            if (p == null || p.getLong("Until") < System.currentTimeMillis()) {
                res = reply(2, "This code is not valid");
            } else if (p.getString("Owner").equals(a.getString("MemberID"))) {
                res = reply(3, "This is your own code");
            } else {
                p.put("NumTimes", p.getInt("NumTimes") + 1);
                addPoints(a, config.optInt("invitePoints"), "Shake invite");
                addPoints(accounts.get(p.getString("Owner")), config.optInt("invitePoints"), "Shake invite");
                res = ok();
            }
        } else if (cmd.equals("GETREJECTAPPLIST")) {
            res = ok().put("ArrayStr", seed.getJSONArray("rejectApps").toString());
        } else if (cmd.equals("UPLOADREJECTAPPS")) {
            JSONObject m = accounts.get(req.optString("MemberID"));
            if (m != null) m.put("RejectApps", req.opt("ArrayList"));
            res = m == null ? reply(2, "Unknown member") : ok();
        } else if (cmd.equals("COMPLETEUNUSUALFINISH")) {
            JSONObject r = receipt(req.optString("Recieve_Seq"));
            if (r == null || !r.optString("MemberID").equals(a.getString("MemberID"))) {
                res = reply(15, "Please restart the mission");
            } else if (r.optString("Status").equals("30")) {
                res = reply(2, "Reward already given");
            } else {
                r.put("Status", "30");
                JSONObject m = find(seed.getJSONArray("missions"), "Sn", r.optString("Sn"));
                addPoints(a, m.optInt("UnitPrice"), "Mission " + m.optString("Game_Name"));
                res = ok();
            }
        } else {
            res = reply(99, "Unknown command " + cmd);
        }
        String result = shake ? des(true, text(res), key, iv) : text(res);
        String ns = body.contains("xmlns=\"") ? body.substring(body.indexOf("xmlns=\"", body.indexOf("<RunCommand")) + 7).split("\"")[0] : "";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<RunCommandResponse xmlns=\"" + ns + "\"><RunCommandResult>" + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</RunCommandResult></RunCommandResponse></soap:Body></soap:Envelope>";
    }

    // ---- pictures and pages ----

    private JSONObject pictureIndex() throws Exception {
        JSONObject entry = new JSONObject().put("PackageName", "com.dalvevio.solvalix");
        for (String slot : new String[]{"Banner", "Notification", "Advertisement", "IECAdvertisement", "IECBanner", "IECAdvertisementNew", "IECBannerNew"}) {
            entry.put(slot + "Version", config.optString("resourceVersion")).put(slot + "URL", "{base}img/" + slot.toLowerCase() + ".png");
        }
        return new JSONObject().put("PictureResources", new JSONArray().put(entry));
    }

    /** A plain picture, one solid colour made from its name. */
    private static byte[] image(String path) throws Exception {
        BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(0x404040 | (path.hashCode() & 0xBFBFBF));
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : (text == null ? "" : text).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private String page(String path, String query, String body) throws Exception {
        Map<String, String> params = form(query);
        params.putAll(form(body));
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.[a-zA-Z]+$", "").replace('_', ' ').replace('-', ' ');
        String title = name.isEmpty() ? "Home" : name;
        StringBuilder text = new StringBuilder();
        JSONObject a = null;
        if (path.endsWith("/Redirect.aspx") && params.containsKey("p")) {
            for (String[] k : PAGE_KEYS) {
                try {
                    JSONObject p = new JSONObject(des(false, params.get("p"), k[0], k[1]));
                    a = account(p.optString("MyToken"));
                    String target = p.optString("RewardURL");
                    title = target.substring(target.lastIndexOf('/') + 1).replaceAll("\\.aspx$", "").replace('_', ' ').replace('-', ' ');
                    break;
                } catch (Exception ignored) {
                    // try the next key pair
                }
            }
        } else if (path.endsWith("/mcl/index.aspx")) {
            boolean signed = hash("SHA-1", params.get("token") + params.get("time") + params.get("source")).equals(params.get("key"));
            a = signed ? account(params.get("token")) : null;
            text.append(signed ? "" : "<p>Sign-in link not valid</p>");
        } else if (params.containsKey("check")) { // IEC page: check = md5(slot + adid + id + token + identity + salt)
            boolean signed = hash("MD5", params.get("slot") + params.get("adid") + params.get("id") + params.get("token")
                    + params.get("identity") + config.optString("eplaySalt")).equals(params.get("check"));
            a = signed ? account(params.get("token")) : null;
            text.append(signed ? "<p>Slot " + params.get("slot") + " (" + params.get("identity") + ")</p>" : "<p>Check code not valid</p>");
        } else if (params.containsKey("MT") || params.containsKey("MyToken")) {
            a = account(params.containsKey("MT") ? params.get("MT") : params.get("MyToken"));
        }
        if (path.contains("End_User_License_Agreement")) {
            text.append("<p>Language: ").append(params.get("Lang")).append("</p><p>By using this app you agree to these terms.</p>");
        }
        if (a != null) {
            text.append("<p>Account: ").append(mask(a.optString("MyAccount"))).append(" &middot; Points: ").append(a.optInt("MyBonus"))
                    .append(" &middot; Profit: ").append(a.optInt("MyProfit")).append("</p>");
            JSONArray history = a.optJSONArray("History");
            for (int i = 0; history != null && i < history.length(); i++) {
                JSONObject h = history.getJSONObject(i);
                text.append("<p>").append(h.optString("date")).append(' ').append(h.optString("reason")).append(' ').append(h.optInt("points")).append("</p>");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + text + "</body></html>";
    }
}
