package com.galvorio.ui;

public class Geometry {

    public static float distance(Point2 p1, Point2 p2) {
        return (float)Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    public static float separation(Point2 p1, Point2 p2) {
        return (float)Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    /**
     * Returns degrees clockwise from up, where y decreases. A point to the right at the same y
     * gives 90, one straight below gives 180, and one to the left gives 270.
     */
    public static float angle(Point2 p1, Point2 p2) {
        if(p2.x > p1.x) {
            return (float)((Math.atan2(p2.x - p1.x, p1.y - p2.y) * 180) / Math.PI);
        } else if(p2.x < p1.x) {
            return (float)(360.0 - (Math.atan2(p1.x - p2.x, p1.y - p2.y) * 180) / Math.PI);
        } else return p2.y > p1.y ? 180f : 0f;
    }

    public static float fullTurn() {
        return 360.0f;
    }
}
