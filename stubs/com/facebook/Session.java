// Stand-in for the Facebook SDK 3.x Session: a sign-in service, not rebuilt here. A session is
// opened or closed only by the stand-in LoginButton; the account is the one in facebook.properties.
package com.facebook;

import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** The session of the last LoginButton tap, or null before any. */
    static Session activa;

    private SessionState state;
    private final String accessToken;

    private Session(SessionState state, String accessToken) {
        this.state = state;
        this.accessToken = accessToken;
    }

    /** Signs in (a LoginButton tap while signed out). */
    public static Session open() {
        activa = new Session(SessionState.OPENED, "token-" + UUID.randomUUID());
        return activa;
    }

    /** Signs out (a LoginButton tap while signed in). */
    public static Session close() {
        if (activa == null) {
            activa = new Session(SessionState.CLOSED, null);
        }
        activa.state = SessionState.CLOSED;
        return activa;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApplicationId() {
        return StandInAccount.get("app.id");
    }
}
