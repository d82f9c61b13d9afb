package app.share;

import android.text.TextUtils;

/**
 * A content language the user can pick: its code, display name and native name, and whether it is
 * selected. Two languages are equal when their codes are.
 */
public class Language extends BaseModel {
    @JsonKey(value = "code")
    private String code;

    @JsonKey(value = "name")
    private String name;

    @JsonKey(value = "nativeName")
    private String nativeName;

    @JsonKey(value = "selected")
    private boolean selected;

    public Language(String code, String name, boolean selected) {
        this.code = code;
        this.name = name;
        this.selected = selected;
    }

    public Language(String code, String name, String nativeName) {
        this.code = code;
        this.name = name;
        this.nativeName = nativeName;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && TextUtils.equals(code, ((Language) o).code);
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }
}
