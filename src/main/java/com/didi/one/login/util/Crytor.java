/*
 * RSA-encrypts a string with a public key supplied as Base64 text and returns the ciphertext as
 * URL-encoded Base64, ready to go into a form or query parameter.
 */
package com.didi.one.login.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 密码流加密
 */
public class Crytor {
    /**
     * 加密
     *
     * @param key     公钥
     * @param content 内容
     * @return 加密后字符串
     * @throws Exception
     */

    public static String encodePassword(String key, String content) throws Exception {
        // The key arrives Base64-encoded twice: this first decode yields PEM text, whose header
        // and footer lines are stripped below.
        byte[] bytes = Base64.decode(key,Base64.DEFAULT);

        String publicKeyContent = new String(bytes);
        // A marker is removed only when a newline follows it exactly as written; with other line
        // endings it stays in the text passed to the second decode.
        publicKeyContent = publicKeyContent.replace("-----BEGIN PUBLIC KEY-----\n", "");
        publicKeyContent = publicKeyContent.replace("-----END PUBLIC KEY-----\n", "");

        byte[] publicKeyContentByte = Base64.decode(publicKeyContent,Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyContentByte);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // 取公钥匙对象
        PublicKey publicKey = keyFactory.generatePublic(keySpec);

        // PKCS#1 v1.5 padding limits the content to the key size in bytes minus 11, and
        // content.getBytes() uses the platform default charset.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        // 初始化Cipher，密码模式,加密模式,密钥
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] crypt = cipher.doFinal(content.getBytes());
        byte[] cryptByte = Base64.encode(crypt,Base64.NO_WRAP);
        return URLEncoder.encode(new String(cryptByte), "UTF-8");
    }
}
