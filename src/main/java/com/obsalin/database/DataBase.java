/*
 * Works on one table of an SQLite file named after the app package, plus a ContentValues buffer
 * that keyvalue calls fill for append and update to use. openDB opens the connection, records the
 * table name and creates the table if it is missing, so it has to run before any other operation.
 * The connection lives in a static field shared by every instance, and opening any table closes
 * the connection that was open before. JsonAdapter carries out one action described by a helper's
 * jsondict and then closes the connection.
 */
package com.obsalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBase extends SqliteHelper {

    /**
     * Because this field is static, openDB or dispose on one instance closes the connection that
     * every other instance is using.
     */
    public static SQLiteDatabase database=null;
    /**
     * Holds the last cursor returned by query or rawQuery, so dispose can close it.
     */
    public Cursor rs;
    public String tabelname;
    public HashMap<String, String> tableDict = new HashMap<>();
    /**
     * Pairs stay here from one keyvalue call to the next; setting a key again replaces its earlier
     * value.
     */
    ContentValues values = new ContentValues();
    private Context context;

    public DataBase(Context context) {
        // The file is named after the package plus ".db", so package a.b gives a.b.db.
        super(context, context.getPackageName() + ".db");
        this.context = context;
    }

    /**
     * 拟合adapter的DataBase构造函数
     */
    public DataBase(Context context, String tabelname, String fielditem) {
        this(context);
        openDB(tabelname, fielditem);
    }

    public void openDB(String tabelname, String fielditem) {
        // Closing first makes sure the static field holds only one open connection at a time.
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
        // getReadableDatabase returns the same writable database unless a problem such as a full
        // disk forces read-only mode, so inserts normally work.
        database = getReadableDatabase();
        this.tabelname = tabelname;
        // fielditem is pasted inside the parentheses as the column list, so table T with "id
        // integer" runs "create table if not exists T(id integer)".
        database.execSQL("create table if not exists " + this.tabelname + "(" + fielditem + ")");
    }

    public void Drop() {
        database.execSQL("drop table " + tabelname);
    }

    public void Dump() {
        database.execSQL(".dump > " + AppConfig.cachepath + context.getPackageName() + ".sql");
    }

    public DataBase keyvalue(String k, Boolean value) {
        values.put(k, value);
        return this;
    }

    public DataBase keyvalue(String k, Float value) {
        values.put(k, value);
        return this;
    }

    public DataBase keyvalue(String k, Long value) {
        values.put(k, value);
        return this;
    }

    public DataBase keyvalue(String k, Double value) {
        values.put(k, value);
        return this;
    }

    public DataBase keyvalue(String k, int value) {
        values.put(k, value);
        return this;
    }

    public DataBase keyvalue(String k, String value) {
        values.put(k, value);
        return this;
    }

    /**
     * Each value is stored as text through getString, so 3 becomes "3"; if a JSONException occurs,
     * the keys after it are not read.
     */
    public DataBase keyvalue(JSONObject jsonObject) {
        Iterator<String> iter = jsonObject.keys();
        try {
            while (iter.hasNext()) {
                String key = iter.next();
                keyvalue(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Acts only when jsondict has "keyvalue", and those pairs go into the buffer first. append
     * returns the new row id as text, update and delete return "{}", and select returns an array
     * of row objects. A missing "keyvalue" or an unknown action returns "". After each known
     * action the connection is closed, so openDB must run again before the next call.
     */
    public String JsonAdapter(JsAdapterHelper adapter) throws Exception {
        Bundle dict = adapter.jsondict;
        if (dict.containsKey("keyvalue")) {
            JSONObject jsonObject = new JSONObject(dict.getString("keyvalue"));
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                keyvalue(key, jsonObject.getString(key));
            }
            String where = dict.getString("where");
            switch (dict.getString("action")) {
                case "append":
                    append();
                    int autoid = 0;
                    // last_insert_rowid belongs to the connection and gives the same value on
                    // every row of the table, so reading only the first row is enough.
                    Cursor cursor = database.rawQuery("select last_insert_rowid() from " + tabelname, null);
                    if (cursor.moveToFirst()) {
                        autoid = cursor.getInt(0);
                    }
                    cursor.close();
                    database.close();
                    return autoid + "";
                case "update":
                    update(where, null);
                    database.close();
                    return "{}";
                case "delete":
                    delete(where, null);
                    database.close();
                    return "{}";
                case "select":
                    String fields = dict.getString("fields");
                    // A fields value longer than one character is split on commas; "" or a single
                    // character such as "*" selects all columns.
                    Cursor rows = query(fields.length() > 1 ? fields.split(",") : null, where);
                    int cols = rows.getColumnCount();
                    ArrayList<String> itemstr = new ArrayList<>();
                    while (rows.moveToNext()) {
                        ArrayList<String> item = new ArrayList<>();
                        for (int i = 0; i < cols; i++) {
                            // Only the values are quoted: a row with id 1 and name a becomes
                            // {id:"1", name:"a"} once the list brackets are replaced, and the
                            // result is "[{id:"1", name:"a"}]".
                            item.add(rows.getColumnName(i) + ":" + JSONObject.quote(rows.getString(i)));
                        }
                        String s = item.toString();
                        itemstr.add('{' + s.substring(1, s.length() - 1) + '}');
                    }
                    rows.close();
                    database.close();
                    return itemstr.toString();
            }
        }
        return "";
    }

    /**
     * 将组装好的keyvalue添加到数据库
     */
    public void append() throws Exception {
        database.insert(tabelname, null, values);
    }

    public void update(String where, String[] whereArgs) {
        // where is a raw SQL fragment, and whereArgs fill its ? placeholders in order.
        database.update(tabelname, values, where, whereArgs);
    }

    public void delete(String where, String[] whereArgs) {
        database.delete(tabelname, where, whereArgs);
    }

    public Cursor query(String[] columns) {
        return rs = database.query(tabelname, columns, null, null, null, null, null);
    }

    public Cursor query(String[] columns, String where) {
        return rs = database.query(tabelname, columns, where, null, null, null, null);
    }

    public Cursor query(String[] columns, String where, String[] whereArgs, String groupBy, String having,
                        String orderBy) {
        return rs = database.query(tabelname, columns, where, whereArgs, groupBy, having, orderBy);
    }

    public Cursor query(String[] columns, String where, String[] whereArgs, String groupBy, String having,
                        String orderBy, String limit) {
        return rs = database.query(tabelname, columns, where, whereArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql) {
        return rs = database.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return rs = database.rawQuery(sql, selectionArgs);
    }

    /**
     * Closes the last cursor, then the shared connection, then the helper. The field is set to
     * null so a later openDB does not try to close it again.
     */
    public void dispose() {
        if (rs != null)
            rs.close();
        if (database != null) {
            database.close();
            database = null;
        }
        this.close();
    }
}
