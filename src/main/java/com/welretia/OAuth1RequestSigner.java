/*
 * Computes OAuth 1.0 HMAC-SHA1 request signatures. getSignature percent-encodes every parameter,
 * sorts the pairs with KeyValue.Comparator and joins them into a normalized string. It builds the
 * signature base string from the method, URL and that string, then signs it with a key made from
 * the two secrets and returns the digest as unwrapped Base64.
 */
package com.welretia;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class OAuth1RequestSigner {
    private final String consumerSecret;
    /**
     * May be null; percentEncode then yields nothing for it, and the signing key ends with the '&'
     * alone.
     */
    private final String tokenSecret;
    private static final String HMAC_SHA1 = "HmacSHA1";

    OAuth1RequestSigner(@NonNull String consumerSecret,
                        @Nullable String tokenSecret) {
        this.consumerSecret = consumerSecret;
        this.tokenSecret = tokenSecret;
    }

    private static byte[] hmacSha1(String value, String key)
    throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(HMAC_SHA1);
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), HMAC_SHA1);
        mac.init(secret);
        return mac.doFinal(value.getBytes());
    }

    String getSignature(String method, String url, ArrayList<KeyValue> parameters) {
        ArrayList<KeyValue> encoded = new ArrayList<>();

        for (KeyValue pair : parameters) {
            String key = percentEncode(pair.key);
            String value = percentEncode(pair.value);
            encoded.add(new KeyValue(key, value));
        }
        Collections.sort(encoded, new KeyValue.Comparator());
        StringBuilder normalized = new StringBuilder();
        // Every pair but the last ends in '&', and the last is appended alone, so parameters must
        // hold at least one pair.
        for (int i = 0; i < encoded.size() - 1; ++i) {
            KeyValue pair = encoded.get(i);
            normalized.append(pair.key).append('=').append(pair.value).append('&');
        }
        KeyValue pair = encoded.get(encoded.size() - 1);
        normalized.append(pair.key).append('=').append(pair.value);

        // Each part is percent-encoded again, so '=', '&' and '%' in the normalized string become
        // %3D, %26 and %25.
        String signatureBaseString = method.toUpperCase() + "&" + percentEncode(url) + "&" + percentEncode(normalized.toString());
        String signingKey = percentEncode(consumerSecret) + "&" + percentEncode(tokenSecret);

        try {
            byte[] digest = hmacSha1(signatureBaseString, signingKey);
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception ex) {
            // Any exception while computing the HMAC returns null instead of a signature.
            return null;
        }
    }

    private static String percentEncode(String value) {
        byte[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        if (value == null)
            return "";
        // Works on bytes, so each byte of a multi-byte character is encoded on its own.
        byte[] bytes = value.getBytes();
        StringBuilder output = new StringBuilder();
        for (byte b : bytes) {
            if (isPercentCharacter(b)) {
                // The & 0xF masks undo sign extension: byte 0xC3 is -61, shifting by 4 gives -4,
                // and masking gives 0xC, so the output is %C3. A space gives %20.
                output.append('%')
                      .append((char) hexDigits[(b >> 4) & 0xF])
                      .append((char) hexDigits[b & 0xF]);
            } else {
                output.append((char) b);
            }
        }
        return output.toString();
    }

    private static boolean isPercentCharacter(byte b) {
        // Only ASCII digits, letters, '-', '.', '_' and '~' pass through unencoded; every other
        // byte is percent-encoded.
        return !(('0' <= b && b <= '9') ||
                 ('A' <= b && b <= 'Z') ||
                 ('a' <= b && b <= 'z') ||
                 (b == 0x2D) ||
                 (b == 0x2E) ||
                 (b == 0x5F) ||
                 (b == 0x7E));
        }
}
