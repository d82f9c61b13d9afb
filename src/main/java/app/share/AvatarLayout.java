/*
 * Holds the geometry for group avatars of one to five members: per count, rotation angles for the
 * crescent cut and a pair of scales, plus functions that return each slot's top-left offset. The
 * tables are indexed by count minus one, and getItemPosition dispatches on count to one shape
 * function. In every shape, scales[0] × outSize is the avatar diameter, scales[1] × that diameter
 * sets the spacing, and offsets centre the group in outSize.
 */
package app.share;

public class AvatarLayout {
    public static final String TAG = "dsy";
    /**
     * Angle 360 means no cut. For two avatars, only the first (top-left) gets a cut, turned 45
     * degrees toward the second.
     */
    private static final float[][] ANGLES = {
            {
                360
            }, {
                45, 360
            }, {
                120, 0, -120
            }, {
                90, 180, -90, 0
            }, {
                144, 72, 0, -72, -144
            }
    };
    /**
     * The single-avatar row uses 1 for the diameter, so one image fills the whole square.
     */
    private static final float[][] SCALES = {
            {
                1, 1
            }, {
                0.52f, 0.65f
            }, {
                0.48f, 0.80f
            }, {
                0.43f, 0.91f
            }, {
                0.38f, 0.80f
            }
    };

    /**
     * Returns null for counts outside 1 to 5. The returned array is the shared table row itself,
     * so writing to it changes later layouts.
     */
    public static float[] getAngles(int num) {
        if(num > 0 && num <= ANGLES.length) {
            return ANGLES[num - 1];
        }
        return null;
    }

    public static float[] getScales(int num) {
        if(num > 0 && num <= SCALES.length) {
            return SCALES[num - 1];
        }
        return null;
    }

    /**
     * Any count or slot index outside the known shapes falls back to (0, 0).
     */
    public static float[] getItemPosition(int num, int i, float outSize, float[] scales) {
        switch(num) {
        case 1:
            return singlePosition(i, outSize, scales);
        case 2:
            return duoPosition(i, outSize, scales);
        case 3:
            return triPosition(i, outSize, scales);
        case 4:
            return quadPosition(i, outSize, scales);
        case 5:
            return pentagonPosition(i, outSize, scales);
        default:
            return new float[] {
                    0, 0
            };
        }
    }

    /**
     * Places five avatars on a regular pentagon of radius r = diameter × scales[1], with slot 0 at
     * the top (0, -r), then upper-left, lower-left, lower-right and upper-right. offsetY centres
     * the span from -r to r sin 54°. For outSize 100 with {0.38, 0.8}: diameter 38, r 30.4,
     * offsetX 31, offsetY ≈ (62 − 24.6 + 30.4)/2 ≈ 33.9. The top slot then starts at y ≈ 3.5 and
     * the lowest ends at ≈ 96.5, giving equal margins.
     */
    private static float[] pentagonPosition(int i, float outSize, float[] scales) {
        float radias = outSize * scales[0];
        float t0 = -radias * scales[1];
        float t1 = (float) (t0*(Math.cos(18*Math.PI/180)));
        float t2 = (float) (t0*(Math.sin(18*Math.PI/180)));
        float t3 = (float) (t0*(Math.cos(54*Math.PI/180)));
        float t4 = (float) (-t0*(Math.sin(54*Math.PI/180)));
        float t5 = (float) (-t0*(Math.cos(54*Math.PI/180)));
        float t6 = (float) (-t0*(Math.sin(54*Math.PI/180)));
        float t7 = (float) (-t0*(Math.cos(18*Math.PI/180)));
        float t8 = (float) (t0*(Math.sin(18*Math.PI/180)));

        float diff = outSize - radias;
        float offsetY = (diff - t4 - t0) / 2;
        float offsetX = diff / 2;
        switch(i) {
        case 0:
            return new float[] {
                    offsetX + 0, t0 + offsetY
            };
        case 1:
            return new float[] {
                    t1 + offsetX, t2 + offsetY
            };
        case 2:
            return new float[] {
                    t3 + offsetX, t4 + offsetY
            };
        case 3:
            return new float[] {
                    t5 + offsetX, t6 + offsetY
            };
        case 4:
            return new float[] {
                    t7 + offsetX, t8 + offsetY
            };
        default:
            return new float[] {
                    0, 0
            };
        }
    }

