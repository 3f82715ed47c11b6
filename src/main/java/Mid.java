/*
 * Runs the game as a MIDlet: startApp creates and attaches one Game on first start, and Quit or
 * destroyApp release it.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Mid extends MIDlet {
  public Game game = null;
  public Mid() {}
  
  public void Quit( ) {
    if( game != null ) game.release();
    // Clearing game first stops destroyApp from releasing it twice.
    game = null;
    System.gc();
    destroyApp(true);
    notifyDestroyed();
  }
  public final void startApp() throws MIDletStateChangeException {
    if( game == null ) { game = new Game(); game.attach(this); }
  }
  public final void pauseApp() {}
  public final void destroyApp(boolean unconditional) {
    if( game != null ) game.release();
  }
}
