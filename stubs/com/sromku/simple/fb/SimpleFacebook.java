// Stand-in for the simple-facebook library (1.x API, with the request dialog of the app's copy):
// a sign-in service, not rebuilt here. It is signed in once the stand-in LoginButton has been
// tapped; the friends are those of facebook.properties; invites and request dialogs complete at
// once, as if the user had sent them to all friends (or to the ids given). Answers come on the
// main thread.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.StandInAccount;
import com.facebook.widget.WebDialog;
import com.sromku.simple.fb.entities.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SimpleFacebook {

    public interface OnFriendsRequestListener {
        void onThinking();

        void onException(Throwable throwable);

        void onFail(String reason);

        void onComplete(List<Profile> friends);
    }

    public interface OnInviteListener {
        void onException(Throwable throwable);

        void onFail(String reason);

        void onComplete(List<String> invitedFriends, String requestId);

        void onCancel();
    }

    public interface OnPublishListener {
        void onThinking();

        void onException(Throwable throwable);

        void onFail(String reason);

        void onComplete(String id);
    }

    private static final String NO_LOGIN = "You are not logged in";

    private static SimpleFacebook instancia;

    private SimpleFacebook() {
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        // The activity is ignored here; the library keeps it for its dialogs and sign-in.
        return getInstance();
    }

    public static synchronized SimpleFacebook getInstance() {
        if (instancia == null) {
            instancia = new SimpleFacebook();
        }
        return instancia;
    }

    public boolean isLogin() {
        return StandInAccount.isSignedIn();
    }

    public void getFriends(final OnFriendsRequestListener listener) {
        listener.onThinking();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isLogin()) {
                    listener.onFail(NO_LOGIN);
                    return;
                }
                List<Profile> friends = new ArrayList<Profile>();
                for (String id : StandInAccount.friendIds()) {
                    friends.add(new Profile(id));
                }
                listener.onComplete(friends);
            }
        });
    }

    public void invite(String message, final OnInviteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isLogin()) {
                    listener.onFail(NO_LOGIN);
                    return;
                }
                listener.onComplete(StandInAccount.friendIds(), nuevoRequestId());
            }
        });
    }

    /**
     * A request dialog to the comma-separated Facebook ids toIds, or to all friends when it is
     * empty. The answer holds "request" and "to[0]", "to[1]"...
     */
    public void sendRequestDialog(final String toIds, String message,
            final WebDialog.OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isLogin()) {
                    listener.onComplete(null, new FacebookException(NO_LOGIN));
                    return;
                }
                List<String> to = new ArrayList<String>();
                for (String id : toIds.split(",")) {
                    if (id.trim().length() > 0) {
                        to.add(id.trim());
                    }
                }
                if (to.isEmpty()) {
                    to = StandInAccount.friendIds();
                }
                Bundle values = new Bundle();
                values.putString("request", nuevoRequestId());
                for (int i = 0; i < to.size(); i++) {
                    values.putString("to[" + i + "]", to.get(i));
                }
                listener.onComplete(values, null);
            }
        });
    }

    /** Nothing to do: the stand-in starts no Facebook screen. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    private static String nuevoRequestId() {
        return Long.toString((UUID.randomUUID().getMostSignificantBits() >>> 1) % 1000000000000000L);
    }
}
