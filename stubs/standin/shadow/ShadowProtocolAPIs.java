package standin.shadow;

import static standin.camera.Camera.frames;
import static standin.camera.Camera.le32;
import static standin.camera.Camera.putLe32;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p2p.protocol.Protocol_APIs;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.entity.TalkHeader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in (as a Robolectric shadow, listed in robolectric.properties) for the natives of
 * com.p2p.protocol.Protocol_APIs (the videonetclient library).
 * <p>
 * Local recordings are written and read with two of them: P2PtoP6SHead builds the 28-byte header
 * put before each frame of a .prv file, getLocalPlayHead reads it back. The header is
 * RealMediaHeader's 32-byte layout without its sync word, numbers lowest byte first: frame type,
 * frame number, channel (2 bytes), stream id, codec id, seconds, microseconds, reserved, media
 * length. The media type the writers pass (0 H.264, 4 H.265, 2 audio) is kept as the codec id (78,
 * 80, 137 G.711U); the pts has no field in RealMediaHeader and is not kept.
 * <p>
 * The others reach "p6s---ip:port" devices: login, device info, network, live and history streams,
 * the day's record list, talk, PTZ and forced I-frames. Each login is a TCP session to ip:port,
 * where the camera stand-in answers, in the framing of the PPCS stand-in ({@code [u8 channel]
 * [u32 LE length][payload]}, opened on channel 0xFF with the name "p6s---ip:port") and the camera's
 * own commands on channel 0 (16-byte header, JSON). The frames of channel 1 go to decodeData (live)
 * or historyDecodeData as blocks of that 28-byte header and the media, with (index 0, frame type,
 * frame number, channel, seconds, microseconds, stream handle, stream type 0 H.264 / 4 H.265).
 * Handles are counted from 1; calls answer 0 for done, -1 otherwise.
 */
@Implements(Protocol_APIs.class)
public class ShadowProtocolAPIs {

    private static final int OPEN_CHANNEL = 0xFF;
    private static final int COMMAND_SYNC = 0xFF0001A3;
    private static final int LIVE_SYNC = 0xFF0001A5;
    private static final int TIMEOUT_MS = 5000;

    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static final Map<Integer, Login> logins = new ConcurrentHashMap<>();
    private static final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private static final Map<Integer, Deque<RecordListVO>> queries = new ConcurrentHashMap<>();
    private static volatile Protocol_APIs callback;

    @RealObject
    private Protocol_APIs realObject;

    /** Arguments as the recorders pass them: frame number, frame type, media type, pts, seconds, microseconds, reserved, length. */
    @Implementation
    protected static byte[] P2PtoP6SHead(int frameNo, int frameType, int mediaType, int pts, int sec, int usec,
                                         int reserved, int length) {
        int codec = mediaType == 0 ? 78 : mediaType == 4 ? 80 : 137;
        return ByteBuffer.allocate(RealMediaHeader.LENGTH_HEAD).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(frameType).putInt(frameNo).putShort((short) 0).put((byte) 0).put((byte) codec)
                .putInt(sec).putInt(usec).put(new byte[]{(byte) reserved, 0, 0, 0}).putInt(length).array();
    }

    @Implementation
    protected static RealMediaHeader getLocalPlayHead(byte[] block) {
        byte[] data = ByteBuffer.allocate(RealMediaHeader.LEN_HEAD).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(LIVE_SYNC).put(block, 0, RealMediaHeader.LENGTH_HEAD).array();
        RealMediaHeader header = new RealMediaHeader();
        header.setData(data);
        return header;
    }

    /** The object whose decodeData, historyDecodeData and talkDecodeData get the streams. */
    @Implementation
    protected int initCallBack() {
        callback = realObject;
        return 0;
    }

    /** Arguments as P2PNewDevProtocol passes them: host, port, time-out. 0 when the device answers. */
    @Implementation
    protected static int videoNetClientDeviceIsOnline(byte[] host, int port, int timeoutMs) {
        Login login = Login.open(new String(host, StandardCharsets.UTF_8), port);
        if (login == null) {
            return -1;
        }
        login.close();
        return 0;
    }

