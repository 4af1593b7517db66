/*
 * Checks Landmark.smoothPath and smoothOutline on small hand-built point lists. The tests cover
 * how many points come back, where the inserted points lie, and the null result for an empty
 * outline.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The outline rules the makeup regions are drawn from. */
@RunWith(RobolectricTestRunner.class)
public class LandmarkTest {
    /**
     * Turns x,y pairs into landmarks, each with 0 as the second argument. An odd-length array
     * throws on the last x.
     */
    private static List<Landmark> points(float... xy) {
        List<Landmark> list = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            list.add(new Landmark(new PointF(xy[i], xy[i + 1]), 0));
        }
        return list;
    }

    @Test
    public void smoothPathAddsTwoShiftedThirdsPerSegmentAndClosesThePath() {
        List<Landmark> path = Landmark.smoothPath(points(0, 0, 30, 60, 60, 0), false);
        // Three points become nine. Each of the three segments, the closing one included, keeps
        // its start and adds two points.
        assertEquals(9, path.size());
        // start (0,0), end (30,60): the thirds (10,20) and (20,40) move up by 12
        assertEquals(10f, path.get(1).position.x, 0.001f);
        // The third at y 20 minus 12 gives 8, and the one at y 40 gives 28.
        assertEquals(8f, path.get(1).position.y, 0.001f);
        assertEquals(28f, path.get(2).position.y, 0.001f);
        // the closing segment runs from the last point back to the first (dx > 0: shifted down)
        assertEquals(40f, path.get(7).position.x, 0.001f);
        // Index 6 is the last original point (60,0). Index 7 is a third of the way from it back to
        // (0,0): x = 60 - 60/3 = 40.
        assertEquals(0f, path.get(7).position.y, 0.001f);
    }

    @Test
    public void smoothPathShiftsDownwardWhenAsked() {
        List<Landmark> path = Landmark.smoothPath(points(0, 0, 30, 60), true);
        // The same segment with downward shifting: the third at y 20 plus 12 gives 32.
        assertEquals(32f, path.get(1).position.y, 0.001f);
    }

    @Test
    public void smoothOutlineOfSixPointsClosesTwentyOne() {
        // Six points give 21. An empty list gives null, not an empty list.
        assertEquals(21, Landmark.smoothOutline(points(0, 0, 10, 5, 20, 10, 30, 10, 40, 5, 50, 0)).size());
        assertNull(Landmark.smoothOutline(new ArrayList<Landmark>()));
    }
}
