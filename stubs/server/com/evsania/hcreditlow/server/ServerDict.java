/*
 * Stand-in for the app's backend server: the dictionaries it hands out at init (banks with their
 * card BINs, areas, loan purposes, income types, help types, questionnaire), the images it serves
 * (captcha, bank and tab icons, thumbnails) and the H5 pages the app opens.
 */
package com.evsania.hcreditlow.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

final class ServerDict {
    private ServerDict() {
    }

    /** Version stamp of every list; the client echoes it back and gets no list while it matches. */
    static final String LIST_TIME = "20260101000000";

    /** code, name, colour, debit BIN prefixes, credit BIN prefixes. */
    static final String[][] BANKS = {
            {"ICBC", "工商银行", "C7000B", "622202,621226,621558", "625330,427018"},
            {"CCB", "建设银行", "0A4A9C", "621700,622700", "436742,552801"},
            {"ABC", "农业银行", "008C6E", "622848,622845", "622836,552599"},
            {"BOC", "中国银行", "A4162C", "621661,621785", "456351,625907"},
            {"CMB", "招商银行", "D9001B", "622588,621483", "439225,552534"},
            {"BCOM", "交通银行", "1D3E8C", "622262,601428", "458123,521899"},
    };

    /** areacode, name, level, parent. */
    static final String[][] AREAS = {
            {"110000", "北京市", "1", "0"}, {"110100", "北京市", "2", "110000"},
            {"110101", "东城区", "3", "110100"}, {"110105", "朝阳区", "3", "110100"}, {"110108", "海淀区", "3", "110100"},
            {"310000", "上海市", "1", "0"}, {"310100", "上海市", "2", "310000"},
            {"310101", "黄浦区", "3", "310100"}, {"310104", "徐汇区", "3", "310100"}, {"310115", "浦东新区", "3", "310100"},
            {"440000", "广东省", "1", "0"}, {"440100", "广州市", "2", "440000"},
            {"440103", "荔湾区", "3", "440100"}, {"440106", "天河区", "3", "440100"},
            {"440300", "深圳市", "2", "440000"}, {"440304", "福田区", "3", "440300"}, {"440305", "南山区", "3", "440300"},
            {"330000", "浙江省", "1", "0"}, {"330100", "杭州市", "2", "330000"},
            {"330102", "上城区", "3", "330100"}, {"330106", "西湖区", "3", "330100"},
    };

    static final String[][] PURPOSES = {{"01", "消费购物"}, {"02", "装修"}, {"03", "旅游"}, {"04", "教育培训"}, {"05", "医疗"}, {"06", "其他"}};
    static final String[][] INCOMES = {{"1", "3000元以下"}, {"2", "3000-5000元"}, {"3", "5000-8000元"}, {"4", "8000-15000元"}, {"5", "15000元以上"}};
    static final String[][] HELP_TYPES = {{"1", "注册登录"}, {"2", "申请审核"}, {"3", "借款还款"}, {"4", "银行卡"}, {"5", "其他"}};
    static final String[][] TABS = {{"首页", "1F6FEB"}, {"开箱", "2DA44E"}, {"额度", "BF8700"}, {"我的", "8250DF"}};
    /** question code, text, answers "code:text|...". */
    static final String[][] QUESTIONS = {
            {"Q1", "您目前的居住情况？", "Q1A:自有住房|Q1B:租房|Q1C:与父母同住"},
            {"Q2", "您在现单位工作了多久？", "Q2A:1年以下|Q2B:1-3年|Q2C:3年以上"},
            {"Q3", "本次借款主要用于？", "Q3A:日常消费|Q3B:教育|Q3C:其他"},
    };
    /** fee rate per month by number of periods, as the client computes it (AppUiHelper.getPointFeeCount). */
    static double feeRate(int periods) {
        return periods == 3 ? 0.02 : periods == 6 ? 0.017 : 0.015;
    }

    static String[] bank(String code) {
        for (String[] b : BANKS) if (b[0].equals(code)) return b;
        return null;
    }

    /** Longest-prefix BIN match: {bank row, cardType} or null. */
    static Object[] binLookup(String number) {
        String[] best = null;
        int type = 0, len = 0;
        for (String[] b : BANKS) {
            for (int t = 1; t <= 2; t++) {
                for (String bin : b[2 + t].split(",")) {
                    if (number.startsWith(bin) && bin.length() > len) {
                        best = b;
                        type = t;
                        len = bin.length();
                    }
                }
            }
        }
        return best == null ? null : new Object[]{best, type};
    }

    static String[] area(String code) {
        for (String[] a : AREAS) if (a[0].equals(code)) return a;
        return null;
    }

