/*
 * Holds one media frame header, either built from values for sending or filled from received bytes
 * by setData. The parsed fields sit at fixed offsets: three ints from 0, the channel from 12, the
 * stream id at 14, the codec at 15, two timestamps from 16, four reserved bytes at 24 and the
 * payload length at 28.
 */
package com.welteren.gcd10000.core.entity;

import com.welteren.core.utils.PublicFunction;

public class RealMediaHeader {
	/**
	 * These are the two header sizes that the frame node classes skip before copying their
	 * payload.
	 */
	public final static int LENGTH_HEAD = 28;
	public final static int LEN_HEAD = 32;
	public int sync_code;
	public int frametype;
	public int frameno;
	public int channel;
	public byte stream_id;
	public int codec_id;
	public int tv_sec;
	public int tv_msec;
	public byte[] resevered = new byte[4];
	public int media_length;

	public RealMediaHeader() {}

	public RealMediaHeader(int frametype, int frameno, int codecIndex, int tv_sec, int tv_msec, int media_length) {
		//media head
		sync_code = 0xFF0001A5;
		stream_id = 0;
		//frame head
		this.frametype = frametype;
		this.frameno = frameno;
		this.channel = 0;
		if (codecIndex == 0) {
			this.codec_id = 0x4e;
		} else {
			this.codec_id = 0x50;
		}
		this.tv_sec = tv_sec;
		this.tv_msec = tv_msec;
		this.media_length = media_length;
	}

	public RealMediaHeader(int frametype, int frameno, int channel, int codecId, int tv_sec, int tv_msec, int media_length) {
		//media head
		sync_code = 0xFF0001A5;
		stream_id = 0;
		//frame head
		this.frametype = frametype;
		this.frameno = frameno;
		this.channel = channel;
		this.codec_id = codecId;
		this.tv_sec = tv_sec;
		this.tv_msec = tv_msec;
		this.media_length = media_length;
	}

	public void setData(byte[] data) {
		// A null array leaves the header unchanged; a non-null one needs at least 28 bytes for the
		// direct index reads.
		if (data != null) {
			this.sync_code = PublicFunction.byteToInt(data, 0);
			this.frametype = PublicFunction.byteToInt(data, 4);
			this.frameno = PublicFunction.byteToInt(data, 8);
			this.channel = PublicFunction.getLong(data, 12, 13);
			this.stream_id = data[14];
			// Java bytes are signed, so a negative value gets 256 added: 0xB0 reads as -80 and is
			// stored as 176.
			if(data[15]<0){
				this.codec_id = data[15]+256;
			}else{
				this.codec_id = data[15];
			}

			this.tv_sec = PublicFunction.byteToInt(data, 16);
			this.tv_msec = PublicFunction.byteToInt(data, 20);
			resevered[0] = data[24];
			resevered[1] = data[25];
			resevered[2] = data[26];
			resevered[3] = data[27];
			this.media_length = PublicFunction.byteToInt(data, 28);
		}
	}

	public int getFrameno() {
		return frameno;
	}

	public int getTv_sec() {
		return tv_sec;
	}

	public int getTv_msec() {
		return tv_msec;
	}

	public byte[] getResevered() {
		return resevered;
	}

	public int getMedia_length() {
		return media_length;
	}


}
