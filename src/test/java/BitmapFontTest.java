/*
 * Checks BitmapFont's measuring, alignment, jitter and wrapping on a blank 64x48 font image. Each
 * drawn character records a clip at its screen spot, then an image moved left and up by its cell,
 * so image minus clip gives the cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Measuring and drawing text, checked by where each character's clip and image land.
 */
public class BitmapFontTest {
  /** Stands for the screen: records the x and y of each clip and image in turn. */
  static class Screen extends Graphics {
    final List<Integer> xy = new ArrayList<Integer>();
    public void setClip(int x, int y, int width, int height) { xy.add(x); xy.add(y); }
    public void drawImage(Image image, int x, int y, int anchor) { xy.add(x); xy.add(y); }
    public void setColor(int rgb) {}
    public void fillRect(int x, int y, int width, int height) {}
  }

  private final Screen screen = new Screen();

  @Before
  public void setUp() {
    Game game = MidTest.started().game;
    BitmapFont.setup(game, Image.createImage(64, 48));
  }

  private void assertDrawn(Integer... xy) {
    assertEquals(Arrays.asList(xy), screen.xy);
  }

  @Test
  public void measureStopsAtAZeroOrABreak() {
    // A, B and C measure 7 each, so the space adds 8 for 29; a zero or ^ ends the count after A, a
    // newline ends it after B and C when counting from index 2, and character 200 counts 7.
    assertEquals(29, BitmapFont.measureWidth("AB C".toCharArray(), 0));
    assertEquals(7, BitmapFont.measureWidth(new char[] {'A', 0, 'B'}, 0));
    assertEquals(7, BitmapFont.measureWidth("A^BC".toCharArray(), 0));
    assertEquals(14, BitmapFont.measureWidth("A\nBC".toCharArray(), 2));
    assertEquals(7, BitmapFont.measureWidth(new char[] {(char)200}, 0));
  }

  @Test
  public void centredTextStartsHalfItsWidthLeft() {
    BitmapFont.drawText(screen, "AB C".toCharArray(), 60, 0, (byte)2);
    // Alignment 2 starts at 60 - 29/2 = 46; the space moves C on 15 to 68 but is not drawn, so
    // only three characters appear.
    assertDrawn(46, 0, 38, -16, 53, 0, 37, -16, 68, 0, 44, -16);
  }

  @Test
  public void eachRowOfTheFontImageIsFound() {
    BitmapFont.drawText(screen, "09BKT_".toCharArray(), 0, 0, (byte)0);
    assertDrawn(0, 0, 0, 0, 7, 0, 7 - 8, -8, 14, 0, 14 - 16, -16, 21, 0, 21 - 24, -24,
      28, 0, 28 - 32, -32, 35, 0, 35 - 56, -40);
  }

  @Test
  public void breaksRealignEachLineByItsOwnWidth() {
    BitmapFont.drawText(screen, "AB\nC".toCharArray(), 60, 0, (byte)1);
    assertDrawn(46, 0, 38, -16, 53, 0, 37, -16, 53, 9, 29, -7);
    screen.xy.clear();
    BitmapFont.drawText(screen, "A^B".toCharArray(), 10, 0, (byte)0);
    assertDrawn(10, 0, 2, -16, 10, 9, -6, -7);
  }

  @Test
  public void jitterMovesClipAndImageTogether() {
    BitmapFont.drawTextJittered(screen, "09BKT_".toCharArray(), 0, 0, (byte)0);
    int[] cell = {0, 0, -8, -8, -16, -16, -24, -24, -32, -32, -56, -40};
    for( int i = 0; i < 6; i++ ) {
      int clipX = screen.xy.get(4 * i), clipY = screen.xy.get(4 * i + 1);
      // Each clip stays within 2 of its unjittered spot, and the image keeps the same offset from
      // it.
      assertTrue(Math.abs(clipX - 7 * i) <= 2 && Math.abs(clipY) <= 2);
      assertEquals(clipX + cell[2 * i], (int)screen.xy.get(4 * i + 2));
      assertEquals(clipY + cell[2 * i + 1], (int)screen.xy.get(4 * i + 3));
    }
  }

  @Test
  public void wrapsBeforeMaxXAndDrawsOnlyLinesInRange() {
    char[] text = "AB CD EF".toCharArray();
    BitmapFont.drawWrappedText(screen, text, 0, 0, 9, 9, 30);
    // Lines AB, CD and EF sit at y 0, 9 and 18, and only y 9 is in the 9-to-9 range, so only C and
    // D (cells at x 24 and 32) are drawn; the height grows 9 per line after the first.
    assertDrawn(0, 9, -24, -7, 7, 9, -25, -7);
    assertEquals(18, BitmapFont.wrappedHeight(text, 0, 0, 9, 9, 30));
    assertEquals(0, BitmapFont.wrappedHeight("AB".toCharArray(), 0, 0, 9, 9, 30));
  }

  @Test(timeout = 5000)
  public void aWordWiderThanTheLineBreaksAtMaxX() {
    BitmapFont.drawWrappedText(screen, "ABCDEFG".toCharArray(), 0, 0, 9, 9, 30);
    // Characters are placed while they start before x 30, so ABCDE fills the first line and FG is
    // drawn at y 9; with maxX 0 each line still takes one character.
    assertDrawn(0, 9, -48, -7, 7, 9, -49, -7);
    assertEquals(9, BitmapFont.wrappedHeight("ABCDEFG".toCharArray(), 0, 0, 9, 9, 30));
    assertEquals(18, BitmapFont.wrappedHeight("A BCDEFG".toCharArray(), 0, 0, 9, 9, 30));
    assertEquals(27, BitmapFont.wrappedHeight("A^BCDEFGHIJK\nA".toCharArray(), 0, 0, 9, 9, 30));
    assertEquals(9, BitmapFont.wrappedHeight("AB".toCharArray(), 0, 0, 9, 9, 0));
  }
}
