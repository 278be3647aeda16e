package app.simplify;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

/**
 * Reduces a polyline given as interleaved x,y ints by recursive splitting at the farthest interior
 * point. The first and last input points are always kept.
 */
public class PolylineSimplifier {

    private static ArrayList<Point> points = new ArrayList<>();

    /**
     * input must hold at least one x,y pair. An odd length throws on the last read of input[i+1].
     */
    public static int[] simplify(int[] input, float tolerance) {
        points.clear();
        for (int i = 0; i < input.length; i+=2) {
            points.add(new Point(input[i],input[i+1]));
        }

        points = simplifyPoints(points, tolerance);
        int[] output;

        // simplifyPoints keeps only the first point of each segment, so the final input point is
        // appended unless the result already ends on it. Example: (0,0),(5,0),(10,0) with
        // tolerance 1 gives [(0,0)], and output becomes [0,0,10,0].
        Point last = points.get(points.size()-1);
        if (last.x == input[input.length-2] && last.y == input[input.length-1]) {
            output = new int[points.size() * 2];
        }
        else {
            output = new int[points.size() * 2 +2];
            output[points.size() * 2] = input[input.length-2];
            output[points.size() * 2+1] = input[input.length-1];
        }

        for (int i = 0; i < points.size(); i++) {
            // Coordinates pass through float, so values beyond ±2^24 can come back rounded.
            output[i*2] = (int) points.get(i).x;
            output[i*2+1] = (int) points.get(i).y;
        }

        return output;
    }

    /**
     * Recursively simplifies the given points
     *
     * @param tolerance if the max value of the min distances found is at least the tolerance, the points are split
     *                  at that point and both parts are simplified
     */
    public static ArrayList<Point> simplifyPoints(List<Point> pts, float tolerance) {
        // Two points return only the first, because the caller supplies the end. An empty list
        // throws.
        if (pts.size() <= 2) {
            ArrayList<Point> out = new ArrayList<Point>();
            out.add(pts.get(0));
            return out;
        } else {
            ArrayList<Point> out = new ArrayList<Point>();
            Line line = new Line(pts.get(0), pts.get((pts.size() - 1)));
            float max = 0f;
            int index = 0;
            // Only interior points are measured; the endpoints lie on the line itself.
            for (int i = 1; i <= pts.size() - 2; i++) {
                float distance = line.distanceTo(pts.get(i));

                // The strict comparison keeps the first of several equal maxima.
                if (distance > max) {
                    index = i;
                    max = distance;
                }
            }

            // The split point ends one half and starts the other. Each half returns only its
            // start, so the point appears once. Index 0 means no interior point lies off the line,
            // so there is nothing to split at.
            if (index > 0 && max >= tolerance) {
                line.distanceTo(pts.get(index));

                out.addAll(simplifyPoints(pts.subList(0, index + 1), tolerance));
                out.addAll(simplifyPoints(pts.subList(index, pts.size()), tolerance));
            } else {
                line.distanceTo(pts.get(index));
                out = new ArrayList<Point>();
                out.add(pts.get(0));
            }

            return out;
        }
    }

    private static class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @java.lang.Override
        public java.lang.String toString() {
            return "CPoint [x: " + x + " , y: " + y + "]";
        }

        @java.lang.Override
        public Point clone() {
            return new Point(this);
        }

        public Point(Point p) {
            this.x = p.x;
            this.y = p.y;
        }

    }

    private static class Line {

        private Point p1;

        private Point p2;

        public Line(Point p1, Point p2) {
            this.p1 = p1;
            this.p2 = p2;
        }

        /**
         * Return the min distance between a given point and
         * - the current segment line
         * - the current segment first point
         * - the current segment second point
         */
        public float distanceTo(Point p) {

            Array<Float> distances = new Array<>();

            float m, o;
            // A vertical segment gets a huge finite slope in place of a division by zero, so its
            // distance is approximate. For (0,0)-(0,10) and point (3,5), the result is about 3.0.
            // Equal endpoints take the negative branch.
            if (p2.x - p1.x == 0)
                if (p2.y-p1.y>0)
                    m = 999999;
                else
                    m = -999999;
            else
                m = (p2.y - p1.y) / (p2.x - p1.x);
            // This is the intercept o of y = m*x + o.
            o = p1.y - m * p1.x;

            //distance between the given point and the line, counted only where the point lies
            //beside the segment; beyond an endpoint the endpoint distances below apply
            double d = Math.abs(p.y - m * p.x - o) / Math.sqrt(Math.pow(m, 2) + 1);
            float dx = p2.x - p1.x, dy = p2.y - p1.y;
            float t = ((p.x - p1.x) * dx + (p.y - p1.y) * dy) / (dx * dx + dy * dy);
            if (t >= 0 && t <= 1) distances.add((float) d);

            //distance between the given point and p1
            distances.add((float) (Math.sqrt(Math.pow(p.x - p1.x, 2) + Math.pow(p.y - p1.y, 2))));

            //distance between the given point and p2
            distances.add((float) (Math.sqrt(Math.pow(p.x - p2.x, 2) + Math.pow(p.y - p2.y, 2))));


            //finding the min value
            float minDistance = Float.POSITIVE_INFINITY;
            for (float dist : distances)
                if (dist < minDistance)
                    minDistance = dist;
            return minDistance;
        }


        @java.lang.Override
        public java.lang.String toString() {
            return "Line [p1=" + p1 + ", p2=" + p2 + "]";
        }
    }
}
