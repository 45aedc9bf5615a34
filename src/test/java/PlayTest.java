/*
 * Plays the game in MicroEmulator as a player would: a new game and its level intro, turning the
 * aim, firing, a shot joining the chain and popping it, and losing lives until game over. Timing
 * rests on real sleeps, so checks wait with awaitState or poll against a deadline instead of
 * counting ticks. Pixels are read from the screen's offscreen buffer and compared with exact
 * colours. States seen here are 1 menu, 2 play, 3 level intro, 4 game over and 6 life lost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** The play jobs, run as a player runs them: the MIDlet in MicroEmulator, driven by its keys. */
public class PlayTest
{
    /** The aim-line colour of each egg colour 1..7, which the placeholder art shares. */
    static final int[] COLOURS = {0xfff614, 0xe912ef, 0x0043c2, 0x14b6ff, 0x86fb00, 0xff3614, 0xedc6ff};

    static Vector eggs(GameScreen screen)
    {
        // coloredBalls is the game's own chain vector, so changes made to its eggs here act on the
        // running game.
        return (Vector) Emulator.get(screen, "coloredBalls");
    }

    static DirectionSprite cannon(GameScreen screen)
    {
        return (DirectionSprite) Emulator.get(screen, "theCannon");
    }

    static PathSprite egg(GameScreen screen, int index)
    {
        return (PathSprite) eggs(screen).elementAt(index);
    }

    @Test
    public void newGameShowsTheLevelIntroThenThePlayfield()
    {
        GameScreen screen = Emulator.startAtMenu();
        // FIRE on entry 0 starts a new game, which opens with the level intro, state 3.
        Emulator.press(Emulator.FIRE);
        assertEquals(3, Emulator.awaitState(3, 500));
        Emulator.sleep(100);
        // The digit sprite's frame is the level plus one, so level 0 shows frame 1.
        assertEquals("level 0 shows digit frame 1", 1, ((Sprite) Emulator.get(screen, "numbers")).getFrame());
        assertEquals("the level label", 0xffffff, Emulator.pixel(screen, 30, 110));
        assertEquals("no sliver of the next row under the label", 0, Emulator.pixel(screen, 30, 118));
        assertEquals("the digit 1", 0xff0000, Emulator.pixel(screen, 100, 110));

        assertEquals(2, Emulator.awaitState(2, 2000));
        Emulator.sleep(100);
        // Layout cells are 17 by 22 pixels, a tenth of 176 by 220 rounded down; waypoint (9, 5) of
        // layout 0 is at (153, 110) and is sampled 6 and 9 pixels in.
        assertEquals("a path stone", 0x787878, Emulator.pixel(screen, 9 * 17 + 6, 5 * 22 + 9));
        assertEquals("the cannon", 0xa0a0a0, Emulator.pixel(screen, cannon(screen).getX() + 20, cannon(screen).getY() + 5));
        // Life icons start at x = 176 / 40 = 4 and sit 12 pixels apart; the third begins at 28 and
        // is sampled at x 34.
        assertEquals("the third life icon", 0xe62828, Emulator.pixel(screen, 176 / 40 + 2 * 12 + 6, 6));
        assertEquals(5, eggs(screen).size());
        PathSprite front = egg(screen, 1);
        // COLOURS is indexed by colour - 1, as sequenceId runs 1 to 7.
        assertEquals("an egg in its colour", COLOURS[front.sequenceId - 1], Emulator.pixel(screen, front.getX() + 5, front.getY() + 5));

        // Layout 0 spawns upward from (5, 5), so its row rolls down, with y growing, towards that
        // first waypoint.
        int y = front.getY();
        Emulator.sleep(600);
        assertTrue("the chain rolls towards the path's first point", front.getY() > y);
        Emulator.sleep(1500);
        // The next waypoint, (9, 5), lies to the right, so once pathIndex passes 0 the front egg
        // is right of column 5.
        assertTrue("and on along the path", front.pathIndex >= 1 && front.getX() > 5 * 17);
    }

