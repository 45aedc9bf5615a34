/*
 * Checks the rules of play without timing: a detached GameScreen is advanced one update at a time,
 * and fields are read and set through Emulator's reflection helpers to build exact situations.
 * playing reaches state 2 at a chosen level, colour and shootAt set up the chain and a hit, and
 * colours and text turn the chain into a string such as "1 2 2 2" to compare. The tests cover
 * fixed-point maths and the wand's orbit, shot aim, pops and gap rejoins, lives and game over, and
 * level progress to the win screen, state 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** The rules that play rests on, stepped one update at a time on a detached screen. */
public class RulesTest
{
    /** A detached screen past its logo, its menu and a new game's intro, in play at a level. */
    static GameScreen playing(int level)
    {
        // 32 ticks reach the menu, and the currentLevel set there is kept by the new game that
        // FIRE starts on entry 0; 31 ticks then run out the level intro.
        GameScreen screen = Emulator.detached();
        Emulator.ticks(screen, 32);
        Emulator.set(screen, "currentLevel", new Integer(level));
        Emulator.tick(screen, Canvas.FIRE);
        Emulator.ticks(screen, 31);
        assertEquals(2, Emulator.getInt(screen, "state"));
        return screen;
    }

    static Vector eggs(GameScreen screen)
    {
        return PlayTest.eggs(screen);
    }

    static void colour(GameScreen screen, int[] colours)
    {
        // colours[0] goes to egg 1, so the first and last sprites of the chain vector stay as they
        // are.
        for (int i = 0; i < colours.length; i++)
        {
            PlayTest.egg(screen, i + 1).sequenceId = colours[i];
        }
    }

    /** Fires with FIRE, then puts the shot, in the given colour, on the egg at the given index. */
    static void shootAt(GameScreen screen, int index, int colour)
    {
        // A zero lastShotTime puts the last shot far in the past, so FIRE launches at once.
        Emulator.set(screen, "lastShotTime", new Long(0));
        Emulator.tick(screen, Canvas.FIRE);
        Vector shots = PlayTest.cannon(screen).shots;
        // FIRE appends a new waiting egg, so the shot just launched is second from the end.
        PathSprite shot = (PathSprite) shots.elementAt(shots.size() - 2);
        PathSprite egg = PlayTest.egg(screen, index);
        shot.sequenceId = colour;
        // The shot is placed on the target egg and stopped, so the next tick finds the hit there.
        shot.setPosition(egg.getX(), egg.getY());
        shot.velocity = new FixedPoint(0, 0);
        // An odd tick: the chain stands, so the shot touches that egg alone.
        Emulator.set(screen, "spriteUpdater", new Integer(1000));
        Emulator.tick(screen, 0);
    }

    static int[] colours(GameScreen screen)
    {
        // Skips the first and last sprites, reading eggs 1 to size - 2.
        int[] colours = new int[eggs(screen).size() - 2];
        for (int i = 0; i < colours.length; i++)
        {
            colours[i] = PlayTest.egg(screen, i + 1).sequenceId;
        }
        return colours;
    }