    /** Arguments: host, port, user, password, the login handle out. */
    @Implementation
    protected static int transmitUserLoginInfo(String host, int port, String user, String password, int[] handle) {
        Login login = Login.open(host, port);
        if (login == null) {
            return -1;
        }
        JSONObject request = new JSONObject();
        request.put("username", user);
        request.put("auth", md5(login.name.toUpperCase() + ":" + user + ":" + password));
        String reply = login.request(11, request.toJSONString());
        JSONObject answer = reply == null ? null : JSON.parseObject(reply);
        if (answer == null || !"ok".equals(answer.getString("auth"))) {
            login.close();
            return -1;
        }
        handle[0] = nextHandle.getAndIncrement();
        logins.put(handle[0], login);
        return 0;
    }

    @Implementation
    protected static int videoNetClientUserLogout(int loginHandle) {
        Login login = logins.remove(loginHandle);
        if (login == null) {
            return -1;
        }
        login.close();
        return 0;
    }

    @Implementation
    protected static DeviceInfoVO videoNetClientGetDeviceInfo(int loginHandle) {
        JSONObject answer = ask(loginHandle, 200, new JSONObject());
        if (answer == null || answer.getString("model") == null) {
            return null;
        }
        DeviceInfoVO info = new DeviceInfoVO();
        info.szTypeName = answer.getString("model");
        info.channelSize = answer.getString("channel");
        info.szSoftwareVersion = answer.getString("version");
        return info;
    }

    /** The first network card the camera lists: the wired one with numeric addresses, else text. */
    @Implementation
    protected static NetcfcVO videoNetClientGetNetcfg(int loginHandle) {
        JSONObject answer = ask(loginHandle, 703, new JSONObject());
        JSONArray cards = answer == null ? null : answer.getJSONArray("netcard");
        if (cards == null || cards.isEmpty()) {
            return null;
        }
        JSONObject card = cards.getJSONObject(0);
        NetcfcVO netcfg = new NetcfcVO();
        netcfg.type = "wire".equals(card.getString("type")) ? 1 : 2;
        netcfg.dhcp = "on".equals(card.getString("dhcp")) ? 1 : 0;
        netcfg.mac = card.getString("mac");
        netcfg.s_ip = card.getString("ip");
        netcfg.s_netmask = card.getString("netmask");
        netcfg.s_gw = card.getString("gw");
        netcfg.s_dns1 = card.getString("dns1");
        netcfg.s_dns2 = card.getString("dns2");
        netcfg.ip = address(netcfg.s_ip);
        netcfg.netmask = address(netcfg.s_netmask);
        netcfg.gw = address(netcfg.s_gw);
        netcfg.dns1 = address(netcfg.s_dns1);
        netcfg.dns2 = address(netcfg.s_dns2);
        return netcfg;
    }

    /** count[0] is 1 when the camera is on a Wi-Fi network. */
    @Implementation
    protected static int videoNetClientGetNetcardInfo(int loginHandle, int[] count) {
        JSONObject answer = ask(loginHandle, 700, new JSONObject());
        if (answer == null || !"ok".equals(answer.getString("result"))) {
            return -1;
        }
        count[0] = answer.getString("ssid") == null || answer.getString("ssid").isEmpty() ? 0 : 1;
        return 0;
    }

    /** Arguments: login, channel, command (21-24 up, down, left, right; 11-14 zoom, focus), 1 start / 0 stop, speed. */
    @Implementation
    protected static int videoNetClientPTZControl(int loginHandle, int channel, int command, int start, int speed) {
        String[] names = {"zoomin", "zoomout", "focus_near", "focus_far", "up", "down", "left", "right"};
        int index = command >= 21 && command <= 24 ? command - 17 : command >= 11 && command <= 14 ? command - 11 : -1;
        if (index < 0 || index >= names.length) {
            return -1;
        }
        JSONObject request = new JSONObject();
        request.put("channel", String.valueOf(channel));
        request.put("cmd", names[index]);
        request.put("speed", String.valueOf(speed));
        request.put("action", start == 1 ? "start" : "stop");
        return result(ask(loginHandle, 301, request));
    }

    @Implementation
    protected static int videoNetClientForceIFrame(int loginHandle, int channel) {
        Login login = logins.get(loginHandle);
        String reply = login == null ? null : login.request(902, "PUT /System/" + (channel + 1) + "/RemoteForceIFrame");
        return reply != null && reply.contains("<StatusCode>0</StatusCode>") ? 0 : -1;
    }

