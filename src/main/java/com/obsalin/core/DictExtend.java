/*
 * Builds the string that is signed. keyvalue merges a bundle and rebuilds the key list in the
 * Bundle's own order, clear drops names, sort orders the keys, and md5sign hashes toString plus a
 * suffix. Because keyvalue rebuilds the list, sort must come after the last keyvalue. Example:
 * {b=2, a=1} sorted gives "a=1&b=2", and md5sign("k") hashes "a=1&b=2k".
 */
package com.obsalin.core;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 参数签名：键值按键名排序后以key=value&连接，加上私钥后取MD5
 */
public class DictExtend {
    Bundle dict = new Bundle();
    List<String> keys = new ArrayList<>();

    public DictExtend keyvalue(Bundle bundle) {
        dict.putAll(bundle);
        // Rebuilding the list undoes any earlier sort.
        keys = new ArrayList<>(dict.keySet());
        return this;
    }

    public DictExtend clear(String[] names) {
        for (String name : names) {
            dict.remove(name);
            keys.remove(name);
        }
        return this;
    }

    public DictExtend sort() {
        Collections.sort(keys);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) builder.append('&');
            // Values are appended with their toString form; a null value appears as "null".
            builder.append(key).append('=').append(dict.get(key));
        }
        return builder.toString();
    }

    public String md5sign(String suffix) {
        return EncryptHelper.Md5(toString() + suffix);
    }
}