    /**
     * A 2×2 grid ordered top-left, top-right, bottom-right, bottom-left, stepping t1 per row and
     * column. The block is t0 + t1 wide, and offset centres it. For outSize 100 with {0.43, 0.91}:
     * t0 = 43, t1 ≈ 39.1, offset ≈ 8.9.
     */
    private static float[] quadPosition(int i, float outSize, float[] scales) {
        float t0 = scales[0] * outSize;
        float t1 = scales[1] * t0;

        float offset = (outSize - t0 - t1) / 2;
        switch(i) {
        case 0:
            return new float[] {
                    0 + offset, 0 + offset
            };
        case 1:
            return new float[] {
                    t1 + offset, 0 + offset
            };
        case 2:
            return new float[] {
                    t1 + offset, t1 + offset
            };
        case 3:
            return new float[] {
                    0 + offset, t1 + offset
            };
        default:
            return new float[] {
                    0, 0
            };
        }
    }

    /**
     * One avatar on top and two t1 below it, placed t1/√3 to either side (triDeltaX = t1 − t1/√3,
     * triDeltaX1 = t1 + t1/√3). offsetX subtracts t1 so the top slot lands at diff/2, centred, and
     * offsetY centres the height t0 + t1. For outSize 100 with {0.48, 0.8}: t1 = 38.4, and the
     * lower pair sits about 22.2 left and right of the top.
     */
    private static float[] triPosition(int i, float outSize, float[] scales) {
        float t0 = scales[0] * outSize;
        float t1 = scales[1] * t0;
        float triDeltaY = 1 * t1;
        float triDeltaX = t1 - triDeltaY / 1.732050F;
        float triDeltaX1 = t1 * 2 - triDeltaX;

        float diff = outSize - t0;
        float offsetY = (diff - triDeltaY) / 2;
        float offsetX = diff / 2 - t1;

        switch(i) {
        case 0:
            return new float[] {
                    t1 + offsetX, 0 + offsetY
            };
        case 1:
            return new float[] {
                    triDeltaX + offsetX, triDeltaY + offsetY
            };
        case 2:
            return new float[] {
                    triDeltaX1 + offsetX, triDeltaY + offsetY
            };
        default:
            return new float[] {
                    0, 0
            };
        }
    }

    /**
     * Two avatars on a diagonal, the second t1 right of and below the first. For outSize 100 with
     * {0.52, 0.65}: t0 = 52, t1 = 33.8, diff = 7.1 on both axes.
     */
    private static float[] duoPosition(int i, float outSize, float[] scales) {
        float t0 = scales[0] * outSize;
        float t1 = scales[1] * t0;

        float diff = (outSize - t0 - t1) / 2;
        switch(i) {
        case 0:
            return new float[] {
                    0 + diff, 0 + diff
            };
        case 1:
            return new float[] {
                    t1 + diff, t1 + diff
            };

        default:
            return new float[] {
                    0, 0
            };
        }
    }

    /**
     * With the table's scale of 1, the offset is 0.
     */
    private static float[] singlePosition(int i, float outSize, float[] scales) {
        float t0 = scales[0] * outSize;
        float offset = (outSize - t0) / 2;
        return new float[] {
                offset, offset
        };
    }

    /**
     * Equals the number of rows in ANGLES and SCALES; createGroupAvatar caps the member count with
     * it.
     */
    public static int getMaxCount() {
        return 5;
    }
}
