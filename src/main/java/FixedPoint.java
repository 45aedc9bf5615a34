/**
 * A point of two ints, and 16.16 fixed-point arithmetic: 1 << 16 is 1.0, angles are in radians.
 */
public final class FixedPoint
{
    public int x;

    public int y;

    public FixedPoint(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public static int multiply(int a, int b)
    {
        return (int) (((long) a * b) >> 16);
    }

    public static int divide(int a, int b)
    {
        return (int) (((long) a << 16) / b);
    }

    public static int sin(int angle)
    {
        return (int) Math.floor(Math.sin(angle / 65536.0) * 65536.0 + 0.5);
    }

    public static int cos(int angle)
    {
        return (int) Math.floor(Math.cos(angle / 65536.0) * 65536.0 + 0.5);
    }
}
