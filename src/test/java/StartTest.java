/*
 * Starts the emulator and checks, via the state field and sampled pixels, that a logo screen
 * (state 0) gives way to a 176 by 220 main menu (state 1).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void showsTheLogoThenTheMainMenuAtFullScreenSize()
    {
        GameScreen screen = Emulator.start();
        assertEquals(0, Emulator.getInt(screen, "state"));
        Emulator.sleep(300);
        assertEquals("logo in the middle", 0xffc800, Emulator.pixel(screen, 88, 110));
        assertEquals("black round it", 0x000000, Emulator.pixel(screen, 10, 10));
        assertEquals(1, Emulator.awaitState(1, 3000));
        assertEquals(176, Emulator.getInt(screen, "w"));
        assertEquals(220, Emulator.getInt(screen, "h"));
        Emulator.sleep(100);
        assertEquals("menu background", 0x1e5a1e, Emulator.pixel(screen, 10, 10));
        // y = 220 - 21 * 5 + 5 = 120, five 21-pixel rows above the bottom plus 5, inside the top
        // row.
        assertEquals("entry 0 highlighted", 0xf0c828, Emulator.pixel(screen, 150, 220 - 21 * 5 + 5));
        // y = 220 - 21 + 5 = 204, inside the lowest row.
        assertEquals("entry 4 plain", 0x3c3ca0, Emulator.pixel(screen, 150, 220 - 21 + 5));
    }
}