    /** Arguments: login, channel, 1, media type, the stream handle out; the stream carries the audio too. */
    @Implementation
    protected static int videoNetClientRealStreamConnect(int loginHandle, int channel, int encrypt, int mediaType,
                                                         int[] handle) {
        JSONObject request = new JSONObject();
        request.put("channel", String.valueOf(channel));
        if (result(ask(loginHandle, 100, request)) != 0 || result(ask(loginHandle, 102, request)) != 0) {
            return -1;
        }
        handle[0] = newStream(loginHandle, channel, false);
        return 0;
    }

    @Implementation
    protected static int videoNetClientRealStreamDisconnect(int streamHandle) {
        Stream stream = streams.remove(streamHandle);
        if (stream == null) {
            return -1;
        }
        JSONObject request = new JSONObject();
        request.put("channel", String.valueOf(stream.channel));
        ask(stream.login, 103, request);
        return result(ask(stream.login, 101, request));
    }

    @Implementation
    protected static int videoNetClientStreamMediaCB(int streamHandle) {
        return deliver(streamHandle);
    }

    @Implementation
    protected static int videoNetClientHistoryStreamCB(int streamHandle) {
        return deliver(streamHandle);
    }

    @Implementation
    protected static int videoNetClientVoiceStreamCB(int streamHandle) {
        return deliver(streamHandle);
    }

    /** 1 plays the stream, 2 pauses it (a history stream is paused at the camera). */
    @Implementation
    protected static int videoNetClientStreamMediaControl(int streamHandle, int control) {
        Stream stream = streams.get(streamHandle);
        if (stream == null || control != 1 && control != 2) {
            return -1;
        }
        stream.playing = control == 1;
        if (stream.history) {
            JSONObject request = new JSONObject();
            request.put("pause", String.valueOf(control == 2));
            return result(ask(stream.login, 407, request));
        }
        return 0;
    }

    /** Arguments: login, record type, 1, 1, "yyyyMMddHHmmss" begin and end, the query handle out. */
    @Implementation
    protected static int videoNetClientHistoryStreamQueryConnect(int loginHandle, int recordType, int encrypt,
                                                                 int channel, byte[] begin, byte[] end, int[] handle) {
        String from = new String(begin, StandardCharsets.US_ASCII);
        String to = new String(end, StandardCharsets.US_ASCII);
        JSONObject request = new JSONObject();
        request.put("year", from.substring(0, 4));
        request.put("month", from.substring(4, 6));
        request.put("day", from.substring(6, 8));
        JSONObject answer = ask(loginHandle, 401, request);
        if (result(answer) != 0) {
            return -1;
        }
        Deque<RecordListVO> records = new ArrayDeque<>();
        for (Object item : answer.getJSONArray("record_list")) {
            JSONObject record = (JSONObject) item;
            String start = record.getString("start_time").replaceAll("\\D", "");
            String stop = record.getString("end_time").replaceAll("\\D", "");
            if (stop.compareTo(from) >= 0 && start.compareTo(to) <= 0) {
                records.add(new RecordListVO("0", record.getString("type"), start, stop, null));
            }
        }
        handle[0] = nextHandle.getAndIncrement();
        queries.put(handle[0], records);
        return 0;
    }

    /** The next records of the query, at most 128 (16 * 8) at a time. */
    @Implementation
    protected static ArrayList<RecordListVO> videoNetClientHistoryStreamMultiTypeQueryNext(int queryHandle) {
        ArrayList<RecordListVO> next = new ArrayList<>();
        Deque<RecordListVO> records = queries.get(queryHandle);
        while (records != null && !records.isEmpty() && next.size() < 16 * 8) {
            next.add(records.poll());
        }
        return next;
    }

    @Implementation
    protected static int videoNetClientHistoryStreamQueryDisconnect(int queryHandle) {
        return queries.remove(queryHandle) == null ? -1 : 0;
    }

    /**
     * Arguments as P2PNewDevProtocol.playbackStart passes them: the stream handle out, login,
     * record id, start year, month, day, hour, minute, second, end year, month, day, hour, minute,
     * second, record type.
     */
    @Implementation
    protected static int videoNetClientHistoryStreamMultiTypeCreate(int[] handle, int loginHandle, int recordId,
            int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond, int recordType) {
        JSONObject request = new JSONObject();
        request.put("start_time", time(startYear, startMonth, startDay, startHour, startMinute, startSecond));
        request.put("end_time", time(endYear, endMonth, endDay, endHour, endMinute, endSecond));
        if (result(ask(loginHandle, 402, request)) != 0) {
            return -1;
        }
        handle[0] = newStream(loginHandle, 0, true);
        return 0;
    }

