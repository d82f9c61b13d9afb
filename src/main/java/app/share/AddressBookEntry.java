package app.share;

import android.text.TextUtils;

/**
 * A phone contact matched against the service, one row of the address book table. status: 1 not
 * registered (can be invited), 2 registered and a friend, 3 invitation cancelled, 4 registered and
 * not yet a friend. An entry is identified by its phone number.
 */
public class AddressBookEntry {
    public long uuid;
    public String phoneNumber;
    public String countryCode;
    public int status;
    public String region;

    /** The contact's name in the phone's address book. */
    private String remark;
    /** The registered user's nickname on the service. */
    private String nickname;
    private String avatar;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** The name from the phone's address book. */
    public String getPrimaryName() {
        return remark;
    }

    /** The name to show when the address book has none: the nickname. */
    public String getFallbackName() {
        return nickname;
    }

    /** The primary name, else the fallback name, else the phone number, else "". */
    public String getName() {
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return phoneNumber != null ? phoneNumber : "";
    }

    public boolean isFriend() {
        return status == 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AddressBookEntry)) {
            return false;
        }
        return TextUtils.equals(phoneNumber, ((AddressBookEntry) o).phoneNumber);
    }

    @Override
    public int hashCode() {
        return phoneNumber != null ? phoneNumber.hashCode() : 0;
    }
}
