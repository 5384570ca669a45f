/* Stand-in replacement for the app's own server, which can't be had: HTTP on loopback, state in
 * memory (ServerState). */
package com.dorvolio.server;

import com.dorvolio.server.ServerState.Apply;
import com.dorvolio.server.ServerState.Fail;
import com.dorvolio.server.ServerState.Group;
import com.dorvolio.server.ServerState.Invite;
import com.dorvolio.server.ServerState.Session;
import com.dorvolio.server.ServerState.StoredFile;
import com.dorvolio.server.ServerState.Upload;
import com.dorvolio.server.ServerState.User;
import com.dorvolio.server.ServerState.Video;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in replacement for the app's own server, which can't be had. It serves every path of
 * HttpInterface, UserApiService and PrprConstants, the image upload, the files it stores, and the
 * Qiniu form upload (POST to the root: token, key, file), all from the state in ServerState.
 * Answers are {"retcode":0,"retmsg":"...","data":...}; a refused request gets a non-zero retcode.
 * Run alone with main (port as argument), or in-process with start.
 */
public class AppServer implements HttpHandler {

    private static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\s;]+)");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final int PAGE_SIZE = 10;

    private final ServerState state = new ServerState();

    /** Runs the server alone: java com.dorvolio.server.AppServer [port], 8080 by default. */
    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server replacement at http://127.0.0.1:" + port + "/");
    }

    /**
     * Starts a server with empty state on the loopback port (0 = a free one) and returns the port
     * it listens on.
     */
    public static synchronized int start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", new AppServer());
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "app-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            return server.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One request: its parameters (query, JSON or form body, multipart fields) and its files. */
    static class Request {
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        /** The address the client reached this server at, e.g. "http://127.0.0.1:8080/". */
        String base;
    }

    static class Part {
        String name;
        String filename;
        String type;
        byte[] bytes;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            Request r = read(ex);
            if (path.isEmpty() && !r.files.isEmpty()) {
                qiniuUpload(ex, r);
                return;
            }
            JsonObject answer = new JsonObject();
            int status = 200;
            try {
                JsonElement data;
                synchronized (state) {
                    data = route(path, r);
                }
                answer.addProperty("retcode", 0);
                answer.addProperty("retmsg", "success");
                answer.add("data", data);
            } catch (Fail f) {
                status = f.code == 404 ? 404 : 200;
                answer.addProperty("retcode", f.code);
                answer.addProperty("retmsg", f.getMessage());
            }
            send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(String path, Request r) {
        switch (path) {
            case "login/foreignlogin":
                return login(r);
            case "login/logout":
                return logout(r);
            case "users/getdetail":
                return getDetail(r);
            case "users/setdetail":
                return setDetail(r);
            case "users/bind_phone":
                return bindPhone(r);
            case "users/bind_unionid":
                return bindUnionid(r);
            case "users/search_by_number":
                return search(r);
            case "users/find_phonebook":
                return findPhonebook(r);
            case "users/follow/add":
                return follow(r, true);
            case "users/follow/remove":
                return follow(r, false);
            case "users/follow/fans":
                return fans(r);
            case "image/upload":
                return uploadImage(r);
            case "friend/apply/new":
                return applyFriend(r);
            case "friend/apply/list":
                return applyList(r);
            case "friend/apply/accept":
                return answerApply(r, true);
            case "friend/apply/decline":
                return answerApply(r, false);
            case "friend/list":
                return friendList(r);
            case "friend/delete":
                return deleteFriend(r);
            case "friend/invite_new_comer_with_cellphone":
                return invitePhone(r);
            case "group/op/create_group":
                return createGroup(r);
            case "group/info/get":
                return groupInfo(state.memberGroup(state.user(need(r, "userID")), need(r, "groupID")));
            case "group/info/set":
                return setGroupInfo(r);
            case "group/list/member":
                return memberList(r);
            case "group/list/all":
                return allGroups(r);
            case "group/invite/new_mutiple":
                return inviteMembers(r);
            case "group/invite/my_list":
                return myInvites(r);
            case "group/invite/accept":
                return answerInvite(r, true);
            case "group/invite/decline":
                return answerInvite(r, false);
            case "group/member/kick_user":
                return kick(r);
            case "group/op/quit_group":
                return quitGroup(r);
            case "group/op/del_group":
                return deleteGroup(r);
            case "video_session/get_all_video_session":
                return allSessions(r);
            case "shortvideo/get_video_token/v2":
                return videoToken(r);
            case "shortvideo/get_session_video_list":
                return videoList(r);
            case "shortvideo/get_session_video_list_adjust":
                return markerVideoList(r);
            case "shortvideo/delete_video":
                return deleteVideo(r);
            case "activity/get_config":
                return activityConfig(r);
            default:
                throw new Fail(404, "no such path: /" + path);
        }
    }

    // ---- users ----

    /** Phone logins carry the zone code and number as openid; social logins add from. */
    private JsonElement login(Request r) {
        String openid = need(r, "openid");
        String from = r.p.get("from");
        String unionid = r.p.get("unionid");
        User u;
        if (empty(from)) {
            u = state.userByPhone(openid);
        } else {
            u = empty(unionid) ? null : state.userByUnionid(unionid);
            if (u == null) {
                u = state.userBySocial(from, openid);
            }
        }
        boolean isNew = u == null;
        if (isNew) {
            u = state.newUser();
            if (empty(from)) {
                u.phone = openid;
                u.zoneCode = r.p.get("zoneCode");
            } else {
                u.from = from;
                u.openid = openid;
                u.unionid = empty(unionid) ? null : unionid;
                u.nickname = or(r.p.get("nickname"), "");
                u.figure = or(r.p.get("figureurl"), "");
            }
        }
        u.deviceToken = r.p.get("deviceToken");
        u.online = true;
        u.logins++;
        return obj("userid", u.id, "nickname", u.nickname, "figureurl", u.figure, "isnew", isNew ? "1" : "0",
                "TLSsig", state.sig(u), "isPhoneBound", u.phone != null, "isInfoSet", u.infoSet,
                "hasUnionid", u.unionid != null, "zoneCode", u.zoneCode);
    }

    private JsonElement logout(Request r) {
        User u = state.user(need(r, "userID"));
        u.online = false;
        return obj("userID", u.id, "online", false);
    }

    private JsonElement getDetail(Request r) {
        User u = state.user(need(r, "userID"));
        User target = empty(r.p.get("targetID")) ? u : state.user(r.p.get("targetID"));
        return obj("user", detail(target));
    }

    private JsonElement setDetail(Request r) {
        User u = state.user(need(r, "userID"));
        int given = 0;
        for (String key : new String[]{"nickname", "figureurl", "gender", "birthday", "coverurl"}) {
            if (r.p.containsKey(key)) {
                String value = need(r, key);
                given++;
                if (key.equals("nickname")) {
                    u.nickname = value;
                } else if (key.equals("figureurl")) {
                    u.figure = value;
                } else if (key.equals("gender")) {
                    u.gender = value;
                } else if (key.equals("birthday")) {
                    u.birthday = value;
                } else {
                    u.cover = value;
                }
            }
        }
        if (r.p.containsKey("deviceToken")) {
            u.deviceToken = need(r, "deviceToken");
        } else if (given == 0) {
            throw new Fail(ServerState.BAD_FIELD, "nothing to set");
        }
        u.infoSet |= given > 0;
        return obj("user", detail(u), "deviceToken", u.deviceToken);
    }

    private JsonElement bindPhone(Request r) {
        User u = state.user(need(r, "userID"));
        String phone = need(r, "phone");
        User owner = state.userByPhone(phone);
        if (owner != null && owner != u) {
            throw new Fail(ServerState.CONFLICT, "this phone is bound to another account");
        }
        u.phone = phone;
        u.zoneCode = r.p.get("zoneCode");
        return obj("userID", u.id, "phone", phone, "isPhoneBound", true);
    }

    private JsonElement bindUnionid(Request r) {
        User u = state.user(need(r, "userID"));
        String unionid = need(r, "unionid");
        User owner = state.userByUnionid(unionid);
        if (owner != null && owner != u) {
            throw new Fail(ServerState.CONFLICT, "this account is bound to another user");
        }
        u.unionid = unionid;
        return obj("userID", u.id, "hasUnionid", true);
    }

    /** The users whose id, name or phone number (with or without zone code) is the number searched. */
    private JsonElement search(Request r) {
        User u = state.user(need(r, "userID"));
        String number = need(r, "number");
        JsonArray list = new JsonArray();
        for (User v : state.users.values()) {
            if (v != u && (String.valueOf(v.id).equals(number) || number.equals(v.nickname)
                    || phoneMatches(v, number, v.zoneCode))) {
                list.add(obj("user", obj("userID", v.id, "userName", v.nickname, "figureURL", v.figure,
                        "gender", v.gender), "rela", state.rela(u.id, v.id)));
            }
        }
        return list;
    }

    /** The numbers of the phone book (comma separated) that belong to users, as sent. */
    private JsonElement findPhonebook(Request r) {
        User u = state.user(need(r, "userID"));
        JsonArray list = new JsonArray();
        for (String number : or(r.p.get("phoneBook"), "").split(",")) {
            String n = number.replaceAll("[\\s-]", "").replaceFirst("^00", "+");
            for (User v : state.users.values()) {
                if (v != u && !n.isEmpty() && phoneMatches(v, n, u.zoneCode)) {
                    list.add(member(u, v, "phone", number));
                }
            }
        }
        return list;
    }

    private static boolean phoneMatches(User v, String number, String zoneCode) {
        return v.phone != null && (v.phone.equals(number) || v.phone.equals(or(zoneCode, "") + number));
    }

    private JsonElement follow(Request r, boolean add) {
        User u = state.user(need(r, "uid"));
        User v = state.user(need(r, "vid"));
        List<Integer> followed = state.followsOf(u.id);
        if (u == v) {
            throw new Fail(ServerState.BAD_FIELD, "you can't follow yourself");
        }
        if (followed.contains(v.id) == add) {
            throw new Fail(ServerState.CONFLICT, add ? "already followed" : "not followed");
        }
        if (add) {
            followed.add(v.id);
        } else {
            followed.remove((Integer) v.id);
        }
        return obj("uid", u.id, "vid", v.id, "follows", followed.size());
    }

    private JsonElement fans(Request r) {
        User u = state.user(need(r, "userid"));
        JsonArray list = new JsonArray();
        for (User v : state.users.values()) {
            if (state.followsOf(v.id).contains(u.id)) {
                list.add(obj("userid", v.id, "nick", v.nickname, "figureurl", v.figure, "gender", v.gender));
            }
        }
        return list;
    }

    /** Stores the uploaded image and answers the URL it is served at. */
    private JsonElement uploadImage(Request r) {
        if (r.files.isEmpty() || r.files.get(0).bytes.length == 0) {
            throw new Fail(ServerState.BAD_FIELD, "no file");
        }
        Part part = r.files.get(0);
        String ext = part.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? part.filename.replaceAll(".*(\\.[^.]+)$", "$1") : ".jpg";
        String name = "img-" + UUID.randomUUID().toString().substring(0, 8) + ext;
        store(name, part);
        return obj("url", r.base + "files/" + name);
    }

    // ---- friends ----

    private JsonElement applyFriend(Request r) {
        User u = state.user(need(r, "userID"));
        User t = state.user(need(r, "targetID"));
        if (u == t) {
            throw new Fail(ServerState.BAD_FIELD, "you can't add yourself");
        }
        if (state.friendsOf(u.id).containsKey(t.id)) {
            throw new Fail(ServerState.CONFLICT, "already friends");
        }
        Apply a = state.apply(u.id, t.id);
        if (a == null) {
            a = new Apply();
            a.sender = u.id;
            a.target = t.id;
            state.applies.add(a);
        }
        a.message = or(r.p.get("message"), "");
        a.time = System.currentTimeMillis();
        return obj("targetID", t.id, "rela", state.rela(u.id, t.id));
    }

    private JsonElement applyList(Request r) {
        User u = state.user(need(r, "userID"));
        JsonArray list = new JsonArray();
        for (Apply a : state.applies) {
            if (a.target == u.id) {
                User s = state.users.get(a.sender);
                list.add(obj("userID", s.id, "userName", s.nickname, "figureUrl", s.figure,
                        "message", a.message, "sendTime", time(a.time)));
            }
        }
        return list;
    }

    /** Accepts or declines the request targetID sent to userID. */
    private JsonElement answerApply(Request r, boolean accept) {
        User u = state.user(need(r, "userID"));
        User t = state.user(need(r, "targetID"));
        Apply a = state.apply(t.id, u.id);
        if (a == null) {
            throw new Fail(ServerState.UNKNOWN_TARGET, "no friend request from " + t.id);
        }
        if (!accept) {
            state.applies.remove(a);
            return obj("targetID", t.id, "rela", state.rela(u.id, t.id));
        }
        Session s = state.befriend(u, t);
        return obj("targetID", t.id, "rela", "friend", "sessionID", s.id);
    }

    private JsonElement friendList(Request r) {
        User u = state.user(need(r, "userID"));
        JsonArray list = new JsonArray();
        for (Integer id : state.friendsOf(u.id).keySet()) {
            list.add(member(u, state.users.get(id)));
        }
        return list;
    }

    private JsonElement deleteFriend(Request r) {
        User u = state.user(need(r, "userID"));
        User t = state.user(need(r, "targetID"));
        if (!state.friendsOf(u.id).containsKey(t.id)) {
            throw new Fail(ServerState.NOT_ALLOWED, "not friends");
        }
        state.unfriend(u, t);
        return obj("targetID", t.id, "rela", state.rela(u.id, t.id));
    }

    /** Records that userID invited the number by SMS. */
    private JsonElement invitePhone(Request r) {
        User u = state.user(need(r, "userID"));
        String phone = need(r, "target_cellphone");
        List<Integer> by = state.phoneInvites.get(phone);
        if (by == null) {
            by = new ArrayList<>();
            state.phoneInvites.put(phone, by);
        }
        if (!by.contains(u.id)) {
            by.add(u.id);
        }
        return obj("target_cellphone", phone, "inviters", by.size(), "registered", state.userByPhone(phone) != null);
    }

    // ---- groups ----

    private JsonElement createGroup(Request r) {
        User u = state.user(need(r, "userID"));
        String name = need(r, "groupName");
        List<User> members = new ArrayList<>();
        if (!empty(r.p.get("recverIDs"))) {
            for (String id : r.p.get("recverIDs").split(",")) {
                User m = state.user(id);
                if (m != u && !members.contains(m)) {
                    members.add(m);
                }
            }
        }
        Group g = state.newGroup(u, name, or(r.p.get("coverUrl"), ""));
        for (User m : members) {
            g.members.add(m.id);
        }
        return obj("id", g.id, "sessionID", g.session.id, "groupName", g.name, "type", g.session.type,
                "coverUrl", g.cover, "memberNum", g.members.size());
    }

    private JsonElement groupInfo(Group g) {
        return obj("id", g.id, "sessionID", g.session.id, "groupName", g.name, "coverUrl", g.cover,
                "owner", g.owner, "memberNum", g.members.size());
    }

    private JsonElement setGroupInfo(Request r) {
        Group g = state.memberGroup(state.user(need(r, "userID")), need(r, "groupID"));
        if (!r.p.containsKey("groupName") && !r.p.containsKey("coverUrl")) {
            throw new Fail(ServerState.BAD_FIELD, "nothing to set");
        }
        if (r.p.containsKey("groupName")) {
            g.name = need(r, "groupName");
        }
        if (r.p.containsKey("coverUrl")) {
            g.cover = need(r, "coverUrl");
        }
        return groupInfo(g);
    }

    private JsonElement memberList(Request r) {
        User u = state.user(need(r, "userID"));
        Group g = state.memberGroup(u, need(r, "groupID"));
        JsonArray list = new JsonArray();
        for (Integer id : g.members) {
            list.add(member(u, state.users.get(id)));
        }
        return list;
    }

    /** All sessions of the user, groups and duals, as the group list parses them. */
    private JsonElement allGroups(Request r) {
        User u = state.user(need(r, "userID"));
        JsonArray list = sessions(u, 1);
        list.addAll(sessions(u, 2));
        return list;
    }

    private JsonElement inviteMembers(Request r) {
        User u = state.user(need(r, "senderID"));
        Group g = state.memberGroup(u, need(r, "groupID"));
        JsonArray ids = new JsonArray();
        for (String id : need(r, "recverIDs").split(",")) {
            User m = state.user(id);
            boolean invited = false;
            for (Invite i : state.invites) {
                invited |= i.group == g.id && i.recver == m.id;
            }
            if (!g.members.contains(m.id) && !invited) {
                ids.add(state.newInvite(u.id, m.id, g.id).id);
            }
        }
        if (ids.size() == 0) {
            throw new Fail(ServerState.CONFLICT, "everyone is a member or invited already");
        }
        return obj("groupID", g.id, "inviteIDs", ids);
    }

    private JsonElement myInvites(Request r) {
        User u = state.user(need(r, "userID"));
        JsonArray list = new JsonArray();
        for (Invite i : state.invites) {
            if (i.recver == u.id) {
                User s = state.users.get(i.sender);
                Group g = state.groups.get(i.group);
                list.add(obj("id", i.id, "senderID", s.id, "recverID", u.id, "groupID", g.id,
                        "senderName", s.nickname, "groupName", g.name, "senderFigureUrl", s.figure,
                        "groupCoverUrl", g.cover, "sendTime", time(i.time)));
            }
        }
        return list;
    }

    /** Accepts or declines the invite ID sent to userID. */
    private JsonElement answerInvite(Request r, boolean accept) {
        User u = state.user(need(r, "userID"));
        int id = ServerState.number(need(r, "ID"), "ID");
        Invite invite = null;
        for (Invite i : state.invites) {
            if (i.id == id && i.recver == u.id) {
                invite = i;
            }
        }
        if (invite == null) {
            throw new Fail(ServerState.UNKNOWN_TARGET, "no such invite " + id);
        }
        Group g = state.groups.get(invite.group);
        Iterator<Invite> it = state.invites.iterator();
        while (it.hasNext()) {
            Invite i = it.next();
            if (i == invite || accept && i.group == g.id && i.recver == u.id) {
                it.remove();
            }
        }
        if (accept) {
            g.members.add(u.id);
        }
        return obj("ID", id, "groupID", g.id, "sessionID", g.session.id, "member", g.members.contains(u.id));
    }

    private JsonElement kick(Request r) {
        User u = state.user(need(r, "userID"));
        Group g = state.memberGroup(u, need(r, "groupID"));
        User t = state.user(need(r, "targetID"));
        if (g.owner != u.id) {
            throw new Fail(ServerState.NOT_ALLOWED, "only the owner removes members");
        }
        if (t == u || !g.members.contains(t.id)) {
            throw new Fail(ServerState.NOT_ALLOWED, "user " + t.id + " can't be removed");
        }
        g.members.remove((Integer) t.id);
        return obj("groupID", g.id, "memberNum", g.members.size());
    }

    private JsonElement quitGroup(Request r) {
        User u = state.user(need(r, "userID"));
        Group g = state.memberGroup(u, need(r, "groupID"));
        if (g.owner == u.id) {
            throw new Fail(ServerState.NOT_ALLOWED, "the owner can only disband the group");
        }
        g.members.remove((Integer) u.id);
        return obj("groupID", g.id, "memberNum", g.members.size());
    }

    private JsonElement deleteGroup(Request r) {
        User u = state.user(need(r, "userID"));
        Group g = state.memberGroup(u, need(r, "groupID"));
        if (g.owner != u.id) {
            throw new Fail(ServerState.NOT_ALLOWED, "only the owner disbands the group");
        }
        state.deleteGroup(g);
        return obj("groupID", g.id);
    }

    // ---- sessions and videos ----

    private JsonElement allSessions(Request r) {
        User u = state.user(need(r, "userID"));
        return obj("group", sessions(u, 1), "dual", sessions(u, 2));
    }

    /** A key and a token for one upload into the session. */
    private JsonElement videoToken(Request r) {
        User u = state.user(need(r, "userID"));
        Session s = state.memberSession(u, need(r, "sessionID"));
        String key = "s" + s.id + "-u" + u.id + "-" + UUID.randomUUID().toString().substring(0, 8) + ".mp4";
        return obj("key", key, "token", state.uploadToken(u, s, key), "sessionID", s.id);
    }

    private JsonElement videoList(Request r) {
        User u = state.user(need(r, "userID"));
        Session s = state.memberSession(u, need(r, "sessionID"));
        int page = empty(r.p.get("pageNo")) ? 1 : ServerState.number(r.p.get("pageNo"), "pageNo");
        if (page < 1) {
            throw new Fail(ServerState.BAD_FIELD, "pageNo starts at 1");
        }
        List<Video> all = state.videosOf(s);
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        return obj("list", videos(r, all.subList(from, Math.min(from + PAGE_SIZE, all.size()))),
                "pageNo", page, "total", all.size());
    }

    /** Up to pageSize videos older ("-") or newer ("+") than the marker, the newest first. */
    private JsonElement markerVideoList(Request r) {
        User u = state.user(need(r, "userID"));
        Session s = state.memberSession(u, need(r, "sessionID"));
        String direction = need(r, "direction");
        int marker = ServerState.number(need(r, "marker"), "marker");
        int size = ServerState.number(need(r, "pageSize"), "pageSize");
        if (!direction.equals("+") && !direction.equals("-") || size < 1) {
            throw new Fail(ServerState.BAD_FIELD, "direction is + or - and pageSize at least 1");
        }
        List<Video> picked = new ArrayList<>();
        List<Video> all = state.videosOf(s);
        if (direction.equals("+")) {
            for (int i = all.size() - 1; i >= 0 && picked.size() < size; i--) {
                if (all.get(i).id > marker) {
                    picked.add(0, all.get(i));
                }
            }
        } else {
            for (int i = 0; i < all.size() && picked.size() < size; i++) {
                if (all.get(i).id < marker) {
                    picked.add(all.get(i));
                }
            }
        }
        return obj("list", videos(r, picked));
    }

    private JsonElement deleteVideo(Request r) {
        User u = state.user(need(r, "userID"));
        int id = ServerState.number(need(r, "videoID"), "videoID");
        Video video = null;
        for (Video v : state.videos) {
            if (v.id == id) {
                video = v;
            }
        }
        if (video == null || !empty(r.p.get("sessionID")) && video.session != ServerState.number(r.p.get("sessionID"), "sessionID")) {
            throw new Fail(ServerState.UNKNOWN_TARGET, "no such video " + id);
        }
        if (video.uper != u.id) {
            throw new Fail(ServerState.NOT_ALLOWED, "only the uploader deletes a video");
        }
        state.videos.remove(video);
        state.files.remove(video.key);
        return obj("videoID", id, "sessionID", video.session);
    }

    private JsonElement activityConfig(Request r) {
        Map<String, Object> config = state.activities.get(need(r, "ID"));
        if (config == null) {
            throw new Fail(ServerState.UNKNOWN_TARGET, "no such activity");
        }
        return new Gson().toJsonTree(config);
    }

    /**
     * The Qiniu form upload: the token must be one this server issued for the key. The file then
     * becomes a video of the token's session by its user. Answers as Qiniu does: {"key","hash"}.
     */
    private void qiniuUpload(HttpExchange ex, Request r) throws IOException {
        int status;
        JsonObject answer;
        synchronized (state) {
            // The token is only looked up among the ones this server issued, and its content is
            // never read or verified, unlike Qiniu, which checks the token's signature against the
            // account's access key and reads the put policy it carries.
            Upload up = state.uploads.get(r.p.get("token"));
            String key = or(r.p.get("key"), up == null ? null : up.key);
            if (up == null) {
                status = 401;
                answer = obj("error", "bad token");
            } else if (!up.key.equals(key)) {
                status = 403;
                answer = obj("error", "key doesn't match the token");
            } else if (!state.sessions.containsKey(up.session)) {
                status = 400;
                answer = obj("error", "the session is gone");
            } else {
                // The token is removed after its first successful upload, unlike a Qiniu upload
                // token, which stays usable until the deadline in its put policy; a second upload
                // with the same token gets 401 here.
                state.uploads.remove(r.p.get("token"));
                store(key, r.files.get(0));
                state.newVideo(up);
                status = 200;
                answer = obj("key", key, "hash", etag(r.files.get(0).bytes));
            }
        }
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        send(ex, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        StoredFile file;
        synchronized (state) {
            file = state.files.get(name);
        }
        if (file == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, file.type, file.bytes);
        }
    }

    private void store(String name, Part part) {
        StoredFile file = new StoredFile();
        file.type = or(part.type, or(URLConnection.guessContentTypeFromName(name), "application/octet-stream"));
        file.bytes = part.bytes;
        state.files.put(name, file);
    }

    // ---- JSON of the state ----

    private static JsonObject detail(User u) {
        return obj("id", u.id, "nick", u.nickname, "figureurl", u.figure, "coverurl", u.cover,
                "gender", u.gender, "birthday", u.birthday, "online", u.online);
    }

    /** A user as member, friend and phone book rows show it to viewer, plus extra pairs. */
    private JsonObject member(User viewer, User u, Object... extra) {
        JsonObject o = obj("userID", u.id, "userName", u.nickname, "figureUrl", u.figure, "ext", state.rela(viewer.id, u.id));
        Session dual = state.friendsOf(viewer.id).get(u.id);
        if (dual != null) {
            o.addProperty("sessionID", dual.id);
        }
        for (Map.Entry<String, JsonElement> e : obj(extra).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** The user's sessions of one type; a dual session shows the other user as its title. */
    private JsonArray sessions(User u, int type) {
        JsonArray list = new JsonArray();
        for (Session s : state.sessionsOf(u, type)) {
            if (type == 1) {
                Group g = s.group;
                User owner = state.users.get(g.owner);
                list.add(obj("id", g.id, "sessionID", s.id, "sessionType", 1, "title", g.name, "imageUrl", g.cover,
                        "lastUpdateLong", s.lastUpdate, "lastUpdate", time(s.lastUpdate), "memberNum", g.members.size(),
                        "owner", owner.id, "ownerName", owner.nickname, "ownerFigureUrl", owner.figure));
            } else {
                User other = state.users.get(s.userA == u.id ? s.userB : s.userA);
                list.add(obj("id", other.id, "sessionID", s.id, "sessionType", 2, "title", other.nickname,
                        "imageUrl", other.figure, "lastUpdateLong", s.lastUpdate, "lastUpdate", time(s.lastUpdate),
                        "targetID", other.id));
            }
        }
        return list;
    }

    private JsonArray videos(Request r, List<Video> videos) {
        JsonArray list = new JsonArray();
        for (Video v : videos) {
            User uper = state.users.get(v.uper);
            String url = r.base + "files/" + v.key;
            list.add(obj("id", v.id, "sessionid", v.session, "uperid", v.uper, "url", url, "originUrl", url,
                    "videoKey", v.key, "uptime", time(v.time), "uptimelong", v.time,
                    "uperName", uper == null ? "" : uper.nickname, "uperFigure", uper == null ? "" : uper.figure));
        }
        return list;
    }

    /** A JSON object of key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String key = (String) kv[i];
            Object value = kv[i + 1];
            if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                o.addProperty(key, (Boolean) value);
            } else if (value != null) {
                o.addProperty(key, value.toString());
            }
        }
        return o;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Qiniu's hash of a form upload (up to 4 MB): url-safe base64 of 0x16 and the SHA-1. */
    static String etag(byte[] data) {
        // Data over 4 MB gets the same single-SHA-1 form here, unlike Qiniu, whose hash of larger
        // data starts with 0x96 and is taken over the SHA-1s of its 4 MB blocks.
        try {
            byte[] out = new byte[21];
            out[0] = 0x16;
            System.arraycopy(MessageDigest.getInstance("SHA-1").digest(data), 0, out, 1, 20);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- requests ----

    private static String need(Request r, String key) {
        String value = r.p.get(key);
        if (empty(value)) {
            throw new Fail(ServerState.BAD_FIELD, key + " is empty");
        }
        return value.trim();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String or(String s, String otherwise) {
        return empty(s) ? otherwise : s;
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = or(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher boundary = BOUNDARY.matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            readMultipart(body, boundary.group(1), r);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) {
                        r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else {
                parseForm(text, r.p);
            }
        }
        return r;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Splits a multipart/form-data body into fields (into r.p) and files (into r.files). */
    private static void readMultipart(byte[] body, String boundary, Request r) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, first, 0);
        while (at >= 0) {
            int start = at + first.length + 2;
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + blank.length);
            if (next < 0) {
                return;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, next);
            Matcher name = NAME.matcher(head);
            Matcher filename = FILENAME.matcher(head);
            Matcher type = TYPE.matcher(head);
            if (filename.find()) {
                Part part = new Part();
                part.name = name.find() ? name.group(1) : null;
                part.filename = filename.group(1);
                part.type = type.find() ? type.group(1) : null;
                part.bytes = content;
                r.files.add(part);
            } else if (name.find()) {
                r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
