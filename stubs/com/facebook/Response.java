// Stand-in for the Facebook SDK 3.x Response: a sign-in service, not rebuilt here. Nothing of it
// is read.
package com.facebook;

public class Response {

    Response() {
    }
}
