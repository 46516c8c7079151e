/*
 * Runs one server request off the UI thread and hands the JSON reply to listeners. doInBackground
 * copies the caller's parameters, appends the current user's ID, token and email from GlobalBean,
 * and sends them through ConnectionManager, using sendPost only after setPost(true). onPostExecute
 * hides the optional progress bar and passes the reply, with the request code, to each registered
 * OnAsyncTaskMessage. Call add, setPost and setOnMessageListener before execute.
 */
package org.drademex.mentiroso.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JSONAsyncTask extends AsyncTask<String, Integer, JSONObject> {
    ProgressBar pg;
    Activity act;
    String uri;
    int code;
    /**
     * Replaced by the list given to the constructor; add appends to that same list.
     */
    List par = new LinkedList();
    boolean post = false;
    private Vector m_listeners;

    public JSONAsyncTask(Activity a, ProgressBar pg, String uri, int code, List par) {
        act = a;
        this.pg = pg;
        this.par = par;
        this.uri = uri;
        this.code = code;
    }

    public JSONAsyncTask(Activity a, ProgressBar pg, String uri, List par) {
        // Without a code argument, the code is 0.
        this(a, pg, uri, 0, par);
    }

    public JSONAsyncTask(Activity a, String uri, int code, List par) {
        this(a, null, uri, code, par);
    }

    public void add(String key, String val) {
        par.add(new BasicNameValuePair(key, val));
    }

    protected void onPreExecute() {
        try {
            if (pg != null) {
                pg.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected JSONObject doInBackground(String ...v) {

        ConnectionManager cm = new ConnectionManager(act);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.addAll(par);
        // User credentials follow the caller's parameters in every request.
        params.add(new BasicNameValuePair("ID", "" + GlobalBean.getUsuario().getId()));
        params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
        params.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));
        // Stays null when sending throws, and listeners then receive a null JSON.
        JSONObject ret = null;
        try {

            if (!post) {
                ret = cm.send(uri, params);
            } else {
                ret = cm.sendPost(uri, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    protected void onPostExecute(JSONObject resultados) {

        GlobalBean.d("Resultado" + resultados);
        if (pg != null) {
            pg.setVisibility(View.GONE);

        }

        fireEngineMessages(new JSONAsyncTaskMessage(code, resultados));
    }

    public void setOnMessageListener(OnAsyncTaskMessage listener) {
        if (m_listeners == null) {
            m_listeners = new Vector();
        }
        m_listeners.add(listener);
    }

    public void removeOnMessageListener(OnAsyncTaskMessage listener) {
        m_listeners.remove(listener);
        // Dropping the last listener resets the vector to null, which fireEngineMessages treats as
        // having no listeners.
        if (m_listeners.size() == 0) {
            m_listeners = null;
        }
    }

    private void fireEngineMessages(JSONAsyncTaskMessage msg) {
        if (m_listeners != null) {
            // The loop body is empty: the update clause notifies each listener in registration
            // order, so a listener added twice is called twice.
            for (Enumeration e = m_listeners.elements(); e.hasMoreElements(); ((OnAsyncTaskMessage) e.nextElement()).notifyAsyncTaskMessage(msg)) {
                ;
            }
        }
    }

    public void setPost(boolean post) {
        this.post = post;
    }

}
