// Stand-in for the Firebase client's MutableData: the value a transaction works on, changed in place by setValue.
package com.firebase.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class MutableData {
    private Object value;
    private final MutableData parent;
    private final String key;

    MutableData(Object value) {
        this(value, null, null);
    }

    private MutableData(Object value, MutableData parent, String key) {
        this.value = value;
        this.parent = parent;
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : Firebase.MAPPER.convertValue(value, valueType);
    }

    public MutableData child(String key) {
        // A key containing slashes is looked up here as one literal key, while the Firebase client
        // reads it as a path of nested children.
        return new MutableData(value instanceof Map ? ((Map<?, ?>) value).get(key) : null, this, key);
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        this.value = value;
        if (parent != null) {
            if (!(parent.value instanceof Map)) {
                parent.setValue(new LinkedHashMap<String, Object>());
            }
            ((Map<String, Object>) parent.value).put(key, value);
        }
    }
}
