// Stand-in for the Facebook SDK 3.x LoginButton: a sign-in service, not rebuilt here. A tap signs
// in at once, without any Facebook screen, as the account of facebook.properties (a tap while
// signed in signs out), and the session callback is told.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.StandInAccount;

import java.util.List;

public class LoginButton extends Button {

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    private OnErrorListener mOnErrorListener;
    private List<String> mReadPermissions;
    private Session.StatusCallback mStatusCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = StandInAccount.isSignedIn() ? Session.close() : Session.open();
                if (mStatusCallback != null) {
                    mStatusCallback.call(session, session.getState(), null);
                }
            }
        });
    }

    /**
     * Never told here.
     */
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    /**
     * Stored but never used. The SDK asks for these permissions at sign-in.
     */
    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions;
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        mStatusCallback = callback;
    }
}
