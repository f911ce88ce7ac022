// Stand-in for the Firebase client's AuthData: the signed-in account.
package com.firebase.client;

import java.util.Map;

public class AuthData {
    private final String uid;
    private final Map<String, Object> providerData;

    AuthData(String uid, Map<String, Object> providerData) {
        this.uid = uid;
        this.providerData = providerData;
    }

    public String getUid() {
        return uid;
    }

    public Map<String, Object> getProviderData() {
        return providerData;
    }
}