    @Test
    public void leftAndRightTurnTheAimTwoDegreesATick()
    {
        GameScreen screen = Emulator.startPlaying();
        OrbitSprite wand = (OrbitSprite) Emulator.get(screen, "pwWand");
        // Angles are in degrees, with 90 straight up; LEFT raises the angle and RIGHT lowers it, 2
        // each tick.
        turnTo(screen, Emulator.LEFT, 120);
        int angle = Emulator.getInt(screen, "angle");
        // turnTo stops polling at 120, but the key is released a little later, so a few more
        // 2-degree steps may land: 120 to 130, and even.
        assertTrue(angle >= 120 && angle <= 130 && angle % 2 == 0);
        assertTrue(wand.isVisible());
        assertEquals("the cannon's frame for 105..135 degrees", 10, cannon(screen).getFrame());
        // The cannon's centre, which the wand orbits, is 12 right of and 26 below its top-left
        // corner.
        int centreX = cannon(screen).getX() + 12, centreY = cannon(screen).getY() + 26;
        int dx = wand.getRefPixelX() - centreX, dy = wand.getRefPixelY() - centreY;
        assertEquals("the wand orbits the cannon", 40.0, Math.sqrt(dx * dx + dy * dy), 1.5);
        // At 120 degrees dx is negative and, with screen y growing down, so is dy.
        assertTrue("up and to the left", dx < 0 && dy < 0);

        // The waiting egg is the last element of the cannon's shots.
        PathSprite waiting = (PathSprite) cannon(screen).shots.lastElement();
        assertEquals("the wand takes the waiting egg's colour", waiting.sequenceId - 1, wand.getFrame());
        int x0 = waiting.getRefPixelX(), y0 = waiting.getRefPixelY();
        // The aim line runs from the waiting egg's reference pixel to the point 4 right of and 4
        // below the wand's; the sample is 7 pixels short of that end, at t = (length - 7) /
        // length.
        double length = Math.sqrt((x0 - wand.getRefPixelX() - 4) * (x0 - wand.getRefPixelX() - 4) + (y0 - wand.getRefPixelY() - 4) * (y0 - wand.getRefPixelY() - 4));
        double t = (length - 7) / length;
        int lineX = (int) Math.round(x0 + t * (wand.getRefPixelX() + 4 - x0));
        int lineY = (int) Math.round(y0 + t * (wand.getRefPixelY() + 4 - y0));
        // near allows one pixel of rounding either way.
        assertTrue("the aim line in the waiting egg's colour", near(screen, lineX, lineY, COLOURS[waiting.sequenceId - 1]));

        turnTo(screen, Emulator.RIGHT, 60);
        angle = Emulator.getInt(screen, "angle");
        assertTrue(angle <= 60 && angle >= 50 && angle % 2 == 0);
        assertEquals("the cannon's frame for 45..80 degrees", 1, cannon(screen).getFrame());
    }

    @Test
    public void fireLaunchesTheWaitingEggAlongTheAimAtMostOncePerInterval()
    {
        GameScreen screen = Emulator.startPlaying();
        // At 30 degrees the per-tick step has x positive and y negative, both non-zero, so the
        // division below is defined.
        turnTo(screen, Emulator.RIGHT, 30);
        int angle = Emulator.getInt(screen, "angle");
        // positionAt(angle) is the wand's offset for that angle, which is also a shot's move per
        // tick; for example positionAt(0) is (10, 0).
        FixedPoint step = ((OrbitSprite) Emulator.get(screen, "pwWand")).positionAt(angle);
        PathSprite shot = (PathSprite) cannon(screen).shots.lastElement();
        int x0 = shot.getRefPixelX(), y0 = shot.getRefPixelY();

        Emulator.press(Emulator.FIRE);
        // cooldown 2 marks a launched shot; a waiting egg has 0.
        assertEquals("the shot is launched", 2, shot.cooldown);
        assertTrue("the cannon shows its firing frame", cannon(screen).getFrame() >= 12);
        PathSprite next = (PathSprite) cannon(screen).shots.lastElement();
        assertNotSame("a new egg waits", shot, next);
        // The y distance gives the number of ticks flown, since y moves by step.y each tick; x
        // must then have moved by exactly ticks * step.x, a straight line.
        int ticks = (shot.getRefPixelY() - y0) / step.y;
        assertTrue(ticks > 0);
        assertEquals("the shot keeps to the aim line", x0 + ticks * step.x, shot.getRefPixelX());
        assertEquals(y0 + ticks * step.y, shot.getRefPixelY());

        // A second FIRE within the launch interval leaves the new egg waiting.
        Emulator.press(Emulator.FIRE);
        assertSame("no second shot within launchInterval", next, cannon(screen).shots.lastElement());
        assertEquals(0, next.cooldown);
        Emulator.sleep(400);
        assertTrue("the cannon turns back", cannon(screen).getFrame() < 12);
        Emulator.sleep(600);
        // About a second after the first shot, UP fires as FIRE does.
        Emulator.press(Emulator.UP);
        assertEquals("UP launches too", 2, next.cooldown);
    }

