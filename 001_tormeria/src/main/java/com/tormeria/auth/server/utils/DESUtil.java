/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using one static key and
 * a fixed eight-byte IV that both methods share, so text from encrypt comes back unchanged through
 * decrypt. Ciphertext travels as Base64 text through EncodesUtils, and either method logs the
 * error and returns null when any step throws.
 */
package com.tormeria.auth.server.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DESUtil {

    private static final Logger log = LoggerFactory.getLogger(DESUtil.class);

    private static String Key="DES_KEY_PLACEHOLDER";

    private final static String transformation = "DES/CBC/PKCS5Padding";
    private static byte[] iv = new byte[]{1,2,3,4,5,6,7,8};

    public static String encrypt(String text) {
        byte[] datasource=null;
        try {
            // If this failed, datasource would stay null, doFinal below would throw, and the catch
            // would return null.
            datasource=text.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            log.error("生成字节数组失败。",e);
        }
        try{
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            // DESKeySpec uses only the first eight bytes of the UTF-8 key and throws if there are
            // fewer; decrypt builds the same key the same way, which a round trip needs.
            DESKeySpec desKey = new DESKeySpec(Key.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, securekey, zeroIv);
            return EncodesUtils.encodeBase64(cipher.doFinal(datasource));
        } catch (Throwable e) {
            log.error("加密失败。",e);
            return null;
        }
    }

    public static String decrypt(String text) {
        try {
            byte[] src = EncodesUtils.decodeBase64(text);
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            DESKeySpec desKey = new DESKeySpec(Key.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, securekey, zeroIv);
            return new String(cipher.doFinal(src),"UTF8");
        } catch (Exception e) {
            log.error("解密失败。",e);
            return null;
        }
    }
}
