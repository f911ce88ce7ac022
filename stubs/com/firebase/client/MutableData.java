// Stand-in for the Firebase client's MutableData: the value a transaction works on.
package com.firebase.client;

public class MutableData {
    private final Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : Firebase.MAPPER.convertValue(value, valueType);
    }
}
