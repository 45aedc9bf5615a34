import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectionSprite extends Sprite
{

    private int direction;

    public boolean active;

    public Vector shots;

    public DirectionSprite(Image image, Image shotImage, int frameWidth, int frameHeight, int tx, int ty, Vector path, int screenWidth, int screenHeight) {
        super(image, frameWidth, frameHeight);
        active = true;
        setPosition(tx, ty);
        // Read after setPosition, so the reference pixel depends on the start point: tx 100, ty 40
        // gives (40, 20).
        defineReferencePixel(getX() / 2 - 10, getY() / 2);

        shots = new Vector();
        // The shot sheet is cut as 13 columns by 7 rows, 91 frames, enough for PathSprite's frame
        // indices up to 90. The child starts at two fifths of this sprite's width across (width 50
        // gives +20) and nine tenths of its height down.
        shots.addElement(new PathSprite(shotImage, shotImage.getWidth()/13, shotImage.getHeight()/7,
                tx + (getWidth()/5<<1), ty + (getHeight()/10) * 9,
                path, 1, screenWidth, screenHeight));
    }

    // Maps an angle in degrees to one of eleven direction frames
    public final void setAngle(int angle)
    {
        // Every bound is exclusive, so an angle exactly on a boundary such as 45, or outside
        // 0..360, matches no test and the previous frame is kept.
        if ((angle < 105) & (angle > 80))
            direction = 0;
        if ((angle < 80) & (angle > 45))
            direction = 1;
        if ((angle < 45) & (angle > 20))
            direction = 2;
        // Frame 3 wraps round zero, covering 1..19 and 341..359.
        if ((angle < 20) & (angle > 0) | (angle < 360) & (angle > 340))
            direction = 3;
        if ((angle < 340) & (angle > 290))
            direction = 4;
        if ((angle < 290) & (angle > 260))
            direction = 5;
        if ((angle < 260) & (angle > 230))
            direction = 6;
        if ((angle < 230) & (angle > 200))
            direction = 7;
        if ((angle < 200) & (angle > 165))
            direction = 8;
        if ((angle < 165) & (angle > 135))
            direction = 9;
        if ((angle < 135) & (angle > 105))
            direction = 10;
        // The image must hold at least eleven frames, or setFrame throws.
        setFrame(direction);
    }
}
