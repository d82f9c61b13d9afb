/*
 * Per-user and global preference accessors. Each call builds a new SettingsStore, passing a user
 * id or target string as a second argument when the setting belongs to one, then reads or writes a
 * single key. The media and Wi-Fi getters take their default from the caller. The notification
 * option getters fix theirs: true for all but the alert sound. The last location is written as one
 * "latitude,longitude" string.
 */
package app.share;

public class UserPrefs {
    public static void setMediaDataPhoto(String userId, boolean check) {
        // The same key name is used for every user; the userId argument chooses which store it
        // lands in.
        new SettingsStore(AppContext.get(), userId).setBoolean("media_data_photo", check);
    }

    public static boolean isMediaDataPhoto(String userId, boolean defValue) {
        // The caller decides what is returned when this user has never set the option.
        return new SettingsStore(AppContext.get(), userId).getBoolean("media_data_photo", defValue);
    }

    public static void setMediaDataAudio(String userId, boolean check) {
        new SettingsStore(AppContext.get(), userId).setBoolean("media_data_audio", check);
    }

    public static boolean isMediaDataAudio(String userId, boolean defValue) {
        return new SettingsStore(AppContext.get(), userId).getBoolean("media_data_audio", defValue);
    }

    public static void setMediaDataVideo(String userId, boolean check) {
        new SettingsStore(AppContext.get(), userId).setBoolean("media_data_video", check);
    }

    public static boolean isMediaDataVideo(String userId, boolean defValue) {
        return new SettingsStore(AppContext.get(), userId).getBoolean("media_data_video", defValue);
    }

    public static void setMediaDataFile(String userId, boolean check) {
        new SettingsStore(AppContext.get(), userId).setBoolean("media_data_file", check);
    }

    public static boolean isMediaDataFile(String userId, boolean defValue) {
        return new SettingsStore(AppContext.get(), userId).getBoolean("media_data_file", defValue);
    }

    public static void setWifiPhoto(String userId, boolean check) {
        // The Wi-Fi keys follow the same per-user pattern as the media keys, with the default
        // again supplied by the caller.
        new SettingsStore(AppContext.get(), userId).setBoolean("wifi_photo", check);
    }

    public static boolean isWifiPhoto(String userId, boolean defValue) {
        return new SettingsStore(AppContext.get(), userId).getBoolean("wifi_photo", defValue);
    }

    public static void setWifiAudio(String userId, boolean check) {
        new SettingsStore(AppContext.get(), userId).setBoolean("wifi_audio", check);
    }

    public static boolean isWifiAudio(String userId, boolean defValue) {
        return new SettingsStore(AppContext.get(), userId).getBoolean("wifi_audio", defValue);
    }

    public static void setWifiVideo(String userId, boolean check) {
        new SettingsStore(AppContext.get(), userId).setBoolean("wifi_video", check);
    }

    public static boolean isWifiVideo(String userId, boolean defValue) {
        return new SettingsStore(AppContext.get(), userId).getBoolean("wifi_video", defValue);
    }

    public static void setWifiFile(String userId, boolean check) {
        new SettingsStore(AppContext.get(), userId).setBoolean("wifi_file", check);
    }

    public static boolean isWifiFile(String userId, boolean defValue) {
        return new SettingsStore(AppContext.get(), userId).getBoolean("wifi_file", defValue);
    }

    public static void setLastLocationEditId(String id) {
        new SettingsStore(AppContext.get()).setString("last_location_edit_id", id);
    }

    public static String getLastLocationEditId() {
        // Returns the literal ",1,10," when nothing has been stored.
        return new SettingsStore(AppContext.get()).getString("last_location_edit_id", ",1,10,");
    }

    public static void setLastLocation(double latitude, double longitue) {
        // Joined using Double's string form: 31.5 and 121.25 give "31.5,121.25", while a tiny
        // value such as 0.0001 appears as "1.0E-4". The result is stored under one key.
        String location = latitude + "," + longitue;
        new SettingsStore(AppContext.get()).setString("last_location", location);
    }

    public static void setNewMsgNotifyOption(String target, boolean value) {
        // The target string is the second constructor argument, so each target keeps its own
        // option values under the same key.
        new SettingsStore(AppContext.get(), target).setBoolean("new_msg_notify_option", value);
    }

    public static boolean isNewMsgNotifyOption(String target) {
        // Defaults to true until a false value is written for this target.
        return new SettingsStore(AppContext.get(), target).getBoolean("new_msg_notify_option", true);
    }

    public static void setMsgDetailOption(String target, boolean value) {
        new SettingsStore(AppContext.get(), target).setBoolean("msg_detail_option", value);
    }

    public static boolean isMsgDetailOption(String target) {
        return new SettingsStore(AppContext.get(), target).getBoolean("msg_detail_option", true);
    }

    public static void setAlertSoundOption(String target, boolean value) {
        new SettingsStore(AppContext.get(), target).setBoolean("alert_sound_option", value);
    }

    public static boolean isAlertSoundOption(String target) {
        // The only notification option here that defaults to false.
        return new SettingsStore(AppContext.get(), target).getBoolean("alert_sound_option", false);
    }

    public static void setNoticeVibrateOption(String target, boolean value) {
        new SettingsStore(AppContext.get(), target).setBoolean("notice_vibrate_option", value);
    }

    public static boolean isNoticeVibrateOption(String target) {
        return new SettingsStore(AppContext.get(), target).getBoolean("notice_vibrate_option", true);
    }

    public static String getStoragePath(String userId) {
        // Uses the one-argument getString, so no default is supplied for a user who never set a
        // storage path.
        return new SettingsStore(AppContext.get(), userId).getString("storage_path_setting");
    }
}
