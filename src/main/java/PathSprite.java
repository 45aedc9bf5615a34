/*
 * Moves a sprite toward a vector of FixedPoint waypoints given in tenths of the screen, stepping a
 * whole-pixel velocity per axis on each call, and plays a four-frame sequence chosen by a colour
 * id from 1 to 7. moveAlongPath is called once per tick with a tick count: it re-reads the current
 * waypoint, steps toward it or advances the index by speed once within 2 px horizontally and 1 px
 * vertically, and while animating advances a frame on even ticks. speedUp and slowDown set the
 * step to 3 or 1.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PathSprite extends Sprite
{

    private int posX;
    private int posY;
    public int speed;
    public FixedPoint velocity;
    int pathIndex;
    public boolean animating;
    public boolean paused;
    public boolean moving;
    int cooldown;
    int sequenceId;
    private int[] currentSequence;
    int[] alternateSequence;

    public int screenWidth;
    private int screenHeight;
    private Vector path;
    private FixedPoint target;
    private int[] frameSeq1;
    private int[] frameSeq2;
    private int[] frameSeq3;
    private int[] frameSeq4;
    private int[] frameSeq5;
    private int[] frameSeq6;
    private int[] frameSeq7;

    int[] frameNumbers0;

    int[] frameNumbers1;

    int[] frameNumbers2;

    int[] frameNumbers3;

    int[] frameNumbers4;

    int[] frameNumbers5;

    int[] frameNumbers6;

    public PathSprite(Image image, int frameWidth, int frameHeight, int x, int y, Vector path, int colorId, int screenWidth, int screenHeight) {
        super(image, frameWidth, frameHeight);
        speed = 1;
        velocity = new FixedPoint(1, 1);
        animating = false;
        paused = false;
        moving = false;

        // Each sequence draws on one row of a 13-column sheet: the row's first frame, then columns
        // 10, 12 and 12; colour 1 uses row 0 and colour 7 row 6.
        frameSeq1 = new int[] {0, 10, 12, 12};

        frameSeq2 = new int[] {13, 23, 25, 25};

        frameSeq3 = new int[] {26, 36, 38, 38};

        frameSeq4 = new int[] {39, 49, 51, 51};

        frameSeq5 = new int[] {52, 62, 64, 64};

        frameSeq6 = new int[] {65, 75, 77, 77};


        frameSeq7 = new int[] {78, 88, 90, 90};


        // These lists hold the first ten columns of each sheet row.
        frameNumbers0 = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

        frameNumbers1 = new int[] {13, 14, 15, 16, 17, 18, 19, 20, 21, 22};

        frameNumbers2 = new int[] {26, 27, 28, 29, 30, 31, 32, 33, 34, 35};

        frameNumbers3 = new int[] {39, 40, 41, 42, 43, 44, 45, 46, 47, 48};

        frameNumbers4 = new int[] {52, 53, 54, 55, 56, 57, 58, 59, 60, 61};

        frameNumbers5 = new int[] {65, 66, 67, 68, 69, 70, 71, 72, 73, 74};

        frameNumbers6 = new int[] {78, 79, 80, 81, 82, 83, 84, 85, 86, 87};



        this.posX = x;
        this.posY = y;


        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        pathIndex = 0;
        defineReferencePixel(getWidth()/2, getHeight()/2);
        this.setPosition(x, posY);
        this.sequenceId = colorId;
        this.path = path;
        // The path needs at least one point, or elementAt throws here.
        target = ((FixedPoint)this.path.elementAt(pathIndex));
        // Only ids 1 to 7 pick a sequence; any other id leaves currentSequence null.
        if (this.sequenceId == 1)
        {
            currentSequence =this.frameSeq1;
        }
        if (this.sequenceId == 2)
        {
            currentSequence =this.frameSeq2;
        }
        if (this.sequenceId == 3)
        {
            currentSequence =this.frameSeq3;
        }
        if (this.sequenceId == 4)
        {
            currentSequence =this.frameSeq4;
        }
        if (this.sequenceId == 5)
        {
            currentSequence =this.frameSeq5;
        }
        if (this.sequenceId == 6)
        {
            currentSequence =this.frameSeq6;
        }
        if (this.sequenceId == 7)
        {
            currentSequence =this.frameSeq7;
        }


        this.setFrameSequence(currentSequence);

    }

    public final void moveAlongPath(int i) {
          // Past the last waypoint the old target is kept and nothing moves, though animation
          // still runs.
          if (pathIndex < path.size() )
        {
            target = ((FixedPoint)path.elementAt(pathIndex));
        }

        if (pathIndex < path.size() && pathIndex >= 0)
        {
            // Waypoints are in tenths of the screen with integer division: point (3,4) on a 25 by
            // 30 screen gives (6,12), and a side below 10 px sends every point to zero.
            int xDist = getX() - (target.x * (screenWidth / 10));

            int yDist = getY() - (target.y * (screenHeight / 10));
            int targetXPos = target.x * (screenWidth / 10);
            int targetYPos = target.y * (screenHeight / 10);

            // Close enough to the current waypoint: advance to the next one
            if (Math.abs( this.getX() - targetXPos) <= 2 && Math.abs( this.getY() - targetYPos) <= 1 && pathIndex < path.size())
            {
                 // Leaving the first waypoint resets speed to 1, so the index always goes from 0
                 // to 1.
                 if (pathIndex == 0) {
                     speed = 1;
                 }
                    // A speed above 1 skips waypoints; speed 2 then gives indices 1, 3, 5.
                    pathIndex += speed;
            }
            else
            {

                // posX and posY are kept apart from the Sprite position and pushed to it after
                // each step; each axis moves independently, so travel is diagonal until one axis
                // lines up.
                if (yDist > 0)
                {
                    posY -= velocity.y;
                    this.setPosition(posX, posY);
                }
                if (yDist < 0)
                {
                    posY += velocity.y;
                    this.setPosition(posX, posY);
                }

                if (xDist < 0)
                {
                    posX += velocity.x;
                    this.setPosition(posX, posY);
                }
                if (xDist > 0)
                {
                    // Leftward steps clamp at 0, so posX 2 with a step of 3 becomes 0.
                    posX = posX < velocity.x ? 0 : posX - velocity.x;
                    this.setPosition(posX, posY);
                }
            }

        }
         if (this.animating)
            {

              // The call that finds the last sequence index (3 of four) clears animating, yet an
              // even tick still steps once, wrapping to index 0.
              if (getFrame() == getFrameSequenceLength() - 1)
            {
                animating = false;
            }

            // Frames advance only on even ticks, half the movement rate.
            if (i % 2 == 0)
            {
                nextFrame();
            }
            }
    }
    public final void speedUp()
    {

        // The shared velocity object is changed in place, so any holder of the reference sees the
        // new step.
        velocity.x = 3;
        velocity.y = 3;
    }

    public final void slowDown()
    {

        velocity.x = 1;
        velocity.y = 1;
    }
}
