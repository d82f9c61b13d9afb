/*
 * Serializable tab with an id and name, both required in the JSON, shown by toString in brackets.
 */
package app.share;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab implements Serializable {


    private String id;
    private String name;

    public Tab(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
    }

    @Override
    public String toString() {
        return "[id = " + id + ",   name = " + name + "]";
    }
}
