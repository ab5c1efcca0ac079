package com.galvorio.ui;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyValueStore {
    private HashMap map = new HashMap();

    private String getKeySeparator() {
        return "#~K~#";
    }

    private String getValueSeparator() {
        return "#~V~#";
    }

    private String encode(String s) {
        s = StringUtils.replaceText(getValueSeparator(),"", s);
        s = StringUtils.replaceText(getKeySeparator(),"", s);
        return s;
    }

    public int size() {
        return this.map.size();
    }

    public String get(String KEY) {
        return (String)this.map.get(KEY);
    }

    public void put(String KEY, String VALUE) {
        this.map.put(KEY, VALUE);
    }

    public ArrayList keys() {
        return new ArrayList(this.map.keySet());
    }

    public void load(String storeString) {
        this.map = new HashMap();
        ArrayList keyValues;
        keyValues = StringUtils.splitKeepingInnerEmpty(storeString, getKeySeparator());
        ArrayList kv;
        for (int i = 0; i < keyValues.size(); i++) {
            kv =  StringUtils.splitKeepingInnerEmpty((String) keyValues.get(i), getValueSeparator());
            if (kv.size() == 2) {
                put((String) kv.get(0), (String) kv.get(1));
            }
        }
    }

    public void putByValue(String KEY, String VALUE) {
        this.map.put(VALUE, KEY);
    }

    public void clear() {
        this.map.clear();
    }

    public boolean containsKey(String key) {
        return this.map.containsKey(key);
    }

    public String toString() {
        String storeString;
        storeString = "";
        String val;
        for (Object key : this.map.keySet()) {
            val = (String) this.map.get((String) key);
            storeString = storeString + encode((String) key) + getValueSeparator();
            storeString = storeString + encode(val) + getKeySeparator();
        }
        return storeString;
    }
}
