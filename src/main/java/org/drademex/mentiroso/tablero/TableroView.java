/*
 * Shows the board of a card game for the local player, who always sits at seat 0 of partida, and
 * turns touches into game actions. The constructor reads the game id and player count from the
 * launching Intent and prepares the board size, avatar images and the list of card labels.
 * onTouchEvent lets the local player pick a card or button on ACTION_DOWN, drag it on ACTION_MOVE
 * and drop it on ACTION_UP, all through the shared partida object. The end-of-game and
 * confirmation screens all go through openTransparentActivity. It fills the global
 * ParametrosActivityBean with text, buttons and an optional board snapshot, then starts
 * TransparentActivity for a result. partida is read without a null check, so it has to be assigned
 * before the first touch or dialog.
 */
package org.drademex.mentiroso.tablero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.chat.ChatActivity;
import org.drademex.mentiroso.client.ClienteJuegos;
import org.drademex.mentiroso.tablerooffline.TableroOfflineActivity;
import org.drademex.mentiroso.tienda.BillingBean;
import org.drademex.mentiroso.tienda.ComplementoBean;
import org.drademex.mentiroso.tienda.TiendaActivity;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ImageUtil;
import org.drademex.mentiroso.util.ParametrosActivityBean;
import org.drademex.mentiroso.util.listview.ImageLoader;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.SoundManager;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.drademex.mentiroso.util.thread.ParpadeaBolitaThread;
import org.drademex.mentiroso.util.thread.ParpadeaThread;
import org.drademex.mentiroso.util.thread.WaitingThread;

public class TableroView extends View implements SurfaceHolder.Callback {
	Activity cont;
	private SoundManager soundManager;
	
	public Partida partida;
	/**
	 * Not read anywhere in this class.
	 */
	public int vez = -1;
	boolean refrescaPartidaActualizaPuntos = true;
	boolean refrescaPartidaReparte = true; 
	public String waitingText = " ";
	public String initWaitingText = " ";
	public String waitingText_sta1 = "", waitingText_sta2 = "";
	public boolean primeraJugada = true; 
	ClienteJuegos cliSocket;
	public String latencia_ok = "", latencia_ko = "", latencia_m = "";
	/**
	 * Holds the estado of the last dialog started by openTransparentActivity, so the same estado
	 * is not launched twice in a row; -1 means no dialog has been opened yet.
	 */
	public int transparentActivityOpened = -1; 
	public ConfiguracionManager cm;
	ParpadeaBolitaThread parpadeaBolitaThread;
	WaitingThread waitingthread;
	ParpadeaThread parpadeathread;
	MensajesManager msg;
	public ImageLoader imageLoader;
	public ProgressDialog progressDialog;

	
	public Dimension dim;
	protected boolean drawTurno;
	protected int NUM_JUG;
	
	ProgressDialog pg;
	
	private boolean bolitaVisible;
	int turno, estado, mano, jugada,  contador ;
	/**
	 * Display labels for card values 0 to 9, in value order until quitaLista_numeros removes
	 * entries; juega indexes into the current contents.
	 */
	protected CharSequence[] lista_numeros;
	public MensajesManager mm;
	/**
	 * Count of unread chat messages, shown as a badge on the hosting TableroOnlineActivity and
	 * sent to the dialog as an extra.
	 */
	int newChatMsj;
	protected ImageView[] usuarioImageView;
	/**
	 * Passed to startActivityForResult for the dialog; it is never assigned in this class, so it
	 * keeps Java's default of 0 unless set elsewhere in the package.
	 */
	int requestCode;
	String id_partida;




	
	public TableroView(Activity context) {
		super(context);
		
		cont = context;
		soundManager = GlobalBean.getSoundManager();
		cm = new ConfiguracionManager(cont);
		msg = new MensajesManager(cont);
		
		imageLoader = new ImageLoader(cont.getApplicationContext());
		setBackgroundColor(Color.BLACK );
	    this.setFocusable(true);
	    System.gc();
	    // The game id is later sent both to ChatActivity and to the dialog Intent.
	    id_partida = ((Activity)getContext()).getIntent().getStringExtra("org.drademex.mentiroso.tablero.id_partida"); 
	    // Falls back to a second extra key and then to 4, so if the Intent carries neither extra
	    // the board is set up for 4 players.
	    NUM_JUG = ((Activity)getContext()).getIntent().getIntExtra("org.drademex.mentiroso.tablero.NUM_JUG",((Activity)getContext()).getIntent().getIntExtra("org.drademex.mentiroso.num_jug",4));
	    dim = GlobalBean.getDim();
	    // Reuses the global Dimension when one exists; otherwise it builds one from the default
	    // display size and the resources.
	    if (dim == null) { 
			Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay(); 
			dim = new Dimension (display.getWidth(),display.getHeight(),getResources());
	    };
	    // Recomputed on every construction because it depends on the player count of this game.
	    dim.calculaBanderas(NUM_JUG);
	    drawTurno = false;
		pg = new ProgressDialog((Activity)getContext());
		pg.setMessage(dim.getRes().getString(R.string.text_loading));
		// The drawing cache is what openTransparentActivity snapshots to build the blurred board
		// image for dialogs 11 and 12.
		this.setDrawingCacheEnabled(true);
		bolitaVisible = true;
	    this.waitingText_sta1 = dim.getRes().getString(R.string.ta_esperando_robe1);
	    this.latencia_ok = dim.getRes().getString(R.string.ta_latencia_ok);
	    this.latencia_m = dim.getRes().getString(R.string.ta_latencia_m);
	    this.latencia_ko = dim.getRes().getString(R.string.ta_latencia_ko);
	    this.initWaitingText = " ";
		mm = new MensajesManager(getContext());
		
		
		GlobalBean.d("MainGamePanel create: turno="+Integer.toString(turno));
		// Builds one label per card value 0 to 9 through Carta.traduceCarta, so juega can map a
		// list index back to a value with destraduceCarta.
		lista_numeros = new CharSequence[] {Carta.traduceCarta(0),Carta.traduceCarta(1),Carta.traduceCarta(2),
				Carta.traduceCarta(3),Carta.traduceCarta(4),Carta.traduceCarta(5),Carta.traduceCarta(6),
				Carta.traduceCarta(7),Carta.traduceCarta(8),Carta.traduceCarta(9)};
		
		// One avatar view per player, each starting with the default no-user image with rounded
		// corners (radius argument 8).
		usuarioImageView = new ImageView[NUM_JUG];
		for (int i = 0; i < NUM_JUG; i++) {
			usuarioImageView[i] = new ImageView(cont);
			usuarioImageView[i].setImageBitmap(ImageUtil.getRoundedCornerBitmap(dim.getRes().getDrawable(R.drawable.no_user_image),8,true));
		}

		

	}
	
