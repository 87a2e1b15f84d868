/*
 * Opens, or creates if missing, table LaunchConfig with one integer column, id.
 */
package com.obsalin.database;

import android.content.Context;

public class LaunchConfig extends DataBase {

	public LaunchConfig(Context context){
		super(context, "LaunchConfig", "id integer");
	}
}
