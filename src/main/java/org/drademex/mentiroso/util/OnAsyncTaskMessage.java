/*
 * Callback that JSONAsyncTask calls on the UI thread when a request completes.
 */
package org.drademex.mentiroso.util;

public interface OnAsyncTaskMessage {

    void notifyAsyncTaskMessage(JSONAsyncTaskMessage msg);
}
