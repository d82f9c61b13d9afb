package app.share;

import android.text.TextUtils;

/**
 * A phone contact matched against the service, one row of the address book table. status: 1 not
 * registered (can be invited), 2 registered and a friend, 3 invitation cancelled, 4 registered and
 * not yet a friend. An entry is identified by its phone number. The remark is the contact's name in
 * the phone's address book, the nickname the registered user's name on the service.
 */
public class AddressBookEntry extends UserWithStatus {
    public String phoneNumber;
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** An address book entry's mobile number is its phone number. */
    @Override
    public String getMobile() {
        return phoneNumber;
    }

    /** The name from the phone's address book. */
    public String getPrimaryName() {
        return getRemark();
    }

    /** The name to show when the address book has none: the nickname. */
    public String getFallbackName() {
        return getNickname();
    }

    /** The primary name, else the fallback name, else the phone number, else "". */
    public String getName() {
        if (!TextUtils.isEmpty(getRemark())) {
            return getRemark();
        }
        if (!TextUtils.isEmpty(getNickname())) {
            return getNickname();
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
