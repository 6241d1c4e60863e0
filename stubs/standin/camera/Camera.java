package standin.camera;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the IP camera that the app reaches over the CS2 PPCS P2P network: the device end
 * of the sessions that the com.p2p.pppp_api.PPCS_APIs stand-in opens, listening on a TCP port of
 * this machine (point the app at it with the system property {@code ppcs.<DID>=127.0.0.1:<port>}).
 * Channel 0 carries commands and replies (16-byte header, JSON or HTTP-like text), channel 1 the
 * audio and video frames (32-byte header, H.264 drawn and encoded here, G.711 μ-law tone), channel
 * 3 the app's talk audio. Every reply is built from the camera's state. A session opened with a
 * name starting "p6s---" (a "p6s---ip:port" device, dialled by address) is taken without a DID, and
 * its auth hash uses that name. With answerSearch it also
 * answers the app's LAN search (a UDP packet on a port of this machine) as the camera would.
 * <p>
 * Command line: {@code standin.camera.Camera DID user password port [searchPort]} (port 0 takes a
 * free one; with searchPort it answers LAN searches sent to that UDP port).
 */
public class Camera implements Closeable {

    static final int COMMAND_SYNC = 0xFF0001A3;
    static final int TALK_SYNC = 0xFF0001A7;
    static final int OPEN_CHANNEL = 0xFF;
    static final int CHANNEL_COUNT = 1;
    static final long RECORD_FILE_MS = 10 * 60 * 1000L;

    final String did;
    final String user;
    final String initialPassword;
    volatile String password;
    final String wiredMac;
    final String wifiMac;
    final Settings settings;
    volatile long recordStart;
    volatile long clockOffset;
    volatile String quality = "3";
    volatile int panX;
    volatile int panY;
    String wifiSsid = "StandIn-Home";
    String wifiPassword = "";
    String wifiRandom = "";
    final List<String[]> accessPoints = new ArrayList<>();
    long talkBytes;

    private final ServerSocket server;
    private final Thread acceptThread;
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final Random random = new Random();
    private volatile DatagramSocket searchSocket;

