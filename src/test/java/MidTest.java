/*
 * Starts the Mid MIDlet once in a headless MicroEmulator with in-memory record stores and shares
 * it, since BitmapFontTest also needs its Game. The tests then build their own Mid instances to
 * check start, pause, quit and destroy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet's life in MicroEmulator, which is started once for the whole run.
 */
public class MidTest {
  private static Mid started;
  /**
   * Counts release calls from CountedGame only, over the whole run.
   */
  private static int releases;

  static class CountedGame extends Game {
    public void release() { releases++; super.release(); }
  }

  /**
   * Synchronized so the emulator is started at most once even when called from several threads.
   */
  static synchronized Mid started() {
    if( started == null ) {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Mid"});
      started = (Mid)MIDletBridge.getCurrentMIDlet();
    }
    return started;
  }

  @Test
  public void startShowsOneGameWithTheWholeTextTable() throws Exception {
    assertNotNull(started().game);
    Mid mid = new Mid();
    BitmapFont.reset();
    mid.startApp();
    Game game = mid.game;
    // Display.setCurrent takes effect on the emulator's event thread.
    Display display = Display.getDisplay(mid);
    // Polls for up to about a second.
    for( int i = 0; i < 100 && display.getCurrent() != game; i++ ) Thread.sleep(10);
    assertSame(game, display.getCurrent());
    BufferedReader lines =
      new BufferedReader(new InputStreamReader(Game.class.getResourceAsStream("/str")));
    // The /str resource holds 33 lines, and string i must measure the same as line i.
    for( short i = 0; i < 33; i++ )
      assertEquals(BitmapFont.measureWidth(lines.readLine().toCharArray(), 0),
        BitmapFont.measureStringWidth(i, 0));
    BitmapFontTest.Screen screen = new BitmapFontTest.Screen();
    game.paint(screen);
    // The first record is the full-screen clip that paint sets before drawing.
    assertEquals("0,0", screen.xy.get(0) + "," + screen.xy.get(1));
    mid.pauseApp();
    mid.startApp();
    // A second start after a pause must not build a new Game.
    assertSame(game, mid.game);
  }

  @Test
  public void quitReleasesTheGameOnceAndDestroyReleasesIt() {
    started();
    Mid mid = new Mid();
    mid.game = new CountedGame();
    BitmapFont.loadStrings(mid.game);
    mid.Quit();
    assertEquals(1, releases);
    assertNull(mid.game);
    try {
      // Quit must drop the loaded strings, so measuring throws.
      BitmapFont.measureStringWidth((short)0, 0);
      fail("the strings outlived Quit");
    }
    catch( NullPointerException e ) {}
    mid.game = new CountedGame();
    mid.destroyApp(true);
    assertEquals(2, releases);
  }
}
