package app.share;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Playable content that holds other playable items (a playlist card): its play info also carries
 * the container's image and the JSON of its children.
 */
public class ContainerBase {

    public static class ContainerInfo extends Playable.PlayInfo {
        private final JSONObject imageJson;
        private final JSONArray childrenJson;

        public ContainerInfo(JSONObject actionJson, JSONObject orderJson, JSONObject coverJson,
                             JSONObject userAgentJson, JSONObject sourceJson,
                             JSONObject imageJson, JSONArray childrenJson) {
            super(actionJson, orderJson, coverJson, userAgentJson, sourceJson);
            this.imageJson = imageJson;
            this.childrenJson = childrenJson;
        }

        public JSONObject getImageJson() {
            return imageJson;
        }

        public JSONArray getChildrenJson() {
            return childrenJson;
        }
    }
}
