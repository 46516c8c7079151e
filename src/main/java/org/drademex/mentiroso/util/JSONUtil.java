/*
 * Turns JSON objects into HashMaps from key to string value, and arrays of objects into lists of
 * such maps.
 */
package org.drademex.mentiroso.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    public static List jsonArrayHashMapToList(JSONArray arr) {
        List ret = new LinkedList();
        // A null array gives an empty list; an error partway through returns the maps built so
        // far.
        if (arr != null) {
            try {
                for (int i = 0; i < arr.length(); i++) {
                    ret.add(jsonToHashMap(arr.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static HashMap jsonToHashMap(JSONObject js) {
        HashMap ret = new HashMap();
        // A null object or an unreadable value is caught here, leaving an empty or partial map.
        try {
            Iterator itJson = js.keys();
            while (itJson.hasNext()) {

                String key = (String) itJson.next();
                ret.put(key, js.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
