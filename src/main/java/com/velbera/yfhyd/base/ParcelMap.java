/*
 * Wraps a String-to-String HashMap so it can go into an intent as a Parcelable. writeToParcel
 * writes the size and then key/value pairs, which CREATOR reads back in the same order.
 * putJSONObject fills it from a JSON object and returns this, so calls can be chained.
 */
package com.velbera.yfhyd.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * String pairs handed to a web page in an intent (its parameters or cookies).
 */
public class ParcelMap implements Parcelable {

    /**
     * Public and mutable: callers may add pairs directly as well as through putJSONObject.
     */
    public HashMap<String, String> map = new HashMap<>();

    public ParcelMap() {
    }

    public String get(String key) {
        return map.get(key);
    }

    /**
     * Adds every member of the object, its value as text (numbers and booleans included).
     */
    public ParcelMap putJSONObject(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString stores each value as text, so 5 becomes "5"; a key already present is
            // overwritten.
            map.put(key, json.optString(key));
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first so createFromParcel knows how many pairs to read; both sides must
        // keep this exact layout.
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<ParcelMap> CREATOR = new Creator<ParcelMap>() {
        @Override
        public ParcelMap createFromParcel(Parcel source) {
            ParcelMap parcelMap = new ParcelMap();
            for (int i = source.readInt(); i > 0; i--) {
                // Java evaluates arguments left to right, so the first readString is the key and
                // the second the value, matching the write order.
                parcelMap.map.put(source.readString(), source.readString());
            }
            return parcelMap;
        }

        @Override
        public ParcelMap[] newArray(int size) {
            return new ParcelMap[size];
        }
    };
}
