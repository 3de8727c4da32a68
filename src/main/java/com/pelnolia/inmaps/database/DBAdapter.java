package com.pelnolia.inmaps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnolia.inmaps.InMaps;

/**
 * The app's database (DB_NAME) with the tables DBConstants names. One instance serves the
 * application's Context; when InMaps holds another Context, it is closed and made anew.
 */
public class DBAdapter extends SQLiteOpenHelper implements DBConstants {

	private static final int DB_VERSION = 1;

	private static DBAdapter dbAdapter;

	private final Context context;

	private DBAdapter(Context context) {
		// A null factory gives the default cursors. A database that is new at DB_VERSION runs
		// onCreate.
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Synchronized so that two threads never each build an adapter or close one the other still
	 * uses.
	 */
	public static synchronized DBAdapter instance() {
		Context context = InMaps.getmContext();
		// Compared by identity: any other Context from InMaps gets a new adapter, and the old
		// one's connection is closed first.
		if (dbAdapter == null || dbAdapter.context != context) {
			if (dbAdapter != null) {
				dbAdapter.close();
			}
			dbAdapter = new DBAdapter(context);
		}
		return dbAdapter;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TB_EXHIBITOR + " (" + TB_EXHIBITOR_LOCAL_ID + " INTEGER PRIMARY KEY, "
				+ TB_EXHIBITOR_ID + " TEXT, " + TB_EXHIBITOR_TITLE + " TEXT, " + TB_EXHIBITOR_DESCRIPTION + " TEXT, "
				+ TB_EXHIBITOR_INFO + " TEXT DEFAULT '')");
		db.execSQL("CREATE TABLE " + TB_EVENTI + " (" + TB_EVENTI_LOCAL_ID + " INTEGER PRIMARY KEY, " + TB_EVENTI_ID
				+ " TEXT, " + TB_EVENTI_TITLE + " TEXT, " + TB_EVENTI_DAY + " TEXT, " + TB_EVENTI_RELATOR + " TEXT, "
				+ TB_EVENTI_ORA + " TEXT, " + TB_EVENTI_OTHER_INFO + " TEXT)");
		// TB_CATEGORY reuses the exhibitor table's id and title column names.
		db.execSQL("CREATE TABLE " + TB_CATEGORY + " (" + TB_EXHIBITOR_ID + " TEXT, " + TB_EXHIBITOR_TITLE + " TEXT, "
				+ TB_CATEGORY_TITLE + " TEXT)");
	}

	/**
	 * Called only when DB_VERSION rises above the version stored in the database file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new row's id, or -1 when the insert fails.
	 */
	public int insertRecordsInDB(String table, ContentValues values) {
		// insert returns a long row id, which the cast cuts to int; -1 stays -1.
		return (int) getWritableDatabase().insert(table, null, values);
	}

	/**
	 * A query's cursor, empty when nothing matches; the caller closes it.
	 */
	public Cursor selectRecordsFromDB(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		// Null arguments mean all columns, all rows, no grouping and the default order.
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
}
