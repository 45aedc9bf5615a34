/*
 * Places a sprite on a circle around a point derived from the cannon image, taking angles in
 * degrees and doing all trigonometry in 16.16 fixed point through FixedPoint. orbitTo moves the
 * sprite's reference pixel onto the circle; positionAt returns a quarter-length offset at an angle
 * without moving anything.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class OrbitSprite extends Sprite {


    // 205887 is pi in 16.16 fixed point, so this is 2 * pi
    private static int TWO_PI = FixedPoint.multiply(205887, 2 << 16);

    // Degrees per radian in 16.16 fixed point
    private static int DEGREES_PER_RADIAN = FixedPoint.divide(360 << 16, TWO_PI);

    private int fixedX;

    private int fixedY;

    private int centerXFixed;

    private int centerYFixed;

    private int radius;

    public OrbitSprite(Image image, int frameWidth, int frameHeight, int centerX, int centerY, Image cannonImage, int screenWidth, int screenHeight)
    {
        super(image, frameWidth, frameHeight);
        // The base radius is a fifth of the cannon height, and the orbit length is radius plus
        // three sevenths of it: a 100 px cannon gives 20 and an orbit of 20 + 2*3 = 26.
        radius = cannonImage.getHeight()/5;
        centerXFixed = (centerX - radius/10) << 16;
        // The centre sits one orbit length below centerY, so angle 90 puts the sprite at about
        // centerY.
        centerYFixed = (centerY + radius + ((radius/7)*3)) << 16;

        this.fixedX = centerX << 16;
        this.fixedY = centerY << 16;
    }

    // Converts degrees to radians in 16.16 fixed point
    private static int toFixedAngle(int angle)
    {

        int fixedAngle = angle << 16;

        return FixedPoint.divide(fixedAngle, DEGREES_PER_RADIAN);
    }

    public final void orbitTo(int pos)
    {
        int fixedAngle = toFixedAngle(pos);
        fixedX = FixedPoint.multiply((radius + radius/7*3) << 16, FixedPoint.cos(fixedAngle)) + centerXFixed;

        // Sine is negated because screen y grows downward, so positive angles rise.
        fixedY = FixedPoint.multiply((radius + radius/7*3) << 16, -FixedPoint.sin(fixedAngle)) + centerYFixed;
        setRefPixelPosition(fixedX >> 16, fixedY >> 16);
    }

    public final FixedPoint positionAt(int angle)
    {

        int fixedAngle = toFixedAngle(angle);
        // The division by 4 gives a quarter of the offset; orbit 26 at angle 0 yields 6.5,
        // truncated to 6 by the shift.
        int fixedX = FixedPoint.divide(FixedPoint.multiply((radius + radius/7*3) << 16, FixedPoint.cos(fixedAngle)), 4 << 16);

        int fixedY = FixedPoint.divide(FixedPoint.multiply((radius + radius/7*3) << 16, -FixedPoint.sin(fixedAngle)), 4 << 16);

        return new FixedPoint(fixedX >> 16, fixedY >> 16);
    }
}
