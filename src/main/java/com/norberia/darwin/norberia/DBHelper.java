package com.norberia.darwin.norberia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the database the app ships (assets/Datos.db) at DB_PATH + DB_NAME on first use, where the
 * fragments, Recepta and Carro open it themselves after open().
 */
public class DBHelper {

	public static String DB_PATH = "/data/data/com.norberia.darwin.norberia/databases/";
	public static String DB_NAME = "Datos.db";
	private final Context context;
	private SQLiteDatabase myDataBase;

	public DBHelper(Context context) {
		this.context = context;
	}

	public void open() {
		File db = new File(DB_PATH + DB_NAME);
		//la primera vegada copia la base de dades dels assets
		if (!db.exists()) {
			try {
				db.getParentFile().mkdirs();
				InputStream in = context.getAssets().open(DB_NAME);
				OutputStream out = new FileOutputStream(db);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (Exception ex) {
				Log.e("ERROR COPIAR BD", ex.toString());
				db.delete();
			}
		}
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public void close() {
		if (myDataBase != null) myDataBase.close();
	}
}
