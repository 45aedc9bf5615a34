import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectionSprite extends Sprite
{

    private int direction;

    public boolean active;

    public Vector shots;

    public DirectionSprite(Image right, Image spit, int modeFrameW, int modeFrameH, int tx, int ty, Vector left, int droneMode, int w) {
        super(right, modeFrameW, modeFrameH);
        active = true;
        int[] sourceA = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        int[] sourceB = { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
        int[] sourceC = { 1, 2, 3, 4, 5, 6, 7, 8 };
        setPosition(tx, ty);
        // Read after setPosition, so the reference pixel depends on the start point: tx 100, ty 40
        // gives (40, 20).
        defineReferencePixel(getX() / 2 - 10, getY() / 2);

        shots = new Vector();
        // The spit sheet is cut as 13 columns by 7 rows, 91 frames, enough for PathSprite's frame
        // indices up to 90. The child starts at two fifths of this sprite's width across (width 50
        // gives +20) and nine tenths of its height down.
        shots.addElement(new PathSprite(spit, spit.getWidth()/13, spit.getHeight()/7,
                tx + (getWidth()/5<<1), ty + (getHeight()/10) * 9,
                left, 1, droneMode, w));
    }

    // Maps an angle in degrees to one of eleven direction frames
    public final void setAngle(int angle)
    {
        // Every bound is exclusive, so an angle exactly on a boundary such as 45, or outside
        // 0..360, matches no test and the previous frame is kept.
        if (((angle < 105) & (angle > 80))!= false)
            direction = 0;
        if (((angle < 80) & (angle > 45))!= false)
            direction = 1;
        if (((angle < 45) & (angle > 20))!= false)
            direction = 2;
        // Frame 3 wraps round zero, covering 1..19 and 341..359.
        if (((angle < 20) & (angle > 0) | (angle < 360) & (angle > 340))!= false)
            direction = 3;
        if (((angle < 340) & (angle > 290))!= false)
            direction = 4;
        if (((angle < 290) & (angle > 260))!= false)
            direction = 5;
        if (((angle < 260) & (angle > 230))!= false)
            direction = 6;
        if (((angle < 230) & (angle > 200))!= false)
            direction = 7;
        if (((angle < 200) & (angle > 165))!= false)
            direction = 8;
        if (((angle < 165) & (angle > 135))!= false)
            direction = 9;
        if (((angle < 135) & (angle > 105))!= false)
            direction = 10;
        // The image must hold at least eleven frames, or setFrame throws.
        setFrame(direction);
    }
}