    @Test
    public void aShotJoinsTheChainAndThreeOfAColourPopAndClearTheLevel()
    {
        GameScreen screen = Emulator.startPlaying();
        int colour = ((PathSprite) cannon(screen).shots.lastElement()).sequenceId;
        for (int i = 1; i < 4; i++)
        {
            // Eggs 1 to 3 take the waiting shot's colour.
            egg(screen, i).sequenceId = colour;
        }
        Emulator.press(Emulator.FIRE);
        long end = System.currentTimeMillis() + 1000;
        // Polls every 2 ms for up to a second, because the join must be seen before the run pops.
        while (eggs(screen).size() < 6 && System.currentTimeMillis() < end)
        {
            Emulator.sleep(2);
        }
        assertEquals("the shot straight up joins the spawn row", 6, eggs(screen).size());
        // The shot joined in the same colour, making four alike at eggs 1 to 4.
        for (int i = 1; i < 5; i++)
        {
            assertEquals(colour, egg(screen, i).sequenceId);
        }
        // With the popped chain gone, the level intro shows, and then play at level 1.
        assertEquals("the popped chain clears the level", 3, Emulator.awaitState(3, 2000));
        assertEquals(2, Emulator.awaitState(2, 2000));
        assertEquals(1, Emulator.getInt(screen, "currentLevel"));
        // Layout 1 spawns at (7, 9) heading left, so its row lies at y = 9 * 22 = 198.
        assertEquals("layout 1's spawn row", 9 * 22, egg(screen, 1).getY());
        assertEquals(6, eggs(screen).size());
    }

    @Test
    public void anEggAtThePathsEndCostsALifeAndTheLastOneEndsTheGame()
    {
        GameScreen screen = Emulator.startPlaying();
        // The game starts with three lives, and each loss counts them down to 2, 1 and 0; one more
        // end after that is game over.
        for (int lives = 2; lives >= 0; lives--)
        {
            DirectionSprite before = cannon(screen);
            // Layout 0's path has six waypoints, so pathIndex 6 puts the front egg at the path's
            // end.
            egg(screen, 1).pathIndex = 6;
            assertEquals("the life-lost screen", 6, Emulator.awaitState(6, 500));
            assertEquals(lives, Emulator.getInt(screen, "lives"));
            Emulator.sleep(50);
            // Red at the screen's centre, (88, 110), is the life-lost screen.
            assertEquals(0xc80000, Emulator.pixel(screen, 88, 110));
            assertEquals("the same level rebuilt", 2, Emulator.awaitState(2, 1500));
            long end = System.currentTimeMillis() + 1000;
            // Waits for a new cannon object, which shows the level was rebuilt and not resumed.
            while ((cannon(screen) == null || cannon(screen) == before) && System.currentTimeMillis() < end)
            {
                Emulator.sleep(5);
            }
            assertEquals(0, Emulator.getInt(screen, "currentLevel"));
            assertEquals(0, egg(screen, 1).pathIndex);
        }
        egg(screen, 1).pathIndex = 6;
        assertEquals("game over", 4, Emulator.awaitState(4, 500));
        Emulator.sleep(100);
        assertEquals(0x5a0000, Emulator.pixel(screen, 10, 10));
        // UP leaves the game-over screen early for the menu.
        Emulator.press(Emulator.UP);
        assertEquals(1, Emulator.awaitState(1, 500));
        Emulator.sleep(100);
        Emulator.press(Emulator.FIRE);
        assertEquals("a new game starts at level 0", 2, Emulator.awaitState(2, 3000));
        Emulator.sleep(50);
        assertEquals(0, Emulator.getInt(screen, "currentLevel"));
        // The new game restores three lives and level 0's five-sprite chain.
        assertEquals(3, Emulator.getInt(screen, "lives"));
        assertNotNull(cannon(screen));
        assertEquals(5, eggs(screen).size());
    }

    /** Holds a turning key until the aim passes the given angle. */
    static void turnTo(GameScreen screen, int keyCode, int angle)
    {
        // The key is pressed once and held while the angle is polled: LEFT waits for the angle to
        // rise to the target, RIGHT for it to fall to it.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        // A 3 s deadline keeps a key that never reaches the angle from holding the test forever.
        long end = System.currentTimeMillis() + 3000;
        while ((keyCode == Emulator.LEFT ? Emulator.getInt(screen, "angle") < angle : Emulator.getInt(screen, "angle") > angle)
                && System.currentTimeMillis() < end)
        {
            Emulator.sleep(2);
        }
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Emulator.sleep(100);
    }

    static boolean near(GameScreen screen, int x, int y, int colour)
    {
        // Checks the 3 by 3 block centred on (x, y) and returns at the first exact match.
        for (int i = -1; i <= 1; i++)
        {
            for (int k = -1; k <= 1; k++)
            {
                if (Emulator.pixel(screen, x + i, y + k) == colour)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
