/**
 * Runs a GameScreen's frame loop on its own thread: update, render only when a repaint is flagged,
 * then sleep out the rest of the frame delay. Any exception leaving the loop ends the thread after
 * one garbage collection.
 */
final class GameLoopThread extends Thread
{
    private final GameScreen screen;

    GameLoopThread(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {

            for (;;) {
                // Time is read before update, so the sleep covers both update and render.
                long startTimeMillis = System.currentTimeMillis();
                screen.update();
                if (GameScreen.isRepaintNeeded(screen)) {
                    screen.render(GameScreen.getScreenGraphics(screen));
                }

                long deltaTime = System.currentTimeMillis() - startTimeMillis;
                try {
                    // A frame that overruns the frame delay is not slept at all.
                    if (deltaTime < GameScreen.getFrameDelay(screen)) {
                        Thread.sleep(GameScreen.getFrameDelay(screen) - deltaTime);
                    }
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
            System.gc();
        }
    }
}
