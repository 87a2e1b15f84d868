/*
 * Opens an SQLite database through SQLiteOpenHelper; the three constructors chain down to the
 * framework one, with a null cursor factory and version 1 as defaults.
 */
package com.obsalin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {
	
    private static final int VERSION = 1;
    
    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
        super(context, name, factory, version);
    }
    
    public SqliteHelper(Context context, String name,int version) {
        this(context, name, null, version);
    }
    
    public SqliteHelper(Context context, String name) {
    	this(context, name, VERSION);
    }

	/**
	 * Both hooks are empty, so creating or upgrading the file adds no tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
