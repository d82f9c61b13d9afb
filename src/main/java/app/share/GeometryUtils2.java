/*
 * Offers static helpers for 2D point math. It finds which quadrant one point lies in relative to
 * another, shifts an angle into that quadrant, measures distance, places a pair of points on
 * either side of a point along a slope, and converts radians to degrees.
 */
package app.share;

import android.graphics.PointF;

import java.util.List;

public class GeometryUtils2 {

    /**
     * Negative angles are first raised by pi/2, then each quadrant past the first adds another
     * pi/2. Example: -pi/4 in quadrant 3 gives pi/4 + pi = 5pi/4.
     */
    public static double quadrantAngle(double angle, int quadrant) {

        final double HALF_PI = Math.PI / 2.0;

        double radians = (angle < 0) ? angle + HALF_PI : angle;

        return radians + ((quadrant - 1) * HALF_PI);
    }


    /**
     * Compares A to B. Larger x with smaller y gives 1, smaller x with smaller y gives 2, smaller
     * x with larger y gives 3, and larger x with larger y gives 4. An equal x or an equal y
     * matches no case and gives -1.
     */
    public static int quadrant(PointF pointA, PointF pointB) {
        if (pointA.x > pointB.x && pointA.y > pointB.y) {
            return 4;
        }
        if (pointA.x > pointB.x && pointA.y < pointB.y) {
            return 1;
        }
        if (pointA.x < pointB.x && pointA.y > pointB.y) {
            return 3;
        }
        if (pointA.x < pointB.x && pointA.y < pointB.y) {
            return 2;
        } else return -1;
    }

    public static float distance(PointF pointA, PointF pointB) {
        return (float) Math.sqrt(Math.pow(pointA.x - pointB.x, 2) + Math.pow(pointA.y - pointB.y, 2));
    }

    /**
     * Adds two points at distance r from point, one on each side, along the line with the given
     * slope. With a null slope the line is horizontal. Example: slope 1 and r 2 shift by about
     * 1.414 in both x and y, once each way.
     */
    public static void addPerpendicularPoints(PointF point, float r, Double perpendicular, List<PointF> points) {
        float yChange = 0;
        float xChange = r;
        if (perpendicular != null) {
            xChange = (float) (r * Math.cos((float) Math.atan(perpendicular)));
            yChange = (float) (r * Math.sin((float) Math.atan(perpendicular)));
        }
        points.add(new PointF(point.x + xChange, point.y + yChange));
        points.add(new PointF(point.x - xChange, point.y - yChange));
    }


    /**
     * Example: pi gives 180.
     */
    public static double radiansToDegrees(double angle) {
        return (angle / (2 * Math.PI)) * 360;
    }
}
