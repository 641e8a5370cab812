package com.alverix.biglocalapp;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's SQLite database: the home feed (ZHOME), favourite areas (ZAREAS), favourite listings
 * (ZFAVOURITES) and recently viewed listings (ZRECENTS). The tables are made on first use.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "biglocalapp.sqlite";
	private static final int DB_VERSION = 1;

	/** The schema, one statement each. ZORDER is numeric, so "ZORDER ASC" puts 2 before 10. */
	private static final String[] SCHEMA = {
		"CREATE TABLE ZHOME (_id INTEGER PRIMARY KEY, ZACTIVE INTEGER, ZORDER INTEGER, ZTYPE TEXT, ZNAME TEXT, ZIMAGEURL TEXT, ZID TEXT, ZRSS TEXT, ZMETA TEXT)",
		"CREATE TABLE ZAREAS (_id INTEGER PRIMARY KEY, ZACTIVE INTEGER, ZSECNAME TEXT, ZSECDESCRIPTION TEXT)",
		"CREATE TABLE ZFAVOURITES (_id INTEGER, ZACTIVE INTEGER, ZSECORDER INTEGER, ZSECNAME TEXT, ZSECDESCRIPTION TEXT, ZSECAREA TEXT)",
		"CREATE TABLE ZRECENTS (_id INTEGER, ZACTIVE INTEGER, ZSECORDER INTEGER, Z_OPT TEXT, ZSECNAME TEXT, ZSECAREA TEXT)"
	};

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Makes the database and its tables when they do not exist yet.
	 */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : SCHEMA) {
			db.execSQL(statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
