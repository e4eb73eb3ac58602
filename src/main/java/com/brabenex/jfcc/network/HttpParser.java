/*
 * Pulls the "ip" string out of a JSON text.
 */
package com.brabenex.jfcc.network;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpParser {
    JSONObject object = null;

    public String parsingLocalIp( String _str ) {
        String ip = "";
        try {
            object = new JSONObject(_str);
            if( object != null )
                ip = object.getString("ip");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            object = null;
        }
        // Stays empty when the text is not JSON or has no "ip" key.
        return ip;
    }

}
