/*
 * Static helpers for in-game chat. envia and limpia post to the game servlet with the current
 * user's id, token and email, so GlobalBean.getUsuario() must be set before either is called. The
 * other methods read and write the local SQLite table "history" through ChatHistoryData. A row is
 * keyed either by UUID (with ID_JUGADOR 0) or by ID_JUGADOR (with UUID ""), so reading, marking
 * and deleting each come as a pair of overloads, one per key. Every database method opens its own
 * handle and closes it before returning, so callers need no open or close order.
 */
package org.drademex.mentiroso.chat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.paneles.AmigoItem;
import org.drademex.mentiroso.util.paneles.AmigosAdapter;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.apache.http.message.BasicNameValuePair;

public class ChatUtils {

	
	/**
	 * Static, so one value is shared by every caller in the process, read and written only through
	 * getID and setID.
	 */
	private static int ID;
	
	public static int getID() {
		return ID;
	}

	public static void setID(int iD) {
		ID = iD;
	}

	/**
	 * Posts a chat message with ACTION 20 from the current user to the player the chat is with. A
	 * ConnectionException is swallowed, so the caller gets an empty string both on failure and on
	 * an empty reply.
	 */
	public static String envia(Activity activity, String msj, String partida, int para) {
		
		String ret = new String();
		
		ConnectionManager cm = new ConnectionManager(activity);
		
		BasicNameValuePair p_action = new BasicNameValuePair("ACTION","20");
		BasicNameValuePair p_from = new BasicNameValuePair("FROM",Integer.toString(GlobalBean.getUsuario().getId()));
		BasicNameValuePair p_to = new BasicNameValuePair("TO",Integer.toString(para));
		BasicNameValuePair p_msj = new BasicNameValuePair("MSJ",msj);
		BasicNameValuePair p_partida = new BasicNameValuePair("PARTIDA",partida);
		
		List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
		nameValuePairList.add(p_action);
		nameValuePairList.add(p_from);
		nameValuePairList.add(p_to);
		nameValuePairList.add(p_msj);
		nameValuePairList.add(p_partida);
		nameValuePairList.add(new BasicNameValuePair("token",GlobalBean.getUsuario().getToken()));
		nameValuePairList.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
		
		try {
			ret = cm.postData(GlobalBean.getUriGameServlet(), nameValuePairList);
		} catch (ConnectionException e) {
		}
		
		return ret;
		
	}
	
	/**
	 * Sends ACTION 21 with ID set to the current user and the given PARTIDA, then logs the reply.
	 * Unlike envia, a ConnectionException is reported, and the method still returns "".
	 */
	public static String limpia(Activity activity, String partida) {
		
		String ret = new String();
		
		ConnectionManager cm = new ConnectionManager(activity);
		
		BasicNameValuePair p_action = new BasicNameValuePair("ACTION","21");
		BasicNameValuePair p_from = new BasicNameValuePair("ID",Integer.toString(GlobalBean.getUsuario().getId()));
		BasicNameValuePair p_partida = new BasicNameValuePair("PARTIDA",partida);
		
		List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
		nameValuePairList.add(p_action);
		nameValuePairList.add(p_from);
		nameValuePairList.add(p_partida);
		nameValuePairList.add(new BasicNameValuePair("token",GlobalBean.getUsuario().getToken()));
		nameValuePairList.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
		
		try {
			ret = cm.postData(GlobalBean.getUriGameServlet(), nameValuePairList);
			GlobalBean.d("ChatUtils.limpia: "+ret);
		} catch (ConnectionException e) {
			// The error is reported on a separate started thread, so the caller gets its empty
			// result without waiting for the report.
			ErrorHilo errMgr = new ErrorHilo(new ErrorBean(partida,"ChatUtils","Limpia",e.toString(),Arrays.toString(Thread.currentThread().getStackTrace())));
			errMgr.start();
		}
		
		return ret;
		
	}
	
