package app.share;

import org.json.JSONObject;

/**
 * Content that can be played: it tells what playing it does (its action) and how far it was
 * played (its order), each as the server's JSON, null when absent.
 */
public interface Playable {

    PlayInfo getPlayInfo();

    final class PlayInfo {
        private final JSONObject actionJson;
        private final JSONObject orderJson;

        public PlayInfo(JSONObject actionJson, JSONObject orderJson) {
            this.actionJson = actionJson;
            this.orderJson = orderJson;
        }

        public JSONObject getActionJson() {
            return actionJson;
        }

        public JSONObject getOrderJson() {
            return orderJson;
        }
    }
}
