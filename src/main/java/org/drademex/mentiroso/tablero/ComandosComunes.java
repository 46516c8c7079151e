/*
 * Handles text commands for an online card game board and pushed messages for the app's screens.
 * ejecutaComando takes a server reply whose prefix picks a case, keeps what follows the first "|",
 * and then clears the board's refrescaPartidaReparte flag, asks for the game state again or
 * updates the move timer; failures are reported by starting an ErrorHilo. ejecutaComandoGCM splits
 * a message into "|" fields and routes it by its first field (CHAT, AS or PUBLI) to whichever
 * screen is held in GCMIntentService's static activity fields, falling back to a toast or a system
 * notification. Screen work is posted with runOnUiThread, while waitYourTurn, using
 * getPosicionById, blocks the calling thread until the sender's seat holds the turn.
 */
package org.drademex.mentiroso.tablero;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.Arrays;

import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.chat.ChatUtils;
import org.drademex.mentiroso.client.ClienteComandos;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.tablerooffline.PartidaThread;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ImageUtil;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase comandos comunes de Partida Online/Offline
 *
 */
public class ComandosComunes {
	/**
	 * Método que ejecuta el comando recibido del server socket
	 * @param strCom
	 */
	public static void ejecutaComando(TableroOnlineActivity act, String strCom){
        // indice_inicio stays -1 only until indexOf runs; a value of -1 from indexOf means no "|"
        // was found.
        int indice_inicio=-1;
        // id_partida is filled only by the two ParametrosManager error branches; every other error
        // report here sends it as the empty string.
        String id_partida = "";
        // With no "|" in strCom, indexOf gives -1 and substring(0) keeps the whole string; for
        // "X|A|B" ret becomes "A|B", so the prefix tested by startsWith never reaches the parsers.
        indice_inicio=strCom.indexOf("|");
        // Every branch below parses ret, never strCom, so the command prefix must always be
        // followed by "|" for the payload to be cut cleanly.
        String ret=strCom.substring(indice_inicio+1); //en ret cortamos y dejamos el resultado para pasar a parsear en el siguiente paso!!
        // Logs the stripped payload before any branch runs, so malformed replies still leave a
        // trace.
        GlobalBean.d("Cadena cortada:" + ret);

        //PRIMER CASO: HA VUELTO CON RESPUESTA OK DEL COMANDO ENVIAMOVIMIENTO
        if (strCom.startsWith(ClienteComandos.refrescaOK)){
			// split takes a regular expression, so the pipe is escaped; an unescaped "|" would
			// match the empty string and break ret into single characters.
			String []lista=ret.split("\\|");

			// A reply counts as good only with more than five fields and a first field other than
			// "KO"; "KO|..." and a reply of exactly five fields both go to the error branch.
			if (lista.length>5 && !lista[0].trim().equals("KO")){
				// This 31-name list is repeated in the error branch and, with ID_PERFIL added as a
				// 32nd name, in the robaOK branch; a change to the reply layout has to be made in
				// every copy.
				String lista_params = "ID_PARTIDA|IS_TURNO|JUGADA|IS_MANO|LAST_UPDATE|LOGIN|ESTADO|CARTAS0|CARTAS1|"
                			  +"CARTAS2|NECESITAROBAR0|NECESITAROBAR1|CONT|GANABAZA0|GANABAZA1|"
                			  +"NOMBRE|APELLIDO1|APELLIDO2|PAIS|PUNTOS|ID|TIME|PUNTOS_USU|"
                			  +"PUNTOS_OPO|IDFACEBOOK|NOREADMSJ|NUMJUGADAS|TIEMPOMOVIMIENTO|SEGUNDOS|PUNTOS_OBT|ASISTIR";
				// Only CARTAS2 is read from parMgr in this branch, and only to print it to the
				// console.
				ParametrosManager parMgr = new ParametrosManager(lista_params, ret);
				System.out.println("Cadena cartas2: " + parMgr.get("CARTAS2"));
				
				// The flag is cleared after the reply is handled; the robaOK success branch and
				// the refrescaKO case clear it the same way.
				act.getTableroview().refrescaPartidaReparte = false;
			} else  {
	        	// The try keeps a malformed reply from stopping the error report: if parsing
	        	// fails, id_partida stays empty and the report below still goes out.
	        	try {
				   String lista_params = "ID_PARTIDA|IS_TURNO|JUGADA|IS_MANO|LAST_UPDATE|LOGIN|ESTADO|CARTAS0|CARTAS1|"
                			  +"CARTAS2|NECESITAROBAR0|NECESITAROBAR1|CONT|GANABAZA0|GANABAZA1|"
                			  +"NOMBRE|APELLIDO1|APELLIDO2|PAIS|PUNTOS|ID|TIME|PUNTOS_USU|"
                			  +"PUNTOS_OPO|IDFACEBOOK|NOREADMSJ|NUMJUGADAS|TIEMPOMOVIMIENTO|SEGUNDOS|PUNTOS_OBT|ASISTIR";
				   // Parsing with the same names as the success branch is what lets ID_PARTIDA be
				   // recovered from a reply that failed the check above.
				   ParametrosManager parMgr = new ParametrosManager(lista_params, ret);
	        	   // This value becomes the first field of the ErrorBean, so a report can be
	        	   // matched to its game.
	        	   id_partida = parMgr.get("ID_PARTIDA");
	        	} catch (Exception e){
	        		e.printStackTrace();
	        	}
    			// The report carries the raw ret and the current stack trace; start() runs the
    			// ErrorHilo on a thread of its own, so the caller goes on at once.
    			ErrorHilo errMgr = new ErrorHilo(new ErrorBean(id_partida,"TABLEROVIEW","ENVIAMOVIMIENTOTASK", "RETORNO: "+ret, Arrays.toString(Thread.currentThread().getStackTrace())));
    			// The board's flag is not cleared on this path, unlike the success branch.
    			errMgr.start();
			}
        } else 
        //SEGUNDO CASO: HA VUELTO CON RESPUESTA OK DEL COMANDO ROBA
        if (strCom.startsWith(ClienteComandos.robaOK)){
        	// Console marker for this command, printed before any parsing is done.
        	System.out.println("Cadena ROBAOK");
			// Same pipe split and field check as the refrescaOK branch.
			String []lista=ret.split("\\|");
			
			// Same rule as for refrescaOK: more than five fields and a first field other than
			// "KO".
			if (lista.length>5 && !lista[0].trim().equals("KO")){
				String lista_params = "ID_PARTIDA|IS_TURNO|JUGADA|IS_MANO|LAST_UPDATE|LOGIN|ESTADO|CARTAS0|CARTAS1|"
                			  +"CARTAS2|NECESITAROBAR0|NECESITAROBAR1|CONT|GANABAZA0|GANABAZA1|"
                			  +"NOMBRE|APELLIDO1|APELLIDO2|PAIS|PUNTOS|ID|TIME|PUNTOS_USU|"
                			  +"PUNTOS_OPO|IDFACEBOOK|NOREADMSJ|NUMJUGADAS|TIEMPOMOVIMIENTO|SEGUNDOS|PUNTOS_OBT|ASISTIR|ID_PERFIL";
				// The name list here adds ID_PERFIL as the 32nd name.
				new ParametrosManager(lista_params, ret);
				act.getTableroview().getPartida().botones[4].setEnable(false); //ESPERA HASTA COMANDO RECIBIDO DEL SERVER
				
				// Cleared after the button is disabled, in the same order as the refrescaOK
				// success branch.
				act.getTableroview().refrescaPartidaReparte = false;
				
			} else {
		        // Unlike the refrescaOK error branch, this parse has no try, so any exception it
		        // throws reaches the caller of ejecutaComando and the report below is skipped.
		        id_partida = new ParametrosManager("ID_PARTIDA|IS_TURNO|JUGADA|IS_MANO|LAST_UPDATE|LOGIN|ESTADO|CARTAS0|CARTAS1|"
	                	+  "CARTAS2|NECESITAROBAR0|NECESITAROBAR1|CONT|GANABAZA0|GANABAZA1|"
	                	+  "NOMBRE|APELLIDO1|APELLIDO2|PAIS|PUNTOS|ID|TIME|PUNTOS_USU|"
	                	+  "PUNTOS_OPO|IDFACEBOOK|NOREADMSJ|NUMJUGADAS|TIEMPOMOVIMIENTO|SEGUNDOS|PUNTOS_OBT|ASISTIR", ret).get("ID_PARTIDA");
			
    			// The report uses the same "TABLEROVIEW" and "ENVIAMOVIMIENTOTASK" tags as
    			// refrescaOK, so reports from the two commands differ only in their RETORNO text.
    			ErrorHilo errMgr = new ErrorHilo(new ErrorBean(id_partida,"TABLEROVIEW","ENVIAMOVIMIENTOTASK", "RETORNO: "+ret, Arrays.toString(Thread.currentThread().getStackTrace())));
    			errMgr.start();
			}
        } else 
        //SEGUNDO CASO: HA VUELTO CON RESPUESTA KO DEL COMANDO REFRESCAPARTIDA
        if (strCom.startsWith(ClienteComandos.refrescaKO)){
			// The flag is cleared before the refresh call, so it is already false even if that
			// call throws.
			act.getTableroview().refrescaPartidaReparte = false;
			// A NullPointerException anywhere in getTableroview() or refrescaPartida is caught and
			// reported; other exceptions are not caught here.
			try {
				// false is passed here, whereas the JSON KO branches below call
				// refrescaPartida(true).
				act.getTableroview().refrescaPartida(false);
			} catch (NullPointerException e){
				// id_partida is still empty at this point, so the report is identified only by its
				// "refrescaKO" tag and its message.
				ErrorHilo errMgr = new ErrorHilo(new ErrorBean(id_partida,"COMANDOSCOMUNES","refrescaKO",e.getMessage(), Arrays.toString(Thread.currentThread().getStackTrace())));
				errMgr.start();
			}
        } else 
        //TERCER CASO: HA VUELTO CON RESPUESTA MIENTEACK en versión TABLEROONLINE
        if (strCom.startsWith(ClienteComandos.mienteACK)){
        	// Only lista[0] is parsed as JSON and any later fields are ignored; a JSON body that
        	// itself contained "|" would be cut at that point and fail to parse.
        	String []lista=ret.split("\\|");

			try {
				// A JSONException here, or a ClassCastException from the casts below, is caught by
				// the catch at the end and only printed.
				JSONObject json_ppal = new JSONObject(lista[0]);
				
				// The cast needs ESTADO to be a JSON string; a numeric ESTADO throws
				// ClassCastException, which skips both the report and the refresh.
				String retorno_estado = (String) json_ppal.get("ESTADO");
				// On KO the reply is reported first, and then the board asks for the whole game
				// state again with refrescaPartida(true).
				if (retorno_estado.equals("KO")){
					ErrorHilo errMgr = new ErrorHilo(new ErrorBean(id_partida,"COMANDOSCOMUNES","ejecutaComando.MIENTEACK", " "+json_ppal.toString(), Arrays.toString(Thread.currentThread().getStackTrace())));
					errMgr.start();
					act.getTableroview().refrescaPartida(true);
				} else {
					// On success PARTIDA must be a JSON object and USUARIOS must be an array; if
					// either is missing or has another type, the exception ends up in the catch
					// below.
					JSONObject partida = (JSONObject) json_ppal.get("PARTIDA");
					json_ppal.getJSONArray("USUARIOS");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}//CATCH
        }  else
        //TERCER CASO: HA VUELTO CON RESPUESTA DESCARTAACK en versión TABLEROONLINE
        if (strCom.startsWith(ClienteComandos.descartaACK)){
        	// Same shape as the MIENTEACK case: the JSON sits in the first field after the prefix.
        	String []lista=ret.split("\\|");

			try {
				// Parsing and type errors in this block are only printed by the catch below, so
				// the board is neither refreshed nor timed on malformed input.
				JSONObject json_ppal = new JSONObject(lista[0]);
				
				String retorno_estado = (String) json_ppal.get("ESTADO");

				// A KO reply is handled exactly as in MIENTEACK, but it is tagged
				// "ejecutaComando.DESCARTAACK" so the reports can be told apart.
				if (retorno_estado.equals("KO")){
					ErrorHilo errMgr = new ErrorHilo(new ErrorBean(id_partida,"COMANDOSCOMUNES","ejecutaComando.DESCARTAACK", " "+json_ppal.toString(), Arrays.toString(Thread.currentThread().getStackTrace())));
					errMgr.start();
					act.getTableroview().refrescaPartida(true);
				} else {
					// The timer value comes from PARTIDA.SEGUNDOS; org.json's getInt also accepts
					// a numeric string, so "30" and 30 both give 30 seconds.
					JSONObject partida = (JSONObject) json_ppal.get("PARTIDA");
					int segundos = partida.getInt("SEGUNDOS");
					// Only the board's remaining time is updated here; the rest of PARTIDA is not
					// read.
					act.getTableroview().refrescaTiempo(segundos);
					
				}
			  
			} catch (Exception e) {
				e.printStackTrace();
			}//CATCH
        }  else
        //TERCER CASO: HA VUELTO CON RESPUESTA JUEGAACK en versión TABLEROONLINE
        if (strCom.startsWith(ClienteComandos.juegaACK)){
        	// JUEGAACK follows the DESCARTAACK handling step for step, differing only in the tag
        	// used in its error report.
        	String []lista=ret.split("\\|");

			try {
				// Only the first "|" field is parsed as JSON, as in the cases above.
				JSONObject json_ppal = new JSONObject(lista[0]);
				
				String retorno_estado = (String) json_ppal.get("ESTADO");

				// KO means the play was rejected: it is reported and the full state is asked for
				// again with refrescaPartida(true).
				if (retorno_estado.equals("KO")){
					ErrorHilo errMgr = new ErrorHilo(new ErrorBean(id_partida,"COMANDOSCOMUNES","ejecutaComando.JUEGAACK", " "+json_ppal.toString(), Arrays.toString(Thread.currentThread().getStackTrace())));
					errMgr.start();
					act.getTableroview().refrescaPartida(true);
				} else {
					JSONObject partida = (JSONObject) json_ppal.get("PARTIDA");

					// The seconds are taken from PARTIDA.SEGUNDOS, the same place as in
					// DESCARTAACK.
					int segundos = partida.getInt("SEGUNDOS");

					act.getTableroview().refrescaTiempo(segundos);
					
				}
			  
			} catch (Exception e) {
				e.printStackTrace();
			}//CATCH
        }  else
        //TERCER CASO: HA VUELTO CON RESPUESTA REFRESCATIEMPO en versión TABLEROONLINE
        if (strCom.startsWith(ClienteComandos.refrescaTiempoACK)){
        	// The reply carries one JSON object, which is parsed from the first field.
        	String []lista=ret.split("\\|");

			try {
				JSONObject json_ppal = new JSONObject(lista[0]);
				
				// ESTADO must be a JSON string, or the cast throws and the catch only prints it.
				String retorno_estado = (String) json_ppal.get("ESTADO");

				if (retorno_estado.equals("KO")){
					// This report is tagged "REFRESCATIEMPO", without the "ejecutaComando." prefix
					// used by the other JSON cases.
					ErrorHilo errMgr = new ErrorHilo(new ErrorBean(id_partida,"COMANDOSCOMUNES","REFRESCATIEMPO", " "+json_ppal.toString(), Arrays.toString(Thread.currentThread().getStackTrace())));
					errMgr.start();
					act.getTableroview().refrescaPartida(true);
				} else {
					// Unlike DESCARTAACK and JUEGAACK, the seconds come from the top-level
					// ESTADO_MENSAJE field, not from a PARTIDA object.
					int segundos = json_ppal.getInt("ESTADO_MENSAJE");

					act.getTableroview().refrescaTiempo(segundos);
					
				}
			  
			} catch (Exception e) {
				e.printStackTrace();
			}//CATCH
        }  
	}
	
	/**
	 * Entry point for pushed messages; act supplies resources, database access and notifications
	 * when no screen is open, and must be non-null because getResources is called on it.
	 */
	public static void ejecutaComandoGCM(final Context act, String msg) {
		int indice_inicio=-1;
		// The message prefix up to the first "|" is dropped the same way as in ejecutaComando.
		indice_inicio=msg.indexOf("|");
        // For "X|CHAT|12|hi|g1|3", ret becomes "CHAT|12|hi|g1|3" and msg_split[0] is "CHAT".
        String ret=msg.substring(indice_inicio+1); //en ret cortamos y dejamos el resultado para pasar a parsear en el siguiente paso!!
        GlobalBean.d("Cliente llega: " + msg);
        // msg_split is final because the runnables below read it; split also drops trailing empty
        // fields, so an empty field can be read only when a non-empty field follows it.
        final String[] msg_split = ret.split("\\|");
        // Resources are fetched once and made final so the runnables and notification paths can
        // share them.
        final Resources res = act.getResources();
        GlobalBean.d("GCMTest Mensaje: " + msg);
			
		//CHAT
		if (msg_split[0].trim().equals("CHAT")){
			// Only the field count is checked here; the branches below still read [3], and the
			// notification path also reads [4].
			if (msg_split.length>1){
				// Delivery order: an open chat screen first, then a board, then the list screen,
				// and otherwise storage plus a toast or a notification.
				if (GCMIntentService.chat_activity!=null){
					// The chat screen is updated on its own UI thread because addItem and clean
					// are called on it.
					GCMIntentService.chat_activity.runOnUiThread(new Runnable() {
			        	public void run() {
			        		// A non-empty [3] marks a game chat; an empty [3] is a one-to-one
			        		// conversation.
			        		if (!msg_split[3].equals("")){
			        			//Mensaje de partida; si no se encuentra el jugador queda pos=4
			        			int pos;
				        		// Searches seats 0 to 3 (empty ones skipped) for the sender; if none matches the loop
				        		// ends with pos=4, which is passed on as the chat position.
				        		for (pos=0;pos<4 && (GlobalBean.getUsuario(pos)==null || GlobalBean.getUsuario(pos).getId()!=Integer.valueOf(msg_split[1]).intValue());pos++){
				        		}
				        		// The message is shown live only if the open chat belongs to this
				        		// game; otherwise it is stored under pos and the game id for later
				        		// reading.
				        		if (GCMIntentService.chat_activity.getPartida()!=null && GCMIntentService.chat_activity.getPartida().equals(msg_split[3])){
				        			// clean() is called right after each live add, and always in
				        			// that order.
				        			GCMIntentService.chat_activity.addItem(pos, msg_split[2]);
									GCMIntentService.chat_activity.clean();
				        		} else {
				        			// Game chat is stored with the found seat, the game id, 0 and
				        			// true, the same argument shape the board branch uses below.
				        			ChatUtils.insertRecordChatHistoryDB(act, msg_split[2], pos, msg_split[3], 0,true);
				        		}
			        		} else {
				        		// Direct messages show live only when the sender is the one the
				        		// chat is with and the chat is not a game chat; otherwise they go to
				        		// history with the sender id.
				        		if (GCMIntentService.chat_activity.getPara()==Integer.valueOf(msg_split[1]).intValue() && GCMIntentService.chat_activity.getPartida()==null){
				        			GCMIntentService.chat_activity.addItem(1, msg_split[2]);
				        		} else {
					        		// Conversation messages are stored with seat 1, no game id,
					        		// the sender id and false.
					        		ChatUtils.insertRecordChatHistoryDB(act, msg_split[2], 1, null, Integer.valueOf(msg_split[1]),false);
				        		}
			        		}
			    		}//RUN
				    });
				} else if (GCMIntentService.tablero_activity!=null){
					// With a board open, messages are stored and never shown live; only a matching
					// online game also updates the board.
					GCMIntentService.tablero_activity.runOnUiThread(new Runnable() {
			        	public void run() {
			        		// An empty [3] means a conversation message, which is stored with the
			        		// sender id as in the chat-screen branch.
			        		if (msg_split[3].equals("")){
			        			//Mensaje de conversación normal
					    		ChatUtils.insertRecordChatHistoryDB(act, msg_split[2], 1, null, Integer.valueOf(msg_split[1]), false);
			        		} else {
			        			//Mensaje de conversación de partida
			        			if (GCMIntentService.tablero_activity instanceof TableroOnlineActivity && ((TableroOnlineActivity)GCMIntentService.tablero_activity).getId_partida().equals(msg_split[3])){
					        		int pos;
					        		// This seat search reads getUsuario(pos) without skipping
					        		// empty seats, unlike the chat-screen branch; with no match,
					        		// pos ends at 4.
					        		for (pos=0;pos<4 && GlobalBean.getUsuario(pos).getId()!=Integer.valueOf(msg_split[1]).intValue();pos++){
					        		}
						    		// After storing, plusNewChatMsj is called on the board view
						    		// for this game's message.
						    		ChatUtils.insertRecordChatHistoryDB(act, msg_split[2], pos, msg_split[3],0,true);
						    		((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().plusNewChatMsj();
			        			} else {
						    		// Chat for a game other than the one on the board is stored
						    		// with seat 1 instead of a looked-up seat.
						    		ChatUtils.insertRecordChatHistoryDB(act, msg_split[2], 1, msg_split[3],0,true);
			        			}
			        		}
			    		}//RUN
				    });
				} else if (GCMIntentService.listar_activity!=null){
	        		// The list screen stores the message and then refreshes both of its lists on
	        		// its UI thread.
	        		GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
			        	public void run() {
			        		if (msg_split[3].equals("")){
			        			//Mensaje de conversación normal
					    		ChatUtils.insertRecordChatHistoryDB(act, msg_split[2], 1, null, Integer.valueOf(msg_split[1]), false);
			        		} else {
			        			//Mensaje de conversación de partida
			        			ChatUtils.insertRecordChatHistoryDB(act, msg_split[2], 1, msg_split[3],0,true);
			        		}
				    		// refrescaLista(true) and refrescaListaAmigos run after the insert, so
				    		// both lists are refreshed only once the message has been stored.
				    		GCMIntentService.listar_activity.refrescaLista(true);
				    		GCMIntentService.listar_activity.refrescaListaAmigos();
			    		}//RUN
				    });
						
				} else {
	        		// With no chat, board or list screen held, the message is stored directly on
	        		// the calling thread before anyone is told.
	        		if (msg_split[3].equals("")){
	        			//Mensaje de conversación normal
			    		ChatUtils.insertRecordChatHistoryDB(act, msg_split[2], 1, null, Integer.valueOf(msg_split[1]), false);
	        		} else {
	        			//Mensaje de conversación de partida
			    		ChatUtils.insertRecordChatHistoryDB(act, msg_split[2], 1, msg_split[3],0,true);
	        		}
					// A toast on other_activity is shown if it is set; only when it is null does a
					// system notification go out.
					if (GCMIntentService.other_activity!=null){
	        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
		                	public void run() {
		                		// The toast shows a fixed "chat: unread messages" text built from
		                		// resources, not the message itself.
		                		Toast.makeText(GCMIntentService.other_activity, GCMIntentService.other_activity.getResources().getString(R.string.chat_label)+": "+GCMIntentService.other_activity.getResources().getString(R.string.mm_mensajessinleer), Toast.LENGTH_SHORT).show();
		                	}
		                });
					} else {
						// Only this path reads msg_split[4]; a message without a fifth field
						// throws ArrayIndexOutOfBoundsException here, and a non-number throws
						// NumberFormatException.
						MensajesManager.mostrarChatNotificacion(act, msg_split[2], res.getString(R.string.app_name)+" "+res.getString(R.string.chat_label), Integer.valueOf(msg_split[4]));
					}
				}
			}
		} else if (msg_split[0].trim().equals("AS")){
			//AS|0|playername
			//start tablero

			switch (Integer.valueOf(msg_split[1])){
			// Integer.valueOf(msg_split[1]) selects the subtype; a non-numeric value throws out of
			// this method, and 8 or any unlisted value reaches default, which notifies with
			// msg_split[2]. Subtype 0 acts only when neither a chat nor a board is open: it
			// refreshes the list, or else shows a toast with the name from [2], or else shows a
			// notification that opens MentirosoActivity.
			case 0:
				// With a chat or a board open, subtype 0 does nothing at all.
				if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
					if (GCMIntentService.listar_activity!=null){
						GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
		                	public void run() {
		                		GCMIntentService.listar_activity.refrescaLista(true);
		                	}
		                });
					} else {
						if (GCMIntentService.other_activity!=null){
		        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		Toast.makeText(GCMIntentService.other_activity, msg_split[2]+" "+GCMIntentService.other_activity.getResources().getString(R.string.notify_initgame), Toast.LENGTH_SHORT).show();
			                	}
			                });
						} else {
							// The notification's intent always targets MentirosoActivity, as in
							// every other notification path below.
							Intent notificationIntent = new Intent(act, MentirosoActivity.class);
							MensajesManager.mostrarNotificacion(act, msg_split[2]+" "+res.getString(R.string.notify_initgame), res.getString(R.string.app_name), notificationIntent);
						}
					}
				}
				break;
			// Subtype 1 carries [2] as "true" or anything else and [3] as the other player's name,
			// and it acts only when neither a chat nor a board is open.
			case 1: //INVITE ANSWER	
				if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
					if (GCMIntentService.listar_activity!=null){
						GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
		                	public void run() {
		                		GCMIntentService.listar_activity.refrescaLista(true);
		                	}
		                });
					} else {
						String cadena = "";
						// Only the exact string "true" chooses the accept text; "false", "TRUE" or
						// an empty field all give the reject text.
						if (msg_split[2].equals("true")){
							cadena = msg_split[3]+" "+res.getString(R.string.notify_acceptgame);
						} else {
							cadena = msg_split[3]+" "+res.getString(R.string.notify_rechazagame);
						}
						// The runnable needs a final copy because cadena is assigned more than
						// once above.
						final String s = cadena;
						if (GCMIntentService.other_activity!=null){
		        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_SHORT).show();
			                	}
			                });
						} else {
							// The notification uses cadena, which holds the same text as s.
							Intent notificationIntent = new Intent(act, MentirosoActivity.class);							
							MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
						}
					}
				}
				break;
			// Subtype 2 reads a JSON object from [2]; any JSONException, including one from a
			// missing NOMBRE or ERES_TU, is caught at the end and only printed.
			case 2: //EXPIRA GAME
				try {
					final JSONObject params = new JSONObject(msg_split[2]);
					String cadena = "";
					// ERES_TU picks the wording: true gives the expire text followed by the name,
					// and false gives a text built around the other player's name.
					if (params.getBoolean("ERES_TU")){
						cadena = res.getString(R.string.notify_expiregame) + " "+params.getString("NOMBRE").trim();
					} else {
						cadena = res.getString(R.string.notify_a) + " "+params.getString("NOMBRE").trim()+" "+res.getString(R.string.notify_expiregame_other);
					}
					final String s = cadena;
					// Same fallback chain as subtype 0 when no chat or board is open.
					if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
						if (GCMIntentService.listar_activity!=null){
							GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		GCMIntentService.listar_activity.refrescaLista(true);
			                	}
			                });
						} else {
							if (GCMIntentService.other_activity!=null){
			        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_SHORT).show();
				                	}
				                });
							} else {
								Intent notificationIntent = new Intent(act, MentirosoActivity.class);
								MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
							}
						}
					} else {
						//Si la partida es la que estamos jugando/mirando, mostramos notificación y refrescamos
						if (GCMIntentService.tablero_activity instanceof TableroOnlineActivity && ((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().getId_partida().equals(params.getString("ID_PARTIDA"))){
				    		// The chat screen receives the text at position 5, the slot these
				    		// game-event messages use in subtypes 2, 3, 4, 10, 11 and 12.
				    		if (GCMIntentService.chat_activity!=null){
				    			GCMIntentService.chat_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		GCMIntentService.chat_activity.addItem(5,s);
					    			}
				    			});
				    		}
			    			// post_activity is finished from the calling thread, not through
			    			// runOnUiThread.
			    			if (GCMIntentService.post_activity!=null){
				    			GCMIntentService.post_activity.finish();
				    		}
							// The board refresh is posted to its UI thread and uses the PARTIDA
							// and USUARIOS carried in the message.
							GCMIntentService.tablero_activity.runOnUiThread(new Runnable() {
								public void run(){
				    			    // The static field is read again when the runnable runs, which
				    			    // can be later than the moment it was posted.
				    			    if (GCMIntentService.tablero_activity!=null){
			    					try {
										// Both fields are read before the flag is set, so a
										// missing PARTIDA or USUARIOS leaves
										// refrescaPartidaReparte unchanged and is only printed.
										JSONArray usuarios = params.getJSONArray("USUARIOS");
										JSONObject partida = (JSONObject) params.get("PARTIDA");
				    			    	((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().refrescaPartidaReparte=true;
				    			    	((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().refrescaPartida(partida, usuarios);	
									} catch (JSONException e) {
										e.printStackTrace();
									}
				    			    }
								}
							});
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// Subtype 3 carries JSON in [2] with NOMBRE, ID_PARTIDA and ID_JUGADOR; the built text
			// ends with a space after the resource string.
			case 3: //START
				try {
					final JSONObject params = new JSONObject(msg_split[2]);
					String cadena = params.getString("NOMBRE").trim()+" "+res.getString(R.string.notify_gameby)+" ";
					final String s = cadena;
					// Same fallback chain as the other subtypes when neither a chat nor a board is
					// open.
					if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
						if (GCMIntentService.listar_activity!=null){
							GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		GCMIntentService.listar_activity.refrescaLista(true);
			                	}
			                });
						} else {
							if (GCMIntentService.other_activity!=null){
			        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_SHORT).show();
				                	}
				                });
							} else {
								Intent notificationIntent = new Intent(act, MentirosoActivity.class);
								MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
							}
						}
					} else {
						// The inner try catches any exception, including one from waitYourTurn,
						// and reports it with game id "0" and the raw JSON plus the text.
						try {
							//Si la partida es la que estamos jugando/mirando, mostramos notificación y esperamos turno
							if (GCMIntentService.tablero_activity instanceof TableroOnlineActivity && ((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().getId_partida().equals(params.getString("ID_PARTIDA"))){
					    		if (GCMIntentService.chat_activity!=null){
					    			GCMIntentService.chat_activity.runOnUiThread(new Runnable() {
					                	public void run() {
					                		GCMIntentService.chat_activity.addItem(5,s);
						    			}
					    			});
					    		}
				    			if (GCMIntentService.post_activity!=null){
					    			GCMIntentService.post_activity.finish();
					    		}
				    			// The turn wait blocks this message thread, not the UI thread, before
				    			// the play is handed to the board.
				    			final TableroOnlineActivity tablero = (TableroOnlineActivity)GCMIntentService.tablero_activity;
				    			// ID_JUGADOR is mapped to seat 1 to 3, and the wait polls every
				    			// 400 ms for at most 25 sleeps, about 10 s; the 3 tags any timeout
				    			// report.
				    			waitYourTurn(tablero.getTableroview().getPartida(), params.getInt("ID_JUGADOR"), 3);
				    			tablero.runOnUiThread(new Runnable() {
									public void run(){
					    			    if (GCMIntentService.tablero_activity!=null){
					    			    	final Partida partida = ((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().getPartida();
					    			    	// The raw params are stored as the card list once the
					    			    	// turn has come, so the game thread started below reads
					    			    	// this deal.
					    			    	partida.lista_cartas = params;
											// A PartidaThread of type TIPO_MOVER with argument 0
											// is created on the board view and started from the UI
											// thread, after lista_cartas has been set.
											partida.p_thread = new PartidaThread(((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview(),PartidaThread.TIPO_MOVER,0);
											partida.p_thread.start();
				    			    }//if tablero activity!=null)
								}
							});
						}
						} catch (Exception e){
							ErrorHilo err = new ErrorHilo(new ErrorBean("0","GCMIntentService","case 3",msg_split[2]+" "+cadena, Arrays.toString(e.getStackTrace())));
							err.start();

						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// Subtype 4 builds "!" plus the name plus a resource string, and it is routed the same
			// way as subtype 2.
			case 4: //END
				try {
					final JSONObject params = new JSONObject(msg_split[2]);
					String cadena = "!"+params.getString("NOMBRE").trim()+" "+res.getString(R.string.notify_seharendido);
					final String s = cadena;
					// When no chat or board is open, this is the same list, toast or notification
					// chain as in the other subtypes.
					if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
						if (GCMIntentService.listar_activity!=null){
							GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		GCMIntentService.listar_activity.refrescaLista(true);
			                	}
			                });
						} else {
							if (GCMIntentService.other_activity!=null){
			        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_SHORT).show();
				                	}
				                });
							} else {
								Intent notificationIntent = new Intent(act, MentirosoActivity.class);
								MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
							}
						}
					} else {
						//Si la partida es la que estamos jugando/mirando, mostramos notificación y refrescamos
						if (GCMIntentService.tablero_activity instanceof TableroOnlineActivity && ((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().getId_partida().equals(params.getString("ID_PARTIDA"))){
				    		if (GCMIntentService.chat_activity!=null){
				    			GCMIntentService.chat_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		GCMIntentService.chat_activity.addItem(5,s);
					    			}
				    			});
				    		}
			    			if (GCMIntentService.post_activity!=null){
				    			GCMIntentService.post_activity.finish();
				    		}
							// As in subtype 2, refrescaPartidaReparte is set to true only after
							// PARTIDA and USUARIOS are read, and then the board is refreshed with
							// them.
							GCMIntentService.tablero_activity.runOnUiThread(new Runnable() {
								public void run(){
									try {
										JSONArray usuarios = params.getJSONArray("USUARIOS");
										JSONObject partida = (JSONObject) params.get("PARTIDA");
				    			    	((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().refrescaPartidaReparte=true;
				    			    	((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().refrescaPartida(partida, usuarios);	

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// Subtype 5 acts only when neither a chat nor a board is open; with the list screen
			// shown, it refreshes without parsing [2].
			case 5: //EXPIRA GAME OTHER
				if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
					if (GCMIntentService.listar_activity!=null){
						GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
		                	public void run() {
		                		GCMIntentService.listar_activity.refrescaLista(true);
		                	}
		                });
					} else {
						// JSON is parsed only on the toast or notification path, so a malformed
						// [2] can only affect that path.
						try {
							final JSONObject params = new JSONObject(msg_split[2]);
							String cadena = "";
							// ERES_TU true gives the bare trimmed text; false appends the trimmed
							// NOMBRE after a space.
							if (params.getBoolean("ERES_TU")){
								cadena = res.getString(R.string.notify_tehacaducado).trim();
							} else {
								cadena = res.getString(R.string.notify_tehacaducado)+" "+params.getString("NOMBRE").trim();
							}
							final String s = cadena;
			    			if (GCMIntentService.other_activity!=null){
			        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_SHORT).show();
				                	}
				                });
			    			} else {
								Intent notificationIntent = new Intent(act, MentirosoActivity.class);
								MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
			    			}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				break;
			// Subtype 6 reads ESTADO, NUM_JUG and ID_PARTIDA first, so a missing one aborts the
			// whole case before any screen is touched.
			case 6: //APUNTADO PARTIDA TORNEO/MESAPRIVADA!!
				try {
					final JSONObject params = new JSONObject(msg_split[2]);
					final int estado = params.getInt("ESTADO");
					final int NUM_JUG = params.getInt("NUM_JUG");
					final String id_partida = params.getString("ID_PARTIDA");
					String cadena = "";		

					// With a chat or a board open, subtype 6 does nothing.
					if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
						if (GCMIntentService.listar_activity!=null){
							GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
			                	public void run() {
					    			// ESTADO 2 opens the board: player data is loaded from params
					    			// with cargaJugadores before openTablero is called from the
					    			// list screen.
					    			if (estado==2){
				    					ImageUtil.cargaJugadores(id_partida, NUM_JUG, params);
										ImageUtil.openTablero(GCMIntentService.listar_activity, id_partida, NUM_JUG);
					    			} else {
				                		GCMIntentService.listar_activity.refrescaLista(true);
					    			}
			                	}
			                });
						} else {
							// The notification path only chooses the wording by ESTADO; even with
							// ESTADO 2 it shows a notification and does not open the board.
							if (estado==2){
								cadena = params.getString("NOMBRE").trim()+" "+res.getString(R.string.notify_apuntado_comienza);
							} else {
								cadena = params.getString("NOMBRE").trim()+" "+res.getString(R.string.notify_apuntado);
							}
							final String s = cadena;
			    			if (GCMIntentService.other_activity!=null){
			        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
				                	public void run() {
						    			// On other_activity, ESTADO 2 opens the board instead of
						    			// showing the toast; exceptions there are caught and
						    			// printed, unlike in the list-screen branch.
						    			if (estado==2){
						    				try {
						    					ImageUtil.cargaJugadores(id_partida, NUM_JUG, params);
												ImageUtil.openTablero(GCMIntentService.other_activity, id_partida, NUM_JUG);
						    				} catch (Exception e){
						    					e.printStackTrace();
						    				}
						    			} else {
				                			Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_SHORT).show();
						    			}
				                		
				                	}
				                });
			    			} else {
								Intent notificationIntent = new Intent(act, MentirosoActivity.class);
								MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
			    			}
						}
					} 
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// Subtype 7 reports a tournament game that ended, with the NOMBRE from the JSON in
			// [2].
			case 7: //ENDGAME TORNEO POR ABORTO
				try {
					final JSONObject params = new JSONObject(msg_split[2]);
					String cadena = res.getString(R.string.notify_finalizo)+" "+params.getString("NOMBRE").trim();
					final String s = cadena;
					if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
						if (GCMIntentService.listar_activity!=null){
							GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		GCMIntentService.listar_activity.refrescaLista(true);
			                	}
			                });
						} else {
							if (GCMIntentService.other_activity!=null){
			        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_SHORT).show();
				                	}
				                });
							} else {
								Intent notificationIntent = new Intent(act, MentirosoActivity.class);
								MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
							}
						}
					} else {
						//Si la partida es la que estamos jugando/mirando, cerramos el chat y refrescamos
						if (GCMIntentService.tablero_activity instanceof TableroOnlineActivity && ((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().getId_partida().equals(params.getString("ID_PARTIDA"))){
				    		if (GCMIntentService.chat_activity!=null){
				    			GCMIntentService.chat_activity.finish();
				    		}
			    			if (GCMIntentService.post_activity!=null){
				    			GCMIntentService.post_activity.finish();
				    		}
							// Unlike subtypes 2 and 4, this refresh sets refrescaPartidaReparte to
							// false before passing PARTIDA and USUARIOS to the board.
							GCMIntentService.tablero_activity.runOnUiThread(new Runnable() {
								public void run(){
									try {
										JSONArray usuarios = params.getJSONArray("USUARIOS");
										JSONObject partida = (JSONObject) params.get("PARTIDA");
				    			    	((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().refrescaPartidaReparte=false;
				    			    	((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().refrescaPartida(partida, usuarios);	

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// Subtype 9 uses plain fields: [3] is a trimmed integer given to formateaHoras and [2]
			// is appended at the end of the text. With a chat or board open, only an online board
			// is refreshed with refrescaPartida(false), called directly on this thread.
			case 9: //NOTIFY TORNEO FIVEM 
				if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
					if (GCMIntentService.listar_activity!=null){
						GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
		                	public void run() {
		                		GCMIntentService.listar_activity.refrescaLista(true);
		                	}
		                });
					} else {
						// A Dimension built from res is stored in GlobalBean before formateaHoras
						// is called.
						GlobalBean.setDim(new Dimension(0, 0, res));
						// A non-numeric or missing [3] throws here, outside any try, and ends the
						// whole method call.
						String cadena = res.getString(R.string.notify_enn)+" "+GlobalBean.formateaHoras(Integer.valueOf(msg_split[3].trim()).intValue())+" "+res.getString(R.string.notify_en15min)+" "+msg_split[2];
						final String s = cadena;
		    			if (GCMIntentService.other_activity!=null){
			        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		// This is the only toast in the method shown with
				                		// LENGTH_LONG.
				                		Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_LONG).show();
				                	}
				                });
						} else {
							Intent notificationIntent = new Intent(act, MentirosoActivity.class);
							MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
		    			}
					}
				} else if (GCMIntentService.tablero_activity instanceof TableroOnlineActivity) {
					((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().refrescaPartida(false);
				}
				
				break;
			// Subtype 10 is handled like subtype 3 up to the turn wait; after the wait it sets
			// lista_cartas and calls miente(false) instead of starting a PartidaThread.
			case 10: //CALL TORNEO POR INSTANTAHEAD
				try {
					final JSONObject params = new JSONObject(msg_split[2]);
					String cadena = params.getString("NOMBRE").trim()+" "+res.getString(R.string.notify_gameby)+" ";
					final String s = cadena;
					// When no chat or board is open, this is the same list, toast or notification
					// chain as in subtype 3.
					if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
						if (GCMIntentService.listar_activity!=null){
							GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		GCMIntentService.listar_activity.refrescaLista(true);
			                	}
			                });
						} else {
							if (GCMIntentService.other_activity!=null){
			        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_SHORT).show();
				                	}
				                });
							} else {
								Intent notificationIntent = new Intent(act, MentirosoActivity.class);
								MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
							}
						}
					} else {
						//Si la partida es la que estamos jugando/mirando, mostramos notificación y esperamos turno
						if (GCMIntentService.tablero_activity instanceof TableroOnlineActivity && ((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().getId_partida().equals(params.getString("ID_PARTIDA"))){
				    		if (GCMIntentService.chat_activity!=null){
				    			GCMIntentService.chat_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		GCMIntentService.chat_activity.addItem(5,s);
					    			}
				    			});
				    		}
			    			if (GCMIntentService.post_activity!=null){
				    			GCMIntentService.post_activity.finish();
				    		}
			    			// The turn wait blocks this message thread, not the UI thread.
			    			final TableroOnlineActivity tablero = (TableroOnlineActivity)GCMIntentService.tablero_activity;
			    			// The 10 tags the timeout report that waitYourTurn sends if the turn
			    			// does not arrive.
			    			waitYourTurn(tablero.getTableroview().getPartida(), params.getInt("ID_JUGADOR"), 10);
			    			tablero.runOnUiThread(new Runnable() {
								public void run(){
				    			    if (GCMIntentService.tablero_activity!=null){
				    			    	final Partida partida = ((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().getPartida();
				    			    	// The new params are stored on the game once the turn has
				    			    	// come, so miente(false) below works on this update.
				    			    	partida.lista_cartas = params;
										partida.miente(false);
				    			    }
								}
							});
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// Subtype 11 waits for the sender's turn like subtype 10, then makes a discard on the
			// board.
			case 11: //DESCARTA TORNEO POR INSTANTAHEAD
				try {
					final JSONObject params = new JSONObject(msg_split[2]);
					String cadena = params.getString("NOMBRE").trim()+" "+res.getString(R.string.notify_gameby)+" ";
					final String s = cadena;
					if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
						if (GCMIntentService.listar_activity!=null){
							GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		GCMIntentService.listar_activity.refrescaLista(true);
			                	}
			                });
						} else {
							if (GCMIntentService.other_activity!=null){
			        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_SHORT).show();
				                	}
				                });
							} else {
								Intent notificationIntent = new Intent(act, MentirosoActivity.class);
								MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
							}
						}
					} else {
						//Si la partida es la que estamos jugando/mirando, mostramos notificación y esperamos turno
						if (GCMIntentService.tablero_activity instanceof TableroOnlineActivity && ((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().getId_partida().equals(params.getString("ID_PARTIDA"))){
				    		if (GCMIntentService.chat_activity!=null){
				    			GCMIntentService.chat_activity.runOnUiThread(new Runnable() {
				                	public void run() {
				                		GCMIntentService.chat_activity.addItem(5,s);
					    			}
				    			});
				    		}
			    			if (GCMIntentService.post_activity!=null){
				    			GCMIntentService.post_activity.finish();
				    		}
			    			// The turn wait blocks this message thread, not the UI thread.
			    			final TableroOnlineActivity tablero = (TableroOnlineActivity)GCMIntentService.tablero_activity;
			    			// The wait happens before the post, so getTurno inside the runnable
			    			// reads the turn as it is after waiting.
			    			waitYourTurn(tablero.getTableroview().getPartida(), params.getInt("ID_JUGADOR"), 11);
			    			tablero.runOnUiThread(new Runnable() {
								public void run(){
				    			    if (GCMIntentService.tablero_activity!=null){
				    			    	final Partida partida = ((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().getPartida();
			    					try {
										// NUMERO is read only here inside the runnable, so a
										// missing NUMERO is printed and both the discard and the
										// time refresh are skipped.
										partida.descarta(partida.getTurno(), params.getInt("NUMERO"), false);
										// The time refresh is sent only after descarta has
										// returned without an exception.
										partida.enviaRefrescaTiempo();
									} catch (JSONException e) {
										e.printStackTrace();
									}
				    			    }
								}
							});
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// Subtype 12 does not use JSON: [3] supplies the name for the text and [2] is compared
			// directly with the board's game id.
			case 12: //TIMEOUT TORNEO POR INSTANTAHEAD
				// s12 is built before any branch because both the toast and the chat runnable read
				// it.
				final String s12 = msg_split[3]+" "+res.getString(R.string.notify_gameby)+" ";
				if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
					if (GCMIntentService.listar_activity!=null){
						GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
		                	public void run() {
		                		GCMIntentService.listar_activity.refrescaLista(true);
		                	}
		                });
					} else {
						if (GCMIntentService.other_activity!=null){
		        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		Toast.makeText(GCMIntentService.other_activity, s12, Toast.LENGTH_SHORT).show();
			                	}
			                });
						} else {
							Intent notificationIntent = new Intent(act, MentirosoActivity.class);
							MensajesManager.mostrarNotificacion(act, s12, res.getString(R.string.app_name), notificationIntent);
						}
					}
				} else {
					//Si la partida es la que estamos jugando/mirando, mostramos notificación
					if (GCMIntentService.tablero_activity instanceof TableroOnlineActivity && ((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().getId_partida().equals(msg_split[2])){
			    		if (GCMIntentService.chat_activity!=null){
			    			GCMIntentService.chat_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		GCMIntentService.chat_activity.addItem(5,s12);
				    			}
			    			});
			    		}
		    			if (GCMIntentService.post_activity!=null){
			    			GCMIntentService.post_activity.finish();
			    		}
		    			GCMIntentService.tablero_activity.runOnUiThread(new Runnable() {
							public void run(){
							}
						});
					}
				}
				break;
			// Subtype 13 takes the amount from GlobalBean.getCoinsRecarga rather than from the
			// message; the message supplies only the text in [2].
			case 13: //RECARGA DE COINS!!
				final UsuarioBean usu = GlobalBean.getUsuario();
				int cuanto = GlobalBean.getCoinsRecarga();
				// Nothing happens unless a user is loaded and the amount is above zero; for
				// example, 50 coins on a balance of 120 gives 170.
				if (usu!=null && cuanto>0){
					//Recargar Coins y Mostrar mensajín con lo que me ue recargado!
					usu.getBilling().setCoins(usu.getBilling().getCoins()+cuanto);
					// Here the list screen shows a toast itself and refreshes, and other_activity
					// is not consulted.
					if (GCMIntentService.listar_activity!=null){
		        			GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
			                	public void run() {
			                		Toast.makeText(GCMIntentService.listar_activity, msg_split[2], Toast.LENGTH_SHORT).show();
			                		GCMIntentService.listar_activity.refrescaLista(true);
			                	}
			                });
					} else {
						Intent notificationIntent = new Intent(act, MentirosoActivity.class);
						MensajesManager.mostrarNotificacion(act, msg_split[2], res.getString(R.string.app_name), notificationIntent);
					}
				}
				break;
			// Subtype 14 reads ESTADO, NUM_JUG and ID_PARTIDA only to check they are there: a
			// missing one throws JSONException before any screen work, which is caught and
			// printed.
			case 14: //UNAPUNTADO PARTIDA TORNEO/MESAPRIVADA!!
				try {
					final JSONObject params = new JSONObject(msg_split[2]);
					params.getInt("ESTADO");
					params.getInt("NUM_JUG");
					params.getString("ID_PARTIDA");
					// Like subtype 6, this does nothing while a chat or a board is open.
					if (GCMIntentService.chat_activity==null && GCMIntentService.tablero_activity==null){
						if (GCMIntentService.listar_activity!=null){
							GCMIntentService.listar_activity.runOnUiThread(new Runnable() {
			                	public void run() {						
				                	GCMIntentService.listar_activity.refrescaLista(true);
			                	}
			                });
						} else {
							// NOMBRE is read only when no list screen is shown.
							String cadena = params.getString("NOMBRE").trim()+" "+res.getString(R.string.notify_desapuntado);
							final String s = cadena;
			    			if (GCMIntentService.other_activity!=null){
			        			GCMIntentService.other_activity.runOnUiThread(new Runnable() {
				                	public void run() {
			                			Toast.makeText(GCMIntentService.other_activity, s, Toast.LENGTH_SHORT).show();
				                	}
				                });
			    			} else {
								Intent notificationIntent = new Intent(act, MentirosoActivity.class);
								MensajesManager.mostrarNotificacion(act, cadena, res.getString(R.string.app_name), notificationIntent);
			    			}
						}
					} 
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// Any subtype without its own case, 8 included, falls here and shows msg_split[2] as a
			// notification whatever screen is open.
			default: {
				Intent notificationIntent = new Intent(act, MentirosoActivity.class);
				MensajesManager.mostrarNotificacion(act, msg_split[2], res.getString(R.string.app_name), notificationIntent);
				break;
			}
			}
		} else
		//	PUBLI|idAnuncio|squarepath|imagepath
		if (msg_split[0].trim().equals("PUBLI")){
				// PUBLI needs at least four fields; a first field other than CHAT, AS or PUBLI is
				// ignored.
				MensajesManager.mostrarPubliNotificacion(act, msg_split[1], msg_split[2], msg_split[3]);	
		}
	}

	/**
	 * Maps a player id to seat 1, 2 or 3 by comparing it with GlobalBean's users in that order,
	 * and returns -1 if none matches; seat 0 is never checked.
	 */
	private static int getPosicionById(int id){
		// For an id equal to seat 2's user id the result is 2; an id found nowhere keeps -1, so
		// waitYourTurn's turn test then never succeeds.
		int ret = -1;
		// Every call reads seats 1 to 3 until a match is found, so those seats must be filled when
		// this runs.
		if (id == GlobalBean.getUsuario(1).getId()){
			ret = 1;
		} else if (id == GlobalBean.getUsuario(2).getId()){
			ret = 2;
		} else if (id == GlobalBean.getUsuario(3).getId()){
			ret = 3;
		}			
		return ret;
	}
	
	/**
	 * Blocks the calling thread until the seat of id_jugador holds the game's turn or
	 * partida.isMienting is true, giving up after 25 sleeps; numcase only tags the report.
	 */
	private static void waitYourTurn(Partida partida, int id_jugador, int numcase){
		// The id is turned into a seat here because getTurno is compared with a seat, not with a
		// player id.
		int id = getPosicionById(id_jugador);
		// count grows by one for each sleep that finishes, so it measures wait time in steps of
		// 400 ms.
		int count = 0;
		// Example: seat 2 with turn 1 keeps looping until the turn becomes 2 or isMienting turns
		// true; a seat of -1 can only leave through isMienting or the timeout.
		while (id!=partida.getTurno() && !partida.isMienting){
			try {
				// This sleep runs on whichever thread calls waitYourTurn; the GCM cases call it
				// on the message thread before they post to the UI thread, which stays free.
				Thread.sleep(400);
				// An interrupted sleep throws before this line, so that pass does not count toward
				// the limit.
				count++;
				// Twenty-five sleeps of 400 ms is about 10 s; the report carries the game's uuid,
				// the case number and the current isMienting value, and then the loop stops.
				if (count==25){
					ErrorHilo errMgr = new ErrorHilo(new ErrorBean(partida.getUuid(),"ComandosComunes","Case "+numcase,"ROMPO EL BUCLE isMienting->"+partida.isMienting, Arrays.toString(Thread.currentThread().getStackTrace())));
					errMgr.start();
					break;
				}
			} catch (InterruptedException e) {
				// An interruption is only printed; the loop goes on waiting instead of returning.
				e.printStackTrace();
			}
		}		
		
		// count only reaches 25 through the break above, so this refresh happens only when the
		// wait timed out, not when the turn arrived, and while a board is still open.
		if (count>=25 && GCMIntentService.tablero_activity instanceof TableroOnlineActivity){
			((TableroOnlineActivity)GCMIntentService.tablero_activity).getTableroview().refrescaPartida(true);
		}
	}

}
