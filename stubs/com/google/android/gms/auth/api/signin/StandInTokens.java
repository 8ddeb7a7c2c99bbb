// Stand-in for the id tokens Google Sign-In issues: made here for the email and name typed into
// StandInSignInActivity, verified by Firebase Auth's and the web server's stand-ins.
// Token = B64(utf8(email + "\n" + name)) + "." + B64(HMAC-SHA256(utf8("stand-in-sign-in"), utf8(first part))),
// B64 being URL-safe Base64 without padding.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInTokens {
    private static final byte[] KEY = "stand-in-sign-in".getBytes(StandardCharsets.UTF_8);

    private StandInTokens() {
    }

    /**
     * Unlike a Google id token, a JWT with header, expiry, issuer and audience signed with
     * Google's keys, this has two parts and never expires.
     */
    public static String make(String email, String name) {
        String body = b64(utf8(email + "\n" + name));
        return body + "." + b64(sign(body));
    }

    /** {email, name} when the token is one make() gave, else null. */
    public static String[] verify(String token) {
        if (token == null) {
            return null;
        }
        int dot = token.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String body = token.substring(0, dot);
        try {
            byte[] mac = Base64.getUrlDecoder().decode(token.substring(dot + 1));
            if (!MessageDigest.isEqual(mac, sign(body))) {
                return null;
            }
            String[] parts = new String(Base64.getUrlDecoder().decode(body), StandardCharsets.UTF_8).split("\n", 2);
            return parts.length == 2 ? parts : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A stable account id for an email (28 URL-safe characters, like a Firebase uid). */
    public static String uid(String email) {
        try {
            return b64(MessageDigest.getInstance("SHA-256").digest(utf8(String.valueOf(email)))).substring(0, 28);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(utf8(body));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
