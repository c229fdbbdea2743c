package com.evtevio.funworls.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The prebuilt word list (table words2) shipped in assets. createDataBase copies it into the
 * databases folder when no copy is there yet; openDataBase opens that copy read-only.
 */
public class DataBaseHelper {

	private static final String DB_NAME = "wordlist.db";

	private Context context;
	private SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		this.context = context;
	}

	public SQLiteDatabase getMyDataBase() {
		return myDataBase;
	}

	public void createDataBase() throws IOException {
		File file = context.getDatabasePath(DB_NAME);
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// A partial copy would otherwise be kept as the word list on every later start.
			file.delete();
			throw e;
		} finally {
			in.close();
			out.close();
		}
	}

	public void openDataBase() {
		myDataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	public void close() {
		myDataBase.close();
	}
}
