/*
 * Models one dot of a particle field as a Point placed at a random offset from the origin, with a
 * radius, a Paint, and a radial-gradient shader centred on that offset. The constructor picks the
 * position and the sizes, and the paint starts at alpha 0, so a new particle is invisible.
 * collidesWithAny tests a new particle against the earlier ones in an array.
 * updateAlphaFromNeighbors sets the alpha from the angle, seen from the origin, between this
 * particle and a neighbour, shaped by the inner ModeInterpolator.
 */
package app.share;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.animation.Interpolator;

import java.util.Random;

public class Particle extends Point {
    public int radius;
    int alpha;
    int color = 0xFF95FFE7;
    Paint paint;
    double angle = 0;
    Interpolator interpolator = new ModeInterpolator(ModeInterpolator.MODE_INOUT);
    private Shader shader;
    private int sizeLimit;

    public Particle(int limit) {
        // sizeLimit must be set before initParticle runs, because every size and offset is derived
        // from it.
        sizeLimit = limit;
        initParticle();
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // paint exists from the constructor onward, so the Paint and the alpha field stay in step.
        paint.setAlpha(this.alpha);
    }

    public void setColor(int color) {
        if (this.color == color) {
            return;
        }
        this.color = color;
        paint.setColor(this.color);
        // The & keeps the RGB bits and masks the alpha byte. For a colour with alpha byte 0xFF,
        // the stops run 0xAA, 0x88, 0x44, 0x00 from centre to edge, fading to transparent. The
        // shader is built for the position and radius at that moment.
        shader = new RadialGradient(x, y, radius, new int[]{this.color & 0xaaffffff, this.color & 0x88ffffff, this.color & 0x44ffffff, this.color & 0xffffff}, new float[]{0.00f, 0.5f, 0.75f, 1.00f}, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public boolean isVisible() {
        return alpha > 0;
    }

    public Paint getPaint() {
        return paint;
    }

    private void initParticle() {
        // The offset from the origin falls in [min, sizeLimit - len). For a limit of 300, min is
        // 60, len is 20, centerLimit is 220, and the offset is 60 to 279. Any positive limit keeps
        // centerLimit above zero; a limit of zero or less makes nextInt throw.
        int min = sizeLimit / 15 * 3;
        int len = sizeLimit / 15;
        Random random = new Random();
        int centerLimit = sizeLimit - min - len;
        int tmpRadius = random.nextInt(centerLimit) + min;
        int angle = random.nextInt(360);
        x = (int) (tmpRadius * Math.cos(angle));
        y = (int) (tmpRadius * Math.sin(angle));
        radius = computeRadius();
        this.angle = computeAngle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        // radius is 0 when sizeLimit / 15 is 0 or the point lies very near the origin, and 10 is
        // used then.
        if (radius <= 0) {
            radius = 10;
        }

        shader = new RadialGradient(x, y, radius, new int[]{color & 0xaaffffff, color & 0x88ffffff, color & 0x44ffffff, color & 0xffffff}, new float[]{0.00f, 0.5f, 0.75f, 1.00f}, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    private int computeRadius() {
        double distance = Math.sqrt(x * x + y * y);// <= sizeLimit
        double baseRadius = sizeLimit / 15;
        // The radius grows with the square root of the distance ratio. A limit of 300 and a
        // distance of 75 give 20 * sqrt(0.25) = 10.
        return (int) (baseRadius * Math.sqrt(distance / sizeLimit));
    }

    private double computeAngle() {
        if (x == 0) {
            // The result is in degrees. For x = 1, y = 1 the atan is PI/4, which is mapped to 2*PI
            // - PI/4, giving 315.
            return y >= 0 ? 0 : 180;
        }
        double tangent = (double) y / x;
        double angle = Math.atan(tangent);
        if (angle > 0) {
            angle = x > 0 ? Math.PI * 2 - angle : angle;
        } else {
            // angle <= 0
            angle = x < 0 ? Math.PI + angle : Math.PI + angle;
        }
        return angle * 360 / (2 * Math.PI);
    }

    public static boolean collidesWithAny(Particle[] particles, int seedIndex) {
        //test for collisions against all previous particles
        boolean collides = false;
        // Only indices below seedIndex are tested, so seedIndex 0 returns false. Touching circles,
        // whose distance equals the sum of the radii, count as a collision.
        for (int test = 0; test < seedIndex; test++) {
            double collisionAxis = Math.sqrt(distanceSquared(particles[seedIndex], particles[test]));
            if (collisionAxis <= particles[test].radius + particles[seedIndex].radius) {
                collides = true;
                break;
            }
        }
        return collides;
    }

    private static double distanceSquared(Point p1, Point p2) {
        // A null second point stands for the origin.
        if (p2 == null) {
            return p1.x * p1.x + p1.y * p1.y;
        }
        int dx = p1.x - p2.x;
        int dy = p1.y - p2.y;
        return dx * dx + dy * dy;
    }

    public void updateAlphaFromNeighbors(Point lastPoint, Point nextPoint) {
        double distOA2 = distanceSquared(this, null);
        double distOB2 = distanceSquared(lastPoint, null);
        double distAB2 = distanceSquared(this, lastPoint);
        // The law of cosines in the triangle origin, this, lastPoint gives the cosine of the angle
        // at the origin; cosb does the same with nextPoint. If either point is the origin, the
        // division becomes 0/0, the NaN fails the checks below, and alpha becomes 0.
        double cosa = (distOA2 + distOB2 - distAB2) / 2 / Math.sqrt(distOB2 * distOA2);
        double a = Math.acos(cosa);

        double distOC2 = distanceSquared(nextPoint, null);
        double distAC2 = distanceSquared(this, nextPoint);
        double cosb = (distOA2 + distOC2 - distAC2) / 2 / Math.sqrt(distOA2 * distOC2);
        if (cosa > 0 && cosb > 0) {
            // An invisible particle stays hidden until it comes within 0.08 radians of lastPoint.
            if (getAlpha() == 0 && a > 0.08) {
                setAlpha(0);
            } else {
                // cosa > 0 keeps a below PI/2, so ratio lies in (0, 1]. For example, a = PI/4
                // gives 0.5, MODE_INOUT maps that to 0.625, and alpha becomes 159.
                float ratio = (float) (1 - a / (Math.PI / 2));
                setAlpha((int) (255 * interpolator.getInterpolation(ratio)));
            }
        } else {
            setAlpha(0);
        }
    }

    public class ModeInterpolator implements Interpolator {
        public static final int MODE_IN = 1;
        public static final int MODE_OUT = 2;
        public static final int MODE_INOUT = 3;
        public static final int MODE_OUTIN = 4;

        private int mode;
        private float output;

        public ModeInterpolator(int modeType) {
            this.mode = modeType;
        }

        @Override
        public float getInterpolation(float input) {
            switch (mode) {
                case MODE_IN:
                    output = input;
                    break;
                case MODE_OUT:
                    output = input * input * input;
                    break;
                case MODE_INOUT:
                    // The curve rises linearly to 1.0 at input 0.8, then falls as a cube to 0 at
                    // 1.0; both pieces give 1.0 at 0.8, so it has no jump there.
                    if (input > 0.8) {
                        output = (1 - input) * (1 - input) * (1 - input) * 125;
                    } else {
                        output = input * 5 / 4;
                    }
                    break;
                case MODE_OUTIN:
                    output = (float) Math.sqrt(input);
                    break;
            }
            return output;
        }
    }

}
