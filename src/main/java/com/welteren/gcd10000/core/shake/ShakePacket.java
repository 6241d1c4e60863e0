/*
 * Holds the header of a discovery request and converts it to and from an 8-byte array. toBytes
 * writes deviceType into bytes 0-3, deviceId into 4-5, flags into 6 and sequence into 7, and parse
 * reads the same slots back into a new packet. Only those four fields take part in either
 * conversion; the other byte, int, char and checksum fields are holders set and read through their
 * accessors. A packet built with the no-argument constructor starts with type 0, id 0, flags 2 and
 * sequence 91, and that is the packet ShakeThread sends on each round.
 */
package com.welteren.gcd10000.core.shake;

import com.welteren.core.utils.PublicFunction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShakePacket {
	public static final int DEFAULT_DEVICE_TYPE = 0;
	public static final int DEFAULT_DEVICE_ID = 0;
	/**
	 * Flags and sequence each take one byte on the wire, so the defaults 2 and 91 fit. parse masks
	 * both to 0-255, so a larger value can never come back from a round trip.
	 */
	public static final byte DEFAULT_FLAGS = 2;
	public static final byte DEFAULT_SEQUENCE = 91;
	private int deviceType;
	private int deviceId;
	private int flags;
	private int sequence;
	private byte firstByte;
	private byte secondByte;
	private byte thirdByte;
	private byte fourthByte;
	private int valueOne;
	private int valueTwo;
	private int valueThree;
	private int valueFour;
	private int valueFive;
	private int valueSix;
	private char charOne;
	private char charTwo;
	private char charThree;
	private byte fifthByte;
	private byte sixthByte;
	private int valueSeven;
	private int valueEight;
	private byte seventhByte;
	private byte eighthByte;
	private byte ninthByte;
	private byte tenthByte;
	private int checksum;

	/**
	 * Fields not set here keep Java's zero defaults, so every byte, int and char field other than
	 * the four header values starts at 0.
	 */
	public ShakePacket() {
		setDeviceType(DEFAULT_DEVICE_TYPE);
		setDeviceId(DEFAULT_DEVICE_ID);
		setFlags(DEFAULT_FLAGS);
		setSequence(DEFAULT_SEQUENCE);
	}

	public static byte[] toBytes(ShakePacket reply) {
		// The array is exactly 8 bytes, covering the four ranges below. Each setLong call gets
		// inclusive start and end indexes, so deviceId gets two bytes and flags and sequence get
		// one byte each.
		byte[] bytes = new byte[8];
		PublicFunction.setLong(bytes, reply.getDeviceType(), 0, 3);
		PublicFunction.setLong(bytes, reply.getDeviceId(), 4, 5);
		PublicFunction.setLong(bytes, reply.getFlags(), 6, 6);
		PublicFunction.setLong(bytes, reply.getSequence(), 7, 7);
		return bytes;
	}

	/**
	 * Reads the 8-byte little-endian layout written by toBytes: type 0-3, id 4-5, flags 6,
	 * sequence 7.
	 */
	public static ShakePacket parse(ByteBuffer bb) {
		// duplicate gives this method its own position and byte order, so the caller's buffer
		// keeps its settings. The absolute gets below read from index 0 whatever the caller's
		// position is, and they throw IndexOutOfBoundsException if fewer than 8 bytes are present.
		bb = bb.duplicate().order(ByteOrder.LITTLE_ENDIAN);
		ShakePacket result = new ShakePacket();
		result.setDeviceType(bb.getInt(0));
		// Java shorts are signed, so the mask turns the two raw bytes into 0-65535: bytes FF FF
		// read as -1 and become 65535.
		result.setDeviceId(bb.getShort(4) & 0xFFFF);
		// Single bytes are signed for the same reason: 0xC8 reads as -56, and the mask yields 200.
		result.setFlags(bb.get(6) & 0xFF);
		result.setSequence(bb.get(7) & 0xFF);
		return result;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getChecksum() {
		return checksum;
	}

	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}

	public byte getFirstByte() {
		return firstByte;
	}

	public void setFirstByte(byte firstByte) {
		this.firstByte = firstByte;
	}

	public byte getSecondByte() {
		return secondByte;
	}

	public void setSecondByte(byte secondByte) {
		this.secondByte = secondByte;
	}

	public byte getThirdByte() {
		return thirdByte;
	}

	public void setThirdByte(byte thirdByte) {
		this.thirdByte = thirdByte;
	}

	public byte getFourthByte() {
		return fourthByte;
	}

	public void setFourthByte(byte fourthByte) {
		this.fourthByte = fourthByte;
	}

	public byte getFifthByte() {
		return fifthByte;
	}

	public void setFifthByte(byte fifthByte) {
		this.fifthByte = fifthByte;
	}

	public byte getSixthByte() {
		return sixthByte;
	}

	public void setSixthByte(byte sixthByte) {
		this.sixthByte = sixthByte;
	}

	public byte getSeventhByte() {
		return seventhByte;
	}

	public void setSeventhByte(byte seventhByte) {
		this.seventhByte = seventhByte;
	}

	public byte getEighthByte() {
		return eighthByte;
	}

	public void setEighthByte(byte eighthByte) {
		this.eighthByte = eighthByte;
	}

	public byte getNinthByte() {
		return ninthByte;
	}

	public void setNinthByte(byte ninthByte) {
		this.ninthByte = ninthByte;
	}

	public byte getTenthByte() {
		return tenthByte;
	}

	public void setTenthByte(byte tenthByte) {
		this.tenthByte = tenthByte;
	}

	public int getValueOne() {
		return valueOne;
	}

	public void setValueOne(int valueOne) {
		this.valueOne = valueOne;
	}

	public int getValueTwo() {
		return valueTwo;
	}

	public void setValueTwo(int valueTwo) {
		this.valueTwo = valueTwo;
	}

	public int getValueThree() {
		return valueThree;
	}

	public void setValueThree(int valueThree) {
		this.valueThree = valueThree;
	}

	public int getValueFour() {
		return valueFour;
	}

	public void setValueFour(int valueFour) {
		this.valueFour = valueFour;
	}

	public int getValueFive() {
		return valueFive;
	}

	public void setValueFive(int valueFive) {
		this.valueFive = valueFive;
	}

	public int getValueSix() {
		return valueSix;
	}

	public void setValueSix(int valueSix) {
		this.valueSix = valueSix;
	}

	public char getCharOne() {
		return charOne;
	}

	public void setCharOne(char charOne) {
		this.charOne = charOne;
	}

	public char getCharTwo() {
		return charTwo;
	}

	public void setCharTwo(char charTwo) {
		this.charTwo = charTwo;
	}

	public char getCharThree() {
		return charThree;
	}

	public void setCharThree(char charThree) {
		this.charThree = charThree;
	}

	public int getValueSeven() {
		return valueSeven;
	}

	public void setValueSeven(int valueSeven) {
		this.valueSeven = valueSeven;
	}

	public int getValueEight() {
		return valueEight;
	}

	public void setValueEight(int valueEight) {
		this.valueEight = valueEight;
	}
}