    static JSONArray bankList(String base, int banktype, String product) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < BANKS.length; i++) {
            String[] b = BANKS[i];
            JSONObject o = new JSONObject();
            o.put("bankcode", b[0]);
            o.put("bankname", b[1]);
            o.put("orderno", i + 1);
            o.put("banktype", banktype);
            o.put("icon", base + "/img/bank/" + b[0] + ".png");
            o.put("background", base + "/img/bankbg/" + b[0] + ".png");
            o.put("commonflag", i < 4 ? 1 : 0);
            o.put("loanproducttype", product);
            list.add(o);
        }
        return list;
    }

    static JSONArray areaList() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < AREAS.length; i++) {
            JSONObject o = new JSONObject();
            o.put("areacode", AREAS[i][0]);
            o.put("areaname", AREAS[i][1]);
            o.put("datalevel", Integer.parseInt(AREAS[i][2]));
            o.put("orderno", i + 1);
            o.put("parentcode", AREAS[i][3]);
            list.add(o);
        }
        return list;
    }

    static JSONArray pairs(String[][] rows, String codeKey, String nameKey, String orderKey) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.length; i++) {
            JSONObject o = new JSONObject();
            o.put(codeKey, rows[i][0]);
            o.put(nameKey, rows[i][1]);
            if (orderKey != null) o.put(orderKey, i + 1);
            list.add(o);
        }
        return list;
    }

    static JSONArray helpTypes() {
        JSONArray list = new JSONArray();
        for (String[] h : HELP_TYPES) {
            JSONObject o = new JSONObject();
            o.put("helptypeid", h[0]);
            o.put("typecode", Integer.parseInt(h[0]));
            o.put("typename", h[1]);
            list.add(o);
        }
        return list;
    }

    static JSONArray tabs(String base) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < TABS.length; i++) {
            JSONObject o = new JSONObject();
            o.put("position", i);
            o.put("name", TABS[i][0]);
            o.put("icon_select", base + "/img/tab/" + i + "_on.png");
            o.put("icon_unselect", base + "/img/tab/" + i + "_off.png");
            list.add(o);
        }
        return list;
    }

    static JSONArray questions() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < QUESTIONS.length; i++) {
            JSONObject q = new JSONObject();
            q.put("bocquestioncode", QUESTIONS[i][0]);
            q.put("orderno", i + 1);
            q.put("questioncontent", QUESTIONS[i][1]);
            q.put("questiontype", 1);
            JSONArray answers = new JSONArray();
            String[] items = QUESTIONS[i][2].split("\\|");
            for (int j = 0; j < items.length; j++) {
                JSONObject a = new JSONObject();
                a.put("bocanswercode", items[j].split(":")[0]);
                a.put("itemcontent", items[j].split(":")[1]);
                a.put("orderno", j + 1);
                answers.add(a);
            }
            q.put("answerlist", answers);
            list.add(q);
        }
        return list;
    }

    // ---------------------------------------------------------------- images

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid square with one word on it (bank logos, tab icons, adverts). */
    static byte[] solid(int w, int h, String hex, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(hex, 16)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 3)));
        g.drawString(text, w / 10, h * 3 / 5);
        g.dispose();
        return png(img);
    }

    /** The image captcha: the digits drawn with a little noise. */
    static byte[] captcha(String code, Random rnd) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
            g.drawLine(rnd.nextInt(120), rnd.nextInt(44), rnd.nextInt(120), rnd.nextInt(44));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 26, 30 + rnd.nextInt(8));
        }
        g.dispose();
        return png(img);
    }

    /** A thumbnail of an uploaded image, or the bytes unchanged when they are not an image. */
    static byte[] thumbnail(byte[] data) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) return data;
            int w = Math.min(200, src.getWidth());
            int h = Math.max(1, src.getHeight() * w / src.getWidth());
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            return png(img);
        } catch (IOException e) {
            return data;
        }
    }

    // ---------------------------------------------------------------- H5 pages

    /** The page keys handed out at init (ConfigManager key = name + "_url") and their titles. */
    static final String[][] PAGES = {
            {"register_agreement", "注册协议"}, {"rate_calculate", "费率计算"}, {"creditline_up", "提升额度"},
            {"get_money", "开箱"}, {"myincome", "我的收益"}, {"income_list", "收益明细"},
            {"show_user_invite", "邀请好友"}, {"helper_center", "帮助中心"}, {"service_on_line", "在线客服"},
            {"about", "关于我们"}, {"disclaimer", "免责声明"}, {"loan_agrennment", "借款协议"},
            {"faq_follow_weixin", "关注微信"}, {"faq_bankcard_fail", "银行卡认证失败"},
            {"faq_bankcard_fail_add", "添加银行卡失败"}, {"faq_payback_fail", "还款失败"},
            {"credit_card_list", "信用卡列表"}, {"basicinfo_rule", "资料填写说明"},
            {"secrecy_agreement", "保密协议"}, {"staging_details", "分期详情"}, {"apply_success", "申请成功"},
            {"ask_index", "问卷说明"}, {"diversion", "推荐产品"}, {"withdraw_promote", "提现说明"},
            {"zmxy_auth", "芝麻信用授权"}, {"bridge", "功能页"}, {"home", "首页"},
    };

    static String pageTitle(String key) {
        for (String[] p : PAGES) if (p[0].equals(key)) return p[1];
        return null;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The page body; the query the client appended (amounts, periods, version), or a message's title and summary, is worked into it. */
    static String page(String key, Map<String, String> q, String base) {
        String title = key.equals("message") ? q.get("title") : pageTitle(key);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(esc(title)).append("</title></head><body><h2>").append(esc(title)).append("</h2>");
        switch (key) {
            case "staging_details": {
                double total = num(q.get("totalMoney"));
                int periods = (int) num(q.get("periods"));
                if (total > 0 && periods > 0) {
                    double rate = feeRate(periods);
                    b.append("<table border=\"1\"><tr><th>期数</th><th>本金</th><th>服务费</th><th>应还</th></tr>");
                    for (int i = 1; i <= periods; i++) {
                        double cap = Math.round(total / periods * 100) / 100.0;
                        if (i == periods) cap = Math.round((total - cap * (periods - 1)) * 100) / 100.0;
                        double fee = Math.round(total * rate * 100) / 100.0;
                        b.append(String.format(Locale.US, "<tr><td>%d</td><td>%.2f</td><td>%.2f</td><td>%.2f</td></tr>", i, cap, fee, cap + fee));
                    }
                    b.append("</table>");
                } else {
                    b.append("<p>缺少金额或期数。</p>");
                }
                break;
            }
            case "rate_calculate":
                b.append("<p>每期应还 = 借款金额 / 期数 + 借款金额 × 月费率（3期 2%，6期 1.7%，12期 1.5%）。</p>"
                        + "<input id=\"a\" value=\"3000\"> <select id=\"p\"><option>3</option><option>6</option><option>12</option></select>"
                        + " <button onclick=\"var a=+document.getElementById('a').value,p=+document.getElementById('p').value,"
                        + "r=p==3?0.02:p==6?0.017:0.015;document.getElementById('r').innerText=(a/p+a*r).toFixed(2)\">计算</button>"
                        + "<p id=\"r\"></p>");
                break;
            case "message":
                b.append("<p>").append(esc(q.get("summary"))).append("</p>");
                break;
            case "about":
                b.append("<p>当前版本：").append(esc(q.get("version"))).append("</p>");
                break;
            case "apply_success":
                b.append("<p>申请金额：").append(esc(q.get("applyamount"))).append(" 元，请等待审核结果。</p>");
                break;
            case "loan_agrennment":
                b.append("<p>借款协议（产品类型 ").append(esc(q.get("captype"))).append("）。借款人按约定的期数和费率按期还款。</p>");
                break;
            case "bridge":
                b.append("<ul>");
                String[][] links = {
                        {"toast?msg=" + enc("来自页面的消息"), "提示"},
                        {"setTitle?title=" + enc("功能页"), "改标题"},
                        {"openWin?url=" + enc(base + "/h5/helper_center") + "&title=" + enc("帮助中心"), "打开新页面"},
                        {"openDailog?message=" + enc("确认吗？") + "&title=" + enc("提示") + "&btn=" + enc("好的"), "对话框"},
                        {"getHomeData?callbackname=onHome", "首页数据"},
                        {"checkVersion", "检查更新"}, {"toFeedback", "意见反馈"}, {"queryProgress", "借款进度"},
                        {"login", "登录"}, {"refreshWeb", "刷新"}, {"closeItem", "关闭"},
                };
                for (String[] l : links) b.append("<li><a href=\"hsinaif://").append(esc(l[0])).append("\">").append(l[1]).append("</a></li>");
                b.append("</ul><pre id=\"out\"></pre><script>function sendData(d,cb){document.getElementById('out').innerText=cb+': '+d;}</script>");
                break;
            default:
                b.append("<p>").append(esc(title)).append("页面内容由服务端提供。</p>");
        }
        // every page takes the loading overlay away itself (pages under the api base wait for this)
        b.append("<script>setTimeout(function(){location.href='hsinaif://loadingClose';},0);</script></body></html>");
        return b.toString();
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
