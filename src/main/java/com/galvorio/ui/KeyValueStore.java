/*
 * String map that converts to and from a flat string in which each entry is key, value separator,
 * value, entry separator. toString strips both separators from keys and values, so the string can
 * be split back apart, and load rebuilds the map from such a string. DbRequest uses it to hold the
 * form fields of a request.
 */
package com.galvorio.ui;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyValueStore {
    private HashMap map = new HashMap();

    private String getEntrySeparator() {
        return "#~K~#";
    }

    private String getValueSeparator() {
        return "#~V~#";
    }

    private String stripSeparators(String s) {
        s = StringUtils.replaceText(getValueSeparator(),"", s);
        s = StringUtils.replaceText(getEntrySeparator(),"", s);
        return s;
    }

    public int size() {
        return this.map.size();
    }

    public String get(String key) {
        return (String)this.map.get(key);
    }

    public void put(String key, String value) {
        this.map.put(key, value);
    }

    public ArrayList keys() {
        return new ArrayList(this.map.keySet());
    }

    /**
     * Replaces all entries. A piece that does not split into exactly one key and one value is
     * skipped.
     */
    public void load(String storeString) {
        this.map = new HashMap();
        ArrayList keyValues;
        keyValues = StringUtils.splitKeepingInnerEmpty(storeString, getEntrySeparator());
        ArrayList kv;
        for (int i = 0; i < keyValues.size(); i++) {
            kv =  StringUtils.splitKeepingInnerEmpty((String) keyValues.get(i), getValueSeparator());
            if (kv.size() == 2) {
                put((String) kv.get(0), (String) kv.get(1));
            }
        }
    }

    /**
     * The arguments come as value first, then key; the pair is stored as key to value.
     */
    public void putByValue(String value, String key) {
        this.map.put(key, value);
    }

    public void clear() {
        this.map.clear();
    }

    public boolean containsKey(String key) {
        return this.map.containsKey(key);
    }

    /**
     * Entries follow HashMap iteration order, not insertion order. For example, {A=1} gives
     * A#~V~#1#~K~#.
     */
    public String toString() {
        String storeString;
        storeString = "";
        String val;
        for (Object key : this.map.keySet()) {
            val = (String) this.map.get(key);
            storeString = storeString + stripSeparators((String) key) + getValueSeparator();
            storeString = storeString + stripSeparators(val) + getEntrySeparator();
        }
        return storeString;
    }
}
