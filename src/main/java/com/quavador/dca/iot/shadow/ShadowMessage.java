package com.quavador.dca.iot.shadow;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the update body as one flat JSONObject. Values added through add() are strings.
 */
public class ShadowMessage implements Serializable, Cloneable {

    private JSONObject jsonObject;
    public ShadowMessage() {
        jsonObject = new JSONObject() ;
    }

    public void add(String key, String value) {
        try {
            jsonObject.put(key, value) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ShadowMessage clone() throws CloneNotSupportedException {
        // super.clone() would share the JSONObject. Re-parsing its text gives the copy its own
        // object.
        ShadowMessage msg = (ShadowMessage) super.clone() ;
        try {
            msg.setJsonObject(new JSONObject(jsonObject.toString())) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
