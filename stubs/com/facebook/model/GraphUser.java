// Stand-in for the Facebook SDK 3.x GraphUser: a sign-in service, not rebuilt here.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();

    String getBirthday();

    /** Other fields by name, e.g. "locale" or "gender". */
    Object getProperty(String propertyName);
}
