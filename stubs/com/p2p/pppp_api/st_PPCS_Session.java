package com.p2p.pppp_api;

/**
 * Stands in for the session information structure of the CS2 PPCS P2P SDK, which
 * {@link PPCS_APIs#PPCS_Check} fills for an open session.
 */
public class st_PPCS_Session {
    /** The DID the session was opened to. */
    public String DID;
    /** host:port of the device end. */
    public String RemoteAddr;
    /** Seconds since the session was opened. */
    public int ConnectTime;
}
