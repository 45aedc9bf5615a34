/*
 * Tests the main menu's keys, its options sub-menu, pausing and resuming, the credits and the ways
 * out. The first tests press keys in a running MicroEmulator, and the last steps a detached screen
 * tick by tick. The selected entry is checked two ways: through the menuLast field, read by
 * Emulator's reflection helpers, and through one pixel per entry, read by entry. State 1 is the
 * menu and 2 is play; each test starts a fresh run or screen of its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu jobs in MicroEmulator, driven by keys, and the menu's rules on a detached screen. */
public class MenuTest
{
    /**
     * The colours of an entry at the sampled pixel: PLAIN when it is not selected, HIGHLIGHT when
     * it is menuLast.
     */
    static final int PLAIN = 0x3c3ca0, HIGHLIGHT = 0xf0c828;

    /** The colour of the menu entry in the given row from the top of five. */
    static int entry(GameScreen screen, int row)
    {
        // Entries sit 21 pixels apart above the bottom of the 220-pixel screen and are sampled 5
        // pixels into each: row 0 at y = 220 - 105 + 5 = 120, row 2 at 162, row 4 at 204.
        return Emulator.pixel(screen, 150, 220 - 21 * (5 - row) + 5);
    }

    @Test
    public void upAndDownMoveTheHighlight()
    {
        GameScreen screen = Emulator.startAtMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        // menuLast is the selected entry, counted from 0 at the top.
        assertEquals(2, Emulator.getInt(screen, "menuLast"));
        assertEquals(PLAIN, entry(screen, 0));
        assertEquals(HIGHLIGHT, entry(screen, 2));
        // UP moves back by one and the highlight follows, so entry 2 is plain again.
        Emulator.press(Emulator.UP);
        assertEquals(1, Emulator.getInt(screen, "menuLast"));
        assertEquals(HIGHLIGHT, entry(screen, 1));
        assertEquals(PLAIN, entry(screen, 2));
    }

    @Test
    public void gameAPausesIntoTheMenuAndFireResumesTheSameGame()
    {
        GameScreen screen = Emulator.startPlaying();
        // Some play time first, so the chain has begun to roll before the pause.
        Emulator.sleep(300);
        Emulator.press(Emulator.GAME_A);
        assertEquals(1, Emulator.awaitState(1, 500));
        Emulator.sleep(100);
        // In the paused menu, entry 0 resumes; at the start it began a new game.
        assertEquals("entry 0 shows resume, highlighted", 19, ((Sprite) Emulator.get(screen, "mt")).getFrame());
        // Egg 1's position is read twice, 300 ms apart, to show the paused game moves nothing.
        PathSprite front = PlayTest.egg(screen, 1);
        int x = front.getX(), y = front.getY();
        Emulator.sleep(300);
        assertEquals("the chain stands still", x + "," + y, front.getX() + "," + front.getY());

        Emulator.press(Emulator.FIRE);
        assertEquals(2, Emulator.getInt(screen, "state"));
        // The same egg object after resuming shows the level was kept, not rebuilt.
        assertTrue(front == PlayTest.egg(screen, 1));
        Emulator.sleep(300);
        assertTrue("and rolls on", front.getX() != x || front.getY() != y);
    }

    @Test
    public void optionsTurnTheLoopedMusicOnAndOffAndGoBack()
    {
        GameScreen screen = Emulator.startAtMenu();
        // pl is the looped music player; PREFETCHED but not STARTED means the sound is off at
        // first.
        Player music = (Player) Emulator.get(screen, "pl");
        assertEquals(Player.PREFETCHED, music.getState());
        // Entry 1 opens the options sub-menu, where menuLast runs 1 to 3 (sound off, sound on,
        // back) and starts at 1, so one DOWN reaches sound on.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(((Boolean) Emulator.get(screen, "subMenuActive")).booleanValue());
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("sound on", Player.STARTED, music.getState());
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertEquals("sound off", Player.PREFETCHED, music.getState());
        // Two DOWNs from sound off reach back, which leaves the sub-menu with entry 0 highlighted.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertFalse("back", ((Boolean) Emulator.get(screen, "subMenuActive")).booleanValue());
        assertEquals(HIGHLIGHT, entry(screen, 0));
    }

