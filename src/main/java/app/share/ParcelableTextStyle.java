/*
 * Carries text style settings (font names, size, weight, colors, gravity and an extra Parcelable)
 * across a Parcel. writeToParcel and the Parcel constructor must keep the same field order,
 * because values are read back by position. The typeface is never sent and a null goes in its
 * slot, so a recreated instance has a null typeface until one is assigned.
 */
package app.share;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableTextStyle implements Parcelable {
    public final String familyName;
    public final String styleName;
    public final int textSize;
    public final short weight;
    public final ColorStateList textColor;
    public final ColorStateList linkColor;
    public final int gravity;
    public Typeface typeface;
    final Parcelable extra;

    ParcelableTextStyle(Parcel parcel) {
        familyName = parcel.readString();
        styleName = parcel.readString();
        textSize = parcel.readInt();
        extra = parcel.readParcelable(ParcelableTextStyle.class.getClassLoader());
        // weight is written as an int and narrowed back to a short here.
        weight = (short) parcel.readInt();
        textColor = parcel.readParcelable(parcel.getClass().getClassLoader());
        linkColor = parcel.readParcelable(parcel.getClass().getClassLoader());
        gravity = parcel.readInt();
        // Reads back the null that writeToParcel always puts in this slot.
        typeface = (Typeface) parcel.readValue(parcel.getClass().getClassLoader());
    }

    /**
     * CREATOR lets Parcel rebuild single instances and arrays; single instances go through the
     * package-private constructor.
     */
    public static final Creator<ParcelableTextStyle> CREATOR =
            new Creator<ParcelableTextStyle>() {
                @Override
                public ParcelableTextStyle createFromParcel(Parcel in) {
                    return readFromParcel(in);
                }

                @Override
                public ParcelableTextStyle[] newArray(int size) {
                    return newArrayOf(size);
                }

                public ParcelableTextStyle readFromParcel(Parcel in) {
                    return new ParcelableTextStyle(in);
                }

                public ParcelableTextStyle[] newArrayOf(int size) {
                    return new ParcelableTextStyle[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(familyName);
        out.writeString(styleName);
        out.writeInt(textSize);
        // The write order here must match the reads in the constructor exactly, or every later
        // field is misread.
        out.writeParcelable(extra, 0);
        out.writeInt(weight);
        out.writeParcelable(textColor, 0);
        out.writeParcelable(linkColor, 0);
        out.writeInt(gravity);
        // A Typeface cannot be parcelled, so the receiver gets null in its place.
        out.writeValue(null);
    }
}
