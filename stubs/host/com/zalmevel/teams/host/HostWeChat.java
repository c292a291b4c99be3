/*
 * Host stand-in for WeChat's sign-in servers and the app server's WeChat sign-in (cloud services,
 * not to be had here), served by HostHttpServer. A run adds WeChat users (addUser); the one
 * added last is signed in to WeChat on the device, and each may be bound to an account of the app
 * server (HostHttpServer.addAccount). Forms in the body or the query:
 * - connect/oauth2/authorize (appid, scope, state; the WeChat app asks it): {code} for the device's
 *   user, one use; {errcode} when no one is signed in.
 * - sns/oauth2/access_token (appid, code, grant_type=authorization_code): {access_token,
 *   expires_in, refresh_token, openid, scope, unionid}; {errcode 40029} for a code not issued to appid.
 * - sns/userinfo (access_token, openid): {openid, nickname, headimgurl, unionid}; {errcode 40001}
 *   for a token not issued to that openid.
 * - appThird/thirdLogin.json and appThird/skipBindAccount.json (openId: the unionid the app keeps):
 *   {returnCode 1, result {uid, imTicketStr}} for a user bound to an account; else returnCode 0
 *   with actionMsg code 0 (not bound) from thirdLogin and code 1 (refused) from skipBindAccount.
 */
package com.zalmevel.teams.host;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class HostWeChat {

    /** A WeChat user signs in to WeChat on the device, bound to the app server's uid (or none). */
    public static void addUser(String nickname, String headimgurl, String uid) {
        String openid = "o" + id();
        try {
            JSONObject user = new JSONObject().put("openid", openid).put("unionid", "u" + id())
                    .put("nickname", nickname).put("headimgurl", headimgurl).put("uid", uid == null ? "" : uid);
            HostHttpServer.write(file("users", openid), user.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        HostHttpServer.write(device(), openid);
    }

    static void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String openid = HostHttpServer.read(device());
        if (openid == null || empty(form.get("appid"))) {
            answer(exchange, "errcode", 40163, "errmsg", "no signed-in user or app");
            return;
        }
        String code = id();
        HostHttpServer.write(file("codes", code), form.get("appid") + "\n" + form.get("scope") + "\n" + openid);
        answer(exchange, "code", code, "state", form.get("state"));
    }

    static void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        File code = file("codes", form.get("code"));
        String issuedTo = HostHttpServer.read(code);
        code.delete();
        String[] issued = issuedTo == null ? new String[0] : issuedTo.split("\n");
        if (issued.length < 3 || !issued[0].equals(form.get("appid"))
                || !"authorization_code".equals(form.get("grant_type"))) {
            answer(exchange, "errcode", 40029, "errmsg", "invalid code");
            return;
        }
        String token = id();
        HostHttpServer.write(file("tokens", token), issued[2]);
        JSONObject user = user(issued[2]);
        answer(exchange, "access_token", token, "expires_in", 7200, "refresh_token", id(), "openid", issued[2],
                "scope", issued[1], "unionid", user.optString("unionid"));
    }

    static void userInfo(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String openid = HostHttpServer.read(file("tokens", form.get("access_token")));
        if (openid == null || !openid.equals(form.get("openid"))) {
            answer(exchange, "errcode", 40001, "errmsg", "invalid credential");
            return;
        }
        JSONObject user = user(openid);
        answer(exchange, "openid", openid, "nickname", user.optString("nickname"),
                "headimgurl", user.optString("headimgurl"), "unionid", user.optString("unionid"));
    }

    static void thirdLogin(HttpExchange exchange) throws IOException {
        signIn(exchange, 0, "该微信未绑定帐号");
    }

    static void skipBindAccount(HttpExchange exchange) throws IOException {
        signIn(exchange, 1, "帐号不存在");
    }

    /** The account bound to the WeChat user whose unionid is the form's openId, with its IM ticket. */
    private static void signIn(HttpExchange exchange, int refusal, String message) throws IOException {
        String unionid = form(exchange).get("openId");
        String uid = null;
        File[] users = new File(HostHttpServer.state(), "wechat/users").listFiles();
        for (File user : users == null ? new File[0] : users) {
            JSONObject known = user(user.getName());
            if (!empty(unionid) && unionid.equals(known.optString("unionid"))) {
                uid = known.optString("uid");
            }
        }
        String ticket = empty(uid) ? null : HostHttpServer.ticket(uid);
        try {
            JSONObject reply = ticket == null
                    ? new JSONObject().put("returnCode", 0).put("actionMsg",
                            new JSONObject().put("code", refusal).put("message", message))
                    : new JSONObject().put("returnCode", 1).put("result",
                            new JSONObject().put("uid", uid).put("imTicketStr", ticket));
            HostHttpServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject user(String openid) {
        try {
            return new JSONObject(String.valueOf(HostHttpServer.read(file("users", openid))));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(HostHttpServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        return HostParseService.form(query == null ? body : query + "&" + body);
    }

    /** {key, value, key, value, …} as JSON. */
    private static void answer(HttpExchange exchange, Object... pairs) throws IOException {
        try {
            JSONObject reply = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                reply.put((String) pairs[i], pairs[i + 1]);
            }
            HostHttpServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Holds the openid of the user signed in to WeChat on the device. */
    private static File device() {
        return new File(HostHttpServer.state(), "wechat/device");
    }

    private static File file(String folder, String name) {
        return new File(HostHttpServer.state(), "wechat/" + folder + "/" + HostHttpServer.name(name));
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
