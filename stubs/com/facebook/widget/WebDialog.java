// Stand-in for the Facebook SDK 3.x WebDialog: a sign-in service, not rebuilt here. No dialog is
// shown; the stand-in SimpleFacebook answers its requests as if the user had confirmed them.
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.FacebookException;

public class WebDialog {

    public interface OnCompleteListener {
        /** values holds "request" (the request id) and "to[0]", "to[1]"... (the recipients). */
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog() {
    }
}
