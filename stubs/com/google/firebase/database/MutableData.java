// Stand-in for Firebase Realtime Database's MutableData: the value a transaction reads and replaces.
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return BeanMapper.plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) BeanMapper.fromTree(value, valueType);
    }

    public void setValue(Object value) {
        this.value = BeanMapper.toTree(value);
    }
}
