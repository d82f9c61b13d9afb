/*
 * Maps a numeric guide type to a GuideInfo holding string and drawable resource ids plus a data
 * path and an images path. Types 1 to 4 each build a fresh GuideInfo on every call. Any other type
 * yields null.
 */
package app.share;

import com.blizchat.R;

public class GuideFactory {

    /**
     * Holds values that cannot change after construction, because every field is set only by the
     * private constructor and only getters are exposed.
     */
    public static class GuideInfo {
        private int contentRes;
        private int titleRes;
        /**
         * Set to -1 when the guide has no icon, as for types 2 to 4, so callers must check before
         * using it as a drawable.
         */
        private int iconRes;
        private String dataPath;
        private String imagesPath;

        private GuideInfo(int contentRes, int titleRes, int iconRes, String dataPath, String imagesPath) {
            this.contentRes = contentRes;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.dataPath = dataPath;
            this.imagesPath = imagesPath;
        }

        public int getContentRes() {
            return contentRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getDataPath() {
            return dataPath;
        }

        public String getImagesPath() {
            return imagesPath;
        }
    }

    /**
     * Callers must handle a null result: an unknown type skips every case, so info keeps its
     * initial null.
     */
    public static GuideInfo getGuide(int type) {
        GuideInfo info = null;
        switch (type) {
            case 1:
                info = new GuideInfo(R.string.noti_permission_content, R.string.noti_permission_title, R.drawable.notification_small_icon, "notification/data.json", "notification/images");
                break;
            case 2:
                info = new GuideInfo(R.string.share_trans_hotspot_guide_content, R.string.share_trans_hotspot_on_title, -1, "notification/data.json", "notification/images");
                break;
            case 3:
                info = new GuideInfo(R.string.share_trans_hotspot_guide_content, R.string.share_trans_hotspot_off_title, -1, "hotspot/data.json", "hotspot/images");
                break;
            case 4:
                info = new GuideInfo(R.string.share_assistant_off, R.string.share_assistant_title, -1, "hotspot/data.json", "hotspot/images");
                break;
        }
        return info;
    }

}
