/*
 * Composes a group avatar by drawing up to five member bitmaps onto one ARGB_8888 bitmap, each
 * scaled, positioned and cut to a circle. createGroupAvatar caps the member count and takes that
 * count's layout from AvatarLayout. createGroupAvatarWithLayout allocates the output. drawAvatars
 * places each member using AvatarLayout's per-slot offsets and angles, and createRoundBitmap cuts
 * each one into a circle with a crescent bitten out where a neighbour overlaps.
 */
package app.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

import java.util.List;

public class AvatarGroupRenderer {
    /**
     * Each bitmap is first stretched to size×size and then shrunk by scales[0]. With size 200 and
     * four avatars that gives 200 × 0.43 = 86 px circles. The loop stops at the first null bitmap,
     * or once the index passes the number of angles for num.
     */
    public static final void drawAvatars(Canvas canvas, int size, List<Bitmap> avatars, int num, float[] scales,
                                           float roundSpacing) {
        if (null == avatars) {
            return;
        }
        float[] angles = AvatarLayout.getAngles(num);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scales[0], scales[0]);
        canvas.save();
        for (int i = 0; i < avatars.size(); i++) {
            if (i >= angles.length) {
                return;
            }
            Bitmap ava = avatars.get(i);
            if (null == ava) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postScale((float) size / (float) ava.getWidth(),
                    (float) size / (float) ava.getHeight());
            canvas.save();
            matrix.postConcat(scaleMatrix);
            // The offset comes from the same num and scales that set the shrink, so the slot and
            // the circle size belong to one layout.
            float[] pos = AvatarLayout.getItemPosition(num, i, (float) size, scales);
            canvas.translate(pos[0], pos[1]);
            ava = Bitmap.createBitmap(ava, 0, 0, ava.getWidth(), ava.getHeight(), matrix, true);
            canvas.drawBitmap(createRoundBitmap(ava, ava.getWidth(), ava.getHeight(), (int) angles[i], roundSpacing), 0.0F, 0.0F, paint);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * With mask_width 100 and roundSpacing 0.15, the circle of radius 50 keeps the image. A second
     * circle centred at x = 100 × 1.35 = 135 then erases from x = 85 to the edge, a 15 px
     * crescent. Rotating the canvas by angle turns that bite toward the neighbour, and an angle of
     * 360 skips the cut.
     */
    public static final Bitmap createRoundBitmap(Bitmap input, int mask_width, int mask_height, int angle, float roundSpacing) {
        android.graphics.Bitmap.Config config = android.graphics.Bitmap.Config.ARGB_8888;
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), config);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        float exactRadius = (float) mask_width / 2.0F;
        float radius = Math.round(exactRadius);
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN keeps input pixels only where the circle was already painted, so everything
        // outside the circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, 0.0F, 0.0F, paint);
        if (angle != 360) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, mask_width / 2, mask_height / 2);
            canvas.setMatrix(matrix);
            paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
            canvas.drawCircle(mask_width * (3.0F / 2.0F - roundSpacing), radius, radius, paint);
        }
        return output;
    }

    public static final Bitmap createGroupAvatar(int outWidth, int outHeight, List<Bitmap> avatars) {
        int num = Math.min(avatars.size(), AvatarLayout.getMaxCount());
        // Output size is the shorter side of the requested bitmap, and 0.15 sets how deep the
        // crescent gap is.
        return createGroupAvatarWithLayout(outWidth, outHeight, avatars, num, AvatarLayout.getScales(num), 0.15F);
    }

    public static final Bitmap createGroupAvatarWithLayout(int outWidth, int outHeight, List<Bitmap> avatars, int num, float[] scales,
                                                             float roundSpacing) {
        Bitmap bit = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bit);
        int outSize = Math.min(outWidth, outHeight);
        AvatarGroupRenderer.drawAvatars(canvas, outSize, avatars, num, scales, roundSpacing);
        return bit;
    }
}
