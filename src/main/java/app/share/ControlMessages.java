/*
 * Serializes a control command as its integer code and its parameter as JSON text; reading maps
 * the code back and rebuilds the parameter for that command.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlMessages {
    public static class ControlMessage extends Message {
        public ControlCommand command;
        public ControlParam param;

        public ControlMessage() {
            super("control_message");
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();

            json.put("command", command.getCode());
            json.put("param", param.toString());

            return json;
        }

        @Override
        public void fromJson(JSONObject json) throws JSONException {
            super.fromJson(json);

            // An unknown code leaves command null, and the parameter may also come back null; only
            // a non-null parameter receives the message payload as its value.
            command = ControlCommand.fromCode(json.getInt("command"));
            param = ControlParamFactory.fromString(command, json.getString("param"));
            if (param != null) {
                param.setValue(getPayload());
            }
        }
    }
}