	/**
	 * Opens the history table once and logs its row count; no rows are read back or changed.
	 */
	public static void startChatHistoryDB(Activity activity) {
		ChatHistoryData chd = new ChatHistoryData(activity);
		SQLiteDatabase db;
		db = chd.getReadableDatabase();
		
		Cursor cursor = db.query("history", null, null, null, null, null, null);
		
		GlobalBean.d("startChatHistory(): " + Integer.toString(cursor.getCount()));
		
		cursor.close();
		db.close();
	}

	/**
	 * With a uuid the row is keyed by it and ID_JUGADOR is 0; without one, UUID is "" and
	 * ID_JUGADOR is the player. Example: uuid null, id_jugador 7, read false, and 7 is not a
	 * friend, so the row is stored already read.
	 */
	public static void insertRecordChatHistoryDB(Context ctx, String record, int left, String uuid, int id_jugador, boolean read) {
		ChatHistoryData chd = new ChatHistoryData(ctx);
		SQLiteDatabase db;
		db = chd.getWritableDatabase();
		
		ContentValues values = new ContentValues();
			    
		values.put("RECORD", record);
		values.put("LEFT", left);
		
		if(uuid!=null) {
			values.put("UUID", uuid);
			values.put("ID_JUGADOR", 0);
		} else {
			values.put("UUID", "");
			values.put("ID_JUGADOR", id_jugador);
			// Los mensajes de quien no es amigo se guardan ya como leidos
			if(!read && !AmigosAdapter.isAmigo(ctx, id_jugador)) {
				read = true;
			}
		}
		
		// Every row gets the same literal here; the readers below select FECHA but never use it.
		values.put("FECHA", "hoy mismo");
		// The boolean is stored as 1 or 0, which is what getsNoReads compares against with READ =
		// 0.
		values.put("READ", read);
		
		// insertOrThrow throws on a failed insert instead of returning -1.
		db.insertOrThrow("history",null,values);
		
		db.close();
	}

	/**
	 * There is no ORDER BY, so rows come in the order SQLite returns them. Each row becomes
	 * ChatComment(LEFT, RECORD). If the player has no rows, the list is empty.
	 */
	public static List<ChatComment> getsChatHistoryDB(Activity activity, int id_jugador){
		
		List<ChatComment> retrievedComments= new ArrayList<ChatComment>();
		ChatHistoryData chd = new ChatHistoryData(activity);
		String[] FROM = new String[3];
		FROM[0] = "RECORD";
		FROM[1] = "LEFT";
		FROM[2] = "FECHA";
		
		SQLiteDatabase db = chd.getReadableDatabase();
		Cursor cursor = db.query("history", FROM, "ID_JUGADOR = "+Integer.toString(id_jugador), null, null, null, null);
		
		while (cursor.moveToNext()) {
			//SON 0 OPONENTE Y 1 YO (Ese es el LEFT de la insercion...)
			int left = cursor.getInt(1);
            retrievedComments.add(new ChatComment(left,cursor.getString(0)));
		}
		cursor.close();
		db.close();
		
		return retrievedComments;
	}
	
	/**
	 * uuid is passed as a bound argument. A null uuid becomes the text "null", so it does not
	 * match rows stored with UUID "".
	 */
	public static List<ChatComment> getsChatHistoryDB(Activity activity, String uuid){
		
		List<ChatComment> retrievedComments= new ArrayList<ChatComment>();
		ChatHistoryData chd = new ChatHistoryData(activity);
		String[] FROM = new String[3];
		FROM[0] = "RECORD";
		FROM[1] = "LEFT";
		FROM[2] = "FECHA";
		
		SQLiteDatabase db = chd.getReadableDatabase();
		Cursor cursor = db.query("history", FROM, "UUID = ?", new String[] { String.valueOf(uuid) }, null, null, null);
		
		while (cursor.moveToNext()) {
			//SON 0 OPONENTE Y 1 YO (Ese es el LEFT de la insercion...)
			int left = cursor.getInt(1);
            retrievedComments.add(new ChatComment(left,cursor.getString(0)));
		}
		cursor.close();
		db.close();
		
		return retrievedComments;
	}
	
