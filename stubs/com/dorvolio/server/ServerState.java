/* Stand-in replacement for the app's own server: its state, in memory. */
package com.dorvolio.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in replacement for the app's own server, which can't be had: the in-memory state AppServer
 * works on (users, friends and follows, groups with members and invites, sessions with their
 * videos, issued upload tokens and stored files), with the lookups that refuse a bad request.
 */
class ServerState {

    /** A refused request: its retcode and retmsg. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int BAD_FIELD = 1;
    static final int UNKNOWN_USER = 2;
    static final int UNKNOWN_TARGET = 3;
    static final int NOT_ALLOWED = 4;
    static final int CONFLICT = 5;

    static class User {
        int id;
        /** The social identity (from and openid) for social logins, else null. */
        String from;
        String openid;
        /** Zone code and number, e.g. "+8613800000000"; null until the phone is bound. */
        String phone;
        String zoneCode;
        String unionid;
        String deviceToken;
        String nickname = "";
        String figure = "";
        String cover = "";
        String gender = "female";
        String birthday = "";
        boolean infoSet;
        boolean online;
        int logins;
    }

    /** A session of videos: type 1 belongs to a group, type 2 to two friends. */
    static class Session {
        int id;
        int type;
        Group group;
        int userA;
        int userB;
        long lastUpdate;
    }

    static class Group {
        int id;
        String name;
        String cover;
        int owner;
        Session session;
        final List<Integer> members = new ArrayList<>();
    }

    static class Invite {
        int id;
        int sender;
        int recver;
        int group;
        long time;
    }

    static class Apply {
        int sender;
        int target;
        String message;
        long time;
    }

    static class Video {
        int id;
        int session;
        int uper;
        String key;
        long time;
    }

    /** What an issued upload token allows: one file under key, into session, by user. */
    static class Upload {
        int user;
        int session;
        String key;
    }

    static class StoredFile {
        String type;
        byte[] bytes;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Session> sessions = new LinkedHashMap<>();
    final List<Invite> invites = new ArrayList<>();
    final List<Apply> applies = new ArrayList<>();
    /** user -> friend -> their dual session. */
    final Map<Integer, Map<Integer, Session>> friends = new HashMap<>();
    /** follower -> followed users. */
    final Map<Integer, List<Integer>> follows = new HashMap<>();
    final List<Video> videos = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    /** Phone numbers invited by SMS, each with the ids of the users who invited it. */
    final Map<String, List<Integer>> phoneInvites = new HashMap<>();
    /** Activity configs by ID; activity 1 is the red packet entry on the groups tab. */
    final Map<String, Map<String, Object>> activities = new HashMap<>();

    private final byte[] secret = new byte[20];
    private int nextUser = 10001;
    private int nextGroup = 1;
    private int nextSession = 501;
    private int nextInvite = 1;
    private int nextVideo = 1;

    ServerState() {
        new SecureRandom().nextBytes(secret);
        Map<String, Object> redPacket = new LinkedHashMap<>();
        redPacket.put("ID", 1);
        redPacket.put("name", "red_packet");
        activities.put("1", redPacket);
    }

    User newUser() {
        User u = new User();
        u.id = nextUser++;
        users.put(u.id, u);
        return u;
    }

    Session newSession(int type) {
        Session s = new Session();
        s.id = nextSession++;
        s.type = type;
        s.lastUpdate = System.currentTimeMillis();
        sessions.put(s.id, s);
        return s;
    }

    Group newGroup(User owner, String name, String cover) {
        Group g = new Group();
        g.id = nextGroup++;
        g.name = name;
        g.cover = cover;
        g.owner = owner.id;
        g.members.add(owner.id);
        g.session = newSession(1);
        g.session.group = g;
        groups.put(g.id, g);
        return g;
    }

    Invite newInvite(int sender, int recver, int group) {
        Invite i = new Invite();
        i.id = nextInvite++;
        i.sender = sender;
        i.recver = recver;
        i.group = group;
        i.time = System.currentTimeMillis();
        invites.add(i);
        return i;
    }

    Video newVideo(Upload up) {
        Video v = new Video();
        v.id = nextVideo++;
        v.session = up.session;
        v.uper = up.user;
        v.key = up.key;
        v.time = System.currentTimeMillis();
        videos.add(v);
        sessions.get(up.session).lastUpdate = v.time;
        return v;
    }

    static int number(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new Fail(BAD_FIELD, name + " is not a number");
        }
    }

    User user(String id) {
        User u = id == null ? null : users.get(number(id, "user id"));
        if (u == null) {
            throw new Fail(UNKNOWN_USER, "unknown user " + id);
        }
        return u;
    }

    Group group(String id) {
        Group g = id == null ? null : groups.get(number(id, "group id"));
        if (g == null) {
            throw new Fail(UNKNOWN_TARGET, "unknown group " + id);
        }
        return g;
    }

    /** The group, if user is one of its members. */
    Group memberGroup(User user, String groupId) {
        Group g = group(groupId);
        if (!g.members.contains(user.id)) {
            throw new Fail(NOT_ALLOWED, "not a member of group " + g.id);
        }
        return g;
    }

    /** The session, if user may see it: a member of its group or one of its two friends. */
    Session memberSession(User user, String sessionId) {
        Session s = sessionId == null ? null : sessions.get(number(sessionId, "sessionID"));
        if (s == null) {
            throw new Fail(UNKNOWN_TARGET, "unknown session " + sessionId);
        }
        if (!isMember(user, s)) {
            throw new Fail(NOT_ALLOWED, "not a member of session " + s.id);
        }
        return s;
    }

    private static boolean isMember(User user, Session s) {
        return s.type == 1 ? s.group.members.contains(user.id) : s.userA == user.id || s.userB == user.id;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    User userByUnionid(String unionid) {
        for (User u : users.values()) {
            if (unionid.equals(u.unionid)) {
                return u;
            }
        }
        return null;
    }

    User userBySocial(String from, String openid) {
        for (User u : users.values()) {
            if (from.equals(u.from) && openid.equals(u.openid)) {
                return u;
            }
        }
        return null;
    }

    Map<Integer, Session> friendsOf(int user) {
        Map<Integer, Session> map = friends.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            friends.put(user, map);
        }
        return map;
    }

    List<Integer> followsOf(int user) {
        List<Integer> list = follows.get(user);
        if (list == null) {
            list = new ArrayList<>();
            follows.put(user, list);
        }
        return list;
    }

    Apply apply(int sender, int target) {
        for (Apply a : applies) {
            if (a.sender == sender && a.target == target) {
                return a;
            }
        }
        return null;
    }

    /** How other stands to viewer: "friend", "sent" (viewer asked), "recv" (other asked) or "norela". */
    String rela(int viewer, int other) {
        if (friendsOf(viewer).containsKey(other)) {
            return "friend";
        }
        if (apply(viewer, other) != null) {
            return "sent";
        }
        return apply(other, viewer) != null ? "recv" : "norela";
    }

    /** Makes the two users friends, with a new dual session of their own. */
    Session befriend(User a, User b) {
        Session s = newSession(2);
        s.userA = a.id;
        s.userB = b.id;
        friendsOf(a.id).put(b.id, s);
        friendsOf(b.id).put(a.id, s);
        applies.remove(apply(a.id, b.id));
        applies.remove(apply(b.id, a.id));
        return s;
    }

    void unfriend(User a, User b) {
        Session s = friendsOf(a.id).remove(b.id);
        friendsOf(b.id).remove(a.id);
        sessions.remove(s.id);
    }

    void deleteGroup(Group g) {
        groups.remove(g.id);
        sessions.remove(g.session.id);
        Iterator<Invite> it = invites.iterator();
        while (it.hasNext()) {
            if (it.next().group == g.id) {
                it.remove();
            }
        }
    }

    /** The sessions user belongs to, of the given type, the most recently updated first. */
    List<Session> sessionsOf(User user, int type) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.type == type && isMember(user, s)) {
                list.add(s);
            }
        }
        list.sort((x, y) -> Long.compare(y.lastUpdate, x.lastUpdate));
        return list;
    }

    /** The session's videos, the newest first. */
    List<Video> videosOf(Session s) {
        List<Video> list = new ArrayList<>();
        for (Video v : videos) {
            if (v.session == s.id) {
                list.add(v);
            }
        }
        list.sort((x, y) -> Integer.compare(y.id, x.id));
        return list;
    }

    /** The IM signature of a login: an HMAC of the user id and the login count. */
    String sig(User u) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(u.id + ":" + u.logins));
    }

    /**
     * Issues a token for one upload of key into session by user, in the form the Qiniu SDK parses:
     * "access:signature:policy", the policy being url-safe base64 JSON with scope and deadline.
     */
    String uploadToken(User user, Session session, String key) {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = Base64.getUrlEncoder().encodeToString(
                ("{\"scope\":\"videos:" + key + "\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
        String token = "dorvolio:" + Base64.getUrlEncoder().encodeToString(hmac(policy)) + ":" + policy;
        Upload up = new Upload();
        up.user = user.id;
        up.session = session.id;
        up.key = key;
        uploads.put(token, up);
        return token;
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
