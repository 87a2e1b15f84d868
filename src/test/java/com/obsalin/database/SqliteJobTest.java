/*
 * Exercises the SQLite bridge adapter on table people through a started BridgeHost. sql() builds
 * each command with every key the page sends and lets the pairs override them, and answer() reads
 * back the last JsAdapter answer with a given name. answer() first polls until the newest
 * JsAdapter answer is onThreadQueueComplete, so a test queues all the calls it needs before it
 * reads their answers. people() seeds two rows, Ann aged 30 and Bob aged 40, and most tests build
 * on them.
 */
package com.obsalin.database;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;

import com.obsalin.core.BridgeHost;
import com.obsalin.core.JsAdapterHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SqliteJobTest {
    /**
     * Each test assigns this from BridgeHost.start before it calls sql() or answer(), since both
     * use it.
     */
    BridgeHost host;

    /** A SQLite call on table "people" with the keys the page sends; pairs override them. */
    void sql(String action, String... pairs) throws Exception {
        // Every key gets a default so the adapter always sees the full set. fielditem is the
        // column definition, and its autoincrement autoid is what append answers with.
        JSONObject json = new JSONObject().put("adapter", "SQLite").put("action", action).put("tablename", "people")
                .put("fielditem", "autoid integer primary key autoincrement, name text, age integer")
                .put("keyvalue", "{}").put("fields", "").put("where", "").put("whereargs", "").put("orderby", "").put("limit", "");
        // Pairs are read as key then value, so an odd count throws ArrayIndexOutOfBoundsException
        // at pairs[i + 1]. A later key overwrites its default; for example, ("where", "age>?")
        // replaces the empty where.
        for (int i = 0; i < pairs.length; i += 2) json.put(pairs[i], pairs[i + 1]);
        host.run(json.toString());
    }

    /** Waits until the queue has run all calls so far, then returns the last answer named adapter. */
    JSONObject answer(String adapter) throws Exception {
        List<JSONObject> all;
        // Polls at most 100 rounds, and the assignment inside the condition refreshes the list
        // each round. An empty list makes get(-1) throw IndexOutOfBoundsException, so some
        // JsAdapter answer must already exist when this is called.
        for (int i = 0; i < 100 && !(all = BridgeHost.answers("JsAdapter")).get(all.size() - 1)
                .getString("adapter").equals("onThreadQueueComplete"); i++) host.settle(100);
        // After 100 rounds this returns whatever is there even if the queue never completed, and
        // that can be null.
        return BridgeHost.answer("JsAdapter", adapter);
    }

    void people() throws Exception {
        sql("append", "keyvalue", "{\"name\":\"Ann\",\"age\":\"30\"}");
        sql("append", "keyvalue", "{\"name\":\"Bob\",\"age\":\"40\"}");
        // Waiting for the queue makes both appends finish before the caller goes on.
        answer("onSqlAppend");
    }

    @Test
    public void appendedRowsAreQueriedBackInTheQueue() throws Exception {
        host = BridgeHost.start(new Intent());
        people();
        // In a fresh table autoid counts from 1, so Bob, the second row, gets 2.
        assertEquals(2, BridgeHost.answer("JsAdapter", "onSqlAppend").getInt("autoid"));
        // age>? with argument 20 matches both rows; ordering by age desc with limit 1 leaves only
        // Bob, aged 40.
        sql("query", "fields", "name,age", "where", "age>?", "whereargs", "20", "orderby", "age desc", "limit", "1");
        JSONArray rows = answer("onSqlQuery").getJSONArray("data");
        assertEquals(1, rows.length());
        assertEquals("Bob", rows.getJSONObject(0).getString("name"));
        // The run's first JsAdapter answer is the queue's start event, so the SQL answers sit
        // between onThreadQueueStart and onThreadQueueComplete.
        assertEquals("onThreadQueueStart", BridgeHost.answers("JsAdapter").get(0).getString("adapter"));
    }

    @Test
    public void updateAndDeleteTakeWhereArgs() throws Exception {
        host = BridgeHost.start(new Intent());
        people();
        // Update, delete and query are all queued before any answer is read, so they run in order:
        // Ann becomes 31, Bob is removed, and the query sees one row.
        sql("update", "keyvalue", "{\"age\":\"31\"}", "where", "name=?", "whereargs", "Ann");
        sql("delete", "where", "name=?", "whereargs", "Bob");
        sql("query");
        assertNotNull(answer("onSqlUpdate"));
        assertNotNull(answer("onSqlDelete"));
        JSONArray rows = answer("onSqlQuery").getJSONArray("data");
        assertEquals(1, rows.length());
        assertEquals("31", rows.getJSONObject(0).getString("age"));
    }

    @Test
    public void firstRowIsAJsonObject() throws Exception {
        host = BridgeHost.start(new Intent());
        people();
        sql("get_first_rows", "fields", "name", "where", "age=?", "whereargs", "40");
        // get_first_rows puts one row into data as a JSON object string, not an array, so the
        // string is parsed again here.
        JSONObject row = new JSONObject(answer("onSqlGetFirstRows").getString("data"));
        assertEquals("Bob", row.getString("name"));
        // quotes, a backslash and a null column
        sql("append", "keyvalue", "{\"name\":\"O\\\"Neil \\\\ [1]\"}");
        sql("get_first_rows", "where", "age is null");
        row = new JSONObject(answer("onSqlGetFirstRows").getString("data"));
        assertEquals("O\"Neil \\ [1]", row.getString("name"));
        // A null column comes back as an empty string, not as JSON null.
        assertEquals("", row.getString("age"));
        sql("query", "where", "age is null");
        assertEquals("O\"Neil \\ [1]", answer("onSqlQuery").getJSONArray("data").getJSONObject(0).getString("name"));
        // DataBase.JsonAdapter keeps them too
        Bundle dict = JsAdapterHelper.jsAdapter.jsondict;
        // The request keys are written into the bundle of the static JsAdapterHelper.jsAdapter,
        // which JsonAdapter reads.
        dict.putString("action", "select");
        dict.putString("fields", "name");
        dict.putString("where", "age is null");
        // This DataBase on people, given only a name column, still finds the row stored through
        // the bridge; JsonAdapter returns the rows as a JSON array string.
        String rows = new DataBase(host.activity, "people", "name text").JsonAdapter(JsAdapterHelper.jsAdapter);
        assertEquals("O\"Neil \\ [1]", new JSONArray(rows).getJSONObject(0).getString("name"));
    }

    @Test
    public void dropEmptiesTheTableAndDumpAnswersSqlError() throws Exception {
        host = BridgeHost.start(new Intent());
        people();
        // The drop is queued before the query, so the query runs on the dropped table and still
        // answers onSqlQuery, with an empty data array.
        sql("drop");
        sql("query");
        assertNotNull(answer("onSqlDrop"));
        assertEquals(0, answer("onSqlQuery").getJSONArray("data").length());
        // dump gets onSqlError, and its message mentions .dump.
        sql("dump");
        assertTrue(answer("onSqlError").getString("error").contains(".dump"));
    }

    @Test
    public void mistakesGetToastOrSqlError() throws Exception {
        host = BridgeHost.start(new Intent());
        // This command has no tablename key and is refused with a toast.
        host.run("{\"adapter\":\"SQLite\",\"action\":\"query\",\"keyvalue\":\"{}\"}");
        assertEquals("请设置表名TableName的值", ShadowToast.getTextOfLatestToast());
        // An unknown column brings SQLite's own message back in onSqlError.
        sql("query", "fields", "nosuch");
        assertTrue(answer("onSqlError").getString("error").contains("no such column"));
    }

    @Test
    public void customeventRenamesTheAnswerNotTheQueueEvents() throws Exception {
        host = BridgeHost.start(new Intent());
        // customevent renames only this call's answer: onAdded replaces onSqlAppend, while the
        // queue's start event keeps its name.
        sql("append", "keyvalue", "{\"name\":\"Ann\"}", "customevent", "onAdded");
        assertEquals(1, answer("onAdded").getInt("autoid"));
        assertNull(BridgeHost.answer("JsAdapter", "onSqlAppend"));
        assertNotNull(BridgeHost.answer("JsAdapter", "onThreadQueueStart"));
    }
}
