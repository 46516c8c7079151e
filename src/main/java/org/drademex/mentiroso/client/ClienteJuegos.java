package org.drademex.mentiroso.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.drademex.mentiroso.tablero.ComandosComunes;
import org.drademex.mentiroso.tablero.TableroOnlineActivity;
import org.drademex.mentiroso.util.GlobalBean;

/**
 * Socket client that reads newline-terminated commands on its own thread and forwards them to
 * ComandosComunes. It retries the connection up to vecesReconecta times.
 */
public class ClienteJuegos extends Thread {

	/**
	 * Static, so creating any instance overwrites the host and port for every instance.
	 */
	private static int SERVERPORT = GlobalBean.getServidorSocketPuerto();
	private static String SERVER_IP = "localhost";
	BufferedReader   input;
	private Socket socket;
	private int vecesReconecta = 8;
	private int reconexion = 0;
	
	private boolean conectado = false;
	private boolean reconectando = false; 

	boolean termina = false;
	
	private String comandoInicial;
	
	private final ExecutorService envios = Executors.newSingleThreadExecutor();
	
	TableroOnlineActivity act;

	public ClienteJuegos(String ip, int puerto, String comandoInicial, TableroOnlineActivity act) {
		SERVER_IP = ip;
		SERVERPORT = puerto;
		this.comandoInicial = comandoInicial;
		this.act = act;
		
	}

