/*
 * Turns a byte message into letters and back with a 16-byte key. encode picks a random seed byte
 * and chains each message byte with the previous value and a key byte, writing each value as two
 * letters. decode walks the same chain to get the bytes back. The seed pair comes first, so n
 * message bytes give 2n+2 letters followed by zero padding.
 */
package com.velleno.pushcore;

import java.util.Arrays;
import java.security.SecureRandom;

public class HexCipher {


    public int encode(byte[] key, byte[] message, byte[] encryption, int length) {
        String strMessage = new String(message);
        int[] keys = new int[17];
        // Room is needed for two letters per byte, the seed pair and a trailing zero, so a 5-byte
        // message needs length of at least 13.
        if (length < (message.length * 2 + 3)) {
            return -1;
        }
        for (int i = 0; i < 16; i++)
            keys[i] = key[i];

        SecureRandom random;
        random = new SecureRandom();
        int number = (random.nextInt() & 0x7FFFFFFF) % 256;

        // Zeroing the buffer leaves a 0 after the last letter, and decode uses that 0 to find the
        // end.
        Arrays.fill(encryption, (byte) 0x00);
        // The high nibble plus 65 gives 'A'..'P' and the low nibble plus 97 gives 'a'..'p', so
        // 0x3C is written as 'D' then 'm'.
        encryption[0] = (byte) (((number & 0xf0) >> 4) + 65);
        encryption[1] = (byte) ((number & 0x0f) + 97);
        for (int i = 0; i < message.length; i++) {
            number = number ^ keys[((number % 23) * number + i) % 16] ^ message[i];
            encryption[2 * i + 2] = (byte) (((number & 0xF0) >> 4) + 65);
            encryption[2 * i + 3] = (byte) ((number & 0x0F) + 97);
        }

        String strEncryption = new String(encryption);

        return 0;
    }


    public int decode(byte[] key, byte[] encryption, byte[] message, int length) {
        String strEncryption = new String(encryption);
        int[] keys = new int[17];

        int encryption_length = 0;
        for (int i = 0; (i < encryption.length) && (encryption[i] != 0x00); i++) {
            encryption_length++;
        }

        // The count includes the seed pair, so message_length is one more than the number of bytes
        // written, and an odd count is rejected.
        int message_length = encryption_length / 2;
        if (length < message_length || (encryption_length % 2 == 1)) {
            return -1;
        }
        for (int i = 0; i < 16; i++)
            keys[i] = key[i];

        Arrays.fill(message, (byte) 0x00);

        int dat = ((encryption[0] - 65) << 4) + (encryption[1] - 97);
        for (int i = 0; i < message_length - 1; i++) {
            int next = ((encryption[2 * i + 2] - 65) << 4) + (encryption[2 * i + 3] - 97);
            // XOR of the previous value, the same key byte and the current value undoes encode's
            // step.
            message[i] = (byte) ((dat) ^ (keys[((dat % 23) * (dat) + i) % 16] ^ next));
            if ((message[i]) > 127 || (message[i] < 32)) {
                return -1;
            }
            dat = next;
        }
        String strMessage = new String(message);

        return 0;
    }
}
