/*
 * Works like the other frame nodes but skips LENGTH_HEAD (28) bytes. allData keeps a reference to
 * the caller's whole array, not a copy, so later writes to that array show through it, while
 * pAVData stays fixed.
 */
package com.welteren.gcd10000.core.entity;

public class VideoNodeByProtocol {
	public byte[] allData, pAVData;
	public int nAVDataSize;
	public RealMediaHeader m_header;

	public VideoNodeByProtocol(RealMediaHeader header, byte[] data, int avDataLen) {
		m_header = header;
		allData = data;
		avDataLen = Math.max(0, Math.min(avDataLen, data.length - RealMediaHeader.LENGTH_HEAD));
		pAVData = new byte[avDataLen];
		System.arraycopy(data, RealMediaHeader.LENGTH_HEAD, pAVData, 0, avDataLen);
		nAVDataSize = avDataLen;
	}

	@Override
	public String toString() {
		return "VideoNodeByProtocol [" + ", frametype=" + m_header.frametype + ", tv_sec=" + m_header.getTv_sec()
				+ ", tv_msec=" + m_header.getTv_msec() + ", nAVDataSize=" + nAVDataSize + "]";
	}

}