	/**
	 * Sets READ to 1 on every row for the player. The returned list is always a new, empty one.
	 */
	public static List<ChatComment> markReadChatHistoryDB(Activity activity, int id_jugador){
			
		List<ChatComment> retrievedComments= new ArrayList<ChatComment>();
		ChatHistoryData chd = new ChatHistoryData(activity);
		
		SQLiteDatabase db = chd.getReadableDatabase();
		db.execSQL("UPDATE HISTORY SET READ=1 WHERE ID_JUGADOR="+id_jugador);
		db.close();
		
		return retrievedComments;
	}
	
	/**
	 * The same as the player overload, matched by uuid through a bound argument.
	 */
	public static List<ChatComment> markReadChatHistoryDB(Activity activity, String uuid){
			
		List<ChatComment> retrievedComments= new ArrayList<ChatComment>();
		ChatHistoryData chd = new ChatHistoryData(activity);
		
		SQLiteDatabase db = chd.getReadableDatabase();
		db.execSQL("UPDATE HISTORY SET READ=1 WHERE UUID=?", new Object[] { String.valueOf(uuid) });
		db.close();
		
		return retrievedComments;
	}
	
	/**
	 * Returns how many rows were removed, which is 0 if the player had none.
	 */
	public static int deleteChatHistoryDB(Activity activity, int id_jugador){
		
		ChatHistoryData chd = new ChatHistoryData(activity);
		
		SQLiteDatabase db = chd.getReadableDatabase();
		int ret = db.delete("history", "ID_JUGADOR = "+Integer.toString(id_jugador), null);
		db.close();
		
		return ret;
	}
	
	public static int deleteChatHistoryDB(Activity activity, String uuid){
		
		ChatHistoryData chd = new ChatHistoryData(activity);
		
		SQLiteDatabase db = chd.getReadableDatabase();
		int ret = db.delete("history", "UUID = ?", new String[] { String.valueOf(uuid) });
		db.close();
		
		return ret;
	}
	
	/**
	 * Takes each distinct ID_JUGADOR and skips those AmigosAdapter does not report as friends. The
	 * rest are fetched from AmigosAdapter.getListAmigos() using the id text as the key, so the
	 * list follows the query's row order.
	 */
	public static List<AmigoItem> getsChatAmigos(Activity activity){
		
		List<AmigoItem> amigosChat = new ArrayList<AmigoItem>();
		
		ChatHistoryData chd = new ChatHistoryData(activity);
		SQLiteDatabase db = chd.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT DISTINCT ID_JUGADOR FROM HISTORY", null);
		while (cursor.moveToNext()) {
			if(!AmigosAdapter.isAmigo(activity, Integer.valueOf(cursor.getString(0)))) {
				continue;
			}
			amigosChat.add(AmigosAdapter.getListAmigos().get(cursor.getString(0)));
        }
		
		cursor.close();
		db.close();
		
		return amigosChat;
	}
	
	/**
	 * A null id counts unread rows across every chat; otherwise it counts only that player's.
	 * COUNT(*) always yields one row, so the loop runs once, and the result is 0 when nothing is
	 * unread.
	 */
	public static int getsNoReads(Activity activity, String id){
		
		int i=0;
		
		ChatHistoryData chd = new ChatHistoryData(activity);
		SQLiteDatabase db = chd.getReadableDatabase();
		
		Cursor cursor;
		if(id!=null) {
			cursor = db.rawQuery("SELECT COUNT(*) FROM HISTORY WHERE READ = 0 AND ID_JUGADOR="+id, null);
		} else {
			cursor = db.rawQuery("SELECT COUNT(*) FROM HISTORY WHERE READ = 0", null);
		}
		while (cursor.moveToNext()) {
			i = cursor.getInt(0);
        }
		cursor.close();
		db.close();
		
		return i;
	}

}
