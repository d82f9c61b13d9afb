package app.share;

import android.text.TextUtils;

public class UserWithStatus extends UserProfile {

    @JsonKey(name = "status")
    public int status;

    @JsonKey(name = "source")
    private int source;

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * The name in the phone's address book (the remark), else the nickname, else "".
     */
    public String getName() {
        if (!TextUtils.isEmpty(getRemark())) {
            return getRemark();
        }
        return getNickname() != null ? getNickname() : "";
    }


    @Override
    public boolean equals(Object o) {
        // Any UserProfile equals this one when their mobile numbers match; status is ignored.
        // Without a mobile number, users are equal by uuid, as UserProfile (and hashCode) has it.
        if (TextUtils.isEmpty(this.mobile)) {
            return super.equals(o);
        }
        if (o != null && o instanceof UserProfile) {
            UserProfile user = (UserProfile) o;
            return TextUtils.equals(this.mobile, user.getMobile());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(this.mobile)? super.hashCode() : this.mobile.hashCode();
    }
}
