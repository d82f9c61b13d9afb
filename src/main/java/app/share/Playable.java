package app.share;

import org.json.JSONObject;

/**
 * Content that can be played: it tells what playing it does (its action) and how far it was
 * played (its order), each as the server's JSON, null when absent.
 */
public interface Playable {

    PlayInfo getPlayInfo();

    class PlayInfo {
        private final JSONObject actionJson;
        private final JSONObject orderJson;
        private final JSONObject coverJson;
        private final JSONObject userAgentJson;
        private final JSONObject sourceJson;

        public PlayInfo(JSONObject actionJson, JSONObject orderJson) {
            this(actionJson, orderJson, null, null, null);
        }

        /**
         * coverJson is the cover shown for the item, userAgentJson its badge and sourceJson its
         * label; each null when absent.
         */
        public PlayInfo(JSONObject actionJson, JSONObject orderJson, JSONObject coverJson,
                        JSONObject userAgentJson, JSONObject sourceJson) {
            this.actionJson = actionJson;
            this.orderJson = orderJson;
            this.coverJson = coverJson;
            this.userAgentJson = userAgentJson;
            this.sourceJson = sourceJson;
        }

        public JSONObject getActionJson() {
            return actionJson;
        }

        public JSONObject getOrderJson() {
            return orderJson;
        }

        public JSONObject getCoverJson() {
            return coverJson;
        }

        public JSONObject getUserAgentJson() {
            return userAgentJson;
        }

        public JSONObject getSourceJson() {
            return sourceJson;
        }
    }
}
