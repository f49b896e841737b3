// Stand-in for the app's own backend (HTTP pages, TCP tracker, directions, feedback); see the class comment.
package com.obvarex.android.servers;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.familytrackergg.TrackerUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own backend, which cannot be had: the HTTP server of ServerApi (pages
 * under /ftg/jspp/), the TCP tracker TS2 sends its packets to, the directions web service
 * (/maps/api/directions/xml) and the feedback page (/z3/jsp2/androidFeedback.jsp). It keeps
 * groups, tracked points, feedback and payments in memory and listens on loopback only, on
 * ephemeral ports.
 */
public class TrackerServers {
    private static final String KEY = "YOUR_ENCRYPTION_KEY";

    private HttpServer http;
    private ServerSocket tcp;
    private final List<JSONObject> groups = new ArrayList<>();
    private final Map<String, List<TrackerPackets.TrackedPoint>> points = new HashMap<>();
    private final Map<String, long[]> deadlines = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> payments = new ArrayList<>();
    private long nextSgid = 1;

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/ftg/jspp/", this::handlePage);
        http.createContext("/maps/api/directions/xml", this::handleDirections);
        http.createContext("/z3/jsp2/androidFeedback.jsp", this::handleFeedback);
        http.start();

        tcp = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptPackets, "tracker-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        try {
            if (tcp != null) tcp.close();
        } catch (IOException e) {
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    /** Writes the settings that point the app at this stand-in. */
    public void pointAppAt(Context context) {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String base = "http://" + host + ":" + getHttpPort();
        TrackerUtils.putPrefString(context, "ServerHost", host + ":" + getHttpPort());
        TrackerUtils.putPrefString(context, "ServerName", host);
        TrackerUtils.putPrefInt(context, "ServerTCPport", getTcpPort());
        TrackerUtils.putPrefString(context, "FeedbackUrl", base + "/z3/jsp2/androidFeedback.jsp");
        System.setProperty("directions.url", base + "/maps/api/directions/xml");
    }

    /** A copy of the groups as stored (keys of GroupBean / MemberBean). */
    public synchronized JSONArray getGroups() {
        return JSON.parseArray(JSON.toJSONString(groups));
    }

    public synchronized List<TrackerPackets.TrackedPoint> getTrackedPoints(String aid) {
        return new ArrayList<>(points.getOrDefault(aid, new ArrayList<>()));
    }

    public synchronized List<Map<String, String>> getFeedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<Map<String, String>> getPayments() {
        return new ArrayList<>(payments);
    }

    /** The location and replay deadlines (dll, dlr) of a member; 0 until a test sets them. */
    public synchronized void setDeadlines(String aid, long deadlineLocation, long deadlineReplay) {
        deadlines.put(aid, new long[]{deadlineLocation, deadlineReplay});
    }

    // ---------- TCP tracker ----------

    private void acceptPackets() {
        while (!tcp.isClosed()) {
            try (Socket socket = tcp.accept()) {
                socket.setSoTimeout(10000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[15];
                in.readFully(header);
                int length = TrackerPackets.packetLength(header);
                byte[] packet = Arrays.copyOf(header, Math.max(15, length));
                in.readFully(packet, 15, packet.length - 15);
                List<TrackerPackets.TrackedPoint> decoded = TrackerPackets.decodeRecords(packet, packet.length);
                synchronized (this) {
                    points.computeIfAbsent(TrackerPackets.deviceId(packet), k -> new ArrayList<>()).addAll(decoded);
                }
                OutputStream out = socket.getOutputStream();
                out.write(header);
                out.flush();
            } catch (IOException e) {
                // a closed server socket ends the loop; a broken connection is dropped
            }
        }
    }

    // ---------- HTTP ----------

    private void handlePage(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring("/ftg/jspp/".length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        try {
            answer = answerPage(page, query, body);
        } catch (RuntimeException e) { // what the app sent cannot be read
            answer = response(9, "Bad request: " + e, 0);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/json; charset=utf-8", answer.toJSONString());
    }

    private synchronized JSONObject answerPage(String page, Map<String, String> query, String body) {
        switch (page) {
            case "downloadGroups.jsp":
                return downloadGroups(JSON.parseObject(body).getString("aid"));
            case "uploadGroupCreating.jsp":
                return createGroup(JSON.parseObject(body));
            case "uploadGroupJoining.jsp":
                return joinGroup(JSON.parseObject(body));
            case "deleteGroup.jsp":
            case "editGroup.jsp":
            case "deleteMember.jsp":
            case "editMember.jsp":
                return editByCommand(page, decrypt(query.get("p")).split("<:>", -1));
            case "downloadRoute.jsp":
                return downloadRoute(query.get("ai"), Long.parseLong(query.get("start")), Long.parseLong(query.get("end")));
            case "uploadPayment.jsp":
                payments.add(query);
                return response(0, "", 1);
            default:
                return null;
        }
    }

    private JSONObject downloadGroups(String aid) {
        JSONArray list = new JSONArray();
        for (JSONObject group : groups) {
            if (memberOf(group, aid) == null) continue;
            JSONObject copy = JSON.parseObject(group.toJSONString());
            for (Object o : copy.getJSONArray("lmb")) {
                JSONObject member = (JSONObject) o;
                String memberAid = member.getString("aid");
                long[] deadline = deadlines.getOrDefault(memberAid, new long[]{0, 0});
                member.put("dll", deadline[0]);
                member.put("dlr", deadline[1]);
                TrackerPackets.TrackedPoint latest = null;
                for (TrackerPackets.TrackedPoint p : points.getOrDefault(memberAid, new ArrayList<>())) {
                    if (latest == null || p.time >= latest.time) latest = p;
                }
                if (latest != null) member.put("lct", pointJson(latest, "lt", latest.time));
            }
            list.add(copy);
        }
        return response(0, list.toJSONString(), list.size());
    }

    private JSONObject createGroup(JSONObject sent) {
        if (findGroup(sent.getString("gno")) != null) {
            return response(0, "The group number is taken.", 0);
        }
        long now = System.currentTimeMillis();
        JSONObject creator = sent.getJSONArray("lmb").getJSONObject(0);
        creator.put("mkt", now);
        creator.put("sgid", nextSgid++);
        JSONArray members = new JSONArray();
        members.add(creator);
        JSONObject group = new JSONObject();
        group.put("gnm", sent.getString("gnm"));
        group.put("gno", sent.getString("gno"));
        group.put("pwd", sent.getString("pwd"));
        group.put("aid", sent.getString("aid"));
        group.put("mkt", now);
        group.put("sgid", nextSgid++);
        group.put("lmb", members);
        groups.add(group);
        return response(0, "", 1);
    }

    private JSONObject joinGroup(JSONObject sent) {
        JSONObject group = findGroup(sent.getString("gno"));
        if (group == null || !group.getString("pwd").equals(sent.getString("pwd"))) {
            return response(0, "No such group.", 10);
        }
        JSONObject member = sent.getJSONArray("lmb").getJSONObject(0);
        if (memberOf(group, member.getString("aid")) != null) {
            return response(0, "Already a member.", 0);
        }
        member.put("mkt", System.currentTimeMillis());
        member.put("sgid", nextSgid++);
        group.getJSONArray("lmb").add(member);
        return response(0, "", 1);
    }

    /**
     * f = (ai, gno, pwd[, newName | memberAid[, newName, newPhone]]). Only the owner deletes or
     * renames the group and deletes another member; a member edits or deletes only itself, and
     * the owner cannot leave its own group.
     */
    private JSONObject editByCommand(String page, String[] f) {
        JSONObject group = findGroup(f[1]);
        if (group == null || !group.getString("pwd").equals(f[2])) {
            return response(1, "No such group or wrong password.", 0);
        }
        boolean owner = group.getString("aid").equals(f[0]);
        switch (page) {
            case "deleteGroup.jsp":
                if (!owner) return response(2, "Only the owner can delete the group.", 0);
                groups.remove(group);
                return response(0, "", 1);
            case "editGroup.jsp":
                if (!owner) return response(2, "Only the owner can rename the group.", 0);
                group.put("gnm", f[3]);
                return response(0, "", 1);
            case "deleteMember.jsp": {
                JSONObject member = memberOf(group, f[3]);
                if (member == null) return response(3, "No such member.", 0);
                boolean self = f[0].equals(f[3]);
                if (!(owner || self) || (owner && self)) {
                    return response(2, "Not allowed to delete this member.", 0);
                }
                group.getJSONArray("lmb").remove(member);
                return response(0, "", 1);
            }
            default: { // editMember.jsp
                JSONObject member = memberOf(group, f[3]);
                if (member == null) return response(3, "No such member.", 0);
                if (!f[0].equals(f[3])) return response(2, "Only the member can edit itself.", 0);
                member.put("mnm", f[4]);
                member.put("phn", f[5]);
                return response(0, "", 1);
            }
        }
    }

    private JSONObject downloadRoute(String aid, long start, long end) {
        List<TrackerPackets.TrackedPoint> route = new ArrayList<>();
        for (TrackerPackets.TrackedPoint p : points.getOrDefault(aid, new ArrayList<>())) {
            if (p.time >= start && p.time <= end) route.add(p);
        }
        route.sort((a, b) -> Long.compare(a.time, b.time));
        JSONArray all = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        for (TrackerPackets.TrackedPoint p : route) {
            all.add(pointJson(p, "rt", format.format(new Date(p.time))));
        }
        JSONObject msg = new JSONObject(true);
        msg.put("all", all);
        if (end < System.currentTimeMillis()) {
            msg.put("others", 1); // the day is over: the app may keep the route
        }
        return response(0, msg.toJSONString(), all.size());
    }

    /**
     * No API key is checked here; the real directions service refuses a request without one.
     */
    private void handleDirections(HttpExchange exchange) throws IOException {
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        send(exchange, "application/xml; charset=utf-8",
                DirectionsXml.build(q.get("origin"), q.get("destination"), q.get("waypoints"), q.get("mode")));
    }

    private void handleFeedback(HttpExchange exchange) throws IOException {
        synchronized (this) {
            feedback.add(parseQuery(exchange.getRequestURI().getRawQuery()));
        }
        send(exchange, "application/json; charset=utf-8", "{\"total\":1}");
    }

    // ---------- helpers ----------

    private JSONObject findGroup(String gno) {
        for (JSONObject group : groups) {
            if (group.getString("gno").equals(gno)) return group;
        }
        return null;
    }

    private static JSONObject memberOf(JSONObject group, String aid) {
        for (Object o : group.getJSONArray("lmb")) {
            if (((JSONObject) o).getString("aid").equals(aid)) return (JSONObject) o;
        }
        return null;
    }

    // the keys of LocationBean and of the route JSON; the records carry no altitude
    private static JSONObject pointJson(TrackerPackets.TrackedPoint p, String timeKey, Object time) {
        JSONObject o = new JSONObject(true);
        o.put(timeKey, time);
        o.put("lat", p.lat);
        o.put("lng", p.lng);
        o.put("att", 0);
        o.put("spd", p.speed);
        o.put("drt", p.direction);
        o.put("acc", p.accuracy);
        return o;
    }

    // ResponseBean {err, msg, rno}
    private static JSONObject response(int err, String msg, int rno) {
        JSONObject o = new JSONObject(true);
        o.put("err", err);
        o.put("msg", msg);
        o.put("rno", rno);
        return o;
    }

    // PasswordCipher's inverse: AES/ECB/PKCS5Padding, key = first 16 bytes of SHA-256, URL-safe Base64
    private static String decrypt(String payload) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(payload)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
