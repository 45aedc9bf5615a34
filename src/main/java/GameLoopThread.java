final class GameLoopThread extends Thread
{
    private final GameScreen screen;

    GameLoopThread(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {

            for (;;) {
                long startTimeMillis = System.currentTimeMillis();
                screen.update();
                if (GameScreen.isRepaintNeeded(screen) == true) {
                    screen.render(GameScreen.getScreenGraphics(screen));
                }

                long deltaTime = System.currentTimeMillis() - startTimeMillis;
                try {
                    // The frame budget in milliseconds is whatever getEggCount returns; a frame
                    // that overruns it is not slept at all.
                    if (deltaTime < GameScreen.getEggCount(screen)) {
                        Thread.sleep(GameScreen.getEggCount(screen) - (int) deltaTime);
                    }
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
            // Any exception leaves the endless loop and ends the thread; an interrupted sleep only
            // cuts that frame short.
            System.gc();
        }
    }
}
