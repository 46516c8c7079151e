// Stand-in for the simple-facebook library's Profile (a Facebook user): a sign-in service, not
// rebuilt here.
package com.sromku.simple.fb.entities;

import com.facebook.StandInAccount;

public class Profile {

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The friend's name: friend.<id>.name of facebook.properties, else the id. */
    public String getName() {
        String nombre = StandInAccount.get("friend." + id + ".name");
        return nombre != null ? nombre : id;
    }
}
