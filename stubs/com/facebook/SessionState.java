// Stand-in for the Facebook SDK 3.x SessionState: a sign-in service, not rebuilt here.
package com.facebook;

/**
 * Only two states here. The SDK has more, such as OPENING.
 */
public enum SessionState {
    OPENED,
    CLOSED
}
