import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the MIDlet in MicroEmulator in-process, presses its keys and reads the game's state. A
 * detached screen is a second GameScreen with no game loop, stepped by the test one update at a time.
 */
final class Emulator
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, GAME_A = 49, GAME_B = 51;

    static GameScreen screen;

    static Chicken midlet;

    /** What the emulator has told the user, such as the URL of a platform request. */
    static final Vector messages = new Vector();

    static
    {
        System.setProperty("java.awt.headless", "true");
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable throwable)
            {
                messages.addElement(text);
            }
        });
    }

    /** Starts a new run of the MIDlet, ending the one before it, and returns its screen. */
    static GameScreen start()
    {
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet)
        {
            midlet.destroyApp(true);
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Chicken"});
        midlet = (Chicken) MIDletBridge.getCurrentMIDlet();
        screen = Chicken.gameScreen;
        return screen;
    }

    /** Starts the MIDlet and waits until its main menu takes keys. */
    static GameScreen startAtMenu()
    {
        start();
        awaitState(1, 3000);
        sleep(100);
        return screen;
    }

    /** Starts a new game from the menu and waits until play begins. */
    static GameScreen startPlaying()
    {
        startAtMenu();
        press(FIRE);
        awaitState(2, 3000);
        sleep(50);
        return screen;
    }

    /** Holds a key for about two ticks, then lets the game see it released. */
    static void press(int keyCode)
    {
        hold(keyCode, 60);
        sleep(150);
    }

    static void hold(int keyCode, long millis)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to the given time for the game to reach a state; returns the state it is in. */
    static int awaitState(int state, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (getInt(screen, "state") != state && System.currentTimeMillis() < end)
        {
            sleep(5);
        }
        return getInt(screen, "state");
    }

    /** A screen of the running MIDlet's own kind that only the test steps. */
    static GameScreen detached()
    {
        if (midlet == null)
        {
            start();
        }
        return new GameScreen(true, midlet);
    }

    /** One update of a detached screen, with the given game action (Canvas.UP ...) held, or none. */
    static void tick(GameScreen detached, int gameAction)
    {
        if (gameAction != 0)
        {
            MIDletBridge.getGameCanvasKeyAccess(detached).recordKeyPressed(detached, gameAction);
            MIDletBridge.getGameCanvasKeyAccess(detached).recordKeyReleased(detached, gameAction);
        }
        detached.update();
    }

    static void ticks(GameScreen detached, int count)
    {
        for (int i = 0; i < count; i++)
        {
            detached.update();
        }
    }

    /** The colour of a pixel of what a screen has drawn, as 0xRRGGBB. */
    static int pixel(GameScreen target, int x, int y)
    {
        int[] rgb = new int[1];
        ((Image) get(target, GameCanvas.class, "offscreenBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static Object get(Object target, String name)
    {
        return get(target, target.getClass(), name);
    }

    static int getInt(Object target, String name)
    {
        return ((Integer) get(target, name)).intValue();
    }

    static Object get(Object target, Class type, String name)
    {
        try
        {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value)
    {
        try
        {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
