/*
 * Stand-in for the app's backend server (the loan service behind /usercenter, /api, /file and
 * /risk/sys/device). It binds loopback only and keeps its state in memory: users, tokens, the SMS
 * and image codes it issues, uploads, the credit application and its review, bank cards, loans with
 * their instalments, repayments, bills, messages and the data the app uploads. What people or time
 * decide in the real service (review, disbursement, a repayment's result, a due date passing) is
 * driven from its console (main) or from the public methods below.
 */
package com.evsania.hcreditlow.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    static final long DAY = 24L * 3600 * 1000;
    static final int STEP_ID = 1, STEP_BANK = 2, STEP_ADDRESS = 3, STEP_CONTACT = 4, STEP_MEDIA = 5;

    // ------------------------------------------------------------------ state

    static class User {
        String accountId, mobile, passHash, cashPassHash = "", nickname = "", realname = "", idcard = "";
        String headimgId = "", headimgUrl = "", headimgTurl = "", videoId = "", deviceToken = "";
        int cashpassflag, changephoneflag, loginErrors;
        long createtime, updatetime;
        /** application: 1 new, 2 filling, 3 machine review, 4 manual review, 5 rejected, 6 approved */
        int status = 1;
        Integer forcedStatus;
        String askStatus = "NOASK";
        long askExpire, rejectTime;
        JSONArray askAnswers;
        double creditline, applyamount;
        boolean[] done = new boolean[6];
        JSONObject idcardRec, addressRec, mediaRec;
        List<JSONObject> contacts = new ArrayList<>();
        /** rejected steps: type -> errorList item */
        Map<Integer, JSONObject> errors = new LinkedHashMap<>();
        boolean modifiable, moreInfoSubmitted;
        Map<Integer, Integer> auth = new HashMap<>();
        List<Card> cards = new ArrayList<>();
        List<Loan> loans = new ArrayList<>();
        List<JSONObject> messages = new ArrayList<>();
        int[] tabNums = new int[4];
        boolean showWithdrawFail, showRepayAllSuccess, showRepaySuccess, showRepayFail, showOverduePart;
        String withdrawFailTip = "";
    }

    static class Card {
        String id, bankcode, banknumber, bankname, openprovince = "", opencity = "", repayday = "", validityday = "";
        int banktype, modifynum;
    }

    static class Loan {
        String baseId, creditId, cardId, purposecode, email;
        double amount, rate;
        int periods;
        /** 0 disbursing, 1 repaying, 2 settled, 3 failed */
        int state;
        long applytime, loantime;
        List<Inst> insts = new ArrayList<>();
        List<JSONObject> events = new ArrayList<>();
        double pendingAmount = -1;
        long pendingTime;
    }

    static class Inst {
        String repayId;
        int period;
        long due, paidAt;
        double capital, fee, paid;
        List<JSONObject> log = new ArrayList<>();
    }

    static class Upload {
        String id, name, type;
        byte[] data, thumb;
        int saveType;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final int requestedPort;
    private HttpServer http;
    private ExecutorService pool;
    private final SecureRandom rnd = new SecureRandom();
    private int seq = 10000;
    private long clockOffset;
    private long tokenTtl = 7 * DAY;

    private int auditing = 1;
    private String productType = "1";
    private JSONObject latestVersion;
    private byte[] apkBytes;
    private JSONArray forceMsg = new JSONArray();
    private final List<JSONObject> sysMessages = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /** token -> {accountId, expiry, state(0 ok, 2 replaced)} */
    private final Map<String, Object[]> sessions = new HashMap<>();
    /** phone#type -> {code, expiry} */
    private final Map<String, Object[]> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> imgCodes = new HashMap<>();
    private final Map<String, Boolean> imgPassed = new HashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();

    public BackendServer(int port) {
        this.requestedPort = port;
    }

    // ------------------------------------------------------------------ lifecycle

    public synchronized void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Starts the server alone: port from args[0] or -Dserver.port (default 0 = free), then reads console commands. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "0"));
        BackendServer s = new BackendServer(port);
        s.start();
        System.out.println(s.baseUrl());
        System.out.println("commands: " + COMMANDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) continue;
            try {
                System.out.println(s.command(line.trim()));
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ settings and admin calls (tests, console)

    public synchronized void setAuditing(int value) {
        auditing = value;
    }

    /** The version the update check offers; downloadUrl is served by this server. versionno <= 0 clears it. */
    public synchronized void setLatestVersion(int versionno, String versionname, boolean force, String desc) {
        if (versionno <= 0) {
            latestVersion = null;
            return;
        }
        latestVersion = new JSONObject();
        latestVersion.put("versionno", String.valueOf(versionno));
        latestVersion.put("versionname", versionname);
        latestVersion.put("downloadUrl", baseUrl() + "/file/apk/latest.apk");
        latestVersion.put("force", force ? 1 : 0);
        latestVersion.put("deviceType", 1);
        latestVersion.put("updateDesc", desc == null ? "" : desc);
        latestVersion.put("promptRate", force ? 0 : 3);
        latestVersion.put("updatetime", fmt(now()));
        apkBytes = null;
    }

    /** The blocking system message the init reply carries (promptrate 0); a null content clears it. */
    public synchronized void setForceMessage(String title, String content) {
        forceMsg = new JSONArray();
        if (content == null) return;
        JSONObject m = new JSONObject();
        m.put("title", title);
        m.put("content", content);
        m.put("promptrate", 0);
        forceMsg.add(m);
    }

    public synchronized void setApk(byte[] apk) {
        apkBytes = apk;
    }

    /** A registered account for tests; passHash is what the client sends for the password. */
    public synchronized void addUser(String phone, String passHash) {
        User u = new User();
        u.accountId = String.valueOf(++seq);
        u.mobile = phone;
        u.passHash = passHash;
        u.createtime = u.updatetime = now();
        users.put(phone, u);
    }

    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    public synchronized String lastImageCode(String phone) {
        return imgCodes.get(phone);
    }

    /** Moves the server clock forward (due dates, expiries, overdue days). */
    public synchronized void advanceDays(int days) {
        clockOffset += days * DAY;
    }

    public synchronized void setTokenTtlMillis(long ttl) {
        tokenTtl = ttl;
    }

    /** Whether the server still knows this token (logout drops it). */
    public synchronized boolean hasSession(String token) {
        return token != null && sessions.containsKey(token);
    }

    /** A password change made elsewhere: the user's open sessions then answer code 2. */
    public synchronized void changePassword(String phone, String passHash) {
        setPassword(need(phone), passHash);
    }

    /** Lets every token of this user run out (the client then gets code 1000006). */
    public synchronized void expireTokens(String phone) {
        User u = need(phone);
        for (Object[] s : sessions.values()) if (s[0].equals(u.accountId)) s[1] = 0L;
    }

    /** Review moves: manual review, questionnaire, approval with a credit line, rejection naming steps (1-7). */
    public synchronized void manualReview(String phone) {
        User u = need(phone);
        u.status = 4;
    }

    public synchronized void askQuestions(String phone) {
        User u = need(phone);
        u.status = 4;
        u.askStatus = "ASKING";
        u.askExpire = now() + DAY;
        u.askAnswers = null;
    }

    /** Marks application steps (1 ID card .. 5 video) as saved, as the step screens leave them. */
    public synchronized void completeSteps(String phone, int... steps) {
        for (int t : steps) stepDone(need(phone), t);
    }

    /** The product the init reply (loan_product_type) and the ID-card save (captype) name: "1", or "2" (Lkl, whose application has no video step). */
    public synchronized void setProductType(String type) {
        productType = type;
    }

    /** The questionnaire's deadline passes. */
    public synchronized void expireAsk(String phone) {
        need(phone).askExpire = now() - 1;
    }

    public synchronized void approve(String phone, double creditline) {
        User u = need(phone);
        u.status = 6;
        u.creditline = creditline;
        u.errors.clear();
        u.askStatus = "NOASK";
        message(u, 1, "审核通过", "恭喜，您的申请已通过，可用额度 " + money(creditline) + " 元");
    }

    /** A borrower for tests: ID number, an ICBC debit card and credit card, then approved with the line. */
    public synchronized void borrower(String phone, String idcard, double creditline) {
        User u = need(phone);
        u.idcard = idcard;
        u.realname = "张三";
        for (int t = 1; t <= 2; t++) {
            Card c = new Card();
            c.id = id("B");
            c.banktype = t;
            c.bankcode = "ICBC";
            c.bankname = "工商银行";
            c.banknumber = (t == 1 ? "6222020000" : "6253300000") + phone.substring(phone.length() - 6);
            c.repayday = t == 2 ? "10" : "";
            u.cards.add(c);
        }
        approve(phone, creditline);
    }

    public synchronized void reject(String phone, int... types) {
        User u = need(phone);
        u.status = 5;
        u.rejectTime = now();
        u.errors.clear();
        u.modifiable = types.length > 0;
        String[] names = {"", "身份证", "银行卡", "基本信息", "紧急联系人", "视频", "活体", "信用卡"};
        for (int t : types) {
            JSONObject e = new JSONObject();
            e.put("status", 2); // as the client reads it: 2 to fix, 1 done (UnapprovedFragment, VideoFragment.refreshStatus)
            e.put("type", t);
            e.put("errorMsg", names[t] + "信息未通过审核，请重新填写");
            JSONObject d = new JSONObject();
            d.put("code", String.valueOf(t));
            d.put("desc", names[t] + "信息有误");
            JSONArray details = new JSONArray();
            details.add(d);
            e.put("errorDetails", details);
            u.errors.put(t, e);
            if (t >= 1 && t <= 5) u.done[t] = false;
        }
        message(u, 1, "审核结果", u.modifiable ? "您的申请需要修改资料后重新提交" : "很遗憾，您的申请未通过审核");
    }

    /** Pins the home status to any value the app maps (null or -1 clears it). */
    public synchronized void forceStatus(String phone, Integer status) {
        need(phone).forcedStatus = status == null || status < 0 ? null : status;
    }

    /** The overdue periods were repaid and the current one is open (status 10 then shows OverdueRepayPart). */
    public synchronized void repaidOverduePart(String phone) {
        need(phone).showOverduePart = true;
    }

    public synchronized void setAuth(String phone, int type, int authstatus) {
        need(phone).auth.put(type, authstatus);
    }

    /** The bank's answer to the pending withdrawal. */
    public synchronized void disburse(String phone, boolean ok) {
        User u = need(phone);
        Loan l = loan(u, 0);
        if (l == null) throw new Fail(1000004, "no withdrawal in progress");
        if (!ok) {
            l.state = 3;
            u.showWithdrawFail = true;
            u.withdrawFailTip = "放款失败，请更换银行卡后重试";
            event(l, "放款失败", -1, null);
            message(u, 3, "提现失败", "您申请的 " + money(l.amount) + " 元提现失败");
            return;
        }
        l.state = 1;
        l.loantime = now();
        Calendar c = Calendar.getInstance();
        double cap = round(l.amount / l.periods);
        for (int i = 1; i <= l.periods; i++) {
            c.setTimeInMillis(l.loantime);
            c.add(Calendar.MONTH, i);
            Inst in = new Inst();
            in.repayId = id("R");
            in.period = i;
            in.due = c.getTimeInMillis();
            in.capital = i == l.periods ? round(l.amount - cap * (l.periods - 1)) : cap;
            in.fee = round(l.amount * l.rate);
            l.insts.add(in);
        }
        event(l, "放款成功", -1, debit(u));
        message(u, 2, "放款成功", money(l.amount) + " 元已打入尾号 " + tail(debit(u)) + " 的银行卡");
        JSONObject sm = new JSONObject();
        sm.put("msgcontent", "尾号" + u.mobile.substring(u.mobile.length() - 4) + "的用户成功借款" + money(l.amount) + "元");
        sm.put("msgtype", 1);
        sysMessages.add(0, sm);
    }

    /** A bound card for tests (banktype 1 debit, 2 credit), at the bank its number's BIN names. */
    public synchronized void addCard(String phone, int banktype, String number) {
        Card c = new Card();
        c.id = id("B");
        c.banktype = banktype;
        String[] b = (String[]) ServerDict.binLookup(number)[0];
        c.bankcode = b[0];
        c.bankname = b[1];
        c.banknumber = number;
        c.repayday = banktype == 2 ? "10" : "";
        need(phone).cards.add(c);
    }

    /** A disbursed loan for tests (bills); settled marks every instalment repaid. Returns its baseId. */
    public synchronized String addLoan(String phone, double amount, int periods, boolean settled) {
        Loan l = new Loan();
        l.baseId = id("L");
        l.amount = amount;
        l.periods = periods;
        l.rate = ServerDict.feeRate(periods);
        l.applytime = now();
        need(phone).loans.add(l);
        if (debit(need(phone)) != null) l.cardId = debit(need(phone)).id;
        disburse(phone, true);
        if (settled) {
            for (Inst in : l.insts) in.paidAt = now();
            l.state = 2;
        }
        return l.baseId;
    }

    /** The bank's answer to the pending repayment. */
    public synchronized void settleRepayment(String phone, boolean ok) {
        User u = need(phone);
        Loan l = loan(u, 1);
        if (l == null || l.pendingAmount < 0) throw new Fail(1000004, "no repayment in progress");
        double amount = l.pendingAmount;
        l.pendingAmount = -1;
        if (!ok) {
            u.showRepayFail = true;
            for (Inst in : reached(l, amount)) log(in, "扣款失败");
            event(l, "还款失败", -1, debit(u));
            message(u, 3, "还款失败", "您的 " + money(amount) + " 元还款未成功");
            return;
        }
        boolean all = amount >= payoff(l) - 0.001;
        Inst cur = current(l);
        for (Inst in : l.insts) {
            if (in.paidAt != 0 || amount <= 0) continue;
            if (all && in != cur && in.due > now()) in.fee = 0; // paying off waives the fees of periods not yet begun
            double pay = Math.min(owed(in), amount);
            in.paid = round(in.paid + pay);
            amount = round(amount - pay);
            log(in, "还款 " + money(pay) + " 元");
            if (owed(in) <= 0.001) {
                in.paidAt = now();
                event(l, "第" + in.period + "期还款成功", in.period, debit(u));
            }
        }
        if (l.insts.stream().allMatch(i -> i.paidAt != 0)) {
            l.state = 2;
            u.showRepayAllSuccess = true;
            event(l, "借款已结清", -1, null);
        } else {
            u.showRepaySuccess = true;
        }
        message(u, 2, "还款成功", "您的还款已到账");
    }

    public synchronized void addSystemMessage(String content) {
        JSONObject m = new JSONObject();
        m.put("msgcontent", content);
        m.put("msgtype", 0);
        sysMessages.add(0, m);
    }

    public synchronized void addUserMessage(String phone, String title, String summary) {
        message(need(phone), 0, title, summary);
    }

    /** What the app uploaded, by kind: feedback, device, gps, record, battery, duration, statistics, devicetoken, pushcallback, askanswers, operator. */
    public synchronized List<Map<String, String>> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, Collections.emptyList()));
    }

    public synchronized byte[] fileBytes(String fileId) {
        Upload up = files.get(fileId);
        return up == null ? null : up.data;
    }

    /** A copy of what the server holds for this user, home status included. */
    public synchronized JSONObject user(String phone) {
        User u = users.get(phone);
        if (u == null) return null;
        JSONObject o = userJson(u, null);
        o.put("home", home(u, false));
        return o;
    }

    static final String COMMANDS = "auditing 0|1 · version <no> <name> [force] · approve <phone> <line> · reject <phone> [types..] · "
            + "review <phone> · ask <phone> · disburse <phone> [fail] · settle <phone> [fail] · advance <days> · "
            + "status <phone> <n|-1> · expire <phone> · sms <phone> · img <phone> · sysmsg <text> · msg <phone> <text> · "
            + "auth <phone> <type> <0|1> · show <phone>";

    /** One console line, e.g. "approve 13800000000 5000". */
    public synchronized String command(String line) {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "auditing": setAuditing(Integer.parseInt(a[1])); break;
            case "version": setLatestVersion(Integer.parseInt(a[1]), a.length > 2 ? a[2] : a[1], a.length > 3, ""); break;
            case "approve": approve(a[1], Double.parseDouble(a[2])); break;
            case "reject": {
                int[] t = new int[a.length - 2];
                for (int i = 2; i < a.length; i++) t[i - 2] = Integer.parseInt(a[i]);
                reject(a[1], t);
                break;
            }
            case "review": manualReview(a[1]); break;
            case "ask": askQuestions(a[1]); break;
            case "disburse": disburse(a[1], a.length < 3); break;
            case "settle": settleRepayment(a[1], a.length < 3); break;
            case "advance": advanceDays(Integer.parseInt(a[1])); break;
            case "status": forceStatus(a[1], Integer.parseInt(a[2])); break;
            case "expire": expireTokens(a[1]); break;
            case "sms": return lastSmsCode(a[1]);
            case "img": return lastImageCode(a[1]);
            case "sysmsg": addSystemMessage(line.substring(7)); break;
            case "msg": addUserMessage(a[1], "通知", line.substring(line.indexOf(a[1]) + a[1].length()).trim()); break;
            case "auth": setAuth(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3])); break;
            case "show": return String.valueOf(user(a[1]));
            default: return "unknown; " + COMMANDS;
        }
        return "ok";
    }

    // ------------------------------------------------------------------ HTTP

    static class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Upload> files = new ArrayList<>();
        String path;

        String p(String name) {
            String v = params.get(name);
            if (v == null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
                }
            }
            return v == null ? "" : v;
        }
    }

    static class Reply {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (Fail f) {
            reply = json(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(1000000, "服务器繁忙，请稍后再试", null);
            reply.status = 500;
        }
        if (reply == null) {
            reply = new Reply("text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            reply.status = 404;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        // a path outside the served roots (e.g. the crash-report SDK's binary POST to /bugly) is answered 404 unread
        if (!r.path.matches("/(usercenter|api|risk|file|img|h5)/.*")) return r;
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            into.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) {
                Upload up = new Upload();
                up.name = filename;
                up.data = data;
                String lower = head.toLowerCase(Locale.ROOT);
                int ctPos = lower.indexOf("content-type:");
                up.type = ctPos < 0 ? "application/octet-stream" : head.substring(ctPos + 13).split("\r\n")[0].trim();
                r.files.add(up);
            } else if (name != null) {
                r.params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0 || (i > 0 && Character.isLetter(head.charAt(i - 1)))) {
            i = head.indexOf("; " + key + "=\"");
            if (i < 0) return null;
            i += 2;
        }
        int s = i + key.length() + 2;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Reply json(int code, String msg, Object data) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        if (data != null) o.put("data", data);
        return new Reply("application/json;charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(Object data) {
        return json(200, "成功", data);
    }

    private static Reply html(String s) {
        return new Reply("text/html;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private void note(String kind, Req r, User u) {
        Map<String, String> m = new LinkedHashMap<>(r.params);
        if (u != null) m.put("accountId", u.accountId);
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(m);
    }

    // ------------------------------------------------------------------ routing

    private Reply route(Req r) {
        String path = r.path;
        switch (path) {
            // system
            case "/usercenter/sys/init": return init(r);
            case "/usercenter/sys/msglist": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < sysMessages.size() && i < 22; i++) {
                    JSONObject m = (JSONObject) sysMessages.get(i).clone();
                    m.put("orderno", i + 1);
                    list.add(m);
                }
                return ok(list);
            }
            case "/usercenter/sys/checkUpdate": {
                int verno = (int) ServerDict.num(r.p("verno"));
                if (latestVersion == null || Integer.parseInt(latestVersion.getString("versionno")) <= verno) {
                    return json(1000013, "已是最新版本", null);
                }
                return ok(latestVersion);
            }
            case "/usercenter/sys/updateDeviceToken": {
                User u = optUser(r);
                if (u != null) u.deviceToken = r.p("deviceToken");
                note("devicetoken", r, u);
                return ok(null);
            }
            case "/usercenter/sys/pushCallBack": note("pushcallback", r, optUser(r)); return ok(null);
            // codes
            case "/usercenter/sys/sendPhoneCode": return sendPhoneCode(r);
            case "/usercenter/sys/getImagecodeCheck": {
                String phone = r.p("phone");
                if (!phone.matches("1\\d{10}")) throw new Fail(1000002, "手机号码格式不正确");
                if (users.containsKey(phone)) throw new Fail(1100002, "该手机号已注册，请直接登录");
                return ok(null);
            }
            case "/usercenter/sys/getImagecode": {
                String name = r.p("username");
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 4; i++) code.append(rnd.nextInt(10));
                imgCodes.put(name, code.toString());
                imgPassed.remove(name);
                System.out.println("[server] image code for " + name + ": " + code);
                return new Reply("image/png", ServerDict.captcha(code.toString(), rnd));
            }
            case "/usercenter/sys/checkImagecode": {
                String name = r.p("username"), want = imgCodes.remove(name);
                if (want == null || !want.equalsIgnoreCase(r.p("imgcode").trim())) throw new Fail(1000009, "图形验证码错误");
                imgPassed.put(name, true);
                return ok(null);
            }
            case "/usercenter/sys/checkSmscode":
                checkCode(r.p("phone"), (int) ServerDict.num(r.p("type")), r.p("smscode"), false);
                return ok(null);
            // accounts
            case "/usercenter/sys/registerByCode": return register(r);
            case "/usercenter/sys/loginByPass":
            case "/usercenter/sys/loginByCode": return login(r, path.endsWith("Pass"));
            case "/usercenter/sys/logout": {
                sessions.remove(r.p("token"));
                return ok(null);
            }
            case "/usercenter/sys/findPassByCode": {
                User u = users.get(r.p("username"));
                if (u == null) throw new Fail(1100001, "该手机号未注册");
                checkIdEnd(u, r.p("idcardEnd"), false);
                checkCode(u.mobile, 3, r.p("code"), true);
                setPassword(u, r.p("password"));
                return ok(null);
            }
            case "/usercenter/sys/refershToken": {
                User u = auth(r);
                sessions.get(r.p("token"))[2] = 2;
                return ok(newToken(u));
            }
            case "/usercenter/sys/getUserInfo": {
                User u = auth(r);
                return ok(userJson(u, null));
            }
            default:
        }
        if (path.startsWith("/usercenter/user/")) return userCall(r, auth(r), path.substring(17));
        if (path.startsWith("/api/credit/") || path.startsWith("/api/third/") || path.startsWith("/api/user/")) {
            if (path.equals("/api/credit/uploadRecord") || path.equals("/api/credit/saveGps") || path.equals("/api/credit/saveDeviceinfo")) {
                note(path.endsWith("Record") ? "record" : path.endsWith("Gps") ? "gps" : "device", r, optUser(r));
                return ok(null);
            }
            return apiCall(r, auth(r), path.substring(4));
        }
        if (path.equals("/risk/sys/device/saveBatteryinfo")) {
            note("battery", r, optUser(r));
            return ok(null);
        }
        if (path.equals("/risk/sys/device/saveTakeDurationinfo")) {
            note("duration", r, optUser(r));
            return ok(new JSONObject());
        }
        if (path.equals("/api/statis/upload")) {
            JSONArray rows = JSON.parseArray(r.p("json").isEmpty() ? "[]" : r.p("json"));
            for (int i = 0; i < rows.size(); i++) {
                Map<String, String> m = new LinkedHashMap<>(r.params);
                m.remove("json");
                for (Map.Entry<String, Object> e : rows.getJSONObject(i).entrySet()) m.put(e.getKey(), String.valueOf(e.getValue()));
                received.computeIfAbsent("statistics", k -> new ArrayList<>()).add(m);
            }
            return ok(null);
        }
        if (path.equals("/file/upload")) return upload(r);
        if (path.startsWith("/file/get/") || path.startsWith("/file/thumb/")) {
            Upload up = files.get(path.substring(path.lastIndexOf('/') + 1));
            if (up == null) return null;
            return path.startsWith("/file/thumb/") ? new Reply("image/png", up.thumb) : new Reply(up.type, up.data);
        }
        if (path.equals("/file/apk/latest.apk")) return new Reply("application/vnd.android.package-archive", apk());
        if (path.startsWith("/img/")) {
            String[] parts = path.substring(5).replace(".png", "").split("/");
            if (parts[0].equals("tab")) {
                int i = Integer.parseInt(parts[1].substring(0, 1));
                return new Reply("image/png", ServerDict.solid(48, 48, parts[1].endsWith("_on") ? ServerDict.TABS[i][1] : "8C959F", ServerDict.TABS[i][0].substring(0, 1)));
            }
            String[] b = ServerDict.bank(parts[1]);
            if (parts[0].startsWith("bank") && b != null) {
                return new Reply("image/png", parts[0].equals("bank") ? ServerDict.solid(64, 64, b[2], b[1].substring(0, 1))
                        : ServerDict.solid(320, 120, b[2], b[1]));
            }
            if (parts[0].equals("advert")) return new Reply("image/png", ServerDict.solid(720, 300, "1F6FEB", parts[1].equals("splash") ? "欢迎" : "借款"));
            return null;
        }
        if (path.equals("/h5/message")) { // a user message's own page (its msgopenurl), by its id
            for (User u : users.values()) {
                for (JSONObject m : u.messages) {
                    if (!m.getString("usermsgid").equals(r.p("id"))) continue;
                    return html(ServerDict.page("message", Map.of("title", m.getString("msgtitle"), "summary", m.getString("msgsummary")), baseUrl()));
                }
            }
            return null;
        }
        if (path.startsWith("/h5/") || path.startsWith("/api/h5/")) {
            String key = path.substring(path.lastIndexOf('/') + 1);
            if (ServerDict.pageTitle(key) == null) return null;
            return html(ServerDict.page(key, r.params, baseUrl()));
        }
        return null;
    }

    // ------------------------------------------------------------------ init

    private Reply init(Req r) {
        String base = baseUrl();
        JSONObject d = new JSONObject();
        d.put("api_usercenter_url", base + "/usercenter");
        d.put("api_api_url", base + "/api");
        d.put("api_file_url", base + "/file");
        d.put("api_deviceinfo_url", base + "/risk/sys/device");
        d.put("is_app_auditing", auditing);
        d.put("loan_product_type", productType);
        d.put("max_login_error_num", 5);
        d.put("virtual_number_list", "170,171");
        d.put("show_user_income", 0);
        d.put("show_user_invite", 1);
        d.put("show_user_invite_icon", base + "/img/advert/invite.png");
        d.put("boc_customer_service_line", "4000000000");
        d.put("idcard_username_same", "身份证姓名须与银行卡户名一致");
        for (String[] p : ServerDict.PAGES) d.put(p[0] + "_url", base + "/h5/" + p[0]);
        d.put("refuse_down_apk_url", base + "/file/apk/latest.apk");
        d.put("statis_upload_url", base + "/api/statis/upload");
        d.put("statis_batch_size", 20);
        String[][] lists = {
                {"banklistTime", "bank_list_time", "bank_list"}, {"creditlistTime", "credit_list_time", "credit_list"},
                {"banklistlaklaTime", "bank_list_lakla_time", "bank_list_lakla"}, {"creditlistlaklaTime", "credit_list_lakla_time", "credit_list_lakla"},
                {"arealistTime", "area_list_time", "area_list"}, {"cashpurposeTime", "cashpurpose_list_time", "cashpurpose_list"},
                {"incomlistTime", "income_list_time", "income_list"},
        };
        for (String[] l : lists) {
            d.put(l[1], ServerDict.LIST_TIME);
            if (ServerDict.LIST_TIME.equals(r.p(l[0]))) continue;
            switch (l[2]) {
                case "bank_list": d.put(l[2], ServerDict.bankList(base, 1, "1")); break;
                case "credit_list": d.put(l[2], ServerDict.bankList(base, 2, "1")); break;
                case "bank_list_lakla": d.put(l[2], ServerDict.bankList(base, 1, "2")); break;
                case "credit_list_lakla": d.put(l[2], ServerDict.bankList(base, 2, "2")); break;
                case "area_list": d.put(l[2], ServerDict.areaList()); break;
                case "cashpurpose_list": d.put(l[2], ServerDict.pairs(ServerDict.PURPOSES, "purposecode", "purposename", "orderno")); break;
                default: d.put(l[2], ServerDict.pairs(ServerDict.INCOMES, "code", "name", "orderNo"));
            }
        }
        d.put("helptype_list", ServerDict.helpTypes());
        d.put("tab_list", ServerDict.tabs(base));
        JSONArray adverts = new JSONArray();
        adverts.add(advert(base, 0, "splash", 1, 0));
        adverts.add(advert(base, 1, "banner", 2, 0));
        d.put("advert_list", adverts);
        JSONArray notices = new JSONArray();
        for (String[] n : new String[][]{{"rate_calculate", "借款费用一目了然，点击查看费率计算"}, {"helper_center", "遇到问题？查看帮助中心"}}) {
            JSONObject o = new JSONObject();
            o.put("url", base + "/h5/" + n[0]);
            o.put("type", 1);
            o.put("summary", n[1]);
            notices.add(o);
        }
        d.put("notice_list", notices);
        d.put("forcemsg_list", forceMsg);
        int verno = (int) ServerDict.num(r.p("verno"));
        if (latestVersion != null && Integer.parseInt(latestVersion.getString("versionno")) > verno) d.put("version", latestVersion);
        return ok(d);
    }

    private static JSONObject advert(String base, int type, String img, int place, int login) {
        JSONObject o = new JSONObject();
        o.put("adverttype", type);
        o.put("adverturl", base + "/img/advert/" + img + ".png");
        o.put("content", place == 1 ? "欢迎使用" : "费率计算");
        o.put("opencontent", base + (place == 1 ? "/h5/rate_calculate" : "/api/h5/bridge"));
        o.put("openmode", 1);
        o.put("priority", 1);
        o.put("publishtime", "2026-01-01 00:00:00");
        o.put("position", 0);
        o.put("appPlace", place);
        o.put("isLogin", login);
        return o;
    }

    // ------------------------------------------------------------------ users, codes, tokens

    private User optUser(Req r) {
        Object[] s = sessions.get(r.p("token"));
        return s != null && (Integer) s[2] == 0 && (Long) s[1] > now() ? byId((String) s[0]) : null;
    }

    private User auth(Req r) {
        String token = r.p("token");
        if (token.isEmpty()) throw new Fail(1, "请先登录");
        Object[] s = sessions.get(token);
        if (s == null) throw new Fail(1000005, "登录已失效，请重新登录");
        if ((Integer) s[2] != 0) throw new Fail(2, "您的账号信息已变更，请重新登录");
        if ((Long) s[1] <= now()) throw new Fail(1000006, "登录已过期，请重新登录");
        return byId((String) s[0]);
    }

    private User byId(String accountId) {
        for (User u : users.values()) if (u.accountId.equals(accountId)) return u;
        return null;
    }

    private User need(String phone) {
        User u = users.get(phone);
        if (u == null) throw new Fail(1100001, "no user " + phone);
        return u;
    }

    private JSONObject newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long expire = now() + tokenTtl;
        sessions.put(token, new Object[]{u.accountId, expire, 0});
        JSONObject o = new JSONObject();
        o.put("token", token);
        o.put("tokenExpire", expire);
        return o;
    }

    private Reply sendPhoneCode(Req r) {
        String phone = r.p("phone");
        int type = (int) ServerDict.num(r.p("type"));
        if (!phone.matches("1\\d{10}")) throw new Fail(1000002, "手机号码格式不正确");
        User owner = users.get(phone);
        Integer needIdcard = null;
        switch (type) {
            case 1:
                if (owner != null) throw new Fail(1100002, "该手机号已注册，请直接登录");
                if (imgPassed.remove(phone) == null) throw new Fail(1000009, "请先输入图形验证码");
                break;
            case 6:
                auth(r);
                if (owner != null) throw new Fail(1100002, "该手机号已被注册");
                break;
            case 2:
            case 3:
                if (owner == null) throw new Fail(1100001, "该手机号未注册");
                break;
            case 4: case 5: case 8: case 9: case 10: {
                User u = auth(r);
                if (!u.mobile.equals(phone)) throw new Fail(1000002, "请使用本人注册手机号");
                break;
            }
            default:
                throw new Fail(1000002, "验证码类型错误");
        }
        if ((type == 3 || type == 4) && owner != null) needIdcard = owner.idcard.isEmpty() ? 0 : 1;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(rnd.nextInt(10));
        smsCodes.put(phone + "#" + type, new Object[]{code.toString(), now() + 10 * 60 * 1000L});
        lastSms.put(phone, code.toString());
        System.out.println("[server] sms code for " + phone + " (type " + type + "): " + code);
        JSONObject o = new JSONObject();
        o.put("code", 200);
        o.put("msg", "验证码已发送");
        if (needIdcard != null) o.put("needIdcard", needIdcard);
        return new Reply("application/json;charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void checkCode(String phone, int type, String code, boolean consume) {
        Object[] c = smsCodes.get(phone + "#" + type);
        if (c == null || (Long) c[1] < now()) throw new Fail(1100005, "验证码已失效，请重新获取");
        if (!c[0].equals(code.trim())) throw new Fail(1100004, "验证码错误");
        if (consume) smsCodes.remove(phone + "#" + type);
    }

    private void checkIdEnd(User u, String end, boolean always) {
        if (u.idcard.isEmpty() || (end.isEmpty() && !always)) return;
        if (end.isEmpty() || !u.idcard.toUpperCase(Locale.ROOT).endsWith(end.trim().toUpperCase(Locale.ROOT))) {
            throw new Fail(1100006, "身份证号码不正确");
        }
    }

    private void setPassword(User u, String hash) {
        if (hash.isEmpty()) throw new Fail(1000002, "请输入密码");
        u.passHash = hash;
        u.loginErrors = 0;
        u.updatetime = now();
        for (Object[] s : sessions.values()) if (s[0].equals(u.accountId)) s[2] = 2;
    }

    private Reply register(Req r) {
        String phone = r.p("username");
        if (users.containsKey(phone)) throw new Fail(1100002, "该手机号已注册，请直接登录");
        checkCode(phone, 1, r.p("code"), true);
        if (r.p("password").isEmpty()) throw new Fail(1000002, "请输入密码");
        User u = new User();
        u.accountId = String.valueOf(++seq);
        u.mobile = phone;
        u.passHash = r.p("password");
        u.createtime = u.updatetime = now();
        users.put(phone, u);
        message(u, 0, "注册成功", "欢迎注册，完善资料即可申请借款");
        return ok(userJson(u, newToken(u)));
    }

    private Reply login(Req r, boolean byPass) {
        User u = users.get(r.p("username"));
        if (u == null) throw new Fail(1100001, "该手机号未注册");
        if (byPass) {
            if (u.loginErrors >= 5) throw new Fail(1100007, "密码错误次数过多，请使用验证码登录或找回密码");
            if (!u.passHash.equals(r.p("password"))) {
                u.loginErrors++;
                throw new Fail(1100003, "手机号或密码错误，还可尝试" + (5 - u.loginErrors) + "次");
            }
        } else {
            checkCode(u.mobile, 2, r.p("code"), true);
        }
        u.loginErrors = 0;
        return ok(userJson(u, newToken(u)));
    }

    private JSONObject userJson(User u, JSONObject token) {
        JSONObject o = token == null ? new JSONObject() : token;
        o.put("id", u.accountId);
        o.put("accountId", u.accountId);
        o.put("mobile", u.mobile);
        o.put("username", u.mobile);
        o.put("nickname", u.nickname);
        o.put("realname", u.realname);
        o.put("idcard", u.idcard);
        o.put("city", "");
        o.put("remark", "");
        o.put("createtime", fmt(u.createtime));
        o.put("updatetime", fmt(u.updatetime));
        o.put("sex", u.idcard.length() == 18 ? ((u.idcard.charAt(16) - '0') % 2 == 1 ? 1 : 2) : 0);
        o.put("status", 1);
        o.put("usertype", 1);
        o.put("headimgId", u.headimgId);
        o.put("headimgUrl", u.headimgUrl);
        o.put("headimgThumbnailUrl", u.headimgTurl);
        o.put("videoId", u.videoId);
        o.put("carriercode", carrierHotline(u.mobile));
        o.put("zmxyAuthUrl", baseUrl() + "/h5/zmxy_auth");
        o.put("passwordflag", u.passHash == null || u.passHash.isEmpty() ? 0 : 1);
        o.put("cashpassflag", u.cashpassflag);
        o.put("changephoneflag", u.changephoneflag);
        int unread = 0;
        for (JSONObject m : u.messages) if (m.getIntValue("readflag") == 0) unread++;
        o.put("messagecount", unread);
        o.put("totalincome", 0.0);
        o.put("invitedcount", 0);
        return o;
    }

    /** The carrier's hotline, from the number's prefix. */
    private static String carrierHotline(String mobile) {
        String p = mobile.substring(0, 3);
        if ("130 131 132 155 156 166 185 186 175 176".contains(p)) return "10010";
        if ("133 153 180 181 189 173 177 199".contains(p)) return "10000";
        return "10086";
    }

    private Reply userCall(Req r, User u, String op) {
        switch (op) {
            case "mofidyPassByCode":
                checkIdEnd(u, r.p("idcardEnd"), false);
                checkCode(u.mobile, 4, r.p("code"), true);
                setPassword(u, r.p("newpassword"));
                return ok(null);
            case "mofidyModileOnStep1":
                if (!u.mobile.equals(r.p("oldmodile"))) throw new Fail(1000002, "原手机号不正确");
                checkCode(u.mobile, 5, r.p("oldcode"), false);
                return ok(null);
            case "mofidyModile": {
                String nw = r.p("newmodile");
                if (!u.mobile.equals(r.p("oldmodile"))) throw new Fail(1000002, "原手机号不正确");
                if (users.containsKey(nw)) throw new Fail(1100002, "该手机号已被注册");
                checkCode(u.mobile, 5, r.p("oldcode"), false);
                checkCode(nw, 6, r.p("newcode"), true);
                smsCodes.remove(u.mobile + "#5");
                users.remove(u.mobile);
                u.mobile = nw;
                users.put(nw, u);
                u.updatetime = now();
                for (Object[] s : sessions.values()) if (s[0].equals(u.accountId)) s[2] = 2;
                return ok(null);
            }
            case "setCashPass":
                checkIdEnd(u, r.p("idcard6end"), false);
                return setCashPass(u, r.p("cashpassword"));
            case "mofidyCashPassByCode":
                checkIdEnd(u, r.p("idcard6end"), true);
                checkCode(u.mobile, 8, r.p("smscode"), true);
                return setCashPass(u, r.p("cashpassword"));
            case "suggest":
                if (r.p("suggestcontent").trim().isEmpty()) throw new Fail(1000002, "请填写反馈内容");
                note("feedback", r, u);
                return ok(null);
            case "updateHeadimgId": {
                Upload up = files.get(r.p("headimgId"));
                if (up == null) throw new Fail(1000004, "头像图片不存在");
                u.headimgId = up.id;
                u.headimgUrl = baseUrl() + "/file/get/" + up.id;
                u.headimgTurl = baseUrl() + "/file/thumb/" + up.id;
                return ok(null);
            }
            case "msglist": {
                int page = (int) ServerDict.num(r.p("pageIndex")), size = Math.max(1, (int) ServerDict.num(r.p("pageSize")));
                String type = r.p("msgtype");
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject m : u.messages) if (type.isEmpty() || type.equals(m.getString("msgtype"))) all.add(m);
                JSONArray list = new JSONArray();
                for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
                    list.add(all.get(i).clone());
                    all.get(i).put("readflag", 1);
                }
                u.tabNums[3] = 0;
                return ok(list);
            }
            default:
                return null;
        }
    }

    private Reply setCashPass(User u, String hash) {
        if (hash.isEmpty()) throw new Fail(1000002, "请输入交易密码");
        u.cashPassHash = hash;
        u.cashpassflag = 1;
        return ok(null);
    }

    private void message(User u, int type, String title, String summary) {
        JSONObject m = new JSONObject();
        m.put("usermsgid", id("M"));
        m.put("msgtitle", title);
        m.put("msgsummary", summary);
        m.put("msgimgurl", "");
        m.put("msgopenurl", baseUrl() + "/h5/message?id=" + m.getString("usermsgid"));
        m.put("msgtype", type);
        m.put("readflag", 0);
        m.put("createtime", fmt(now()));
        u.messages.add(0, m);
        u.tabNums[3]++;
    }

    // ------------------------------------------------------------------ files

    private Reply upload(Req r) {
        if (r.files.isEmpty()) throw new Fail(1000002, "没有上传文件");
        User u = optUser(r);
        JSONObject first = null;
        for (Upload up : r.files) {
            up.id = id("F");
            up.saveType = (int) ServerDict.num(r.p("saveType"));
            up.thumb = ServerDict.thumbnail(up.data);
            files.put(up.id, up);
            JSONObject o = new JSONObject();
            o.put("id", up.id);
            o.put("url", baseUrl() + "/file/get/" + up.id);
            o.put("turl", baseUrl() + "/file/thumb/" + up.id);
            if (first == null) first = o;
            Map<String, String> m = new LinkedHashMap<>(r.params);
            m.put("fileId", up.id);
            m.put("name", up.name);
            if (u != null) m.put("accountId", u.accountId);
            received.computeIfAbsent("upload", k -> new ArrayList<>()).add(m);
        }
        return ok(first);
    }

    private byte[] apk() {
        if (apkBytes == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(out)) {
                    z.putNextEntry(new ZipEntry("VERSION"));
                    z.write(String.valueOf(latestVersion).getBytes(StandardCharsets.UTF_8));
                    z.closeEntry();
                }
                apkBytes = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return apkBytes;
    }

    // ------------------------------------------------------------------ credit application, cards, loans

    private Reply apiCall(Req r, User u, String op) {
        switch (op) {
            case "/third/face/idcard": {
                Upload up = files.get(r.p("fileId"));
                if (up == null) throw new Fail(1000004, "图片不存在");
                return ok(ocr(r, up));
            }
            case "/credit/saveCard": {
                editable(u, STEP_ID);
                String no = r.p("cardno").trim().toUpperCase(Locale.ROOT);
                if (r.p("cardname").trim().isEmpty() || !no.matches("\\d{17}[\\dX]")) throw new Fail(1000002, "请填写正确的姓名和身份证号");
                for (User o : users.values()) if (o != u && o.idcard.equals(no)) throw new Fail(1100008, "该身份证已被其他账号使用");
                JSONObject c = new JSONObject();
                c.put("accountId", u.accountId);
                c.put("cardname", r.p("cardname").trim());
                c.put("cardno", no);
                c.put("entertype", (int) ServerDict.num(r.p("entertype")));
                for (String side : new String[]{"pos", "opp"}) {
                    String fid = r.p(side + "imageid");
                    c.put(side + "imageid", fid);
                    c.put(side + "imageurl", fid.isEmpty() ? "" : baseUrl() + "/file/get/" + fid);
                    c.put(side + "imagethumurl", fid.isEmpty() ? "" : baseUrl() + "/file/thumb/" + fid);
                }
                c.put("starttime", r.p("starttime"));
                c.put("endtime", r.p("endtime"));
                c.put("mediaIds", r.p("mediaIds"));
                c.put("id", u.idcardRec == null ? id("I") : u.idcardRec.getString("id"));
                c.put("captype", productType);
                u.idcardRec = c;
                u.realname = c.getString("cardname");
                u.idcard = no;
                stepDone(u, STEP_ID);
                JSONObject d = new JSONObject();
                d.put("isModify", true);
                d.put("isModifyImages", true);
                d.put("captype", productType);
                return ok(d);
            }
            case "/third/getBankInfo": {
                Object[] hit = ServerDict.binLookup(r.p("banknumber").replace(" ", ""));
                if (hit == null) throw new Fail(1000004, "暂不支持该银行卡");
                String[] b = (String[]) hit[0];
                JSONObject d = new JSONObject();
                d.put("bankcode", b[0]);
                d.put("bankname", b[1]);
                d.put("cardType", hit[1]);
                return ok(d);
            }
            case "/credit/saveBank": return saveBank(r, u);
            case "/credit/deleteBank": {
                Card c = card(u, r.p("bankid"));
                if (c == null) throw new Fail(1000004, "银行卡不存在");
                if (c.banktype == 1) throw new Fail(1000002, "借记卡不能解绑，可更换");
                for (Loan l : u.loans) if ((l.state == 0 || l.state == 1) && c.id.equals(l.creditId)) throw new Fail(1000002, "该卡有未结清的借款，不能解绑");
                u.cards.remove(c);
                return ok(null);
            }
            case "/credit/saveAddress": {
                editable(u, STEP_ADDRESS);
                if (ServerDict.area(r.p("addrarea")) == null || r.p("addr").trim().isEmpty()) throw new Fail(1000002, "请选择居住地区并填写详细地址");
                JSONObject a = new JSONObject(new LinkedHashMap<>(r.params));
                a.remove("token");
                u.addressRec = a;
                stepDone(u, STEP_ADDRESS);
                return ok(null);
            }
            case "/credit/saveContact": {
                editable(u, STEP_CONTACT);
                List<JSONObject> list = new ArrayList<>();
                if (!r.p("contacts").isEmpty()) {
                    JSONArray arr = JSON.parseArray(r.p("contacts"));
                    for (int i = 0; i < arr.size(); i++) list.add(contact(u, arr.getJSONObject(i).getString("contactname"),
                            arr.getJSONObject(i).getString("contactphone"), arr.getJSONObject(i).getIntValue("contacttype")));
                } else {
                    String[][] keys = {{"family", "4"}, {"friend", "6"}, {"colleague", "7"}};
                    for (String[] k : keys) {
                        String v = r.p(k[0]);
                        if (v.isEmpty()) continue;
                        int amp = v.lastIndexOf('&');
                        list.add(contact(u, amp < 0 ? v : v.substring(0, amp), amp < 0 ? "" : v.substring(amp + 1), Integer.parseInt(k[1])));
                    }
                }
                if (list.size() < 3) throw new Fail(1000002, "请填写三位紧急联系人");
                for (JSONObject c : list) {
                    String ph = c.getString("contactphone").replaceAll("[^\\d]", "");
                    if (ph.length() < 7) throw new Fail(1000002, "联系人电话不正确");
                    if (ph.endsWith(u.mobile)) throw new Fail(1000002, "联系人不能是本人");
                }
                u.contacts = list;
                stepDone(u, STEP_CONTACT);
                return ok(null);
            }
            case "/credit/saveMedia": {
                editable(u, STEP_MEDIA);
                Upload up = files.get(r.p("mediaid"));
                if (up == null) throw new Fail(1000004, "视频文件不存在");
                JSONObject m = new JSONObject();
                m.put("accountId", u.accountId);
                m.put("mediaid", up.id);
                m.put("mediatype", 1);
                m.put("mediaurl", baseUrl() + "/file/get/" + up.id);
                m.put("mediathumurl", baseUrl() + "/file/thumb/" + up.id);
                m.put("id", up.id);
                u.mediaRec = m;
                u.videoId = up.id;
                stepDone(u, STEP_MEDIA);
                return ok(null);
            }
            case "/credit/queryMainStatus": return ok(home(u, true));
            case "/credit/queryCreditStatus": {
                JSONObject d = new JSONObject();
                d.put("contacts", new JSONArray(new ArrayList<>(u.contacts)));
                JSONArray addrs = new JSONArray();
                if (u.addressRec != null) {
                    addrs.add(address(u, 1, u.addressRec.getString("addrarea"), u.addressRec.getString("addr")));
                    JSONObject comp = address(u, 2, u.addressRec.getString("companyarea"), u.addressRec.getString("companyaddr"));
                    comp.put("companyname", u.addressRec.getString("companyname"));
                    comp.put("companyzone", u.addressRec.getString("companyzone"));
                    comp.put("comptelephone", u.addressRec.getString("comptelephone"));
                    comp.put("compextensionnum", u.addressRec.getString("compextnum"));
                    addrs.add(comp);
                }
                d.put("addresses", addrs);
                JSONArray medias = new JSONArray();
                if (u.mediaRec != null) medias.add(u.mediaRec);
                d.put("medias", medias);
                if (u.idcardRec != null) d.put("idcard", u.idcardRec);
                Card debit = debit(u);
                if (debit != null) {
                    JSONObject b = new JSONObject();
                    b.put("accountId", u.accountId);
                    b.put("bankCode", debit.bankcode);
                    b.put("bankNumber", debit.banknumber);
                    b.put("bankName", debit.bankname);
                    b.put("bankType", 1);
                    b.put("openProvince", debit.openprovince);
                    b.put("openCity", debit.opencity);
                    b.put("id", debit.id);
                    b.put("bankLogo", baseUrl() + "/img/bank/" + debit.bankcode + ".png");
                    b.put("bankBackground", baseUrl() + "/img/bankbg/" + debit.bankcode + ".png");
                    d.put("bank", b);
                }
                return ok(d);
            }
            case "/credit/saveApplyAmount": {
                double a = ServerDict.num(r.p("applyamount"));
                if (a <= 0) throw new Fail(1000002, "请输入申请金额");
                u.applyamount = a;
                return ok(null);
            }
            case "/credit/submitCredit": {
                int st = baseStatus(u);
                if (st != 1 && st != 2 && !(st == 5 && u.modifiable)) throw new Fail(1260000, "申请已提交");
                List<String> missing = new ArrayList<>();
                String[] names = {"", "身份证", "银行卡", "基本信息", "紧急联系人", "视频"};
                for (int i = 1; i <= 5; i++) if (!u.done[i] && !(i == STEP_MEDIA && "2".equals(productType))) missing.add(names[i]);
                if (!missing.isEmpty()) throw new Fail(1000002, "请先完成：" + String.join("、", missing));
                u.status = 3;
                u.errors.clear();
                u.askStatus = "NOASK";
                message(u, 1, "申请已提交", "您的借款申请已提交，正在审核");
                return ok(null);
            }
            case "/credit/queryMoreinfoList": {
                JSONArray list = new JSONArray();
                for (int t = 0; t <= 3; t++) {
                    JSONObject o = new JSONObject();
                    o.put("type", t);
                    int credit = 0;
                    for (Card c : u.cards) if (c.banktype == 2) credit = 1;
                    o.put("authstatus", t == 3 ? credit : u.auth.getOrDefault(t, 0));
                    list.add(o);
                }
                return ok(list);
            }
            case "/credit/submitMoreInfo": {
                if ("2".equals(r.p("submitType"))) return ok(null);
                if (u.moreInfoSubmitted) throw new Fail(1260000, "资料已提交");
                u.moreInfoSubmitted = true;
                note("moreinfo", r, u);
                if (baseStatus(u) == 5) u.status = 3;
                return ok(null);
            }
            case "/third/operatorAuth": {
                String mobile = r.p("mobile").isEmpty() ? u.mobile : r.p("mobile");
                if (r.p("servicePwd").isEmpty()) throw new Fail(1000002, "请输入服务密码");
                checkCode(mobile, 10, r.p("smsCode"), true);
                u.auth.put(2, 1);
                note("operator", r, u);
                return ok(null);
            }
            case "/credit/clearTabnum": {
                int pos = (int) ServerDict.num(r.p("position"));
                if (pos >= 0 && pos < 4) u.tabNums[pos] = 0;
                return ok(null);
            }
            case "/credit/queryBankList": {
                JSONArray list = new JSONArray();
                for (Card c : u.cards) list.add(bankInfo(c));
                return ok(list);
            }
            case "/credit/queryProgress": return ok(progress(u));
            case "/credit/tempEventReaded": return ok(null);
            case "/user/applyWithdrawLaklaAgreement": {
                JSONObject d = new JSONObject();
                JSONArray list = new JSONArray();
                JSONObject a = new JSONObject();
                a.put("title", "借款协议");
                a.put("link", baseUrl() + "/h5/loan_agrennment");
                list.add(a);
                d.put("agreementLakla", list);
                return ok(d);
            }
            case "/user/applyWithdrawLakla": {
                // Lkl (status 20, Unapproved4LklFragment "open account"): the agreements signed, the steps but video done.
                if (!"2".equals(productType)) throw new Fail(1000002, "暂不支持该产品");
                for (int i = 1; i < STEP_MEDIA; i++) if (!u.done[i]) throw new Fail(1000002, "请先完善资料");
                u.forcedStatus = null;
                u.status = 3;
                u.errors.clear();
                message(u, 1, "开户申请已提交", "您的开户申请已提交，正在审核");
                return ok(null);
            }
            case "/user/applyWithdrawYh": return withdraw(r, u);
            case "/user/applyRepaymentYh": return repay(r, u);
            case "/user/repaymentBasePage": {
                int page = (int) ServerDict.num(r.p("pageIndex")), size = Math.max(1, (int) ServerDict.num(r.p("pageSize")));
                List<Loan> loans = new ArrayList<>();
                for (Loan l : u.loans) if (l.state == 1 || l.state == 2) loans.add(0, l);
                JSONArray list = new JSONArray();
                for (int i = page * size; i < loans.size() && i < (page + 1) * size; i++) {
                    Loan l = loans.get(i);
                    JSONObject o = new JSONObject();
                    o.put("baseId", l.baseId);
                    o.put("loantime", fmt(l.loantime));
                    o.put("duecapitalamount", l.amount);
                    o.put("periodnum", l.periods);
                    o.put("clientrepaystatus", l.state == 2 ? 4 : overdueDays(l) > 0 ? 3 : l.pendingAmount >= 0 ? 2 : 1);
                    list.add(o);
                }
                return ok(list);
            }
            case "/user/repaymentBaseSubList": {
                Loan l = null;
                for (Loan x : u.loans) if (x.baseId.equals(r.p("baseId"))) l = x;
                if (l == null) throw new Fail(1000004, "账单不存在");
                JSONObject d = new JSONObject();
                JSONArray yes = new JSONArray(), not = new JSONArray();
                int total = 0;
                for (Inst in : l.insts) {
                    int late = lateDays(in);
                    total += late;
                    JSONObject o = new JSONObject();
                    o.put("repayId", in.repayId);
                    o.put("latedays", late);
                    o.put("repayperiod", in.period);
                    o.put("clientrepaystatus", instStatus(l, in));
                    o.put("repaytime", day(in.paidAt != 0 ? in.paidAt : in.due));
                    o.put("totalamount", round(in.capital + in.fee + lateFee(in)));
                    (in.paidAt != 0 ? yes : not).add(o);
                }
                Inst cur = current(l);
                d.put("nowlatedays", cur == null ? 0 : lateDays(cur));
                d.put("nowlatefeeamount", cur == null ? 0.0 : lateFee(cur));
                d.put("totallatedays", total);
                double returned = 0;
                for (Inst in : l.insts) if (in.paidAt != 0) returned += lateFee(in);
                d.put("returnedlatefeeamount", round(returned));
                JSONObject bp = new JSONObject();
                bp.put("repayYesList", yes);
                bp.put("repayNotList", not);
                d.put("billProgress", bp);
                return ok(d);
            }
            case "/user/repaymentInfo": {
                for (Loan l : u.loans) {
                    for (Inst in : l.insts) {
                        if (!in.repayId.equals(r.p("repayId"))) continue;
                        JSONObject d = new JSONObject();
                        d.put("totalamount", round(in.capital + in.fee + lateFee(in)));
                        d.put("capitalamount", in.capital);
                        d.put("feeamount", round(in.fee + lateFee(in)));
                        d.put("clientrepaystatus", instStatus(l, in));
                        d.put("progressList", new JSONArray(new ArrayList<>(in.log)));
                        return ok(d);
                    }
                }
                throw new Fail(1000004, "账单不存在");
            }
            case "/user/getAskinfo": {
                baseStatus(u);
                if (!"ASKING".equals(u.askStatus)) throw new Fail(1000004, "EXPIRED".equals(u.askStatus) ? "问卷已过期" : "没有待填写的问卷");
                JSONObject d = new JSONObject();
                d.put("expecttime", fmt(u.askExpire));
                d.put("servertime", fmt(now()));
                d.put("questionlist", ServerDict.questions());
                return ok(d);
            }
            case "/user/submitAskinfo": {
                baseStatus(u);
                if (!"ASKING".equals(u.askStatus)) throw new Fail(1000004, "问卷已过期或已提交");
                JSONArray answers = JSON.parseArray(r.p("answersJson").isEmpty() ? "[]" : r.p("answersJson"));
                if (answers.size() < ServerDict.QUESTIONS.length) throw new Fail(1000002, "请回答全部问题");
                u.askAnswers = answers;
                u.askStatus = "COMPLETE";
                note("askanswers", r, u);
                return ok(null);
            }
            default:
                return null;
        }
    }

    /** ID-card OCR stand-in: reads name/number from the request or from the uploaded file's name ("..._name_number....jpg"), else nothing. */
    private JSONObject ocr(Req r, Upload up) {
        String name = r.p("cardName"), no = r.p("cardNo");
        if (no.isEmpty()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("([^_]+)_(\\d{17}[\\dXx])").matcher(up.name == null ? "" : up.name);
            if (m.find()) {
                name = m.group(1);
                no = m.group(2).toUpperCase(Locale.ROOT);
            }
        }
        JSONObject d = new JSONObject();
        if (no.isEmpty()) return d;
        d.put("cardName", name);
        d.put("cardNo", no);
        if (no.length() == 18) {
            d.put("sex", (no.charAt(16) - '0') % 2 == 1 ? "男" : "女");
            d.put("brithday", no.substring(6, 10) + "-" + no.substring(10, 12) + "-" + no.substring(12, 14));
            String[] a = ServerDict.area(no.substring(0, 6));
            d.put("address", a == null ? "" : areaPath(a[0]));
        }
        return d;
    }

    private static String areaPath(String code) {
        StringBuilder b = new StringBuilder();
        String[] a = ServerDict.area(code);
        while (a != null) {
            if (b.indexOf(a[1]) != 0) b.insert(0, a[1]);
            a = ServerDict.area(a[3]);
        }
        return b.toString();
    }

    private JSONObject address(User u, int type, String area, String addr) {
        JSONObject o = new JSONObject();
        String[] d = ServerDict.area(area == null ? "" : area);
        String[] c = d == null ? null : ServerDict.area(d[3]);
        o.put("accountId", u.accountId);
        o.put("addrarea", area);
        o.put("addrcity", c == null ? "" : c[0]);
        o.put("addrprovince", c == null ? "" : c[3]);
        o.put("fulladdr", addr);
        o.put("addrtype", type);
        o.put("income", u.addressRec.getString("incomecode"));
        o.put("email", "");
        o.put("id", u.accountId + "-" + type);
        return o;
    }

    private JSONObject contact(User u, String name, String phone, int type) {
        JSONObject c = new JSONObject();
        c.put("accountId", u.accountId);
        c.put("contactname", name == null ? "" : name.trim());
        c.put("contactphone", phone == null ? "" : phone.trim());
        c.put("contacttype", type);
        c.put("id", id("C"));
        return c;
    }

    /** Steps may be changed while filling in, or when the rejection names them. */
    private void editable(User u, int step) {
        int st = baseStatus(u);
        if (st == 1 || st == 2 || (st == 5 && (u.errors.containsKey(step) || (step == STEP_ID && u.errors.containsKey(6))))) return;
        throw new Fail(1000002, "当前状态不能修改资料");
    }

    private void stepDone(User u, int step) {
        u.done[step] = true;
        for (int t : step == STEP_ID ? new int[]{1, 6} : new int[]{step}) {
            JSONObject e = u.errors.get(t);
            if (e != null) {
                e.put("status", 1);
                e.put("errorMsg", ""); // saved again: the rejection no longer stands
            }
        }
        if (u.status == 1) u.status = 2;
    }

    private Reply saveBank(Req r, User u) {
        int type = (int) ServerDict.num(r.p("banktype"));
        String id = r.p("id");
        Card c = id.isEmpty() ? null : card(u, id);
        if (!id.isEmpty() && c == null) throw new Fail(1000004, "银行卡不存在");
        boolean onlyRepayday = c != null && r.p("banknumber").isEmpty();
        if (!onlyRepayday) {
            String number = r.p("banknumber").replace(" ", "");
            String[] bank = ServerDict.bank(r.p("bankcode"));
            Object[] hit = ServerDict.binLookup(number);
            if (bank == null || hit == null || hit[0] != bank || (Integer) hit[1] != type) throw new Fail(1000002, "银行卡号与所选银行不符");
            for (Card o : u.cards) if (o != c && o.banknumber.equals(number)) throw new Fail(1000002, "该银行卡已绑定");
            if (type == 1) {
                if (c == null) c = debit(u);
                if (c == null && baseStatus(u) > 2 && !(baseStatus(u) == 5 && u.errors.containsKey(STEP_BANK))) {
                    throw new Fail(1000002, "当前状态不能修改资料");
                }
                if (c != null && baseStatus(u) > 2) {
                    if (c.modifynum >= 3) throw new Fail(1000002, "更换次数已达上限");
                    c.modifynum++;
                }
            } else if (c == null) {
                int n = 0;
                for (Card o : u.cards) if (o.banktype == 2) n++;
                if (n >= 5) throw new Fail(1000002, "最多绑定5张信用卡");
            }
            if (c == null) {
                c = new Card();
                c.id = id("B");
                c.banktype = type;
                u.cards.add(c);
            }
            c.bankcode = bank[0];
            c.bankname = bank[1];
            c.banknumber = number;
            if (type == 1) {
                c.openprovince = r.p("openprovince");
                c.opencity = r.p("opencity");
            } else {
                c.validityday = r.p("validityday");
            }
        }
        if (type == 2) {
            int day = (int) ServerDict.num(r.p("repayday"));
            if (day < 1 || day > 31) throw new Fail(1000002, "请选择还款日");
            c.repayday = String.valueOf(day);
        }
        if (type == 1) stepDone(u, STEP_BANK);
        else if (u.errors.containsKey(7)) u.errors.get(7).put("status", 1);
        return ok(null);
    }

    private JSONObject bankInfo(Card c) {
        JSONObject o = new JSONObject();
        o.put("id", c.id);
        o.put("bankname", c.bankname);
        o.put("banknumber", c.banknumber);
        o.put("bankcode", c.bankcode);
        o.put("banktype", c.banktype);
        o.put("opencity", c.opencity);
        o.put("openprovince", c.openprovince);
        o.put("bankLogo", baseUrl() + "/img/bank/" + c.bankcode + ".png");
        o.put("bankBackground", baseUrl() + "/img/bankbg/" + c.bankcode + ".png");
        o.put("validityday", c.validityday);
        o.put("repayday", c.repayday);
        o.put("modifynum", c.modifynum);
        o.put("limitmodifynum", 3);
        return o;
    }

    private Card card(User u, String id) {
        for (Card c : u.cards) if (c.id.equals(id)) return c;
        return null;
    }

    private Card debit(User u) {
        for (Card c : u.cards) if (c.banktype == 1) return c;
        return null;
    }

    private static String tail(Card c) {
        return c == null ? "" : c.banknumber.substring(Math.max(0, c.banknumber.length() - 4));
    }

    private Loan loan(User u, int state) {
        for (Loan l : u.loans) if (l.state == state) return l;
        return null;
    }

    private Reply withdraw(Req r, User u) {
        int st = home(u, false).getIntValue("status");
        if (st != 6 && st != 91) throw new Fail(1000002, "当前状态不能提现");
        double amount = ServerDict.num(r.p("applyamount"));
        int periods = (int) ServerDict.num(r.p("periodnumber"));
        if (amount <= 0 || (periods != 3 && periods != 6 && periods != 12)) throw new Fail(1000002, "请选择借款金额和期数");
        if (amount > u.creditline) throw new Fail(1120006, "您的可用额度已变更");
        Card credit = card(u, r.p("creditId"));
        if (credit == null || credit.banktype != 2) throw new Fail(1000002, "请选择信用卡");
        Card cardId = r.p("cardId").isEmpty() ? debit(u) : card(u, r.p("cardId"));
        if (cardId == null || cardId.banktype != 1) throw new Fail(1000002, "请先绑定借记卡");
        if (!r.p("cashpassword").isEmpty() && u.cashpassflag != 1) throw new Fail(1120002, "请先设置交易密码");
        if (!r.p("cashpassword").isEmpty() && !r.p("cashpassword").equals(u.cashPassHash)) throw new Fail(1120002, "交易密码错误，请重新输入");
        checkCode(u.mobile, 9, r.p("smscode"), true);
        Loan l = new Loan();
        l.baseId = id("L");
        l.amount = amount;
        l.periods = periods;
        l.rate = ServerDict.feeRate(periods);
        l.creditId = credit.id;
        l.cardId = cardId.id;
        l.purposecode = r.p("purposecode");
        l.email = r.p("email");
        l.applytime = now();
        u.loans.add(l);
        u.showWithdrawFail = false;
        u.showRepayAllSuccess = false;
        event(l, "提现申请已提交", -1, cardId);
        return ok(null);
    }

    private Reply repay(Req r, User u) {
        Loan l = loan(u, 1);
        if (l == null) throw new Fail(1000002, "没有待还的借款");
        if (l.pendingAmount >= 0) throw new Fail(1000002, "还款处理中，请稍后");
        double amount = ServerDict.num(r.p("repaymentAmount"));
        Inst cur = current(l);
        if (amount <= 0) amount = owedUpTo(l, cur);
        if (amount > payoff(l) + 0.001) throw new Fail(1000002, "还款金额超过应还总额");
        l.pendingAmount = round(amount);
        l.pendingTime = now();
        for (Inst in : reached(l, amount)) log(in, "发起还款 " + money(amount) + " 元，处理中");
        event(l, "还款处理中", cur == null ? -1 : cur.period, debit(u));
        return ok(null);
    }

    // ------------------------------------------------------------------ money and time

    private Inst current(Loan l) {
        for (Inst in : l.insts) if (in.paidAt == 0) return in;
        return null;
    }

    private int lateDays(Inst in) {
        long end = in.paidAt != 0 ? in.paidAt : now();
        return end > in.due ? (int) ((end - in.due + DAY - 1) / DAY) : 0;
    }

    /** 0.1% of the instalment a day. */
    private double lateFee(Inst in) {
        return round(lateDays(in) * (in.capital + in.fee) * 0.001);
    }

    private double owed(Inst in) {
        return round(in.capital + in.fee + lateFee(in) - in.paid);
    }

    /** Everything due up to and including this instalment (overdue ones first). */
    private double owedUpTo(Loan l, Inst last) {
        double s = 0;
        for (Inst in : l.insts) {
            if (in.paidAt != 0) continue;
            if (in.period > (last == null ? 0 : last.period) && in.due > now()) break;
            s += owed(in);
        }
        return round(s);
    }

    /** Paying off: what is due now in full, the capital of future instalments (no future fees). */
    private double payoff(Loan l) {
        double s = 0;
        Inst cur = current(l);
        for (Inst in : l.insts) {
            if (in.paidAt != 0) continue;
            s += in == cur || in.due <= now() ? owed(in) : in.capital - in.paid;
        }
        return round(s);
    }

    /** The unpaid instalments a repayment of this amount goes to, as settleRepayment applies it (paying off reaches all). */
    private List<Inst> reached(Loan l, double amount) {
        List<Inst> out = new ArrayList<>();
        boolean all = amount >= payoff(l) - 0.001;
        for (Inst in : l.insts) {
            if (in.paidAt != 0 || amount <= 0.001) continue;
            out.add(in);
            if (!all) amount -= owed(in);
        }
        return out;
    }

    private int overdueDays(Loan l) {
        int d = 0;
        for (Inst in : l.insts) if (in.paidAt == 0) d = Math.max(d, lateDays(in));
        return d;
    }

    private int instStatus(Loan l, Inst in) {
        if (in.paidAt != 0) return 4;
        if (lateDays(in) > 0) return 3;
        if (l.pendingAmount >= 0) return 2;
        return in == current(l) ? 1 : 0;
    }

    private void event(Loan l, String desc, int period, Card bank) {
        JSONObject e = new JSONObject();
        e.put("status", String.valueOf(l.state));
        e.put("desc", desc);
        e.put("progressTime", fmt(now()));
        e.put("isRepayment", period > 0 || desc.contains("还款"));
        e.put("isModify", false);
        e.put("period", period);
        if (bank != null) {
            JSONObject b = new JSONObject();
            b.put("bankname", bank.bankname);
            b.put("banknumber", bank.banknumber);
            e.put("bankinfo", b);
        }
        l.events.add(0, e);
    }

    private void log(Inst in, String feedback) {
        JSONObject o = new JSONObject();
        o.put("feedback", feedback);
        o.put("createtime", fmt(now()));
        in.log.add(0, o);
    }

    private JSONObject progress(User u) {
        JSONObject d = new JSONObject();
        Loan l = null;
        for (Loan x : u.loans) l = x; // the latest loan, a failed payout included
        JSONArray list = new JSONArray();
        if (l != null) {
            JSONObject info = new JSONObject();
            info.put("loanamount", l.amount);
            info.put("loantime", fmt(l.loantime != 0 ? l.loantime : l.applytime));
            Inst cur = current(l);
            info.put("repayperiod", cur == null ? l.insts.size() : cur.period); // all when settled, none before payout
            info.put("totalperiod", l.periods);
            d.put("loaninfo", info);
            list.addAll(l.events);
        }
        d.put("progress", list);
        return d;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static String fmt(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(t));
    }

    private static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(t));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private String id(String prefix) {
        return prefix + (++seq);
    }

    // ------------------------------------------------------------------ home status

    /** The application's own status with the questionnaire expiry applied. */
    private int baseStatus(User u) {
        if ("ASKING".equals(u.askStatus) && now() > u.askExpire) u.askStatus = "EXPIRED";
        if (u.status == 5 && !u.modifiable && now() >= u.rejectTime + 30 * DAY) {
            u.status = 2; // a final rejection may apply again after 30 days, with the data kept
            u.errors.clear();
        }
        return u.status;
    }

    /** queryMainStatus: status follows from the application, the loans and the clock. */
    private JSONObject home(User u, boolean consume) {
        JSONObject h = new JSONObject();
        int status = baseStatus(u);
        if ("EXPIRED".equals(u.askStatus) && status == 4) status = 15;
        Loan disbursing = loan(u, 0), active = loan(u, 1);
        Card debit = debit(u);
        if (disbursing != null) {
            status = 9;
        } else if (active != null) {
            Inst cur = current(active);
            boolean overdue = overdueDays(active) > 0;
            if (active.pendingAmount >= 0) status = overdue ? 13 : 11;
            else if (overdue) status = 13;
            else status = cur.period > 1 && now() < active.insts.get(cur.period - 2).due ? 16 : 12;
        }
        if (u.forcedStatus != null) status = u.forcedStatus;
        h.put("status", status);
        h.put("subStauts", status);
        h.put("askStatus", u.askStatus);
        h.put("money", u.creditline);
        h.put("isTempFull", false);
        h.put("bankChangeAmount", "0");
        for (int i = 0; i < 4; i++) h.put(new String[]{"tabTopNum", "tabRichNum", "tabAmountNum", "tabMyNum"}[i], u.tabNums[i]);

        JSONObject product = new JSONObject();
        product.put("fundCode", "1");
        product.put("fundName", "分期借款");
        product.put("fundDesc", "3/6/12期，按月还款");
        product.put("isNative", 1); // int flags, as LoanProductInfo reads them
        product.put("isAutoSkip", 0);
        product.put("applySuccessUrl", baseUrl() + "/h5/apply_success");
        h.put("loanProductInfo", product);
        h.put("homeUrl", baseUrl() + "/h5/home");

        JSONObject dataing = new JSONObject();
        dataing.put("applyamount", u.applyamount);
        String[] flags = {"", "isIdCardFinish", "isBankFinish", "isAddressFinish", "isContactFinish", "isMediaFinish"};
        for (int i = 1; i <= 5; i++) dataing.put(flags[i], u.done[i]);
        h.put("dataing", dataing);

        JSONObject wd = new JSONObject();
        double used = 0;
        for (Loan l : u.loans) if (l.state == 0 || l.state == 1) used += l.amount;
        wd.put("creditline", round(u.creditline - used));
        putBank(wd, debit);
        wd.put("content", "可用额度 " + money(u.creditline - used) + " 元");
        wd.put("errormsg", "");
        wd.put("openmode", 1);
        wd.put("isDayWithdraw", true);
        wd.put("showSuccess", false);
        wd.put("showWithdrawFail", u.showWithdrawFail);
        wd.put("showRepaymentAllSuccess", u.showRepayAllSuccess);
        wd.put("wathdrawpromoteurl", baseUrl() + "/h5/withdraw_promote");
        wd.put("withdrawfailtip", u.withdrawFailTip);
        h.put("withDrawal", wd);
        if (consume) {
            u.showWithdrawFail = false;
            u.showRepayAllSuccess = false;
        }

        if (disbursing != null) {
            Loan l = disbursing;
            JSONObject ing = new JSONObject();
            ing.put("creditline", round(u.creditline - used));
            putBank(ing, card(u, l.cardId));
            ing.put("applyamount", l.amount);
            ing.put("expecttime", fmt(l.applytime + DAY));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now());
            c.add(Calendar.MONTH, 1);
            ing.put("repaytime", day(c.getTimeInMillis()));
            ing.put("periodnumber", String.valueOf(l.periods));
            ing.put("factamount", l.amount);
            ing.put("installAmount", round(l.amount / l.periods + l.amount * l.rate));
            ing.put("creditBankInfo", creditBank(card(u, l.creditId)));
            h.put("withDrawalIng", ing);
            JSONObject prep = new JSONObject();
            prep.put("pretime", fmt(l.applytime));
            prep.put("committime", fmt(l.applytime + DAY));
            prep.put("countdowntime", Math.max(0, (l.applytime + DAY - now()) / 1000));
            h.put("prep", prep);
        }

        JSONObject fe = new JSONObject();
        fe.put("isModify", u.modifiable);
        if (debit != null) fe.put("creditBankInfo", bankInfo(debit));
        fe.put("destroyflag", false);
        fe.put("needAskInLoan", false);
        fe.put("askIndexUrl", baseUrl() + "/h5/ask_index");
        fe.put("diversionUrl", baseUrl() + "/h5/diversion");
        fe.put("expecttime", u.rejectTime == 0 ? "" : fmt(u.rejectTime + 30 * DAY));
        fe.put("apkFileUrl", baseUrl() + "/file/apk/latest.apk");
        fe.put("servicetime", fmt(now()));
        fe.put("isDataing", u.status == 5 && u.modifiable);
        if (!u.errors.isEmpty()) fe.put("errorList", new JSONArray(new ArrayList<>(u.errors.values())));
        h.put("fefuse", fe);

        Loan rl = active;
        if (rl == null) for (Loan l : u.loans) if (l.state == 2) rl = l;
        if (rl != null) h.put("repayment", repaymentJson(u, rl));
        if (consume) {
            u.showRepaySuccess = false;
            u.showRepayFail = false;
            u.showOverduePart = false;
        }
        return h;
    }

    private void putBank(JSONObject o, Card c) {
        o.put("bankid", c == null ? "" : c.id);
        o.put("bankName", c == null ? "" : c.bankname);
        o.put("bankkNumber", c == null ? "" : c.banknumber);
        o.put("bankLogo", c == null ? "" : baseUrl() + "/img/bank/" + c.bankcode + ".png");
        o.put("bankBackground", c == null ? "" : baseUrl() + "/img/bankbg/" + c.bankcode + ".png");
    }

    private static JSONObject creditBank(Card c) {
        JSONObject o = new JSONObject();
        o.put("bankkNumber", c == null ? "" : c.banknumber);
        o.put("bankName", c == null ? "" : c.bankname);
        return o;
    }

    private JSONObject repaymentJson(User u, Loan l) {
        JSONObject p = new JSONObject();
        Inst cur = current(l);
        Inst shown = cur != null ? cur : l.insts.get(l.insts.size() - 1);
        putBank(p, card(u, l.cardId));
        p.put("creditBankInfo", creditBank(card(u, l.creditId)));
        p.put("repaymentID", shown.repayId);
        p.put("openmode", 1);
        p.put("isDayRepayment", true);
        p.put("nowrepayamount", cur == null ? 0.0 : owedUpTo(l, cur));
        p.put("nowcapitalamount", shown.capital);
        p.put("nowlatefeeamount", lateFee(shown));
        p.put("nowhandfeeamount", shown.fee);
        p.put("installAmount", round(shown.capital + shown.fee));
        p.put("periodnumber", String.valueOf(shown.period));
        p.put("repayperiod", String.valueOf(shown.period));
        p.put("totalperiod", String.valueOf(l.periods));
        p.put("expecttime", day(shown.due));
        p.put("nextrepaytime", day(shown.due));
        p.put("nextbilltime", shown.period > 1 ? day(l.insts.get(shown.period - 2).due) : day(l.loantime));
        p.put("repaytime", fmt(shown.paidAt != 0 ? shown.paidAt : shown.due)); // the due date until paid, as the bills reply
        p.put("repaystatus", String.valueOf(instStatus(l, shown)));
        p.put("loantime", fmt(l.loantime));
        // days until the shown instalment is due (0 = today), negative when overdue, as the repayment pages read it
        p.put("diffcount", overdueDays(l) > 0 ? -overdueDays(l) : (int) Math.max(0, (shown.due - now() + DAY - 1) / DAY));
        double overdueCap = 0, overdueTotal = 0, paidCap = 0, late = 0;
        for (Inst in : l.insts) {
            paidCap += Math.min(in.paid, in.capital);
            if (in.paidAt != 0) continue;
            late += lateFee(in);
            if (lateDays(in) > 0) {
                overdueCap += in.capital;
                overdueTotal += owed(in);
            }
        }
        p.put("capitalamount", round(overdueCap));
        p.put("defaultinterest", round(overdueTotal));
        p.put("accidentamount", round(late));
        p.put("surplusAmount", payoff(l)); // what RepaymentAllFragment shows and sends to pay off
        p.put("totalamount", payoff(l));
        p.put("returnedamount", round(paidCap));
        p.put("feeamount", shown.fee);
        p.put("applyamount", l.amount);
        p.put("factamount", l.amount);
        p.put("applyrepaymentamount", l.pendingAmount < 0 ? 0.0 : l.pendingAmount);
        p.put("creditline", u.creditline);
        p.put("cashfoud", 0.0);
        p.put("isOverdueing", l.pendingAmount >= 0 && overdueDays(l) > 0);
        p.put("showSuccess", false);
        p.put("showRepaymentSuccess", u.showRepaySuccess);
        p.put("showRepaymentFail", u.showRepayFail);
        p.put("showOverdueOneSuccess", u.showOverduePart);
        p.put("content", l.state == 2 ? "借款已结清" : "第" + shown.period + "/" + l.periods + "期");
        return p;
    }
}
