package org.drademex.mentiroso.util.paneles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Esta clase manipula la base de datos para gestionar a los diferentes amigos.<br>
 * 
 * Tiene tres tablas, cada una solo con el id ("ID"):<br>
 * 
 * La tabla de amigos.
 * La tabla de bloqueados, con los amigos que el usuario ha bloqueado.
 * La tabla de bloqueantes, con los amigos que han bloqueado al usuario.
 * 
 */
public class AmigosData extends SQLiteOpenHelper {
	/**
	 * A separate file from other app databases; raising DATABASE_VERSION triggers onUpgrade, which
	 * wipes all three tables.
	 */
	private static final String	DATABASE_NAME		= "amigos.db";
	private static final int	DATABASE_VERSION	= 3;
	private static final String TABLE_AMIGOS = "amigos";
	private static final String TABLE_BLOQUEADOS = "bloqueados";
	private static final String TABLE_BLOQUEANTES = "bloqueantes";

	/**
	 * Constructor de la clase. Gestiona el acceso a la base de datos de la aplicacion.
	 * 
	 * @param ctx Contexto del juego.
	 */
	public AmigosData(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Crea las tablas cuando se crea por primera vez la base de datos SQLite.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY makes ID the rowid, so each id is unique and lookups by ID use the
		// key directly.
		db.execSQL("CREATE TABLE " + TABLE_AMIGOS + " (ID INTEGER PRIMARY KEY)");
		db.execSQL("CREATE TABLE " + TABLE_BLOQUEADOS + " (ID INTEGER PRIMARY KEY)");
		db.execSQL("CREATE TABLE " + TABLE_BLOQUEANTES + " (ID INTEGER PRIMARY KEY)");
	}

	/**
	 * Al cambiar la version de la base de datos se borran las tablas y se vuelven a crear.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping everything is acceptable because the tables only cache server data and are
		// rebuilt on the next list load; no rows carry over between versions.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_AMIGOS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOQUEADOS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOQUEANTES);
		onCreate(db);

	}
}
