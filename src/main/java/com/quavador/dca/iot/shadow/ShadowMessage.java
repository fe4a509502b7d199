/*
 * Builds a key-value JSON body for a shadow update. It is Serializable so that updateShadow can
 * put it in a Bundle, and it writes and reads its JSON as text. clone() makes a deep copy by
 * parsing that text again, so later add() calls do not change a queued message.
 */
package com.quavador.dca.iot.shadow;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShadowMessage implements Serializable, Cloneable {

    /**
     * JSONObject is not Serializable, so the object is written as its JSON text.
     */
    private transient JSONObject jsonObject;
    public ShadowMessage() {
        jsonObject = new JSONObject() ;
    }

    public void add(String key, String value) {
        try {
            // Values are stored as strings, and a repeated key overwrites the earlier value.
            jsonObject.put(key, value) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ShadowMessage clone() throws CloneNotSupportedException {
        ShadowMessage msg = (ShadowMessage) super.clone() ;
        try {
            msg.setJsonObject(new JSONObject(jsonObject.toString())) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(jsonObject.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            jsonObject = new JSONObject((String) in.readObject());
        } catch (JSONException e) {
            // Bad JSON text is reported as an IOException, the type that readObject may throw.
            throw new IOException(e);
        }
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