    private Camera(String did, String user, String password, int port) throws IOException {
        this.did = did;
        this.user = user;
        this.initialPassword = password;
        this.password = password;
        int h = did.hashCode();
        wiredMac = String.format("02:00:%02X:%02X:%02X:%02X", (h >> 24) & 0xFF, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
        wifiMac = String.format("02:01:%02X:%02X:%02X:%02X", (h >> 24) & 0xFF, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
        accessPoints.add(new String[]{"StandIn-Home", "82"});
        accessPoints.add(new String[]{"StandIn-Guest", "61"});
        accessPoints.add(new String[]{"StandIn-Office", "37"});
        recordStart = System.currentTimeMillis();
        settings = new Settings(this);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::accept, "Camera-" + did);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Starts a camera on the loopback address; port 0 takes a free port (see getPort). */
    public static Camera start(String did, String user, String password, int port) throws IOException {
        return new Camera(did, user, password, port);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The network the camera joins, as the last setWifiInfo (701) set it. */
    public String getWifiSsid() {
        return wifiSsid;
    }

    /**
     * Answers LAN searches sent to this UDP port of the loopback address: each 8-byte search packet
     * (flags 2, sequence 91 in its last two bytes) gets, back to its sender, the camera's record:
     * MAC (6 bytes) at 17, IP (text) at 24, sid (little-endian int: the serial number in the DID)
     * at 97, DID (text) at 136. The record's QR key field (at 463) is left empty.
     */
    public void answerSearch(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        searchSocket = socket;
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[64];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    socket.receive(request);
                    if (request.getLength() == 8 && buffer[6] == 2 && buffer[7] == 91) {
                        byte[] record = searchRecord(socket.getLocalAddress().getHostAddress());
                        socket.send(new DatagramPacket(record, record.length, request.getSocketAddress()));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "Camera-search-" + did);
        thread.setDaemon(true);
        thread.start();
    }

    private byte[] searchRecord(String ip) {
        byte[] record = new byte[468];
        String[] mac = wifiMac.split(":");
        for (int i = 0; i < 6; i++) {
            record[17 + i] = (byte) Integer.parseInt(mac[i], 16);
        }
        byte[] ipText = ip.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ipText, 0, record, 24, Math.min(ipText.length, 16));
        String[] parts = did.split("-");
        putLe32(record, 97, parts.length > 1 && parts[1].matches("\\d{1,9}") ? Integer.parseInt(parts[1]) : 0);
        byte[] didText = did.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(didText, 0, record, 136, Math.min(didText.length, 32));
        return record;
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        if (searchSocket != null) {
            searchSocket.close();
        }
        for (Connection connection : connections) {
            connection.close();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4 && args.length != 5) {
            System.err.println("usage: standin.camera.Camera DID user password port [searchPort]");
            System.exit(2);
        }
        Camera camera = start(args[0], args[1], args[2], Integer.parseInt(args[3]));
        System.out.println("ppcs." + camera.did + "=127.0.0.1:" + camera.getPort());
        if (args.length == 5) {
            camera.answerSearch(Integer.parseInt(args[4]));
            System.out.println("hdwificam.search.address=127.0.0.1 (answering LAN searches on UDP port " + args[4] + ")");
        }
        camera.acceptThread.join();
    }

    /** The camera's clock: this machine's, moved by the last PUT /System/Time. */
    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Connection connection = new Connection(server.accept());
                connections.add(connection);
                Thread thread = new Thread(connection, "Camera-session-" + did);
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static String md5(String text) {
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

    public static int le32(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    public static void putLe32(byte[] data, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    /**
     * Appends bytes of a channel's stream and takes off every whole frame: a header of headLength
     * bytes whose little-endian length at lengthOffset counts the bytes after it.
     */
    public static List<byte[]> frames(ByteArrayOutputStream pending, byte[] more, int headLength, int lengthOffset) {
        pending.write(more, 0, more.length);
        byte[] bytes = pending.toByteArray();
        List<byte[]> frames = new ArrayList<>();
        int offset = 0;
        while (bytes.length - offset >= headLength) {
            int total = headLength + le32(bytes, offset + lengthOffset);
            if (total < headLength || bytes.length - offset < total) {
                break;
            }
            byte[] frame = new byte[total];
            System.arraycopy(bytes, offset, frame, 0, total);
            frames.add(frame);
            offset += total;
        }
        pending.reset();
        pending.write(bytes, offset, bytes.length - offset);
        return frames;
    }

    /** The recorded files of a day: RECORD_FILE_MS pieces from recordStart to now. */
    JSONArray recordsOfDay(int year, int month, int day) {
        Calendar dayStart = Calendar.getInstance();
        dayStart.clear();
        dayStart.set(year, month - 1, day);
        long from = dayStart.getTimeInMillis();
        long to = from + 24 * 3600 * 1000L;
        long end = now();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
        JSONArray list = new JSONArray();
        for (long start = recordStart; start < end && start < to; start += RECORD_FILE_MS) {
            if (start >= from) {
                JSONObject file = new JSONObject(true);
                file.put("start_time", format.format(start));
                file.put("end_time", format.format(Math.min(start + RECORD_FILE_MS, end)));
                file.put("type", "timing");
                list.add(file);
            }
        }
        return list;
    }

    /** One PPCS session: the device end of what the app opened for this DID. */
    class Connection implements Runnable {
        final Socket socket;
        final OutputStream out;
        final ByteArrayOutputStream commandBytes = new ByteArrayOutputStream();
        final ByteArrayOutputStream talkBytesIn = new ByteArrayOutputStream();
        private int lastChannel;
        private String name;
        boolean authenticated;
        volatile boolean audioOn;
        MediaStream live;
        MediaStream playback;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            socket.setTcpNoDelay(true);
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] first = readPacket(in);
                name = new String(first, StandardCharsets.UTF_8);
                // "p6s---ip:port" is a session dialled by address (the Protocol_APIs shadow), not by DID
                boolean ours = lastChannel == OPEN_CHANNEL && (did.equals(name) || name.startsWith("p6s---"));
                send(OPEN_CHANNEL, new byte[]{(byte) (ours ? 0 : 1)});
                while (ours) {
                    byte[] payload = readPacket(in);
                    if (lastChannel == 0) {
                        for (byte[] command : frames(commandBytes, payload, 16, 12)) {
                            if (le32(command, 0) != COMMAND_SYNC) {
                                continue;
                            }
                            command(command[4] & 0xFF | (command[5] & 0xFF) << 8,
                                    new String(command, 16, command.length - 16, StandardCharsets.UTF_8));
                        }
                    } else if (lastChannel == 3) {
                        for (byte[] talk : frames(talkBytesIn, payload, 76, 8)) {
                            if (le32(talk, 0) == TALK_SYNC) {
                                talkBytes += talk.length - 76;
                            }
                        }
                    }
                }
            } catch (IOException ignored) {
                // the app closed the session
            } finally {
                close();
            }
        }

        private byte[] readPacket(DataInputStream in) throws IOException {
            lastChannel = in.readUnsignedByte();
            byte[] length = new byte[4];
            in.readFully(length);
            byte[] payload = new byte[le32(length, 0)];
            in.readFully(payload);
            return payload;
        }

        synchronized void send(int channel, byte[] data) throws IOException {
            byte[] head = new byte[5];
            head[0] = (byte) channel;
            putLe32(head, 1, data.length);
            out.write(head);
            out.write(data);
            out.flush();
        }

        void reply(int command, String text) throws IOException {
            byte[] payload = text.getBytes(StandardCharsets.UTF_8);
            byte[] packet = new byte[16 + payload.length];
            putLe32(packet, 0, COMMAND_SYNC);
            packet[4] = (byte) command;
            packet[5] = (byte) (command >>> 8);
            putLe32(packet, 12, payload.length);
            System.arraycopy(payload, 0, packet, 16, payload.length);
            send(0, packet);
        }

        void close() {
            stopStream(live);
            stopStream(playback);
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void stopStream(MediaStream stream) {
            if (stream != null) {
                stream.running = false;
            }
        }

        private void command(int command, String text) throws IOException {
            if (command == 902) {
                reply(902, authenticated ? settings.http(this, text) : Settings.response(401, "Unauthorized", "/"));
                return;
            }
            JSONObject answer = new JSONObject(true);
            try {
                JSONObject request = text.trim().startsWith("{") ? JSON.parseObject(text) : new JSONObject();
                if (command == 11) {
                    authenticated = user.equals(request.getString("username"))
                            && md5(name.toUpperCase() + ":" + user + ":" + password).equalsIgnoreCase(request.getString("auth"));
                    answer.put("auth", authenticated ? "ok" : "failed");
                } else if (!authenticated) {
                    answer.put("result", "not authenticated");
                } else if (!answerCommand(command, request, answer)) {
                    return;
                }
            } catch (RuntimeException e) {
                answer.clear();
                answer.put("result", "error");
            }
            reply(command, answer.toJSONString());
        }

        /** Fills the answer of an authenticated command; false for a command this camera has not. */
        private boolean answerCommand(int command, JSONObject request, JSONObject answer) {
            String channel = request.getString("channel");
            boolean channelOk = channel == null || channel.matches("\\d+") && Integer.parseInt(channel) < CHANNEL_COUNT;
            String result = "ok";
            switch (command) {
                case 200:
                    answer.put("model", "IPC-StandIn");
                    answer.put("verdor", "StandIn");
                    answer.put("serial_no", did);
                    answer.put("channel", String.valueOf(CHANNEL_COUNT));
                    answer.put("version", "1.0.0");
                    answer.put("limit", "4");
                    answer.put("dev_type", "IPC");
                    return true;
                case 100:
                    if (channelOk && channel != null) {
                        stopStream(live);
                        live = new MediaStream(Camera.this, this, Integer.parseInt(channel), 0, 0);
                        live.start();
                    } else {
                        result = "error";
                    }
                    break;
                case 101:
                    stopStream(live);
                    live = null;
                    break;
                case 102:
                case 103:
                    audioOn = command == 102;
                    break;
                case 104:
                case 105:
                case 106:
                    break;
                case 204:
                    JSONObject video = new JSONObject(true);
                    video.put("codec", "h264");
                    video.put("quality", quality);
                    JSONObject audio = new JSONObject(true);
                    audio.put("codec", "g711u");
                    audio.put("freq", "8000");
                    audio.put("sample", "16");
                    audio.put("channel", "1");
                    answer.put("result", "ok");
                    answer.put("channel", channel);
                    answer.put("video", video);
                    answer.put("audio", audio);
                    return true;
                case 205:
                    JSONObject videoSet = request.getJSONObject("video");
                    if (videoSet != null && videoSet.getString("quality") != null) {
                        quality = videoSet.getString("quality");
                    }
                    break;
                case 301:
                    if ("start".equals(request.getString("action"))) {
                        int step = 8 * (request.getString("speed") == null ? 1 : Integer.parseInt(request.getString("speed")));
                        String cmd = String.valueOf(request.getString("cmd"));
                        panX += "left".equals(cmd) ? -step : "right".equals(cmd) ? step : 0;
                        panY += "up".equals(cmd) ? -step : "down".equals(cmd) ? step : 0;
                    }
                    break;
                case 401:
                    JSONArray records = recordsOfDay(request.getIntValue("year"), request.getIntValue("month"), request.getIntValue("day"));
                    answer.put("result", "ok");
                    answer.put("count", String.valueOf(records.size()));
                    answer.put("record_list", records);
                    return true;
                case 402:
                    // the app asks for a record channel counted from 1; its frames carry it from 0
                    int recordChannel = channel == null ? 1 : channel.matches("\\d+") ? Integer.parseInt(channel) : 0;
                    long from = parseTime(request.getString("start_time"), 0);
                    long to = parseTime(request.getString("end_time"), 0);
                    if (recordChannel >= 1 && recordChannel <= CHANNEL_COUNT && from > 0 && to > from) {
                        stopStream(playback);
                        playback = new MediaStream(Camera.this, this, recordChannel - 1, Math.max(from, recordStart), to);
                        playback.start();
                    } else {
                        result = "error";
                    }
                    break;
                case 403:
                    if (playback != null && request.getString("speed") != null) {
                        playback.speed = Double.parseDouble(request.getString("speed"));
                    }
                    break;
                case 404:
                    break;
                case 405:
                    long at = playback == null ? 0 : parseTime(request.getString("time"), playback.position);
                    if (at > 0) {
                        playback.seek(at);
                    } else {
                        result = "error";
                    }
                    break;
                case 406:
                    stopStream(playback);
                    playback = null;
                    break;
                case 407:
                    if (playback != null) {
                        playback.paused = "true".equals(request.getString("pause"));
                    }
                    break;
                case 700:
                    String mac = request.getString("mac");
                    if (mac == null || mac.isEmpty() || mac.equalsIgnoreCase(wifiMac)) {
                        wifiRandom = Long.toHexString(random.nextLong());
                        answer.put("mac", wifiMac);
                        answer.put("ssid", wifiSsid);
                        answer.put("random", wifiRandom);
                    } else {
                        result = "error";
                    }
                    break;
                case 701:
                    if (!wifiRandom.isEmpty() && wifiRandom.equals(request.getString("random"))) {
                        wifiSsid = request.getString("ssid");
                        wifiPassword = request.getString("password");
                        answer.put("mac", wifiMac);
                        answer.put("ssid", wifiSsid);
                        answer.put("random", wifiRandom);
                    } else {
                        result = "error";
                    }
                    break;
                case 703:
                    JSONArray netcards = new JSONArray();
                    netcards.add(netcard("wire", wiredMac));
                    netcards.add(netcard("wireless", wifiMac));
                    answer.put("result", "ok");
                    answer.put("netcard", netcards);
                    return true;
                case 705:
                    JSONArray list = new JSONArray();
                    for (String[] ap : accessPoints) {
                        JSONObject item = new JSONObject(true);
                        item.put("ssid", ap[0]);
                        item.put("signal", ap[1]);
                        list.add(item);
                    }
                    answer.put("result", "ok");
                    answer.put("ap_list", list);
                    return true;
                default:
                    return false;
            }
            answer.put("result", result);
            if (channel != null) {
                answer.put("channel", channel);
            }
            return true;
        }

        /** A network card as the wired interface document describes it. */
        private JSONObject netcard(String type, String mac) {
            JSONObject card = new JSONObject(true);
            card.put("type", type);
            card.put("dhcp", "true".equals(settings.text("/Network/Interfaces/1", "IPAddress", "DHCP", "Enable")) ? "on" : "off");
            card.put("ip", settings.text("/Network/Interfaces/1", "IPAddress", "ipAddress"));
            card.put("netmask", settings.text("/Network/Interfaces/1", "IPAddress", "SubnetMask"));
            card.put("gw", settings.text("/Network/Interfaces/1", "IPAddress", "Gateway"));
            card.put("mac", mac);
            card.put("dns1", settings.text("/Network/Interfaces/1", "IPAddress", "DNS", "PrimaryDNS"));
            card.put("dns2", settings.text("/Network/Interfaces/1", "IPAddress", "DNS", "SecondaryDNS"));
            return card;
        }

        /** "yyyyMMdd HH:mm:ss", or "HH:mm:ss" on the day of base; 0 when it is neither. */
        private long parseTime(String text, long base) {
            if (text == null) {
                return 0;
            }
            try {
                if (text.trim().length() <= 8 && base > 0) {
                    String day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(base);
                    text = day + " " + text.trim();
                }
                return new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH).parse(text.trim()).getTime();
            } catch (ParseException e) {
                return 0;
            }
        }

        /** Makes the next video frame of the session's streams an I-frame. */
        void forceIFrame() {
            if (live != null) {
                live.forceIFrame = true;
            }
            if (playback != null) {
                playback.forceIFrame = true;
            }
        }
    }
}
