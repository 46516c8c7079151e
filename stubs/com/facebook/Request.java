// Stand-in for the Facebook SDK 3.x Request: a sign-in service, not rebuilt here. The "me"
// request gives the user of facebook.properties while the session is open, otherwise no user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request() {
    }

    /** Answers later on the main thread, as the SDK does. */
    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                if (session != null && session.isOpened()) {
                    user = new GraphUser() {
                        @Override
                        public String getId() {
                            return StandInAccount.get("user.id");
                        }

                        @Override
                        public String getName() {
                            return StandInAccount.get("user.name");
                        }

                        @Override
                        public String getBirthday() {
                            return StandInAccount.get("user.birthday");
                        }

                        @Override
                        public Object getProperty(String propertyName) {
                            return StandInAccount.get("user." + propertyName);
                        }
                    };
                }
                callback.onCompleted(user, new Response());
            }
        });
    }
}
