import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The MIDlet's one screen: draws the title, body and prompt of the text table with BitmapFont and
 * repaints about ten times a second, so the shaking title moves.
 */
public class Game extends Canvas implements CommandListener {
  private final Random random = new Random();
  private final Timer timer = new Timer();
  private Mid mid;

  public void attach(Mid mid) {
    this.mid = mid;
    try {
      BitmapFont.setup(this, Image.createImage("/font.png"));
    }
    catch( IOException e ) { throw new RuntimeException(e.toString()); }
    // setup clears the strings, so they are loaded after it.
    BitmapFont.loadStrings(this);
    addCommand(new Command("EXIT", Command.EXIT, 1));
    setCommandListener(this);
    Display.getDisplay(mid).setCurrent(this);
    timer.schedule(new TimerTask() {
      public void run() { repaint(); }
    }, 0, 100);
  }

  // Exit is the only command.
  public void commandAction(Command c, Displayable d) {
    mid.Quit();
  }

  protected void paint(Graphics g) {
    int width = getWidth(), height = getHeight();
    // BitmapFont leaves an 8x8 clip set.
    g.setClip(0, 0, width, height);
    g.setColor(0x000000);
    g.fillRect(0, 0, width, height);
    BitmapFont.drawStringJittered(g, (short)0, width >> 1, 8, (byte)2);
    BitmapFont.drawWrappedString(g, (short)1, 8, 32, 0, height - 8, width - 8);
    BitmapFont.drawString(g, (short)2, width >> 1, height - 16, (byte)2);
  }

  public void release() {
    timer.cancel();
    BitmapFont.reset();
  }

  // A whole number from -n to n.
  public int randomOffset(int n) {
    return random.nextInt(2 * n + 1) - n;
  }
}
