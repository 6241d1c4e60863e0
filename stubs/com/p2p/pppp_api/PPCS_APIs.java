/*
 * connect opens a TCP socket to the address named by the system property and trades the 0xFF open
 * packets. It then files a Session under a fresh handle and starts a daemon thread whose receive
 * loop appends each packet's payload to that channel's ChannelBuffer. PPCS_Read waits on a
 * ChannelBuffer's monitor, which append and the end of the receive loop both notify. PPCS_Write
 * and PPCS_Close act directly on the socket.
 */
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the CS2 PPCS P2P SDK (a native library) through which the device core reaches
 * cameras. A session per DID runs over TCP on this machine: the system property
 * {@code ppcs.<DID>} names the device end as {@code host:port}; a DID without it is not online.
 * Each packet either way is {@code [u8 channel][u32 little-endian length][payload]}; the first
 * packet each way, on channel 0xFF, opens the session: the DID asked for, then one byte, 0 when
 * the device end has that DID. Every channel is a byte stream, as in the SDK. The init string and
 * the per-DID server strings are opaque values and are not read.
 */
public class PPCS_APIs {

    private static final int ERROR_PPCS_SUCCESSFUL = 0;
    private static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    private static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    private static final int ERROR_PPCS_TIME_OUT = -3;
    private static final int ERROR_PPCS_INVALID_ID = -4;
    private static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    private static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    private static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    private static final int ERROR_PPCS_USER_CONNECT_BREAK = -19;

    private static final int OPEN_CHANNEL = 0xFF;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static volatile boolean initialized = false;
    private static final AtomicInteger nextHandle = new AtomicInteger(0);
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final Set<Socket> connecting = ConcurrentHashMap.newKeySet();

