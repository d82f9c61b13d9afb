package app.share;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a peer for what it offers (the "list" of a ControlDownloader): what is asked for and the
 * asking device's id.
 */
public class ListRequest extends Message {

    private String action;
    private String deviceId;

    public ListRequest(Context context, String action) {
        super("list_request");
        this.action = action;
        this.deviceId = DeviceInfo.getDeviceId(context);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("action", action);
        json.put("device_id", deviceId);
        return json;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);
        action = json.optString("action");
        deviceId = json.optString("device_id");
    }
}
