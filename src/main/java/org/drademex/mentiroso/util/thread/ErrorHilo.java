/*
 * Sends an ErrorBean to the server on its own thread through ConnectionManager.postDataError,
 * passing no Activity.
 */
package org.drademex.mentiroso.util.thread;

import org.drademex.mentiroso.util.manager.ConnectionManager;

public class ErrorHilo extends Thread {
	
	ErrorBean error;
	
	public ErrorHilo(ErrorBean err)
	{
		error = err;
	}

	public void run ()
	{
		ConnectionManager con = new ConnectionManager(null);
		con.postDataError(error);
	}
}
