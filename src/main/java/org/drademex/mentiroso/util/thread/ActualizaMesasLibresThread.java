package org.drademex.mentiroso.util.thread;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.util.GlobalBean;

/**
 * Periodically asks the activity to refresh the table list on the UI thread until stopped.
 */
public class ActualizaMesasLibresThread extends Thread {
	
	private MentirosoActivity activity;
	private volatile boolean running = true;
	private int segundos = 1;
	
	/**
	 * Constructor.
	 * @param activity MentirosoActivity que llama a la clase
	 * @param segundos numero de segundos que espera entre ciclos
	 */
	public ActualizaMesasLibresThread(MentirosoActivity activity, int segundos)
	{
		this.activity = activity;
		this.segundos = segundos;
		
		if (segundos==0)
			running = false;
	}
	
    public void run() { // run the Thread
    	while(running) {
    		
    		// esperar varios segundos
    		try{
    			Thread.sleep(segundos * 1000);
    		}catch (Exception e){
    			GlobalBean.d(e.toString());
    		}
    		
    		// refrescar la lista de mesas
    		if (running)
    			{
    				
    			
    				activity.runOnUiThread(new Runnable() {
			            public void run() {
			            	activity.refrescaLista(false);    
			            }
			        });
    				
    				System.out.println("Hilo Refrescada");
    			}
    		    		
    	}
    }

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
