/*
 * Wraps an Android Bundle as a chainable message builder. Each method writes into the single
 * bundle and returns this. The "adapter" key names the event: most on...() methods only overwrite
 * that key, onError and onProgress(Integer) also add a payload, and onCancel first throws away
 * everything. Data enters as strings, maps, bundles or JSON and leaves through getBundle, toJson
 * or toString.
 */
package com.obsalin.core;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RssBundle {
    /**
     * Only onCancel replaces this bundle, and getBundle returns this live instance, so changes
     * made after that call are visible to whoever holds it.
     */
    Bundle bundle = new Bundle();
    public RssBundle(){}
    /**
     * Sets the event name at once, so new RssBundle("onFound") holds the same data as new
     * RssBundle().onFound().
     */
    public RssBundle(String adapter) {
        adapter(adapter); 
     }

    public boolean has(String key){
        return bundle.containsKey(key);
    }

    public RssBundle keyvalue(String key, String value) {
        bundle.putString(key, value);
        return  this;
    }

    /**
     * Every entry is stored as a string, and a key that is already present is overwritten.
     */
    public RssBundle keyvalue(Map<String, String> map) {
        for (String s : map.keySet())
            keyvalue(s, map.get(s));
        return this;
    }

    /**
     * String.valueOf turns 5 into "5" and a null value into "null".
     */
    public RssBundle keyvalue(String k, Object value) {
        bundle.putString(k, String.valueOf(value));
        return this;
    }

    /**
     * Keys that b shares with this bundle are overwritten with b's values.
     */
    public RssBundle keyvalue(Bundle b) {
        bundle.putAll(b);
        return this;
    }

    /**
     * When the JSON is malformed, no keys are added and the bundle becomes an onError message
     * carrying the parser's message, so the caller never sees the exception.
     */
    public RssBundle parseJson(String json){
        try {
            keyvalue(new JSONObject(json));
        } catch (JSONException e) {
            onError(e);
         }
        return this;
    }

    public String getString(String key){
        // Falls back to "" when the key is missing, null, or not a String; an int stored by
        // keyvalue(JSONObject) is therefore read back as "".
        return bundle.getString(key,"");
    }

    /**
     * Every value is written as a quoted JSON string whatever its type, so an int progress of 40
     * appears as "progress":"40". Keys come out in keySet order, not in insertion order.
     */
    public String toJson(){
        ArrayList<String> list = new ArrayList<>();
        for (String k : bundle.keySet()){
            list.add(JSONObject.quote(k) + ":" + JSONObject.quote(String.valueOf(bundle.get(k))));
        }
        return '{' + TextUtils.join(",",list) +'}';
    }

    /**
     * Picks the put method from the value's runtime class: {"n":3,"ok":true,"s":"x"} stores int 3,
     * boolean true and string "x". Whole numbers too large for int become Long, decimals become
     * Double, and nested objects, arrays and JSON null are stored as their string form. A key that
     * fails is logged and skipped, and the loop goes on.
     */
    public RssBundle keyvalue(JSONObject json){
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                // Removing the "java.lang." prefix lets the switch match simple names; org.json
                // types keep their full names and fall through to default.
                String classname = json.opt(key).getClass().getName().replace("java.lang.","");
                switch (classname){
                    case "Integer":
                        bundle.putInt(key,json.getInt(key));
                        break;
                    case "Long":
                        bundle.putLong(key,json.getLong(key));
                        break;
                    case "Double":
                        bundle.putDouble(key,json.getDouble(key));
                        break;
                    case "Boolean":
                        bundle.putBoolean(key,json.getBoolean(key));
                        break;
                    default:
                        bundle.putString(key,json.getString(key));
                };
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public RssBundle adapter(String key) {
        bundle.putString("adapter", key);
        return this;
    }

    public RssBundle onUpload() {
        bundle.putString("adapter", "onUpload");
        return this;
    }

    public RssBundle onProgress() {bundle.putString("adapter", "onProgress");
        return this;}

    /**
     * putInt unboxes the argument, so passing null throws a NullPointerException.
     */
    public RssBundle onProgress(Integer value) {
        bundle.putString("adapter", "onProgress");
        bundle.putInt("progress", value);
        return this;
    }

    /**
     * Uses the message when there is one and the exception's toString otherwise; only CRLF pairs
     * are removed, so a lone line feed stays.
     */
    public RssBundle onError(Exception e) {
        bundle.putString("adapter", "onError");
        bundle.putString("error", String.valueOf(e.getMessage() != null ? e.getMessage() : e).replaceAll("\r\n", ""));
        return this;
    }

    public RssBundle onStart() {
        bundle.putString("adapter", "onStart");
        return this;
    }

    public RssBundle onInit() {
        bundle.putString("adapter", "onInit");
        return this;
    }

    /**
     * Starting from a fresh bundle means a cancel message carries none of the earlier payload.
     */
    public RssBundle onCancel() {
        bundle = new Bundle();
        bundle.putString("adapter", "onCancel");
        return this;
    }

    public RssBundle onFound() {
        bundle.putString("adapter", "onFound");
        return this;
    }

    public RssBundle onPaired() {
        bundle.putString("adapter", "onPaired");
        return this;
    }

    public RssBundle onPairing() {
        bundle.putString("adapter", "onPairing");
        return this;
    }

    public RssBundle onUpFile() {
        bundle.putString("adapter", "onUpFile");
        return this;
    }

    public RssBundle onStop() {
        bundle.putString("adapter", "onStop");
        return this;
    }

    public RssBundle onError(String value) {
        bundle.putString("adapter", "onError");
        bundle.putString("error", value);
        return this;
    }

    public RssBundle onComplete() {
        bundle.putString("adapter", "onComplete");
        return this;
    }

    public RssBundle onExit() {
        bundle.putString("adapter", "onExit");
        return this;
    }

    public RssBundle onCreate() {
        bundle.putString("adapter", "onCreate");
        return this;
    }

    public RssBundle onSucceed() {
        bundle.putString("adapter", "onSucceed");
        return this;
    }

    public RssBundle onCompress() {
        bundle.putString("adapter", "onCompress");
        return this;
    }

    public Bundle getBundle(){
        return bundle;
    }

    @Override
    public String toString() {
        // Produces text such as "[adapter=onStart, progress=40]".
        ArrayList<String> list = new ArrayList<>();
        for (String k : bundle.keySet()){
            list.add(k + "=" + bundle.get(k));
        }
        return Arrays.toString(list.toArray());
    }
}
