/*
 * Holds a key of up to three dash-joined parts, plus two more strings that only travel through a
 * Parcel. Instances come from the Builder, from Builder.parse splitting a dashed string, or from a
 * Parcel through CREATOR. join rebuilds the dashed form and matches compares two keys part by
 * part. No code here changes a field after construction.
 */
package app.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CompositeKey implements Parcelable {

    /**
     * Android rebuilds instances through CREATOR, and createFromParcel reads back what
     * writeToParcel wrote.
     */
    public static final Parcelable.Creator<CompositeKey> CREATOR = new Parcelable.Creator<CompositeKey>() {

        @Override
        public CompositeKey[] newArray(int size) {
            return new CompositeKey[size];
        }

        @Override
        public CompositeKey createFromParcel(Parcel source) {
            return new CompositeKey(source);
        }

    };

    private String prefix;
    private String first;
    private String middle;
    private String second;
    private String third;

    /**
     * Only parse uses this, filling the fields directly afterwards.
     */
    private CompositeKey() {

    }

    private CompositeKey(Builder builder) {
        this.prefix = builder.prefix;
        this.first = builder.first;
        this.middle = builder.middle;
        this.second = builder.second;
        this.third = builder.third;
    }

    /**
     * Parcel strings are positional, so this read order (prefix, first, middle, second, third)
     * must stay identical to writeToParcel.
     */
    private CompositeKey(Parcel source) {
    	this.prefix = source.readString();
        this.first = source.readString();
        this.middle = source.readString();
        this.second = source.readString();
        this.third = source.readString();
    }

    public String getFirst() {
        return this.first;
    }

    public boolean hasFirst() {
        return !TextUtils.isEmpty(first);
    }

    /**
     * Compares first, second and third in that order. A position that is empty on one side only,
     * or holds different text, fails the match. The first position that is empty on both sides
     * ends the loop as a match, so later positions are never looked at: (a, "", x) matches (a, "",
     * y).
     */
    public boolean matches(CompositeKey other) {
        if (other == null)
            return false;

        final String[] fields = new String[] { this.first, this.second, this.third };
        final String[] others = new String[] { other.first, other.second, other.third };

        for (int i = 0; i < fields.length; i++) {
            final boolean fEmpty = TextUtils.isEmpty(fields[i]);
            final boolean oEmpty = TextUtils.isEmpty(others[i]);

            if (fEmpty != oEmpty) {
                return false;
            } else if (fEmpty) {
                return true;
            } else if (!fields[i].equals(others[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * A part is appended only when every earlier part is non-empty. Parts a, b, c give "a-b-c"; a,
     * empty, c gives "a"; an empty first gives "".
     */
    public String join() {
        final StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(this.first)) {
            sb.append(this.first);
            if (!TextUtils.isEmpty(this.second)) {
                sb.append("-").append(this.second);
                if (!TextUtils.isEmpty(this.third)) {
                    sb.append("-").append(this.third);
                }
            }
        }

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.prefix);
    	dest.writeString(this.first);
        dest.writeString(this.middle);
        dest.writeString(this.second);
        dest.writeString(this.third);
    }

    public static final class Builder {

        private String prefix;
        private String first;
        private String middle;
        private String second;
        private String third;

        public Builder() {

        }

        public Builder setFirst(String first) {
            this.first = first;
            return this;
        }

        public Builder setSecond(String second) {
            this.second = second;
            return this;
        }

        public Builder setThird(String third) {
            this.third = third;
            return this;
        }

        public CompositeKey build() {
            return new CompositeKey(this);
        }

        /**
         * Java's split drops trailing empty strings, so "a-b-" gives two parts. Four or more parts
         * leave every field null, and a null argument throws NullPointerException.
         */
        public static CompositeKey parse(String compositeKey) {
            final CompositeKey key = new CompositeKey();
            final String[] parts = compositeKey.split("-");
            if (parts != null) {
                if (parts.length == 3) {
                    key.first = parts[0];
                    key.second = parts[1];
                    key.third = parts[2];
                } else if (parts.length == 2) {
                    key.first = parts[0];
                    key.second = parts[1];
                } else if (parts.length == 1) {
                    key.first = parts[0];
                }
            }
            return key;
        }

    }

}
