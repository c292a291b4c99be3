/*
 * Turns a dictation result in JSON into plain text by reading the "ws" array and appending the "w"
 * of the first candidate in each entry's "cw" list. A null input, a missing "ws" or input that is
 * not JSON gives an empty string.
 */
package com.zalmevel.teams.app.cooperation.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 讯飞听写结果的解析
 */
public class XunfeiParser {

    /**
     * 听写结果 json ({"ws":[{"cw":[{"w":"..."}]}],...}) 转为文字: 每个词取第一个候选, 依次拼接.
     * 不是 json 时返回空串
     */
    public static String parseRecognizerResult(String json) {
        StringBuilder ret = new StringBuilder();
        if (json == null) {
            return ret.toString();
        }
        try {
            JSONObject joResult = new JSONObject(new JSONTokener(json));
            JSONArray words = joResult.optJSONArray("ws");
            if (words == null) {
                return ret.toString();
            }
            for (int i = 0; i < words.length(); i++) {
                JSONObject word = words.optJSONObject(i);
                // An entry that is not an object, or that has no candidate list, is skipped and
                // the loop goes on to the next one.
                JSONArray items = word == null ? null : word.optJSONArray("cw");
                if (items == null || items.length() == 0) {
                    continue;
                }
                JSONObject first = items.optJSONObject(0);
                if (first != null) {
                    // optString gives an empty string when the candidate has no "w", so nothing is
                    // added for that word.
                    ret.append(first.optString("w"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
