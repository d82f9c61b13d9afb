package app.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

/**
 * Draws the avatar of a user without a photo: the first letter of the name, upper-cased, on a
 * round background whose colour is picked from the user id, so one user always gets the same
 * colour.
 */
public final class AvatarUtils {

    private static final int SIZE = 192;
    private static final int[] COLORS = {
            0xFF47ABFF, 0xFF2F9CF6, 0xFF4CAF50, 0xFFFF9800, 0xFFE62F17, 0xFF9C27B0, 0xFF00BCD4, 0xFF795548,
    };

    private AvatarUtils() {
    }

    public static Bitmap createAvatar(String name, long id) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[(int) Math.floorMod(id, (long) COLORS.length)]);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);

        String letter = TextUtils.isEmpty(name) ? "?"
                : new String(Character.toChars(name.codePointAt(0))).toUpperCase();
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE * 0.45f);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(letter, 0, letter.length(), bounds);
        canvas.drawText(letter, SIZE / 2f, SIZE / 2f - bounds.exactCenterY(), paint);
        return bitmap;
    }
}
