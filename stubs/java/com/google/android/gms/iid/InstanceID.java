// Stand-in for push registration: a token is a hash of the app's package, the sender, the scope and the extras.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeSet;

public class InstanceID {

    private final String mPackageName;

    private InstanceID(String packageName) {
        mPackageName = packageName;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getPackageName());
    }

    /**
     * Works locally without the network, unlike the library, which registers with the server and
     * must not be called on the main thread.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder key = new StringBuilder(mPackageName).append('|').append(authorizedEntity).append('|').append(scope);
        if (extras != null) {
            for (String name : new TreeSet<>(extras.keySet())) {
                key.append('|').append(name).append('=').append(extras.get(name));
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
