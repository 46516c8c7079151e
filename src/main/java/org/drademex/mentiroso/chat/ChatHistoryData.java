/*
 * Opens the local SQLite chat database, chat.db, whose single history table holds rows with RECORD
 * text, a LEFT code, UUID, ID_JUGADOR, FECHA and a READ flag, with an autoincrement ID.
 */
package org.drademex.mentiroso.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatHistoryData extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "chat.db";
    private static final String TABLE_NAME = "history";

    public ChatHistoryData(Context ctx) {
	super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	db.execSQL("CREATE TABLE " + TABLE_NAME
		+ " (ID INTEGER PRIMARY KEY AUTOINCREMENT , RECORD TEXT, "
		+ "LEFT INTEGER, UUID TEXT, ID_JUGADOR INTEGER, FECHA TEXT, READ BOOLEAN)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Any version change drops the table and recreates it empty, so an upgrade loses all stored
	// history.
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	onCreate(db);
    }
}
