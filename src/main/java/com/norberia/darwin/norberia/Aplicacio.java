package com.norberia.darwin.norberia;

import android.app.Application;

import com.parse.Parse;

/**
 * Starts Parse, with the application id and the server address of res/values/parse.xml, before
 * Recepta and Llista query the class Recepta.
 */
public class Aplicacio extends Application {

	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.server(getString(R.string.parse_server))
				.build());
	}
}
