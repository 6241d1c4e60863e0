/*
 * Triple-DES helpers in ECB mode with PKCS5 padding, carrying ciphertext as Base64 text. encrypt
 * takes the key first and returns null on any failure. decrypt takes the data first and rethrows
 * failures unchecked through sneakyThrow. Keys are UTF-8 bytes, and DESedeKeySpec needs at least
 * 24 of them.
 */
package com.welteren.gcd10000.core.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

public class TripleDesCipher {
    public static  String encrypt(String keys , String message ){

        try {
            final byte[] keyBytes = keys.getBytes("utf-8");
            final byte[] data = message.getBytes("utf-8");

            // A key shorter than 24 bytes throws InvalidKeyException here, which the catch turns
            // into a null result.
            final DESedeKeySpec dks = new DESedeKeySpec(keyBytes);
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory
                    .getInstance("DESede");

            // key的长度不能够小于24位的
            final SecretKey secretKey = secretKeyFactory.generateSecret(dks);
            final Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            final byte[] results = cipher.doFinal(data);// 在单一方面的加密或解密

            return new String(Base64.encodeBase64(results),"utf-8");
        }catch (Exception ex){
            System.out.println(ex.getMessage());
        }
        return null;
    }

    /**
     * 解密
     *
     * @return String 解密后String
     */
    public static String decrypt(String data, String encrykey)  {
        try {
            // A null input returns null instead of throwing, while a null key throws
            // NullPointerException, which is rethrown as is.
            if (data == null) {
                return null;
            }else{
                byte[] buf = Base64.decodeBase64(data.getBytes());
                byte[] bt = decryptBytes(buf,  encrykey.getBytes("UTF-8"));
                return new String(bt, "UTF-8");
            }
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * 解密
     *
     * @param data     需要解密的byte数组
     * @return byte[] 解密后byte数组
     */
    private static byte[] decryptBytes(byte[] data, byte[] encrykey)  {
        try {
            SecureRandom random = new SecureRandom();
            // Failures such as a short key, a wrong key or bad padding propagate through
            // sneakyThrow as their original exceptions.
            DESedeKeySpec dk = new DESedeKeySpec(encrykey);
            SecretKeyFactory keyFactory = null;

            keyFactory =SecretKeyFactory.getInstance("DESede");
            SecretKey key = keyFactory.generateSecret(dk);
            Cipher cipher = null;
            cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher .DECRYPT_MODE, key, random);// 用密钥初始化Cipher对象

            return cipher.doFinal(data);
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler take T as RuntimeException, so a checked exception
        // leaves without a throws clause. The return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
