/*
 * Keeps two static SQLite handles for the whole app. One is held by dataBaseHelper and is read by
 * compareWord for word lookups. The other, db, is a database named "words" opened through the
 * Context; its records table of scores is written by saveRecord and read by getRecordsList.
 * createDB must run before the other methods, since they dereference the static fields it sets.
 */
package com.evtevio.funworls.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

public class WordsDAO {
	
	
	private static SQLiteDatabase db;
	private static DataBaseHelper dataBaseHelper;

	
	
	
	/**
	 * Builds a new helper on each call. It creates, opens and adds the records table only when the
	 * helper has no database yet. It returns true only in that case, and false when a database
	 * exists or createDataBase throws IOException.
	 */
	public static boolean createDB(Context context) {
		boolean createDb = false;
		dataBaseHelper = new DataBaseHelper(context);
	
		try {
			if(dataBaseHelper.getMyDataBase() == null) {
				dataBaseHelper.createDataBase();
				dataBaseHelper.openDataBase();
				db = context.openOrCreateDatabase("words", SQLiteDatabase.OPEN_READWRITE, null);
				// "if not exists" lets the statement run against a file that already has the
				// table, and an INTEGER PRIMARY KEY id is assigned by SQLite on insert.
				db.execSQL("CREATE TABLE if not exists records (" +
						"id INTEGER PRIMARY KEY, " +
						"score integer);");
				createDb = true;
				}
		} catch (IOException e) {
			createDb = false;
		}
		return createDb;
	}
	
	public static void openDatabase(Context context) {
		// Reopens the helper's database only when it exists but is closed.
		if(dataBaseHelper.getMyDataBase() != null && !dataBaseHelper.getMyDataBase().isOpen()) {
			dataBaseHelper.openDataBase();
		}
		if(!db.isOpen()){
			db = context.openOrCreateDatabase("words", SQLiteDatabase.OPEN_READWRITE, null);
		}	
	}
	
	public static boolean compareWord(String word) {
		Cursor cursor;
		boolean gotIt = false;
		String sql = "select word from words2 where word=?;";
		try{
			cursor = dataBaseHelper.getMyDataBase().rawQuery(sql, new String[]{word});
			// One returned row is enough to count the word as known; any exception during the
			// query leaves gotIt false.
			while (cursor.moveToNext()) {
				gotIt = true;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return gotIt;
	}
	
	public static void closeDatabase() {
		if(db.isOpen()){
			db.close();
		}
		if(dataBaseHelper.getMyDataBase() != null && dataBaseHelper.getMyDataBase().isOpen()) {
			dataBaseHelper.close();
		}
		
	}
	
	public static void saveRecord(int score) {
		// endTransaction in finally commits only if setTransactionSuccessful was reached, so on
		// SQLiteException the insert is rolled back and the error is dropped.
		db.beginTransaction();
		String sql = "insert into records(score) values(" + score + ");";
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLiteException exception) {
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Returns scores highest first, or null if the query throws; the returned cursor is left open
	 * for the caller.
	 */
	public static Cursor getRecordsList() {
		Cursor c = null;
		String sql = "select score from records order by score desc;";
		try {
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
		}
		
		return c;
	}
	
}