    static String text(int[] values)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < values.length; i++)
        {
            text.append(values[i]).append(' ');
        }
        // For example {1, 2, 2} gives "1 2 2"; trim drops the trailing space.
        return text.toString().trim();
    }

    @Test
    public void fixedPointArithmeticAndTheWandsOrbit()
    {
        // multiply keeps 16 fraction bits: 3.0 * 0.5 = 1.5, that is 3 << 15; the long product
        // holds 3 << 31, which an int could not, until the shift.
        assertEquals(3 << 15, FixedPoint.multiply(3 << 16, 1 << 15));
        assertEquals(-6 << 16, FixedPoint.multiply(-2 << 16, 3 << 16));
        // divide shifts the dividend left by 16 first: 1.0 / 4.0 = 0.25 = 1 << 14, and the sign
        // carries, 3.0 / -2.0 = -1.5.
        assertEquals(1 << 14, FixedPoint.divide(1 << 16, 4 << 16));
        assertEquals(-3 << 15, FixedPoint.divide(3 << 16, -2 << 16));
        // 102944 / 65536 is about 1.5708 radians, a right angle, so sin rounds to exactly 1.0;
        // 205887 is about pi, and 51472 is about pi / 4, whose cosine of about 0.7071 is 46341,
        // give or take 1.
        assertEquals(65536, FixedPoint.sin(102944));
        assertEquals(-65536, FixedPoint.cos(205887));
        assertEquals(46341, FixedPoint.cos(51472), 1);

        GameScreen screen = playing(0);
        OrbitSprite wand = (OrbitSprite) Emulator.get(screen, "pwWand");
        // positionAt takes degrees and gives a 10-pixel step, with y negative going up because
        // screen y grows down.
        assertEquals("0 points right", "10 0", text(new int[] {wand.positionAt(0).x, wand.positionAt(0).y}));
        assertEquals("90 points up", "0 -10", text(new int[] {wand.positionAt(90).x, wand.positionAt(90).y}));
        assertEquals("180 points left", "-10 0", text(new int[] {wand.positionAt(180).x, wand.positionAt(180).y}));
        int centreX = PlayTest.cannon(screen).getX() + 12, centreY = PlayTest.cannon(screen).getY() + 26;
        for (int angle = 0; angle <= 360; angle += 30)
        {
            wand.orbitTo(angle);
            // dy is flipped so angles count anticlockwise from the right, as atan2 expects; 360 is
            // folded to 0 for the comparison.
            double dx = wand.getRefPixelX() - centreX, dy = centreY - wand.getRefPixelY();
            assertEquals("radius at " + angle, 40, Math.sqrt(dx * dx + dy * dy), 1.5);
            assertEquals("direction at " + angle, angle % 360, (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360, 2.5);
        }
    }

    @Test
    public void aSecondShotLeavesTheFirstOnItsOwnAim()
    {
        GameScreen screen = playing(0);
        // 240 degrees points down and to the left; FIRE launches the first shot along it.
        Emulator.set(screen, "angle", new Integer(240));
        Emulator.tick(screen, Canvas.FIRE);
        PathSprite first = (PathSprite) PlayTest.cannon(screen).shots.firstElement();
        // The aim changes to 300 and lastShotTime is cleared, so a second FIRE launches at once.
        Emulator.set(screen, "angle", new Integer(300));
        Emulator.set(screen, "lastShotTime", new Long(0));
        Emulator.tick(screen, Canvas.FIRE);
        int x = first.getRefPixelX();
        Emulator.ticks(screen, 2);
        int step = ((OrbitSprite) Emulator.get(screen, "pwWand")).positionAt(240).x;
        // Two ticks move the first shot by twice its own 240-degree step, so its velocity was
        // fixed at launch and not taken from the current angle.
        assertEquals("the first shot keeps its own aim", x + 2 * step, first.getRefPixelX());
    }

    @Test
    public void threeOfAColourPopAndTwoDoNot()
    {
        GameScreen screen = playing(0);
        colour(screen, new int[] {1, 2, 2});
        // Eggs 1 to 3 become 1 2 2, and a colour-2 shot hits egg 2.
        shootAt(screen, 2, 2);
        assertEquals("the shot joins in its colour before the egg it hit", "1 2 2 2", text(colours(screen)));
        Emulator.ticks(screen, 30);
        assertEquals("1", text(colours(screen)));
        // shots holds only the waiting egg again; the joined shot has left it.
        assertEquals(0, PlayTest.cannon(screen).shots.size() - 1);

        screen = playing(0);
        colour(screen, new int[] {1, 2, 3});
        // A 2 in front of the 1 makes no run of three, so 30 ticks change nothing.
        shootAt(screen, 1, 2);
        Emulator.ticks(screen, 30);
        assertEquals("2 1 2 3", text(colours(screen)));
    }

    @Test
    public void aGapRollsTheFrontBackAndARejoinOfThreePopsToo()
    {
        // Level 5 uses layout 0 again (5 % 5) with a longer chain; 240 ticks bring every egg onto
        // the path.
        GameScreen screen = playing(5);
        Emulator.ticks(screen, 240);
        for (int i = 1; i < eggs(screen).size() - 1; i++)
        {
            assertTrue("egg " + i + " is on the path", PlayTest.egg(screen, i).pathIndex >= 1);
        }
        colour(screen, new int[] {1, 2, 3, 3, 2, 2, 1, 4});
        // A 3 shot at egg 3 joins the two 3s, giving three 3s with 2s on both sides.
        shootAt(screen, 3, 3);
        assertEquals("1 2 3 3 3 2 2 1 4", text(colours(screen)));
        // Runs until the chain vector shrinks from 11, or for at most 60 ticks.
        for (int i = 0; i < 60 && eggs(screen).size() == 11; i++)
        {
            Emulator.tick(screen, 0);
        }
        // The 3s are gone; the 2 in front and the 2 2 behind make three 2s, which have not popped
        // yet.
        assertEquals("1 2 2 2 1 4", text(colours(screen)));
        // Egg 2, the last before the gap, rolls back while egg 3, the first after it, stands.
        assertEquals("the front rolls back", -1, PlayTest.egg(screen, 2).speed);
        assertEquals("the rest waits", 0, PlayTest.egg(screen, 3).velocity.x);
        // Runs until the vector is down to 5, that is three eggs, or for at most 300 ticks.
        for (int i = 0; i < 300 && eggs(screen).size() > 5; i++)
        {
            Emulator.tick(screen, 0);
        }
        assertEquals("the rejoin made three of 2, which pop", "1 1 4", text(colours(screen)));
        // A further 300 ticks show that 1 1 4, with only two 1s together, stays.
        Emulator.ticks(screen, 300);
        assertEquals("1 1 4", text(colours(screen)));
        for (int i = 1; i < 4; i++)
        {
            assertEquals("all roll forward again", 1, PlayTest.egg(screen, i).speed);
        }
    }

    @Test
    public void livesRunOutIntoGameOverThenTheMenuAtLevelZero()
    {
        GameScreen screen = playing(2);
        // Layout 2's path has six waypoints, so pathIndex 5 is one short of its end and play goes
        // on.
        PlayTest.egg(screen, 2).pathIndex = 5;
        Emulator.ticks(screen, 2);
        assertEquals("one short of the end", 2, Emulator.getInt(screen, "state"));
        // Two eggs reach the end in the same tick, to check that the loss counts once.
        PlayTest.egg(screen, 1).pathIndex = 6;
        PlayTest.egg(screen, 2).pathIndex = 6;
        Emulator.tick(screen, 0);
        assertEquals(6, Emulator.getInt(screen, "state"));
        assertEquals("two eggs at the end in one tick cost one life", 2, Emulator.getInt(screen, "lives"));
        // 21 ticks of the life-lost screen, then the same level is rebuilt with its 7-sprite
        // chain.
        Emulator.ticks(screen, 21);
        assertEquals("the same level again", 2, Emulator.getInt(screen, "state"));
        assertEquals(2, Emulator.getInt(screen, "currentLevel"));
        assertEquals(7, eggs(screen).size());

        // lives 0 makes the next end the last; game over then resets lives to 3 for the next game.
        Emulator.set(screen, "lives", new Integer(0));
        PlayTest.egg(screen, 1).pathIndex = 6;
        PlayTest.egg(screen, 2).pathIndex = 6;
        Emulator.tick(screen, 0);
        assertEquals("no life left: game over", 4, Emulator.getInt(screen, "state"));
        assertEquals(3, Emulator.getInt(screen, "lives"));
        // The game-over screen stays for 50 ticks; the 51st returns to the menu at level 0 with
        // the state timer cleared.
        Emulator.ticks(screen, 50);
        assertEquals(4, Emulator.getInt(screen, "state"));
        Emulator.tick(screen, 0);
        assertEquals("the menu after 50 ticks", 1, Emulator.getInt(screen, "state"));
        assertEquals(0, Emulator.getInt(screen, "currentLevel"));
        assertFalse(((Boolean) Emulator.get(screen, "stateTimerStarted")).booleanValue());
    }

    @Test
    public void clearingALevelStartsTheNextAndTheLastLeadsToTheWinScreen()
    {
        GameScreen screen = playing(0);
        // The screen's own Graphics, so render can be called by hand on a detached screen that has
        // no loop to draw it.
        Graphics g = (Graphics) Emulator.get(screen, "g");
        for (int round = 0; round < 2; round++)
        {
            // Each round clears levels 0 to 7 in turn, reaching levels 1 to 8.
            for (int level = 1; level <= 8; level++)
            {
                Vector eggs = eggs(screen);
                // Removing all but the first and last sprites leaves no eggs: one tick then shows
                // the intro, state 3, and the next moves currentLevel on.
                while (eggs.size() > 2)
                {
                    eggs.removeElementAt(1);
                }
                Emulator.tick(screen, 0);
                assertEquals(3, Emulator.getInt(screen, "state"));
                Emulator.tick(screen, 0);
                assertEquals(level, Emulator.getInt(screen, "currentLevel"));
                screen.render(g);
                assertEquals("level " + level + " shows digit frame level + 1", level + 1, ((Sprite) Emulator.get(screen, "numbers")).getFrame());
                LevelData layouts = (LevelData) Emulator.get(screen, "theLevel");
                // Layouts repeat every five levels; the first sprite stands at the spawn point
                // scaled by 17 and 22, for example level 6 uses layout 1, (7, 9), giving (119,
                // 198).
                FixedPoint spawn = layouts.spawnPoints[level % 5];
                assertEquals("layout " + level % 5, text(new int[] {spawn.x * 17, spawn.y * 22}),
                        text(new int[] {PlayTest.egg(screen, 0).getX(), PlayTest.egg(screen, 0).getY()}));
                Emulator.ticks(screen, 30);
                assertEquals(2, Emulator.getInt(screen, "state"));
            }
            Vector eggs = eggs(screen);
            // After level 8 the whole vector is emptied; two ticks then bring the win screen,
            // state 5.
            eggs.setSize(0);
            Emulator.tick(screen, 0);
            Emulator.tick(screen, 0);
            assertEquals("the win screen after level 8", 5, Emulator.getInt(screen, "state"));
            screen.render(g);
            // In round 0 the win screen times out; in round 1 UP leaves it after 5 ticks.
            if (round == 0)
            {
                Emulator.ticks(screen, 51);
                assertEquals("the menu after 50 ticks", 1, Emulator.getInt(screen, "state"));
            }
            else
            {
                Emulator.ticks(screen, 5);
                Emulator.tick(screen, Canvas.UP);
                assertEquals("UP leaves it early", 1, Emulator.getInt(screen, "state"));
            }
            assertEquals(0, Emulator.getInt(screen, "currentLevel"));
            // A new game from the menu builds level 0 again, with its five sprites.
            Emulator.tick(screen, Canvas.FIRE);
            Emulator.ticks(screen, 31);
            assertEquals("a new game builds level 0", 2, Emulator.getInt(screen, "state"));
            assertEquals(5, eggs(screen).size());
        }
    }
}