    @Test
    public void creditsScrollUpThenTheMenuIsBack()
    {
        GameScreen screen = Emulator.startAtMenu();
        for (int i = 0; i < 3; i++)
        {
            // Three DOWNs select entry 3, the credits.
            Emulator.press(Emulator.DOWN);
        }
        Emulator.hold(Emulator.FIRE, 60);
        Emulator.sleep(1500);
        assertTrue(((Boolean) Emulator.get(screen, "creditsActive")).booleanValue());
        // Counts non-black pixels over the 176 by 220 screen: more than 50 shows text is drawn,
        // and fewer than a quarter (9680) shows the background is black.
        int lit = 0;
        for (int y = 0; y < 220; y++)
        {
            for (int x = 0; x < 176; x++)
            {
                lit += Emulator.pixel(screen, x, y) == 0 ? 0 : 1;
            }
        }
        assertTrue("credit lines on a black screen", lit > 50 && lit < 176 * 220 / 4);
        // Waits up to 10 s for the credits to end by themselves, with no key pressed, then gives
        // the menu time to draw.
        long end = System.currentTimeMillis() + 10000;
        while (((Boolean) Emulator.get(screen, "creditsActive")).booleanValue() && System.currentTimeMillis() < end)
        {
            Emulator.sleep(20);
        }
        Emulator.sleep(150);
        assertEquals(1, Emulator.getInt(screen, "state"));
        assertEquals(HIGHLIGHT, entry(screen, 0));
    }

    @Test
    public void exitEntriesAndGameBEndTheMidletAfterThePortalRequest()
    {
        // Three ways out: entry 2 and entry 4 of the main menu, and GAME_B during play.
        int[][] ways = {{Emulator.DOWN, Emulator.DOWN, Emulator.FIRE}, {Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE}, {Emulator.GAME_B}};
        for (int way = 0; way < ways.length; way++)
        {
            if (way < 2)
            {
                Emulator.startAtMenu();
            }
            else
            {
                Emulator.startPlaying();
            }
            // Clearing the messages first means the request found below came from this way alone.
            Emulator.messages.removeAllElements();
            Chicken midlet = Emulator.midlet;
            for (int i = 0; i < ways[way].length; i++)
            {
                Emulator.press(ways[way][i]);
            }
            Emulator.sleep(200);
            assertNotSame("way " + way + " ends the MIDlet", midlet, MIDletBridge.getCurrentMIDlet());
            // The emulator reports the MIDlet's platform request as a message holding the portal
            // address.
            assertTrue(Emulator.messages.toString().indexOf("http://portal.example/") >= 0);
        }
    }

    @Test
    public void theMenuHoldsItsBoundsAndTheSubMenuItsEntries()
    {
        GameScreen screen = Emulator.detached();
        // 32 ticks take a fresh detached screen past its opening and into the menu, state 1.
        Emulator.ticks(screen, 32);
        assertEquals(1, Emulator.getInt(screen, "state"));
        // From entry 0, UP stays at 0, DOWN climbs to 4 and stops there, and UP then gives 3: the
        // main menu keeps to entries 0 to 4.
        assertEquals("01234443", press(screen, new int[] {Canvas.UP, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.UP}));

        // Two UPs from 3 reach entry 1, and FIRE opens the sub-menu.
        press(screen, new int[] {Canvas.UP, Canvas.UP, Canvas.FIRE});
        assertTrue("entry 1 opens the sub-menu", ((Boolean) Emulator.get(screen, "subMenuActive")).booleanValue());
        // The sub-menu keeps to 1 to 3: UP stays at 1, and DOWN stops at 3.
        assertEquals("12332", press(screen, new int[] {Canvas.UP, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.UP}));
        press(screen, new int[] {Canvas.FIRE});
        assertEquals("sound on stays in the sub-menu", 2, Emulator.getInt(screen, "menuLast"));
        assertTrue(((Boolean) Emulator.get(screen, "subMenuActive")).booleanValue());
        // DOWN to back and FIRE leave the sub-menu, resetting menuLast to 0 and starting nothing
        // else.
        press(screen, new int[] {Canvas.DOWN, Canvas.FIRE});
        assertFalse("back", ((Boolean) Emulator.get(screen, "subMenuActive")).booleanValue());
        assertEquals(0, Emulator.getInt(screen, "menuLast"));
        assertEquals("still the menu, with no credits", 1, Emulator.getInt(screen, "state"));
        assertFalse(((Boolean) Emulator.get(screen, "creditsActive")).booleanValue());
    }

    /** Presses each key on a detached screen, a tick with no key after each; lists menuLast after each. */
    static String press(GameScreen screen, int[] keys)
    {
        String seen = "";
        for (int i = 0; i < keys.length; i++)
        {
            Emulator.tick(screen, keys[i]);
            Emulator.tick(screen, 0);
            // Read after the empty tick, so each digit is where the selection rests: for example
            // "01234443" for UP, six DOWNs and UP from entry 0.
            seen += Emulator.getInt(screen, "menuLast");
        }
        return seen;
    }
}
