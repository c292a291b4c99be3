/*
 * Host stand-in for the sentence parse service on the voice host (a cloud service, not to be had
 * here). A plain reader: it finds one date word (今天, 明天, 后天, 大后天, X月X日/号, 下周X, 周X /
 * 星期X, the coming one), clock times (X点, X点半, X点Y分, with 上午/早上/中午/下午/晚上, or HH:mm;
 * the first is the start, a later one the end) and the repeats 每天 / 每周X. Form field "text";
 * reply {text, params: {startTime, endTime, offset, repeat}} with times "yyyy-MM-dd HH:mm:ss" (a
 * date alone "yyyy-MM-dd") and offset "start-end,..." of the words it used. A repeat with a clock
 * starts on the first day the rule matches, its clock also given as repeat.time ("HH:mm" or
 * "HH:mm_HH:mm"); one without a clock leaves start and end empty. A text with none of
 * these is a memo: params null. An empty text is a bad request (400).
 */
package com.zalmevel.teams.host;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HostParseService {

    private static final String NUM = "[0-9]{1,2}|[零〇一二两三四五六七八九十]{1,3}";
    private static final String WEEK = "[一二三四五六日天1-7]";
    private static final Pattern DAY = Pattern.compile("大后天|今天|明天|后天");
    private static final Pattern DATE = Pattern.compile("(" + NUM + ")月(" + NUM + ")[日号]");
    private static final Pattern WEEKDAY = Pattern.compile("(下)?(?:周|星期)(" + WEEK + ")");
    private static final Pattern CLOCK = Pattern.compile("(上午|早上|中午|下午|晚上)?(" + NUM + ")点(半|(" + NUM + ")分?)?");
    private static final Pattern HHMM = Pattern.compile("([01]?[0-9]|2[0-3]):([0-5][0-9])");
    private static final Pattern EVERY = Pattern.compile("每天|每(?:周|星期)(" + WEEK + ")");

    static void parse(HttpExchange exchange) throws IOException {
        String text = form(new String(HostHttpServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).get("text");
        if (text == null || text.trim().isEmpty()) {
            HostHttpServer.reply(exchange, 400, "text/plain", "no text".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            JSONObject params = params(text, Calendar.getInstance());
            JSONObject reply = new JSONObject().put("text", text).put("params", params == null ? JSONObject.NULL : params);
            HostHttpServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String clock(int[] clock) {
        return String.format(java.util.Locale.ROOT, "%02d:%02d", clock[2], clock[3]);
    }

    private static JSONObject params(String text, Calendar now) throws JSONException {
        List<int[]> used = new ArrayList<>();
        JSONObject repeat = null;
        Matcher every = EVERY.matcher(text);
        if (every.find()) {
            repeat = new JSONObject().put("everyTime", true);
            if (every.group(1) == null) {
                repeat.put("day", "1");
            } else {
                repeat.put("week", "1").put("day", String.valueOf(weekday(every.group(1))));
            }
            used.add(new int[]{every.start(), every.end()});
        }
        Calendar date = date(text, now, used);
        // {start, end, hour, minute} of each clock time, in text order
        List<int[]> clocks = new ArrayList<>();
        Matcher clock = CLOCK.matcher(text);
        while (clock.find()) {
            int hour = number(clock.group(2));
            int minute = clock.group(3) == null ? 0 : "半".equals(clock.group(3)) ? 30 : number(clock.group(4));
            String part = clock.group(1);
            if (("下午".equals(part) || "晚上".equals(part)) && hour < 12 || "中午".equals(part) && hour < 11) {
                hour += 12;
            }
            if (hour < 24 && minute < 60) {
                clocks.add(new int[]{clock.start(), clock.end(), hour, minute});
            }
        }
        Matcher hhmm = HHMM.matcher(text);
        while (hhmm.find()) {
            clocks.add(new int[]{hhmm.start(), hhmm.end(), Integer.parseInt(hhmm.group(1)), Integer.parseInt(hhmm.group(2))});
        }
        clocks.sort((a, b) -> a[0] - b[0]);
        if (repeat == null && date == null && clocks.isEmpty()) {
            return null;
        }
        Calendar day = date == null ? now : date;
        if (repeat != null && repeat.has("week")) {
            // a weekly repeat starts on the first of its weekdays from that day on
            day.add(Calendar.DAY_OF_MONTH, (Integer.parseInt(repeat.getString("day")) - weekday(day) + 7) % 7);
        }
        JSONObject params = new JSONObject().put("startTime", "").put("endTime", "");
        if (!clocks.isEmpty()) {
            long start = at(day, clocks.get(0)).getTimeInMillis();
            params.put("startTime", format("yyyy-MM-dd HH:mm:ss", start));
            used.add(clocks.get(0));
            if (clocks.size() > 1 && at(day, clocks.get(1)).getTimeInMillis() > start) {
                params.put("endTime", format("yyyy-MM-dd HH:mm:ss", at(day, clocks.get(1)).getTimeInMillis()));
                used.add(clocks.get(1));
            }
        } else if (date != null) {
            params.put("startTime", format("yyyy-MM-dd", date.getTimeInMillis()));
        }
        used.sort((a, b) -> a[0] - b[0]);
        StringBuilder offset = new StringBuilder();
        for (int[] span : used) {
            offset.append(offset.length() == 0 ? "" : ",").append(span[0]).append('-').append(span[1]);
        }
        params.put("offset", offset.toString());
        if (repeat != null) {
            // A repeat with a clock starts (and ends) on the first day the rule matches and keeps
            // its clock in the rule too ("HH:mm", "HH:mm_HH:mm"); without one it names no start.
            if (!clocks.isEmpty()) {
                String time = clock(clocks.get(0));
                if (params.getString("endTime").length() > 0) {
                    time += "_" + clock(clocks.get(1));
                }
                repeat.put("time", time);
            } else {
                params.put("startTime", "");
            }
            params.put("repeat", repeat);
        }
        return params;
    }

    /** The first date word outside the repeat, its span added to used; null when none. */
    private static Calendar date(String text, Calendar now, List<int[]> used) {
        Calendar date = (Calendar) now.clone();
        Matcher day = DAY.matcher(text);
        Matcher monthDay = DATE.matcher(text);
        Matcher week = WEEKDAY.matcher(text);
        Matcher found;
        if (day.find()) {
            date.add(Calendar.DAY_OF_MONTH, "大后天".equals(day.group()) ? 3 : "后天".equals(day.group()) ? 2 : "明天".equals(day.group()) ? 1 : 0);
            found = day;
        } else if (monthDay.find()) {
            date.set(Calendar.MONTH, number(monthDay.group(1)) - 1);
            date.set(Calendar.DAY_OF_MONTH, number(monthDay.group(2)));
            found = monthDay;
        } else if (findOutside(week, used)) {
            int today = weekday(now);
            int target = weekday(week.group(2));
            date.add(Calendar.DAY_OF_MONTH, week.group(1) != null ? 7 - today + target : (target - today + 7) % 7);
            found = week;
        } else {
            return null;
        }
        used.add(new int[]{found.start(), found.end()});
        return date;
    }

    private static boolean findOutside(Matcher matcher, List<int[]> used) {
        outer:
        while (matcher.find()) {
            for (int[] span : used) {
                if (matcher.start() < span[1] && matcher.end() > span[0]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private static Calendar at(Calendar day, int[] clock) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, clock[2]);
        time.set(Calendar.MINUTE, clock[3]);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /** 1 (Monday) .. 7 (Sunday). */
    private static int weekday(Calendar day) {
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /** 1 (Monday) .. 7 (Sunday). */
    private static int weekday(String word) {
        return word.matches("[1-7]") ? Integer.parseInt(word) : "一二三四五六日".indexOf(word.replace('天', '日')) + 1;
    }

    /** "12", "十二", "二十三", "两" → the number. */
    private static int number(String word) {
        if (word.matches("[0-9]+")) {
            return Integer.parseInt(word);
        }
        String digits = "零一二三四五六七八九";
        word = word.replace('两', '二').replace('〇', '零');
        int ten = word.indexOf('十');
        if (ten < 0) {
            int value = 0;
            for (char c : word.toCharArray()) {
                value = value * 10 + digits.indexOf(c);
            }
            return value;
        }
        int tens = ten == 0 ? 1 : digits.indexOf(word.charAt(0));
        int ones = ten == word.length() - 1 ? 0 : digits.indexOf(word.charAt(ten + 1));
        return tens * 10 + ones;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
