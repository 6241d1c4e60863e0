/*
 * Keeps its own copy of an audio buffer together with a codec id. The size is clamped to
 * 0..data.length, so a size of 500 on a 320-byte array copies 320 bytes.
 */
package com.welteren.gcd10000.core.entity;

public class LocalAudioNode {
	public int codeId;
	public byte[] audioData ;
	public int nAudioDataSize ;
	public LocalAudioNode(byte[] data,int size,int codeId ){
		this.codeId = codeId;
		nAudioDataSize = Math.max(0, Math.min(size, data.length));
		audioData = new byte[nAudioDataSize];
		System.arraycopy(data, 0, audioData, 0, nAudioDataSize);
	}
}