	/**
	 * which is an index into the current lista_numeros, not a card value: once quitaLista_numeros
	 * has removed the label for 3, index 3 points at the label for 4, which destraduceCarta turns
	 * back into 4 before it is played for seat 0.
	 */
	public void juega(int which) {
		this.partida.juega(0,Carta.destraduceCarta(lista_numeros[which].toString()),true);
	
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) { // Drag & Drop
		// Records whether this event hit a card or button; the opponent-avatar check below runs
		// only when it stays false.
		boolean touched = false;


		// The drag-and-drop and full button set are handled only when it is seat 0's turn and the
		// automatic player is not moving; every other case falls to the reduced button handling in
		// the else branch.
		if (partida.getTurno() == 0 && !partida.isMueveAndroid()) {
			
			//es el turno local
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    //Busca la carta que se ha tocado
				for (int i=0; i< partida.cartas_mesa[0].size() && partida.getTurno() == 0 && partida.mis_cartas_centro.size() < 3; i++ ) { //Por cada una de las cartas de la mesa...
				   // Hit-tests each of the local player's cards in order and stops at the first
				   // hit. The loop does not run at all once three cards already sit in
				   // mis_cartas_centro, so no fourth card can be picked up.
				   touched = (partida.cartas_mesa[0].get(i).handleActionDown((int)event.getX(), (int)event.getY()));
					  if (touched) {
						  // Size 1 marks the card as being dragged; it goes back to size 0 when it
						  // is released.
						  partida.cartas_mesa[0].get(i).setTamano(1);
						  GlobalBean.d("onTouchEvent: tocada la carta: "+ Integer.toString(i));
						  break;
					  }
					} // Fin del for de las cartas
				if (!touched) { //Si no toca la carta mira si toca el boton...
					   // Tests buttons 0 to 7 in order and acts on the first hit; only buttons 2,
					   // 3, 4, 5 and 7 have an action, and the rest are just logged.
					   for (int i=0; i<=7;i++) { //Por cada uno de los botones...
						   touched = (partida.botones[i].handleActionDown((int)event.getX(), (int)event.getY()));
						  if (touched) {
							 
							  switch (i) { //Dependiendo del boton...
							  	case 2: 
							  			soundManager.playSound(SoundManager.PULSABOTONERA); //El de rendirse
								  			rendirse();
								  		    break;
							   case 4: soundManager.playSound(SoundManager.PULSABOTONERA); //El de mentir
							    		partida.miente(true);
							    		break;
							   case 5: soundManager.playSound(SoundManager.PULSABOTONERA); //El de jugar/Eligir carta
				    					// A negative mano means no card value has been declared
				    					// yet, so EligeCartaActivity is opened with request code
				    					// 101 and the count of cards in the centre; otherwise the
				    					// cards are played with -1 as the value.
				    					if (partida.getMano()<0) {
				    						Intent intentElige = new Intent(cont, EligeCartaActivity.class);
				    						intentElige.putExtra("NUM", partida.mis_cartas_centro.size());
				    						// The chooser result returns to whichever host
				    						// activity type this view belongs to; any other
				    						// Activity subclass would fail the second cast.
				    						if (cont instanceof TableroOnlineActivity)
				    							((TableroOnlineActivity)cont).startActivityForResult(intentElige, 101); 
				    						else 
				    							((TableroOfflineActivity)cont).startActivityForResult(intentElige, 101); 
				    					}
				    					else {
				    						partida.juega(0,-1,true);
				    					}
							    		break;
							   case 7: 
								    		soundManager.playSound(SoundManager.PULSABOTONERA); //El de descartar
								    		// Discards using the first entry of cuentaCartas as
								    		// the count for seat 0.
								    		int cuenta[] = partida.cuentaCartas();
								    		partida.descarta(0, cuenta[0],true);
								    		break;
							   // Opening the chat clears the unread counter and badge, starts
							   // ChatActivity for this game id, and releases button 3 at once
							   // because no ACTION_UP reaches this view while the chat is on top.
							   case 3: newChatMsj = 0;
							    	    	partida.soundManager.playSound(SoundManager.PULSABOTONERA); //El de chatear
												((TableroOnlineActivity)getContext()).setBadgeText(newChatMsj);
						                    	Intent intentChat = new Intent(getContext(), ChatActivity.class); 
						                    	intentChat.putExtra("org.drademex.mentiroso.chat.partida",id_partida);
												getContext().startActivity(intentChat);
												partida.botones[3].setTouched(false);
							   	    			break;
							   default:
							  } // Fin del switch (i)
							  GlobalBean.d("onTouchEvent: tocada el boton: "+ Integer.toString(i));
							  break;  // Use a break to stop repeating the test for other buttons.
				 		  } // Fin del if (touched) si se ha tocado el boton...
					} // Fin del for de los botones
				  } // Fin del if (!touched) si no se ha tocado la carta...
		  } // Fin del  if (event.getAction() == MotionEvent.ACTION_DOWN) le ha dado...
		  // If a drag is currently in effect...
		  //Si ya le ha dado a una carta y la esta moviendo...
		  if (event.getAction() == MotionEvent.ACTION_MOVE) {
			  // Every card still flagged as touched follows the finger. It is drawn pluscarta
			  // pixels above the touch point, so the card sits above where the finger is.
			  for (int i=partida.cartas_mesa[0].size()-1; i>=0; i--) {
			    if (partida.cartas_mesa[0].get(i).isTouched()) {
				  partida.cartas_mesa[0].get(i).setTamano(1);
				  partida.cartas_mesa[0].get(i).setX((int)event.getX());
				  partida.cartas_mesa[0].get(i).setY((int)event.getY() - Math.round(getResources().getDimension(R.dimen.pluscarta)));
				  GlobalBean.d("onTouchEvent: muevo la carta: "+ Integer.toString(i)
						  + " X="+ Integer.toString((int)event.getX())
						  + " Y="+ Integer.toString((int)event.getY()));
		 	
		 		} // Fin del if (isTouched()) ...
		 	 } // Fin del for de las cartas
		 }
		  //Si ya le ha dado a una carta y la ha soltado...
		  if (event.getAction() == MotionEvent.ACTION_UP) {
			 
			// Cuando suelta la carta
				   
		    	partida.botones[0].setTouched(false);
		    	// Buttons 0 to 6 lose their pressed state on any release, whether or not a card
		    	// was dragged.
		    	partida.botones[1].setTouched(false);
		    	partida.botones[2].setTouched(false);
		    	partida.botones[3].setTouched(false);
		    	partida.botones[4].setTouched(false);
		    	partida.botones[5].setTouched(false);
		    	partida.botones[6].setTouched(false);
		    	
				  for (int i=0; i< partida.cartas_mesa[0].size(); i++) { //Por cada una de mis cartas
			    
				    if (partida.cartas_mesa[0].get(i).isTouched()) {
				    	Carta c_mueve = partida.cartas_mesa[0].get(i);
				    	c_mueve.setTamano(0);
				    // A card dropped with its x,y inside rect_centro is handed to
				    // partida.mueveCarta for seat 0. Any other drop puts it back at its original
				    // position, clears its touched flag and vibrates.
				    if ( (partida.rect_centro).contains(c_mueve.getX(), c_mueve.getY())) { //Si la suelto en el area de centro
				    	partida.mueveCarta(i,0);
				    		} else { //Si la suelto fuera del area
				    			partida.cartas_mesa[0].get(i).setX(partida.cartas_mesa[0].get(i).getOrig_x()); //la devuelve a sitio original
				    	    		partida.cartas_mesa[0].get(i).setY(partida.cartas_mesa[0].get(i).getOrig_y());
				    	    		partida.cartas_mesa[0].get(i).setTouched(false);
				    	    		GlobalBean.d("onTouchEvent: Devuelve a su sitio="+ Integer.toString(i)
									  + " Orig_x:"+ Integer.toString(partida.cartas_mesa[0].get(i).getOrig_x())
									  + " Orig_y:"+ Integer.toString(partida.cartas_mesa[0].get(i).getOrig_y())); 
				    	    		partida.vibra();
				    			}
				    		} //Fin del if (isTouched()) ...
				    } // Fin del for de mis cartas
				   
				}
			  
			  //Si le da click a la imagen del adversario...
			  if (!touched)
				  if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
					  // The opponent's picture can be opened only when the billing profile allows
					  // it and the press lands in the top-right square of side
					  // getLadoImagenTablero. With width 480 and side 80, x must be in 401..479
					  // and y in 1..79, because the bounds are strict.
					  if (GlobalBean.getUsuario().getBilling().isPuedeVerOponente()) {
						  if ((int)event.getX()>(dim.getWidth()-dim.getLadoImagenTablero()) && (int)event.getX()<(dim.getWidth()) &&
								  (int)event.getY()>0 && (int)event.getY()<dim.getLadoImagenTablero()) {
								// A profile id of "0" means there is no opponent profile to show,
								// so the tap is ignored.
								if (!("0".equals(GlobalBean.getOponente().getIdPerfil()))) {
									
					        		ComplementoBean comp = GlobalBean.getUsuario().getBilling().getCaracteristicaByTag(BillingBean.VerOponente);
					        		
					        		
					        		// With enough coins for the VerOponente item a confirmation is
					        		// shown; with too few, or when the item is missing, an alert
					        		// offers to open TiendaActivity.
					        		if (comp != null && GlobalBean.getUsuario().getBilling().getCoins() >= comp.getPrecio()) { // Ver al oponente
					        			
					        			
					        			
					        			DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
					        			    
					     			    @Override
					     			    public void onClick(DialogInterface dialog, int which) {
					     			    	 }
					     			    
					     			  };

					     			  DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
					     			       
					     			    @Override
					     			    public void onClick(DialogInterface dialog, int which) {
					     			    	 }
					     			  };
					        			

									 // The item price replaces every "XX" in the description
									 // string, and this second lookup relies on the same non-null
									 // item checked just above.
									 String strImagenDes=cont.getString(R.string.bil_msg_imagen_grandedes).replaceAll("XX", GlobalBean.getUsuario().getBilling().getCaracteristicaByTag(BillingBean.VerOponente).getPrecio()+"");
									 msg.showConfirm(cont.getString(R.string.bil_msg_imagen_grande), strImagenDes, yes, no);
									
					        		} else {
			        	 				AlertDialog alertDialog = new AlertDialog.Builder(cont).create();
			        			    	alertDialog.setTitle(cont.getString(R.string.app_name));
			        			    	alertDialog.setMessage(cont.getString(R.string.bil_not_coin));
			        			    	alertDialog.setButton2(cont.getString(R.string.tienda),new DialogInterface.OnClickListener() {
			        	 					   @Override
			        	 					   public void onClick(DialogInterface dialog, int which) {
			        		 				           		Intent intent=new Intent(cont,TiendaActivity.class);
			        		  				           		cont.startActivity(intent);
			        		  				          }
			        		  			 				});


			        			    	alertDialog.setIcon(R.drawable.shop);
			        			    	alertDialog.show();
					        		}
					        		
								}											
						}
					  }									
					}			
		} else  {
			//no es el turno local
			if (!touched)
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
						   for (int i=0; i<5;i++) { //Por cada uno de los botones...
							   // Out of turn only buttons 0 to 4 are hit-tested; of these only
							   // chat, surrender and the liar sound react.
							   touched = (partida.botones[i].handleActionDown((int)event.getX(), (int)event.getY()));
							  if (touched) {
								  
								  switch (i) { //Dependiendo del boton...
								  	// Out of turn, button 4 (liar) only plays its sound.
								  	case 4:  partida.soundManager.playSound(SoundManager.PULSABOTONERA); //El de post_it
								  		break;
									case 2:  
						    					partida.soundManager.playSound(SoundManager.PULSABOTONERA); //El de rendirse
							    				 rendirse();
									    		break;
									case 6:  	partida.botones[6].isEnable();
							    		break;
									case 3: 
										newChatMsj = 0;
								    	    	partida.soundManager.playSound(SoundManager.PULSABOTONERA); //El de chatear
									     		((TableroOnlineActivity)getContext()).setBadgeText(newChatMsj);
										
								                    	Intent intentChat = new Intent(getContext(), ChatActivity.class); 
								                    	intentChat.putExtra("org.drademex.mentiroso.chat.partida",id_partida);
														getContext().startActivity(intentChat);
														partida.botones[3].setTouched(false);
									   	    			break;

									 default:
								  } // Fin del switch (i)
								  GlobalBean.d("onTouchEvent: tocada el boton: "+ Integer.toString(i));
								  break; // Use a break to stop repeating the test for other buttons.
					 		  } // Fin del if (touched) si se ha tocado el boton...
						} // Fin del for de los botones
					    
		  			 // The out-of-turn release resets the same button states as the local-turn
		  			 // release.
		  			 if (event.getAction() == MotionEvent.ACTION_UP) {
					    	partida.botones[0].setTouched(false);
					    	partida.botones[1].setTouched(false);
					    	partida.botones[2].setTouched(false);
					    	partida.botones[3].setTouched(false);
					    	partida.botones[4].setTouched(false);
					    	partida.botones[5].setTouched(false);
					    	partida.botones[6].setTouched(false);
						} // Fin de If
	    } // Fin del else no es el turno local
		
	 
		// Redraws after every event and returns true, so the view keeps receiving the MOVE and UP
		// events of a gesture it started.
		invalidate(); 
		return true;
	
	}
	
	
	
	/**
	 * Shows dialog state 3 for the given turn. Since offline is passed as true, the dialog's
	 * handlers never disconnect the socket on this path.
	 */
	public void expira(int turno) {
		
		openTransparentActivity(3, turno, true);
		
	}
	
	
	/**
	 * Shows dialog state 8 using the turno field, with offline true; accepting then only sets
	 * result 1 and finishes the host.
	 */
	public void suspende() {
	
		
			openTransparentActivity(8, turno, true);
		
	}
	
	/**
	 * Shows dialog state 11, which asks whether board changes should be lost and shows the board
	 * snapshot behind the question.
	 */
	public void pierdeCambios() {
		
		
		openTransparentActivity(11, turno, true);
	
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, 
	int format, int width, int height) { }
	
	
	/**
	 * The SurfaceHolder callbacks only log or do nothing; drawing relies on the normal View
	 * invalidate cycle.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		GlobalBean.d("Surface is being created");

		
	}
	
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	
	}
	
	@Override
	    public void onWindowFocusChanged(boolean hasWindowFocus) {
	        super.onWindowFocusChanged(hasWindowFocus); 
	        
	    }
	
	
	
	/**
	 * Sets the unread chat count and mirrors it on the host badge; the host must be a
	 * TableroOnlineActivity or the cast fails.
	 */
	public void setNewChatMsj(int newChatMsj) {
		
		((TableroOnlineActivity)getContext()).setBadgeText(newChatMsj);
		this.newChatMsj = newChatMsj;
		this.invalidate();
	}

	/**
	 * Increments before updating the badge, so the badge shows the new total: 2 unread becomes 3.
	 */
	public void plusNewChatMsj() {
				
		this.newChatMsj++;
		((TableroOnlineActivity)getContext()).setBadgeText(newChatMsj);
		this.invalidate();
	}
	
	
	public String getId_partida() {
		return id_partida;
	}

	public void setId_partida(String id_partida) {
		this.id_partida = id_partida;
	}

	
	

	
	public int getEstado() {
		return estado;
	}
	
	
	/**
	 * Each call flips bolitaVisible, so two calls in a row leave it as it was.
	 */
	public void parpadeaBolita() {
		if (this.bolitaVisible) 
			this.bolitaVisible = false;
			else 
				this.bolitaVisible = true;
	}
	
	public  void setBolitaVisible(boolean bolitaVisible) {		
			this.bolitaVisible = bolitaVisible;
	}
	
	/**
	 * estado picks both the dialog content and what its buttons do, and the anonymous listeners
	 * capture estado, turno and offline as they are at the time of the call. offline controls
	 * whether accepting or cancelling disconnects the socket, and it also picks the result code in
	 * state 10.
	 */
	protected void openTransparentActivity(final int estado, final int turno, final boolean offline) {
		// Destroying the cache before rebuilding makes the snapshot show the current frame instead
		// of an older cached one.
		this.destroyDrawingCache();
		this.buildDrawingCache();
		Bitmap bmp = this.getDrawingCache();
		
	 	  // calculate the scale - in this case = 0.4f
        float scaleWidth = ((float) 0.4);
        // Both axes are scaled to 40 percent, so the snapshot is a small preview of the board.
        float scaleHeight = ((float) 0.4);
        // createa matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.setScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = null;
		try {
			// Copies the full width and the top 90 percent of the height, then scales it: a 480 by
			// 800 board gives a 480 by 720 region, which becomes about 192 by 288 pixels.
			resizedBitmap = Bitmap.createBitmap(
			                            bmp, 0, 0, dim.getWidth(), (int) (dim.getHeight ()*0.90), matrix, true);
		}
		catch (NullPointerException ne) { new ErrorHilo( new ErrorBean("TABLEROOFFLINEVIEW", "openTransparentActivity", "Linea 449", ne.getMessage()+ " " + ne.getCause(), Arrays.toString(Thread.currentThread().getStackTrace())) ).start(); 
		}

		
		// The same Intent starts the dialog and is handed back as result data by the button
		// handlers, which is why it is final.
		final Intent intent = new Intent(cont, TransparentActivity.class);
		ParametrosActivityBean par = GlobalBean.getParametrosActivity();
		// The parameter bean is global and reused by every dialog, so it is cleared before this
		// dialog's text, buttons and flags are set.
		par.limpia();
		View.OnClickListener aceptar = new View.OnClickListener() {
			
			

		     
		    public void onClick(View v) {

		    			Activity activity = (Activity) v.getContext();
			            
		    			soundManager.playSound(SoundManager.PULSABOTONERA);
			            
			          // The accept action depends on the estado captured when the dialog was
			          // built; states 0 and 3 also send a new-game request with the same move time
			          // and player count before closing.
			          switch (estado) {
			              case 0: /* La partida ha acabado, jugar otra vez */
									enviaOtraVez(String.valueOf(partida.getTiempoMovimiento()),String.valueOf(partida.getNUM_JUG()));
									activity.setResult(1,intent);
									if (GlobalBean.isSocketActivo() && ! offline) {
					            		  cliSocket.desconecta(); 
					            	  } 
									activity.finish();
									break;
			              case 1: /* El turno ha acabado */
			            	  // In state 1 the accept button closes the host only when turno is
			            	  // not 1; with turno 1 the press only plays the sound.
			            	  if (turno != 1) { //si no es mi turno...
			            		  if (GlobalBean.isSocketActivo() && ! offline) {
				            		  cliSocket.desconecta(); 
				            		 
				            	  } 
				
				            	  
	
			                   activity.setResult(1,intent);
			                   activity.finish();
			            	  }
			                                break;
			              // State 2 finishes the host without setting a result code.
			              case 2: /* El turno ha acabado por empate */
			        				activity.finish();
			        				
			                                break;
			              case 3: /* El tiempo del turno ha acabado */
									enviaOtraVez(String.valueOf(partida.getTiempoMovimiento()),String.valueOf(partida.getNUM_JUG()));
									activity.setResult(1,intent);
									if (GlobalBean.isSocketActivo() && ! offline) {
					            		  cliSocket.desconecta(); 
					            	  } 
	
									activity.finish();
									break; 
								case 5: /* El turno ha acabado por rendido */
									if (GlobalBean.isSocketActivo() && ! offline) {
					            		  cliSocket.desconecta(); 
					            	  } 
									activity.setResult(1,intent);
									activity.finish();
									break;
								case 8: /* El turno ha acabado por suspension, yo y yo tengo el otro usuario los puntajes */
									if (!offline) {	
										if (GlobalBean.isSocketActivo() ) {
						            		  cliSocket.desconecta(); 
						            	  } 
										
										activity.setResult(1,intent);
									}
									else activity.setResult(1,intent);
									activity.finish();
									break;
								case 9: /* El turno ha acabado por Rendicion, yo y yo tengo el otro usuario los puntajes */
									if (!offline) {	
										if (GlobalBean.isSocketActivo() ) {
						            		  cliSocket.desconecta(); 
						            	  } 
										
										activity.setResult(1,intent);
									}
									else activity.setResult(1,intent);
									activity.finish();
									break;
								case 10: /* El turno ha acabado porque voy a rendirme */
									// Accepting a surrender records seat 1 as the winner and runs
									// the surrender ending before closing. rendirse passes offline
									// false, so from that path the online branch runs and the
									// result is 1, not 3.
									partida.setGanadorPartida(1);
									partida.finalPartidaRendirse();
									if (offline) {
										activity.setResult(3,intent);
										activity.finish();
										break; 
									} else {
										if (GlobalBean.isSocketActivo() ) {
						            		  cliSocket.desconecta(); 
						            	  } 
										activity.setResult(1,intent);
										activity.finish();
										break;
									}
									
								case 11: /* Se perderan todos los cambios realizados en el tablero si se abandona... */
								
										if (GlobalBean.isSocketActivo() && ! offline) {
						            		  cliSocket.desconecta(); 
						            	  } 
										activity.setResult(1,intent);
										activity.finish();
										break;
								// State 12 returns result 3 whatever the connection state.
								case 12: /* El turno ha acabado por Caida Internte */
									
										
										activity.setResult(3,intent);
									
									activity.finish();
								    break; 
			                          
		            }
		    }
		};
		
		View.OnClickListener cancelar =  new View.OnClickListener() {

		    public void onClick(View v) {
		    	soundManager.playSound(SoundManager.PULSABOTONERA);
		            Activity activity = (Activity) v.getContext();
		            // Cancelling in states 0 and 3 ends the game: it disconnects when online and
		            // returns result 1. States 2, 10, 11 and 12 return 3 and leave partida
		            // unchanged; cancelling in any other state only plays the sound.
		            switch (estado) {
		              case 0: /* La partida ha acabado */
		            	  if (GlobalBean.isSocketActivo() && ! offline) {
		            		  cliSocket.desconecta(); 
		            		 
		            	  } 
		            	  activity.setResult(1,intent);
		            	  activity.finish();
		                       break;
		              case 2: /* Cancelar rendicion propia */
		            	  activity.setResult(3,intent);
		            	  activity.finish();
		                       break;
		              case 3: /* El tiempo del turno ha acabado, pero se ha apuntado.... */
		            	  if (GlobalBean.isSocketActivo() && ! offline) {
		            		  cliSocket.desconecta(); 
		            		 
		            	  } 
		            	  activity.setResult(1,intent);
		            	  activity.finish();		                      
		            	  break;
		              case 10: /*Cancela abandonar partida */    
		            	   activity.setResult(3,intent);
			       	
		            	   activity.finish(); 
		            	   
			       		   
			       			break;
		              case 11: /* no abandona los cambios realizados en el tablero, estos se pierden... */
		            	   
			       			activity.setResult(3,intent);
			                activity.finish();
			                break;
		              case 12: /* Caida Internet, no desea hacer otro toque cancelar  */
			       					activity.setResult(3,intent);
			       				
			       				activity.finish();		       		    
				                      break;
		            }
		    }
		};	
		
		switch (estado) {
		case 0: 
			par.unsetBitmap();
			par.setMuestraChat(false);
			/* La partida ha acabado */
			String strMsg="";
			// A winner of 0 means the local seat won. Offline wins while the user has fewer coins
			// than getLimiteganaoffline add getPrecioCreaPartida coins, and the message mentions
			// the coin.
			if (partida.getGanadorPartida() == 0 ) { 
				 
				if (GlobalBean.getUsuario().getBilling().getCoins() < GlobalBean.getLimiteganaoffline() && offline ) {
				     GlobalBean.getUsuario().getBilling().incrementaCoins(GlobalBean.getPrecioCreaPartida());
				     strMsg=dim.getRes().getString(R.string.ta_enhorabuena)+" "+partida.getPuntos(0)+" "+dim.getRes().getString(R.string.ta_puntos)+"\n\n"+dim.getRes().getString(R.string.ta_ganado1coin)+"\n\n"+dim.getRes().getString(R.string.ta_otravez);
				}
				else {
					if ( partida.isPrivada()	) 
						strMsg=dim.getRes().getString(R.string.ta_enhorabuena)+" "+partida.getPuntos(0)+" "+dim.getRes().getString(R.string.ta_puntos)+"\n\n"+dim.getRes().getString(R.string.ta_otravez)	;
					else 		
						strMsg=dim.getRes().getString(R.string.ta_enhorabuena)+" "+partida.getPuntos(0)+" "+dim.getRes().getString(R.string.ta_puntos);
				}
				par.setTexto(strMsg);
				par.setMuestraGana(true);
				soundManager.playSound(SoundManager.GANAR);
						
				// Only private or offline games offer a yes/no choice to play again; public online
				// games get just an exit button wired to the cancel handler.
				if (partida.isPrivada() || offline) {
					par.setTextoAceptar(dim.getRes().getString(R.string.yes));
					par.setOnAceptar(aceptar);
					par.setTextoCancelar(dim.getRes().getString(R.string.No));
					par.setOnCancel(cancelar);
					
				}
				else {
					par.setTextoCancelar(dim.getRes().getString(R.string.exit_label));
					par.setOnCancel(cancelar);
				}
				
				
			} else {
				if (partida.getGanadorPartida() != 0) {
					par.setTexto(dim.getRes().getString(R.string.ta_losiento)+" "+partida.getPuntos(0)+" "+dim.getRes().getString(R.string.ta_puntos));
					par.setMuestraPierde(true);
	            	soundManager.playSound(SoundManager.PERDER);
					par.setTextoCancelar(dim.getRes().getString(R.string.exit_label));
					par.setOnCancel(cancelar);
				}
			}
							break;
			case 1: /* El turno ha acabado */
					
				
					par.unsetBitmap();
					par.setMuestraReloj(true);
					// Text and exit button are set only when turno is 0; for any other turno the
					// dialog shows just the clock flag.
					if (turno == 0) {
        		par.setTexto(dim.getRes().getString(R.string.ta_esperando));
		       	par.setTextoAceptar(dim.getRes().getString(R.string.exit_label));
				par.setOnAceptar(aceptar);
					}
					break;
			case 3: /* El tiempo del turno ha acabado */
					par.unsetBitmap();
					par.setMuestraReloj(true);
					// Mirrors state 0, but the message reports an expired turn and the offline
					// bonus uses getPrecioApuntaPartida instead.
					if (partida.getGanadorPartida() == 0 ) {
						String strMsg1; 
						if (GlobalBean.getUsuario().getBilling().getCoins() < GlobalBean.getLimiteganaoffline() && offline ) {
						     GlobalBean.getUsuario().getBilling().incrementaCoins(GlobalBean.getPrecioApuntaPartida());
						     strMsg1=dim.getRes().getString(R.string.ta_lehaexpirado)+" "+partida.getPuntos(0)+" "+dim.getRes().getString(R.string.ta_puntos)+"\n\n";
						     strMsg1+=dim.getRes().getString(R.string.ta_otravez)+"\n\n"+dim.getRes().getString(R.string.ta_ganado1coin);
						     
								}
								else {
									strMsg1=dim.getRes().getString(R.string.ta_lehaexpirado)+" "+partida.getPuntos(0)+" "+dim.getRes().getString(R.string.ta_puntos)+"\n\n";
									strMsg1+=dim.getRes().getString(R.string.ta_otravez);
								}
						
						par.setTexto(strMsg1);
						par.setMuestraGana(true);
						soundManager.playSound(SoundManager.GANAR);
						par.setTextoAceptar(dim.getRes().getString(R.string.yes));
						par.setOnAceptar(aceptar);
							par.setTextoCancelar(dim.getRes().getString(R.string.No));
						par.setOnCancel(cancelar);
					} else {
						if (partida.getGanadorPartida() != 0) {
							par.setTexto(dim.getRes().getString(R.string.ta_tehaexpirado)+" "+partida.getPuntos(0)+" "+dim.getRes().getString(R.string.ta_puntos));
							par.setMuestraPierde(true);
	            			soundManager.playSound(SoundManager.PERDER);
							par.setTextoCancelar(dim.getRes().getString(R.string.exit_label));
							par.setOnCancel(cancelar);
						}
					}
					
					break;
			case 5: /* El turno ha acabado por rendido */
				par.unsetBitmap();
          		
				if (turno == 0) {
					// The surrender message always shows a fixed 3 points, not partida's score;
					// turno 0 means the local player surrendered and lost.
					par.setTexto(dim.getRes().getString(R.string.ta_finalizadatehasrendido)+" "+"3"+" "+dim.getRes().getString(R.string.ta_puntos));
					par.setMuestraPierde(true);
	            			soundManager.playSound(SoundManager.PERDER);
				}
				else {
					par.setTexto(dim.getRes().getString(R.string.ta_finalizadaseharendido)+" "+"3"+" "+dim.getRes().getString(R.string.ta_puntos));
					par.setMuestraGana(true);
	            			soundManager.playSound(SoundManager.GANAR);
				}
				par.setTextoAceptar(dim.getRes().getString(R.string.exit_label));
				par.setOnAceptar(aceptar);
				break;
			case 8: /* El turno ha acabado por suspension, yo y yo tengo el otro usuario los puntajes */
				par.unsetBitmap();
                par.setMuestraReloj(true);
                
                par.setTexto(dim.getRes().getString(R.string.ta_tehaexpirado)+" "+partida.getPuntos(0)+" "+dim.getRes().getString(R.string.ta_puntos));
				par.setTextoAceptar(dim.getRes().getString(R.string.exit_label));
				par.setOnAceptar(aceptar);
				break;
			case 9: /* El turno ha acabado por Descnexion, yo y yo tengo el otro usuario los puntajes */
				par.unsetBitmap();
                par.setMuestraReloj(true);
                
                par.setTexto(dim.getRes().getString(R.string.ta_teharendido)+" "+partida.getPuntos(0)+" "+dim.getRes().getString(R.string.ta_puntos));
				par.setTextoAceptar(dim.getRes().getString(R.string.exit_label));
				par.setOnAceptar(aceptar);
				break;
			case 10: /* El turno ha acabado porque voy a rendirme */
				par.setMuestraChat(false);
				par.unsetBitmap();
	            par.setMuestraPierde(true);
            	par.setTexto(dim.getRes().getString(R.string.ta_rendirte));
				par.setTextoAceptar(dim.getRes().getString(R.string.yes));
				par.setOnAceptar(aceptar);
				par.setTextoCancelar(dim.getRes().getString(R.string.No));
				par.setOnCancel(cancelar);
				break; 
			case 11: /* El turno ha acabado pero voy a abandonar la partida... */
					par.setMuestraChat(false);
					// States 11 and 12 show the scaled board snapshot behind the question; it is
					// null if building the snapshot failed above.
					par.setBitmap(resizedBitmap);
							par.setTexto(dim.getRes().getString(R.string.ta_pierdecambios));
							par.setTextoAceptar(dim.getRes().getString(R.string.yes));
							par.setOnAceptar(aceptar);
							par.setTextoCancelar(dim.getRes().getString(R.string.No));
							par.setOnCancel(cancelar);
					
					break;
			case 12: /* ¿Deseas robar? */
					par.setMuestraChat(false);
					par.setBitmap(resizedBitmap);
					par.setTexto(dim.getRes().getString(R.string.ta_desearobar));
					par.setTextoAceptar(dim.getRes().getString(R.string.yes));
					par.setOnAceptar(aceptar);
					par.setTextoCancelar(dim.getRes().getString(R.string.No));
				    par.setOnCancel(cancelar);
					break;
		}
		intent.putExtra("org.drademex.mentiroso.tablero.TApartida",id_partida);
		intent.putExtra("org.drademex.mentiroso.tablero.TAnewChatMsj",newChatMsj);
		// Only a change of estado starts a new dialog: two expira calls in a row with no other
		// dialog between them launch TransparentActivity once.
		if (estado != this.transparentActivityOpened) {
			this.transparentActivityOpened = estado;
			((Activity)getContext()).startActivityForResult(
		intent, requestCode);
		}

	}

	
	/**
	 * Has an empty body here; accept in states 0 and 3 calls it with the move time and player
	 * count as strings.
	 */
	protected void enviaOtraVez(String tiempoMovimiento, String numJugadores) {

		
	}
	
	/**
	 * Rebuilds lista_numeros without every entry equal to numero, keeping the others in order. An
	 * unknown label leaves the contents unchanged, and numero must not be null because equals is
	 * called on it.
	 */
	public void quitaLista_numeros( String numero) { // Para los Numeros
		List<String> l = new LinkedList<String>();
		for (int i=0;i <  lista_numeros.length;i++) 
					 if (!numero.equals(lista_numeros[i].toString()))
			  l.add(lista_numeros[i].toString());
		lista_numeros = l.toArray(new CharSequence[l.size()]);  
	}
	

	public CharSequence[] getListaNumeros() {
		return lista_numeros;
		
	}
	
	/**
	 * Opens the surrender confirmation (state 10) with offline false, so accepting always takes
	 * the online branch of the accept handler.
	 */
	public void rendirse() { 
		
			openTransparentActivity(10, turno, false);
	}
	
	public void finalPartida() {
		
	}
	
}
