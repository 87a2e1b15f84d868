/*
 * Carries out one database request from web content: the caller fills dict, and execute opens the
 * named table, runs the action and reports through the adapter's RssAppCallBack under customevent.
 * The result is a Bundle whose "adapter" key names the outcome, such as onSqlAppend, onSqlQuery or
 * onSqlError, with row data as JSON text. A request without "keyvalue" opens the table but runs no
 * action, so the callback receives an empty bundle.
 */
package com.obsalin.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.obsalin.core.JsAdapterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class JsSqliteHelper extends DataBase {
    String customevent;
    /**
     * Must be set before execute; it supplies tablename, fielditem, keyvalue, where, whereargs,
     * fields, action, orderby and limit.
     */
    public Bundle dict;
	private JsAdapterHelper adapter;

	/**
	 * js类构造函数
	 */
	public JsSqliteHelper(Context context, JsAdapterHelper adapter) throws Exception {
		super(context);
		this.adapter = adapter;
        // customevent comes from the adapter's own jsondict when the object is constructed, not
        // from dict.
        customevent = adapter.jsondict.getString("customevent");
	}

    /**
     * Puts a backslash before quotes that sit next to JSON punctuation. {"a":"b"} becomes
     * {\"a\":\"b\"}, and the "\\\"" step turns a doubled backslash before a quote back into a
     * single one.
     */
    private String FormatJson(String json) {
        try {
            json = json.replace("\":", "\\\":")
                    .replace(":\"", ":\\\"")
                    .replace(",\"", ",\\\"")
                    .replace("\",", "\\\",")
                    .replace("{\"","{\\\"")
                    .replace("\"}","\\\"}")
                    .replace("\":[","\\\":[")
                    .replace("],\"","],\\\"")
                    .replace("\\\\\"","\\\"")
                    .replace(":[\"", ":[\\\"")
                    .replace("\"]}", "\\\"]}");
        } catch (Exception e) {
        }
        return json;
    }

	/**
	 * 按 action 执行对应的数据库操作，并把结果回调给 js
	 */
	public void execute() {
		Bundle value = new Bundle();
		try {
            // Opening first sets tabelname and makes sure the table exists before any action runs;
            // it also replaces the shared static connection.
            openDB(dict.getString("tablename"), dict.getString("fielditem"));
			if (dict.containsKey("keyvalue")) {
                // The pairs are loaded for every action, but only append and update read the
                // buffer.
                JSONObject jsonObject = new JSONObject(dict.getString("keyvalue"));
				Iterator<String> iter = jsonObject.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					keyvalue(key, jsonObject.getString(key));
				}
                String where = dict.getString("where");
                // update, delete, query and get_first_rows call isEmpty or length on these values,
                // so those actions need them present; an empty string means no arguments or all
                // columns.
                String whereargs = dict.getString("whereargs");
                String fields = dict.getString("fields");
				switch (dict.getString("action")) {
					case "append": {
						append();
						int autoid = 0;
						// last_insert_rowid on the same connection right after the insert returns
						// the new row's id.
						Cursor cursor = database.rawQuery("select last_insert_rowid() from " + tabelname, null);
						if (cursor.moveToFirst()) {
							autoid = cursor.getInt(0);
						}
						cursor.close();
						value.putString("adapter", "onSqlAppend");
						value.putInt("autoid", autoid);
					}
						break;
					case "update":
                        // Arguments are split on commas, so "1,abc" gives {"1","abc"} and no
                        // argument can contain a comma. An empty string passes null, for a where
                        // clause without ? placeholders.
                        String[] whereArgs = (whereargs.isEmpty()) ? null : dict.getString("whereargs").split(",");
						update(where, whereArgs);
						value.putString("adapter", "onSqlUpdate");
						break;
					case "delete":
                        whereArgs = (whereargs.isEmpty()) ? null : dict.getString("whereargs").split(",");
						delete(where, whereArgs);
						value.putString("adapter", "onSqlDelete");
						break;
					case "query": {
                        String[] columns = (fields.length() > 1) ? fields.split(",") : null;
                        whereArgs = (whereargs.isEmpty()) ? null : dict.getString("whereargs").split(",");
						// orderby and limit are passed straight through, and null means the clause
						// is left out.
						Cursor cursor = query(columns, where, whereArgs, null, null, dict.getString("orderby"), dict.getString("limit"));
						int cols = cursor.getColumnCount();
						ArrayList<String> itemstr = new ArrayList<>();
						while (cursor.moveToNext()) {
							ArrayList<String> item = new ArrayList<>();
							for (int i = 0; i < cols; i++) {
								// Here column names are quoted too. Arrays.toString gives
								// ["id":"1", "name":"a"], the two substrings remove the brackets,
								// and the row becomes {"id":"1", "name":"a"}.
								item.add(JSONObject.quote(cursor.getColumnName(i)) + ':' + JSONObject.quote(cursor.getString(i)));
							}
                            String itemjson = Arrays.toString(item.toArray()).substring(1);
							itemstr.add('{'+ itemjson.substring(0,itemjson.length()-1) + '}');
						}
						cursor.close();
						value.putString("adapter", "onSqlQuery");
						value.putString("data", itemstr.toString());
					}
						break;
					// The limit "1" returns at most one row. With no row, "[]" shrinks to "" and
					// the data becomes "{}".
					case "get_first_rows": {
                        String[] columns = (fields.length() > 1) ? fields.split(",") : null;
                        whereArgs = (whereargs.isEmpty()) ? null : dict.getString("whereargs").split(",");
                        Cursor cursor = query(columns, dict.getString("where"), whereArgs, null, null, null, "1");
						int cols = cursor.getColumnCount();
						ArrayList<String> item = new ArrayList<>();
						if (cursor.moveToNext()) {
							for (int i = 0; i < cols; i++) {
								item.add(JSONObject.quote(cursor.getColumnName(i)) + ':' + JSONObject.quote(cursor.getString(i)));
							}
						}
						cursor.close();
                        String s = Arrays.toString(item.toArray()).substring(1);
                        value.putString("adapter", "onSqlGetFirstRows");
                        value.putString("data", '{' + s.substring(0,s.length()-1) + '}');
					}break;
					case "drop":
						Drop();
						value.putString("adapter", "onSqlDrop");
						break;
					case "dump":
						Dump();
						value.putString("adapter", "onSqlDump");
						break;
					default:
				}
				database.close();
            }
		} catch (Exception e) {
            Log.v("onSqlError",e.getMessage());
			value.putString("adapter", "onSqlError");
			value.putString("error", e.getMessage());
		}
        // The callback fires on every path, including errors and requests without keyvalue.
        adapter.RssAppCallBack(value,customevent);
	}
}
