// Stand-in for Google Mobile Ads' advertising ID (com.google.android.gms.ads.identifier.AdvertisingIdClient).
// The ID is a random UUID made once per process (not kept across runs).
// Unlike the real client, getAdvertisingIdInfo declares no checked exceptions and may be called on any thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public final class AdvertisingIdClient {

    private static final String ID = UUID.randomUUID().toString();

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(ID);
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
