package com.welteren.core;

/**
 * Stands in for the native audio codec library of the device core: ITU-T G.711 A-law and μ-law
 * decoding to 16-bit little-endian PCM, and μ-law encoding from it. outSize[0] receives the count
 * of bytes written to out.
 */
public class AdpcmCodec {

    public static int G711A_AudioDecode(byte[] out, int[] outSize, byte[] in, int inLen) {
        for (int i = 0; i < inLen; i++) {
            putSample(out, i, alawToLinear(in[i]));
        }
        outSize[0] = 2 * inLen;
        return 0;
    }

    public static int G711U_AudioDecode(byte[] out, int[] outSize, byte[] in, int inLen) {
        for (int i = 0; i < inLen; i++) {
            putSample(out, i, ulawToLinear(in[i]));
        }
        outSize[0] = 2 * inLen;
        return 0;
    }

    public static int G711U_AudioEncode(byte[] out, int[] outSize, byte[] pcm, int pcmLen) {
        int samples = pcmLen / 2;
        for (int i = 0; i < samples; i++) {
            out[i] = linearToUlaw((short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)));
        }
        outSize[0] = samples;
        return 0;
    }

    private static void putSample(byte[] out, int index, int sample) {
        out[2 * index] = (byte) sample;
        out[2 * index + 1] = (byte) (sample >> 8);
    }

    private static int alawToLinear(byte code) {
        int a = (code ^ 0x55) & 0xFF;
        int exponent = (a >> 4) & 0x07;
        int value = ((a & 0x0F) << 4) + 8;
        if (exponent != 0) {
            value = (value + 0x100) << (exponent - 1);
        }
        return (a & 0x80) != 0 ? value : -value;
    }

    private static int ulawToLinear(byte code) {
        int u = ~code & 0xFF;
        int value = (((u & 0x0F) << 3) + 0x84) << ((u >> 4) & 0x07);
        return (u & 0x80) != 0 ? 0x84 - value : value - 0x84;
    }

    private static byte linearToUlaw(short sample) {
        int value = sample;
        int sign = value < 0 ? 0x80 : 0;
        if (value < 0) {
            value = -value;
        }
        value = Math.min(value, 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (value & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (value >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
