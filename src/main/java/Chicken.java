/*
 * MIDlet entry point that builds the game screen, makes it current in full-screen mode and starts
 * it; on destroy it asks the platform to open a web page, then clears the display and ends.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Chicken extends MIDlet
{
    public static GameScreen gameScreen;

    public void startApp()
    {

        System.gc();
        gameScreen = new GameScreen(true, this);
        Display.getDisplay(this).setCurrent(gameScreen);
        gameScreen.setFullScreenMode(true);
        gameScreen.initialize();

    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        try
        {
            this.platformRequest("http://portal.example/?partner=PARTNER_ID");
        }
        catch (Exception exc)
        {
        }
        // The request's exceptions are swallowed, so shutdown always reaches notifyDestroyed.
        Display.getDisplay(this).setCurrent(null);
        this.notifyDestroyed();
    }
}
