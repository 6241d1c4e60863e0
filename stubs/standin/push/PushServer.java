package standin.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the push service that can't be had: the query and subscribe servers that
 * DpsSubscriber and FcmSubscriber reach over NDT, and the DPS server that hands out tokens and
 * notices. It lives in this process; the server DIDs, addresses and keys the code passes are
 * opaque names and it contacts no host. NDT_API hands it each command sent to any server DID,
 * DPS_API takes tokens and notices from it. A test posts an alarm with {@link #postAlarm} and
 * reads the subscriptions with {@link #subscriptions}.
 */
public final class PushServer {

    /** One subscription, with the fields as the subscriber sent them. */
    public static final class Subscription {
        public final String did;
        public final String token;
        /** "AG": the push channel, "DPS" or "FCM". */
        public final String agent;
        /** "CH": the device channel number. */
        public final String ch;
        /** "APP" or "APPName". */
        public final String app;

        Subscription(String did, String token, String agent, String ch, String app) {
            this.did = did;
            this.token = token;
            this.agent = agent;
            this.ch = ch;
            this.app = app;
        }
    }

    private static final Object LOCK = new Object();
    private static final List<Subscription> subs = new ArrayList<>();
    private static final Map<String, Deque<String>> notices = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private PushServer() {
    }

    /**
     * Answers one command sent to serverDid. "DID=x&" is a query, answered with the subscribe
     * server list "DID=x&Subs=1,serverDid&" (this server takes the subscriptions itself).
     * "DID=x&CH=..&AG=..&APP=..&INFO=token&ACT=..&" is answered "OK" or "Fail:code"; the JSON form
     * {"ACT","DID","CH","Token","AG","APPName"} is answered {"RET":code}. Code 1 is done, -113 an
     * unsubscribe of what is not subscribed, -1 a bad request.
     */
    public static String handle(String serverDid, String command) {
        if (command.trim().startsWith("{")) {
            int ret;
            try {
                JSONObject json = new JSONObject(command);
                ret = apply(json.optString("ACT"), json.optString("DID"), json.optString("Token"),
                        json.optString("AG"), json.optString("CH"), json.optString("APPName"));
            } catch (JSONException e) {
                ret = -1;
            }
            return "{\"RET\":" + ret + "}";
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : command.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String did = fields.get("DID");
        if (!fields.containsKey("ACT")) {
            return "DID=" + did + "&Subs=1," + serverDid + "&";
        }
        int ret = apply(fields.get("ACT"), did, fields.get("INFO"), fields.get("AG"), fields.get("CH"), fields.get("APP"));
        return ret == 1 ? "OK" : "Fail:" + ret;
    }

    private static int apply(String act, String did, String token, String agent, String ch, String app) {
        boolean subscribe = "Subscribe".equals(act);
        if (!subscribe && !"UnSubscribe".equals(act) || did == null || did.isEmpty() || token == null || token.isEmpty()) {
            return -1;
        }
        synchronized (LOCK) {
            boolean removed = false;
            for (Iterator<Subscription> it = subs.iterator(); it.hasNext(); ) {
                Subscription s = it.next();
                if (s.did.equals(did) && s.token.equals(token)) {
                    it.remove();
                    removed = true;
                }
            }
            if (subscribe) {
                subs.add(new Subscription(did, token, agent, ch, app));
                return 1;
            }
            return removed ? 1 : -113;
        }
    }

    /** The subscriptions held for did, oldest first. */
    public static List<Subscription> subscriptions(String did) {
        List<Subscription> out = new ArrayList<>();
        synchronized (LOCK) {
            for (Subscription s : subs) {
                if (s.did.equals(did)) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /**
     * Posts an alarm of device did: each subscription of did gets the notice
     * {"content":content,"custom_content":{"payload":payload}} queued for its token. Returns how
     * many subscriptions it went to.
     */
    public static int postAlarm(String did, String content, String payload) {
        String notice;
        try {
            notice = new JSONObject().put("content", content)
                    .put("custom_content", new JSONObject().put("payload", payload)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        int count = 0;
        synchronized (LOCK) {
            for (Subscription s : subs) {
                if (s.did.equals(did)) {
                    Deque<String> queue = notices.get(s.token);
                    if (queue == null) {
                        queue = new ArrayDeque<>();
                        notices.put(s.token, queue);
                    }
                    queue.add(notice);
                    count++;
                }
            }
            LOCK.notifyAll();
        }
        return count;
    }

    /** A new DPS token: 32 characters of 0-9 and A-Z. */
    public static String newToken() {
        String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(digits.charAt(random.nextInt(digits.length())));
        }
        return token.toString();
    }

    /**
     * The oldest notice queued for token, waiting up to timeoutMs while open holds; null when none
     * came.
     */
    public static String takeNotice(String token, long timeoutMs, BooleanSupplier open) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (LOCK) {
            while (open.getAsBoolean()) {
                Deque<String> queue = notices.get(token);
                if (queue != null && !queue.isEmpty()) {
                    return queue.poll();
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                LOCK.wait(left);
            }
            return null;
        }
    }

    /** Wakes the takeNotice waiters, so they look at their open condition again. */
    public static void wakeWaiters() {
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }
}
