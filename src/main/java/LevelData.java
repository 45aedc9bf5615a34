import java.util.Vector;

/**
 * The five level layouts. Paths and spawn points are in tenths of the screen, cannon points in
 * twentieths; each path below is a row of x, y pairs. Spawn directions: 1 right, 2 left, 3 up,
 * 4 down; the spawn row runs that way from the spawn point, which is also the path's first
 * waypoint. ballCounts[i] is the path's length: an egg whose pathIndex reaches it has come to the
 * end of the path.
 */
public final class LevelData
{
    private static final int[][] PATH_POINTS = {
        {5, 5, 9, 5, 9, 9, 0, 9, 0, 1, 8, 1},
        {7, 9, 9, 9, 9, 1, 1, 1, 1, 7, 6, 7},
        {0, 9, 9, 9, 9, 5, 3, 5, 3, 1, 9, 1},
        {9, 1, 1, 1, 1, 9, 9, 9, 9, 7, 4, 7},
        {2, 1, 0, 1, 0, 9, 9, 9, 9, 4, 3, 4}
    };

    public int[] ballCounts = new int[PATH_POINTS.length];

    public Vector[] paths = new Vector[PATH_POINTS.length];

    public int[] spawnDirections = {3, 2, 3, 4, 1};

    public FixedPoint[] spawnPoints = new FixedPoint[PATH_POINTS.length];

    public FixedPoint[] cannonPoints = {
        new FixedPoint(9, 11), new FixedPoint(8, 10), new FixedPoint(9, 12),
        new FixedPoint(9, 10), new FixedPoint(9, 11)
    };

    /** Shots fly by their aim offset, not along a path, so one waypoint is enough. */
    public Vector shotPath = new Vector();

    public LevelData()
    {
        shotPath.addElement(new FixedPoint(0, 0));
        for (int i = 0; i < PATH_POINTS.length; i++)
        {
            paths[i] = new Vector();
            for (int k = 0; k < PATH_POINTS[i].length; k += 2)
            {
                paths[i].addElement(new FixedPoint(PATH_POINTS[i][k], PATH_POINTS[i][k + 1]));
            }
            ballCounts[i] = paths[i].size();
            spawnPoints[i] = (FixedPoint) paths[i].firstElement();
        }
    }
}