	/**
	 * Connects on a fresh thread so the caller is never blocked by DNS or the connect call, and
	 * returns that thread. After a failure lee() still starts the reader, which reads the missing
	 * input as a lost connection.
	 */
	public Thread conecta() {

		Thread t = new Thread() {
			
			@Override
			public void run() {
				try {
					InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
					socket = new Socket(serverAddr, SERVERPORT);
					
					 // Leo lo que me envian
		            input = new BufferedReader( new InputStreamReader ( socket.getInputStream( )));
					
		            // The initial command is sent on each connect, including reconnections.
		            envia(comandoInicial);
		            
					reconectando = false;
					conectado = true;
					
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				lee();
			}
		};
		t.start();
		return t;
	}

	/**
	 * Setting termina stops the read loop after its current readLine returns. Closing the socket
	 * makes that call fail.
	 */
	public void desconecta() {
		try {
			if(socket!=null) {
				socket.close();
			}
			conectado = false;
			termina = true;
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns false when the socket is still null. The line is written on the sender thread, in
	 * the order given, never on the caller's (the UI) thread. A new PrintWriter wraps the stream
	 * on every line.
	 */
	public boolean envia(final String env) {
		
		if(GlobalBean.isDebug())
			System.out.println("Cliente enviando "+env);
		final Socket s = socket;
		envios.execute(new Runnable() {
			public void run() {
				try {
					OutputStream outstream = s.getOutputStream();
					PrintWriter out = new PrintWriter(outstream);
					out.println(env);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		return s != null;
	}
	
	/**
	 * A Thread can only be started once, so reconnects reuse the reader already running instead of
	 * starting it again.
	 */
	public void lee() {
		if (getState() == Thread.State.NEW) {
			 start();
		}
	}

	@Override
	public void run() {

		String read= "";
        
		while (!Thread.currentThread().isInterrupted() && !termina) {
            
            try {
            	
    			if(GlobalBean.isDebug())
    				System.out.println("Cliente preparado para leer");
            	
            	read= input == null ? null : input.readLine( );
            	
            	// readLine returns null at end of stream, which means the server closed the
            	// connection. The counter is never reset after a successful reconnect.
            	if(read==null && reconexion<vecesReconecta) {
            		//Conexion perdida, se reintenta
            		conectado = false;
        			reconectando = true;
            		reconexion++;
            		// One attempt at a time, a second apart: the next readLine uses the reader the
            		// attempt brings, or the old one again if it failed.
            		try {
            			Thread.sleep(1000);
            			conecta().join();
            		} catch (InterruptedException ie) {
            			termina = true;
            		}
        			
        			if(GlobalBean.isDebug())
        				System.out.println("Cliente|reconectando: "+reconexion);
        			
        			continue;
            	} else if(read==null && reconexion == vecesReconecta) {
            		termina = true;
            		continue;
            	}
            	
    			if(GlobalBean.isDebug())
    			System.out.println("Cliente - leido: "+read);

            	
				// Order matters because startsWith is a prefix test: the ACK and OK checks must
				// come before JUEGA, MIENTE and DESCARTA, or "JUEGAACK" would be handled as JUEGA.
				// A bare TIME command matches no branch and is ignored.
				if(read.startsWith(ClienteComandos.refrescaOK)) {
					//CONFIRMACION REFRESCA
					ComandosComunes.ejecutaComando(act, read);
					
				} else if(read.startsWith(ClienteComandos.refrescaKO)) {
					//CONFIRMACION REFRESCA
					ComandosComunes.ejecutaComando(act, read);
					
				} else if(read.startsWith(ClienteComandos.movimiento)) {
					//LLEGA MOVIMIENTO, PASO TODO POR GCM
					ComandosComunes.ejecutaComandoGCM(act, read);
					
				} else if(read.startsWith(ClienteComandos.robaOK)) {
					//ACK ROBA
					ComandosComunes.ejecutaComando(act, read);
					
				} else if(read.startsWith(ClienteComandos.mienteACK)) {
					//ACK MIENTE
					ComandosComunes.ejecutaComando(act, read);
					
				} else if(read.startsWith(ClienteComandos.juegaACK)) {
					//ACK JUEGA
					ComandosComunes.ejecutaComando(act, read);
					
				} else if(read.startsWith(ClienteComandos.descartaACK)) {
					//ACK DESCARTA
					ComandosComunes.ejecutaComando(act, read);
					
				} else if(read.startsWith(ClienteComandos.juega)) {
					//LLEGA JUEGA, PASO TODO POR GCM
					ComandosComunes.ejecutaComandoGCM(act, read);
					
				} else if(read.startsWith(ClienteComandos.miente)) {
					//LLEGA MIENTE, PASO TODO POR GCM
					ComandosComunes.ejecutaComandoGCM(act, read);
					
				} else if(read.startsWith(ClienteComandos.descarta)) {
					//LLEGA DESCARTA, PASO TODO POR GCM
					ComandosComunes.ejecutaComandoGCM(act, read);
					
				} else if(read.startsWith(ClienteComandos.fin)) {
					//LLEGA FINAL, PASO TODO POR GCM
					ComandosComunes.ejecutaComandoGCM(act, read);
					
				} else if(read.startsWith(ClienteComandos.expira)) {
					//LLEGA EXPIRA, PASO TODO POR GCM
					ComandosComunes.ejecutaComandoGCM(act, read);
					
				} else if(read.startsWith(ClienteComandos.refrescaTiempoACK)) {
					//CONFIRMACION TIEMPO
					ComandosComunes.ejecutaComando(act, read);
					
				}
                
            } catch (IOException e) {
                e.printStackTrace();
                
                // A failed read is a lost connection too, whatever the last line read was, unless
                // desconecta closed the socket.
                if(!termina && !socket.isClosed() && reconexion<vecesReconecta) {
            		//Conexion perdida, se reintenta
            		conectado = false;
        			reconectando = true;
            		reconexion++;
            		try {
            			Thread.sleep(1000);
            			conecta().join();
            		} catch (InterruptedException ie) {
            			termina = true;
            		}
        			
        			if(GlobalBean.isDebug())
        				System.out.println("Cliente|reconectando: "+reconexion);
                } else {
                	termina = true;
                }
                
            }
        }
		conectado = false;
		
		if(GlobalBean.isDebug())
				System.out.println("Cliente|terminado");
    }

	public boolean isReconectando() {
		return reconectando;
	}

	public boolean isConectado() {
		return conectado;
	}

	public static void main(String[] args) {

		ClienteJuegos cli = new ClienteJuegos("www.game.example",
				8090, null, null);
		
		for (int i = 0; i < 5; i++) {
			cli.conecta();
	
			cli.envia("Hola");
			
			try {
				Thread.sleep(5000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cli.desconecta();
		}
	}
}
