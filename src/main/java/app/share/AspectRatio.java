package app.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A crop aspect ratio offered to the crop screen, x : y (for example 16 : 9).
 */
public class AspectRatio implements Parcelable {
    private final float x;
    private final float y;

    public AspectRatio(float x, float y) {
        this.x = x;
        this.y = y;
    }

    protected AspectRatio(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel in) {
            return new AspectRatio(in);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };
}