    public static int PPCS_Initialize(byte[] initString) {
        if (initialized) {
            return ERROR_PPCS_ALREADY_INITIALIZED;
        }
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_DeInitialize() {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        for (Integer handle : sessions.keySet()) {
            PPCS_Close(handle);
        }
        initialized = false;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Ends the connection attempts now in progress; they return -19. */
    public static int PPCS_Connect_Break() {
        for (Socket socket : connecting) {
            closeQuietly(socket);
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    /**
     * bEnableLanSearch and udpPort are ignored in this stub, so there is no LAN search and no
     * choice of local port. In the SDK they choose those.
     */
    public static int PPCS_Connect(String did, byte bEnableLanSearch, int udpPort) {
        return connect(did);
    }

    public static int PPCS_ConnectByServer(String did, byte bEnableLanSearch, int udpPort, String serverString) {
        return connect(did);
    }

    public static int PPCS_Check(int handle, st_PPCS_Session info) {
        Session session = sessions.get(handle);
        if (session == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (session.remoteClosed) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
        if (info != null) {
            info.DID = session.did;
            info.RemoteAddr = session.address;
            info.ConnectTime = (int) ((System.currentTimeMillis() - session.openedAt) / 1000);
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Close(int handle) {
        Session session = sessions.remove(handle);
        if (session == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        closeQuietly(session.socket);
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Sends len bytes of buf on the channel; returns the count sent or an error code. */
    public static int PPCS_Write(int handle, byte channel, byte[] buf, int len) {
        Session session = sessions.get(handle);
        if (session == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        try {
            session.send(channel & 0xFF, buf, len);
            return len;
        } catch (IOException e) {
            session.remoteClosed = true;
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
    }

    /**
     * Waits up to timeoutMs for size[0] bytes of the channel and copies them into buf. On return
     * size[0] holds the count copied: 0 when all came, -3 when the time ran out first, -12 when
     * the device end has gone, -11 for a handle that is not open.
     */
    public static int PPCS_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
        Session session = sessions.get(handle);
        if (session == null) {
            size[0] = 0;
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        int wanted = size[0];
        ChannelBuffer in = session.channel(channel & 0xFF);
        synchronized (in) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (in.end - in.start < wanted && !session.remoteClosed) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    in.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            int count = Math.min(wanted, in.end - in.start);
            System.arraycopy(in.data, in.start, buf, 0, count);
            in.start += count;
            size[0] = count;
            if (count == wanted) {
                return ERROR_PPCS_SUCCESSFUL;
            }
            return session.remoteClosed ? ERROR_PPCS_SESSION_CLOSED_REMOTE : ERROR_PPCS_TIME_OUT;
        }
    }

    private static int connect(String did) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        if (did == null || did.isEmpty()) {
            return ERROR_PPCS_INVALID_ID;
        }
        String address = System.getProperty("ppcs." + did);
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon <= 0) {
            return ERROR_PPCS_DEVICE_NOT_ONLINE;
        }
        Socket socket = new Socket();
        connecting.add(socket);
        try {
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] name = did.getBytes(StandardCharsets.UTF_8);
            writePacket(socket.getOutputStream(), OPEN_CHANNEL, name, name.length);
            if (in.read() != OPEN_CHANNEL || readLength(in) != 1 || in.read() != 0) {
                closeQuietly(socket);
                return ERROR_PPCS_DEVICE_NOT_ONLINE;
            }
            socket.setSoTimeout(0);
            Session session = new Session(did, address, socket, in);
            int handle = nextHandle.getAndIncrement();
            sessions.put(handle, session);
            Thread reader = new Thread(session::receive, "PPCS_Session_" + handle);
            reader.setDaemon(true);
            reader.start();
            return handle;
        } catch (IOException | NumberFormatException e) {
            boolean broken = socket.isClosed();
            closeQuietly(socket);
            return broken ? ERROR_PPCS_USER_CONNECT_BREAK : ERROR_PPCS_DEVICE_NOT_ONLINE;
        } finally {
            connecting.remove(socket);
        }
    }

    private static void writePacket(OutputStream out, int channel, byte[] buf, int len) throws IOException {
        byte[] head = {(byte) channel, (byte) len, (byte) (len >>> 8), (byte) (len >>> 16), (byte) (len >>> 24)};
        out.write(head);
        out.write(buf, 0, len);
        out.flush();
    }

    private static int readLength(InputStream in) throws IOException {
        int length = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("closed");
            }
            length |= b << (8 * i);
        }
        return length;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The bytes received on one channel and not read yet. */
    private static final class ChannelBuffer {
        byte[] data = new byte[4096];
        int start;
        int end;

        synchronized void append(byte[] bytes) {
            if (end + bytes.length > data.length) {
                byte[] grown = new byte[Math.max(data.length, 2 * (end - start + bytes.length))];
                System.arraycopy(data, start, grown, 0, end - start);
                end -= start;
                start = 0;
                data = grown;
            }
            System.arraycopy(bytes, 0, data, end, bytes.length);
            end += bytes.length;
            notifyAll();
        }
    }

    private static final class Session {
        final String did;
        final String address;
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        final long openedAt = System.currentTimeMillis();
        final ChannelBuffer[] channels = new ChannelBuffer[256];
        volatile boolean remoteClosed;

        Session(String did, String address, Socket socket, DataInputStream in) throws IOException {
            this.did = did;
            this.address = address;
            this.socket = socket;
            this.in = in;
            this.out = socket.getOutputStream();
        }

        synchronized ChannelBuffer channel(int channel) {
            if (channels[channel] == null) {
                channels[channel] = new ChannelBuffer();
            }
            return channels[channel];
        }

        void send(int channel, byte[] buf, int len) throws IOException {
            synchronized (out) {
                writePacket(out, channel, buf, len);
            }
        }

        void receive() {
            try {
                while (true) {
                    int channel = in.read();
                    if (channel < 0) {
                        break;
                    }
                    byte[] payload = new byte[readLength(in)];
                    in.readFully(payload);
                    channel(channel).append(payload);
                }
            } catch (IOException ignored) {
                // the device end or PPCS_Close ended the connection
            }
            remoteClosed = true;
            for (int i = 0; i < channels.length; i++) {
                ChannelBuffer buffer = channels[i];
                if (buffer != null) {
                    synchronized (buffer) {
                        buffer.notifyAll();
                    }
                }
            }
        }
    }
}
