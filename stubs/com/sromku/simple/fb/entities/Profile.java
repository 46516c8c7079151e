// Stand-in for the simple-facebook library's Profile (a Facebook user): a sign-in service, not
// rebuilt here.
package com.sromku.simple.fb.entities;

public class Profile {

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