    /** Arguments: stream, 2, year, month, day, hour, minute, second. */
    @Implementation
    protected static int videoNetClientHistoryStreamPosition(int streamHandle, int mode, int year, int month, int day,
                                                             int hour, int minute, int second) {
        Stream stream = streams.get(streamHandle);
        if (stream == null) {
            return -1;
        }
        JSONObject request = new JSONObject();
        request.put("time", time(year, month, day, hour, minute, second));
        return result(ask(stream.login, 405, request));
    }

    @Implementation
    protected static int videoNetClientHistoryStreamDestroy(int streamHandle) {
        Stream stream = streams.remove(streamHandle);
        return stream == null ? -1 : result(ask(stream.login, 406, new JSONObject()));
    }

    /** count[0] is a bit per day of the month ("yyyy" + month) with records, day 1 the lowest. */
    @Implementation
    protected static int videoNetClientDataExistCheck(int loginHandle, byte[] yearMonth, int[] days) {
        String text = new String(yearMonth, StandardCharsets.US_ASCII);
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(4)) - 1, 1);
        days[0] = 0;
        for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            JSONObject request = new JSONObject();
            request.put("year", text.substring(0, 4));
            request.put("month", text.substring(4));
            request.put("day", String.valueOf(day));
            JSONObject answer = ask(loginHandle, 401, request);
            if (result(answer) != 0) {
                return -1;
            }
            if (!answer.getJSONArray("record_list").isEmpty()) {
                days[0] |= 1 << (day - 1);
            }
        }
        return 0;
    }

    /** Arguments: the talk handle out, login. */
    @Implementation
    protected static int videoNetClientVoiceStreamConnect(int[] handle, int loginHandle) {
        if (result(ask(loginHandle, 104, new JSONObject())) != 0) {
            return -1;
        }
        handle[0] = newStream(loginHandle, 0, false);
        streams.get(handle[0]).talk = true;
        return 0;
    }

    /** G.711 μ-law from the app, sent to the camera on channel 3 behind a talk header. */
    @Implementation
    protected static int videoNetClientVoiceStreamSend(int talkHandle, byte[] data, int size) {
        Stream stream = streams.get(talkHandle);
        Login login = stream == null ? null : logins.get(stream.login);
        if (login == null || !stream.playing) {
            return -1;
        }
        return login.send(3, new TalkHeader().getData(data, size)) ? 0 : -1;
    }

    @Implementation
    protected static int videoNetClientVoiceStreamDisconnect(int talkHandle) {
        Stream stream = streams.remove(talkHandle);
        return stream == null ? -1 : result(ask(stream.login, 106, new JSONObject()));
    }

    private static int newStream(int loginHandle, int channel, boolean history) {
        Stream stream = new Stream();
        stream.login = loginHandle;
        stream.channel = channel;
        stream.history = history;
        int handle = nextHandle.getAndIncrement();
        streams.put(handle, stream);
        return handle;
    }

    private static int deliver(int streamHandle) {
        Stream stream = streams.get(streamHandle);
        if (stream == null) {
            return -1;
        }
        stream.delivered = true;
        return 0;
    }

    /** Hands a frame of the login's channel 1 to the stream it belongs to. */
    private static void frame(int loginHandle, byte[] frame) {
        boolean history = le32(frame, 0) != LIVE_SYNC;
        int channel = (frame[12] & 0xFF) | (frame[13] & 0xFF) << 8;
        for (Map.Entry<Integer, Stream> entry : streams.entrySet()) {
            Stream stream = entry.getValue();
            if (stream.login != loginHandle || stream.talk || stream.history != history
                    || !history && stream.channel != channel || !stream.delivered || !stream.playing
                    || callback == null) {
                continue;
            }
            byte[] block = new byte[frame.length - 4];
            System.arraycopy(frame, 4, block, 0, block.length);
            int usec = le32(frame, 20) * (history ? 1000 : 1); // playback frames carry milliseconds
            for (int i = 0; i < 4; i++) {
                block[16 + i] = (byte) (usec >>> (8 * i));
            }
            int type = (block[11] & 0xFF) == 80 ? 4 : 0;
            if (history) {
                callback.historyDecodeData(block, block.length, 0, le32(block, 0), le32(block, 4), channel,
                        le32(block, 12), usec, entry.getKey(), type);
            } else {
                callback.decodeData(block, block.length, 0, le32(block, 0), le32(block, 4), channel,
                        le32(block, 12), usec, entry.getKey(), type);
            }
        }
    }

    private static JSONObject ask(int loginHandle, int command, JSONObject request) {
        Login login = logins.get(loginHandle);
        String reply = login == null ? null : login.request(command, request.toJSONString());
        return reply == null ? null : JSON.parseObject(reply);
    }

    private static int result(JSONObject answer) {
        return answer != null && "ok".equals(answer.getString("result")) ? 0 : -1;
    }

    private static String time(int year, int month, int day, int hour, int minute, int second) {
        return String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }

    /** "a.b.c.d" as a number, a in the lowest byte. */
    private static long address(String text) {
        long value = 0;
        String[] parts = text == null ? new String[0] : text.split("\\.");
        for (int i = 0; i < parts.length && i < 4; i++) {
            value |= Long.parseLong(parts[i]) << (8 * i);
        }
        return value;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A live, history or talk stream of a login. */
    private static final class Stream {
        int login;
        int channel;
        boolean history;
        boolean talk;
        volatile boolean delivered;
        volatile boolean playing;
    }

    /** The session to a device's ip:port: commands and their replies on channel 0, frames on channel 1. */
    private static final class Login {
        final String name;
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        volatile boolean closed;

        private Login(String name, Socket socket) throws IOException {
            this.name = name;
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        }

        /** A session the device at host:port has taken, or null. */
        static Login open(String host, int port) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(TIMEOUT_MS);
                Login login = new Login("p6s---" + host + ":" + port, socket);
                login.send(OPEN_CHANNEL, login.name.getBytes(StandardCharsets.UTF_8));
                byte[] answer = login.readPacket();
                if (answer.length != 1 || answer[0] != 0) {
                    login.close();
                    return null;
                }
                socket.setSoTimeout(0);
                Thread reader = new Thread(login::receive, "P6S-" + login.name);
                reader.setDaemon(true);
                reader.start();
                return login;
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                return null;
            }
        }

        /** Sends a command and waits for the camera's reply to it; null when none came. */
        synchronized String request(int command, String text) {
            byte[] payload = text.getBytes(StandardCharsets.UTF_8);
            byte[] packet = new byte[16 + payload.length];
            putLe32(packet, 0, COMMAND_SYNC);
            packet[4] = (byte) command;
            packet[5] = (byte) (command >>> 8);
            putLe32(packet, 12, payload.length);
            System.arraycopy(payload, 0, packet, 16, payload.length);
            replies.clear();
            if (!send(0, packet)) {
                return null;
            }
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            try {
                while (!closed && System.currentTimeMillis() < deadline) {
                    byte[] reply = replies.poll(100, TimeUnit.MILLISECONDS);
                    if (reply != null && ((reply[4] & 0xFF) | (reply[5] & 0xFF) << 8) == command) {
                        return new String(reply, 16, reply.length - 16, StandardCharsets.UTF_8);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }

        boolean send(int channel, byte[] data) {
            byte[] head = new byte[5];
            head[0] = (byte) channel;
            putLe32(head, 1, data.length);
            try {
                synchronized (out) {
                    out.write(head);
                    out.write(data);
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        private int lastChannel;

        private byte[] readPacket() throws IOException {
            lastChannel = in.readUnsignedByte();
            byte[] length = new byte[4];
            in.readFully(length);
            byte[] payload = new byte[le32(length, 0)];
            in.readFully(payload);
            return payload;
        }

        private void receive() {
            ByteArrayOutputStream commands = new ByteArrayOutputStream();
            ByteArrayOutputStream media = new ByteArrayOutputStream();
            try {
                while (true) {
                    byte[] payload = readPacket();
                    if (lastChannel == 0) {
                        replies.addAll(frames(commands, payload, 16, 12));
                    } else if (lastChannel == 1) {
                        Integer handle = handle();
                        for (byte[] frame : frames(media, payload, 32, 28)) {
                            if (handle != null) {
                                frame(handle, frame);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // the device or the app ended the session
            }
            closed = true;
        }

        private Integer handle() {
            for (Map.Entry<Integer, Login> entry : logins.entrySet()) {
                if (entry.getValue() == this) {
                    return entry.getKey();
                }
            }
            return null;
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
