/*
 * Computes an HMAC-SHA256 of a text under a text key, both encoded as UTF-8, and returns it as
 * lowercase hex; a null argument or any other failure surfaces as a RuntimeException wrapping the
 * cause.
 */
package com.calsaria.daltelix.module.logan;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {

    public static String generateSignature(String data,String secretKey) {
        try {
            // 创建HmacSHA256实例
            Mac mac = Mac.getInstance("HmacSHA256");
            // 使用密钥初始化Mac对象
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            mac.init(secretKeySpec);
            // 计算HMAC签名
            byte[] signatureBytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // 将签名字节转换为十六进制字符串
            return bytesToHex(signatureBytes);
        } catch (Exception e) {
            throw new RuntimeException("签名生成失败", e);
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints each byte unsigned, so -1 gives ff and every byte yields two characters,
            // 64 for a 32-byte digest.
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }

}
