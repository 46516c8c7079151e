/*
 * Pairs the request code given to JSONAsyncTask with the server's JSON reply, which is null when
 * the request threw.
 */
package org.drademex.mentiroso.util;

import org.json.JSONObject;

public class JSONAsyncTaskMessage {
    int codigo;
    JSONObject json;

    public JSONAsyncTaskMessage(int codigo, JSONObject json) {
        this.codigo = codigo;
        this.json = json;
    }

    public int getCodigo() {
        return codigo;
    }

    public JSONObject getJson() {
        return json;
    }
}
