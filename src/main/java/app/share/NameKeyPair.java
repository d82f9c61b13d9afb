/*
 * Gson-serialisable pair of a name and a key whose equality covers both fields while hashing uses
 * only the key.
 */
package app.share;

import android.text.TextUtils;
import com.google.gson.annotations.SerializedName;

public class NameKeyPair extends BaseModel {

    public NameKeyPair(String name, String key) {
        this.name = name;
        this.key = key;
    }

    @SerializedName("name")
    private String name;

    @SerializedName("key")
    private String key;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof NameKeyPair)) {
            return false;
        }
        NameKeyPair pair = (NameKeyPair) other;
        // TextUtils.equals treats two nulls as equal, so pairs with null fields can still match.
        return TextUtils.equals(name, pair.name) && TextUtils.equals(key, pair.key);
    }

    @Override
    public int hashCode() {
        // Equal pairs always share a key, so hashing the key alone stays consistent with equals.
        return key == null ? 0 : key.hashCode();
    }
}
