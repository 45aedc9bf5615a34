/*
 * Holds a shared item vector, an active flag and a cell size picked from the sheet height, with
 * bounds one below and one above that size. squaredDistance compares two path sprites by the
 * squared gap between their top-left corners.
 */
import java.util.Vector;

public final class Board 
{

    public int upperBound;
    
	public int lowerBound;
	
	public int cellSize;
	
	public Vector items;
	
	public boolean active;
	
	private int counter;

    public Board(int ballCount, Vector items, int sheetHeight)
    {
    	counter = 0;
    	active = false;
        this.items = items;

        // Integer division truncates, so a sheetHeight of 99 still gives 9 and the smaller cell;
        // 100 and above give 15.
        if (sheetHeight/10 < 10)
        {
            cellSize = 9;
        } else
        {
            cellSize = 15;
        }
       // A cell size of 9 gives bounds 8 and 10, and 15 gives 14 and 16.
       lowerBound = cellSize - 1;
       upperBound = cellSize + 1;
    }

    public static int squaredDistance(PathSprite spriteA, PathSprite spriteB)
	{
		int intX1 = spriteA.getX();
		int intX2 = spriteB.getX();
		int intY1 = spriteA.getY();
		int intY2 = spriteB.getY();

		int distX = intX2 - intX1;
		int distY = intY2 - intY1;

		// The result stays squared so no root is needed; sprites 3 and 4 px apart give 25.
		return (distX * distX) + (distY * distY);

	}
}
