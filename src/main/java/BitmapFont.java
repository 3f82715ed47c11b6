/*
 * Renders text from a bitmap font image of 8x8 glyph cells, eight per row starting at '0', by
 * clipping to one cell and shifting the image so the wanted glyph lands in it. All state is
 * static: setup stores the font image, the Game used for jitter and a two-character scratch
 * buffer, and loadStrings fills a table of 33 strings from a resource, which the index-taking
 * methods pass to their char-array versions. Plain, jittered and wrapped drawing share the same
 * advance of 7 pixels per glyph, 8 per space and 9 per line. measureWidth and wrappedHeight
 * compute that same layout without drawing, so callers can align or size text.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared static state: setup must run before any draw call, and loadStrings before any call taking
 * a string index.
 */
public final class BitmapFont implements TextTable {
  /**
   * Filled by loadStrings, one row per resource line; null until then and again after reset.
   */
  private static char[][] strings;
  /**
   * Scratch buffer for drawChar; its second slot holds a 0 terminator, where measureWidth stops.
   */
  private static char[] charBuffer;
  private static Image fontImage;
  /**
   * Source of the per-character random offsets in drawTextJittered; reset leaves it in place.
   */
  private static Game jitterSource;
  /**
   * Hold the offsets for the character being drawn and are overwritten on every loop step.
   */
  private static int jitterX = 0, jitterY = 0;
  
  // Instance construction
  public BitmapFont() {
    // Clears the shared static state, so creating an instance after setup or loadStrings discards
    // the font image and the strings.
    reset();
  }

  // Static initialization
  public static final boolean setup(Game game, Image fontSrc) {
    // Clearing first drops any strings already loaded, so loadStrings has to be called after
    // setup.
    reset();
    jitterSource = game;
    fontImage = fontSrc;
    charBuffer = new char[2];
    return true;
  }
  public static final void reset() {
    fontImage = null;
    strings = null;
    charBuffer = null;
  }
  
  public static final void loadStrings(Game game) {
    String currentLetter = new String();
    DataInputStream dis = null;
    
    // Reads 33 lines, one byte per character, into strings indexed by line number.
    dis = new DataInputStream(game.getClass().getResourceAsStream( "/str" ));
    // Fixed at 33 entries; a resource with fewer lines ends reading early.
    strings = new char[33][];
    try {
      for( int i = 0; i < 33 ; i++ ) {
        currentLetter = "";
        byte b = dis.readByte();
        while( (char)b != '\r' && (char)b != '\n' ) {
          currentLetter = currentLetter + (char)b;
          b = dis.readByte();
        }
        
        // Each line has to end with a two-byte pair such as CR LF, since only one byte is skipped
        // after the first end-of-line byte.
        b = dis.readByte(); // Throw away the EOL.
        strings[i] = new char[currentLetter.length()];
        for( int ii = 0; ii < currentLetter.length(); ii++ ) {
          strings[i][ii] = currentLetter.charAt(ii);
        }
      }
      
      dis.close();
    }
    catch( Exception e ) {}
    System.gc();
  }
  
  public static final void drawChar(Graphics g, char c,
    int x, int y, byte align) {
    charBuffer[0] = c;
    // The 0 terminator makes measureWidth count only the single character when centering or
    // right-aligning.
    charBuffer[1] = (char)0x00;
    drawText(g, charBuffer, x, y, align);
  }
  public static final void drawString(Graphics g, short string_index, int x, int y, byte align) {
    drawText(g, strings[string_index], x, y, align);
  }
  public static final void drawText(Graphics g, char[] chars,
    int x, int y, byte align) {
    int actual_x = 0, actual_y = 0;
    // Starts at x, then moves left by the full width for right alignment or by half of it for
    // centering; for "AB C" measureWidth gives 7+7+8+7 = 29, so centered at x=100 the first glyph
    // is drawn at 86.
    int offset_x = x;
    int length = chars.length;
    char char_cur;
    int glyph_lookup; // index into the font image, '0' (0x30) is first
    // align: 2 = centered, 1 = right-aligned, anything else = left-aligned
    if( align == 2 ) offset_x -= (measureWidth(chars, 0) >> 1);
    else if( align == 1 ) offset_x -= measureWidth(chars, 0);
    for( int i = 0; i < length; i++ ) {
      // Spaces draw nothing and advance one full 8-pixel cell.
      if( (char_cur = chars[i]) == 0x20 ) { offset_x += 8; continue; }
      // '^' works as a line break just like '\n'; each new line is realigned using only the width
      // of the text after the break.
      if( char_cur == '\n' || char_cur == '^' ) {
        y += 9; // 9 pixel wrap
        if( align == 2 )
          offset_x = x - (measureWidth(chars, i+1) >> 1);
        else if( align == 1 )
          offset_x = x - measureWidth(chars, i+1);
        else offset_x = x;
        continue;
      }
      actual_x = offset_x;
      actual_y = y;
      glyph_lookup = (char_cur - 0x30);
      // The clip limits drawing to one 8x8 cell, so only the wanted glyph of the sheet shows.
      g.setClip(actual_x,actual_y,8,8);
      // Picks the sheet row from the index in steps of 8 and shifts the image left 8 pixels per
      // column and up 8 per row; 'A' (0x41) gives index 17, row 2, column 1, so the image is drawn
      // at x-8, y-16. Anchor 20 is TOP|LEFT. Indices above 39 all use row 5, with the column
      // growing past 7.
      if( glyph_lookup > 39 )
        g.drawImage(fontImage,actual_x - ((glyph_lookup-40) << 3),actual_y - 40,20 );
      else if( glyph_lookup > 31 )
        g.drawImage(fontImage,actual_x - ((glyph_lookup-32) << 3),actual_y - 32,20 );
      else if( glyph_lookup > 23 )
        g.drawImage(fontImage,actual_x - ((glyph_lookup-24) << 3),actual_y - 24,20 );
      else if( glyph_lookup > 15 )
        g.drawImage(fontImage,actual_x - ((glyph_lookup-16) << 3),actual_y - 16,20 );
      else if( glyph_lookup > 7 )
        g.drawImage(fontImage,actual_x - ((glyph_lookup-8) << 3),actual_y - 8,20 );
      else g.drawImage(fontImage,actual_x - (glyph_lookup << 3),actual_y,20 );
      offset_x += 7; // 1px "kerning"
    }
  }
  
  public static final void drawStringJittered(Graphics g, short string_index, int x, int y, byte align) {
    drawTextJittered(g, strings[string_index], x, y, align);
  }
  public static final void drawTextJittered(Graphics g, char[] chars,
    int x, int y, byte align) {
    int actual_x = 0, actual_y = 0;
    int offset_x = x;
    int length = chars.length;
    char char_cur;
    int glyph_lookup; // index into the font image, '0' (0x30) is first
    if( align == 2 ) offset_x -= (measureWidth(chars, 0) >> 1);
    else if( align == 1 ) offset_x -= measureWidth(chars, 0);
    for( int i = 0; i < length; i++ ) {
      char_cur = chars[i];
      // Fresh offsets are taken from jitterSource before every character, including spaces and
      // line breaks, so each glyph shifts on its own.
      jitterX = jitterSource.randomOffset(2); jitterY = jitterSource.randomOffset(2);
      if( char_cur == 0x20 ) { offset_x += 8; continue; }
      if( char_cur == '\n' || char_cur == '^' ) {
        y += 9; // 9 pixel wrap
        if( align == 2 )
          offset_x = x - (measureWidth(chars, i+1) >> 1);
        else if( align == 1 )
          offset_x = x - measureWidth(chars, i+1);
        else offset_x = x;
        continue;
      }
      actual_x = offset_x;
      actual_y = y;
      glyph_lookup = (char_cur - 0x30);
      // The clip and the image move by the same offsets, keeping the whole glyph inside its
      // shifted cell.
      g.setClip(actual_x + jitterX,actual_y + jitterY,8,8);
      if( glyph_lookup > 39 )
        g.drawImage(fontImage,actual_x + jitterX - ((glyph_lookup-40) << 3),actual_y - 40 + jitterY,20 );
      else if( glyph_lookup > 31 )
        g.drawImage(fontImage,actual_x + jitterX - ((glyph_lookup-32) << 3),actual_y - 32 + jitterY,20 );
      else if( glyph_lookup > 23 )
        g.drawImage(fontImage,actual_x + jitterX - ((glyph_lookup-24) << 3),actual_y - 24 + jitterY,20 );
      else if( glyph_lookup > 15 )
        g.drawImage(fontImage,actual_x + jitterX - ((glyph_lookup-16) << 3),actual_y - 16 + jitterY,20 );
      else if( glyph_lookup > 7 )
        g.drawImage(fontImage,actual_x + jitterX - ((glyph_lookup-8) << 3),actual_y - 8 + jitterY,20 );
      else g.drawImage(fontImage,actual_x + jitterX - (glyph_lookup << 3),actual_y + jitterY,20 );
      offset_x += 7; // 1px "kerning"
    }
  }
  
  public static final void drawWrappedString(Graphics g, short string_index, int x, int y, int min_y, int max_y, int max_x) {
    drawWrappedText(g, strings[string_index], x, y, min_y, max_y, max_x);
  }
  public static final void drawWrappedText(Graphics g, char[] chars,
    int x, int y, int min_y, int max_y, int max_x) {
    int actual_x = 0, actual_y = 0;    
    int offset_x = x;
    int i, ii;
    int length = chars.length;
    char char_cur;
    int glyph_lookup; // index into the font image, '0' (0x30) is first
    for( i = 0; i < length; i++ ) {
      if( (char_cur = chars[i]) == ' ' ) {
        // Estimates where the next word ends at 8 pixels per character, up to the next space or
        // '^'; from offset_x 100 a three-letter word reaches 124, so with max_x 120 the line
        // breaks at this space instead of advancing.
        ii = offset_x; // offset_x
        for( int j = i + 1; j < length; j++ ) {
          if( chars[j] == ' ' || chars[j] == '^' ) break; // look ahead to the next space
          ii += 8;
        }
        if( ii >= max_x ) { y += 9; offset_x = x; }
        else offset_x += 8;
        continue;
      }
      // Breaks when the pen has reached max_x on a line that already holds text, or at an explicit
      // '\n' or '^'; the offset_x > x test stops a too-narrow width from breaking on every
      // character.
      if( (offset_x >= max_x && offset_x > x) || char_cur == '\n' || char_cur == '^' ) {
        if( offset_x >= max_x ) {
          // Back up to read whole word (wrap at whitespace); a word that began its line breaks
          // before this character instead.
          for( ii = i; chars[ii] != ' ' && offset_x > x; offset_x -= 7 ) ii--;
          // Walking back 7 pixels per character to the nearest space sets i to that space, so the
          // loop resumes with the word on the new line; with no space on the line, i-- makes the
          // current character be processed again at x.
          if( chars[ii] == ' ' ) i = ii;
          else if( char_cur != '\n' && char_cur != '^' ) i--;
        }
        y += 9; // 9 pixel wrap
        offset_x = x;
        continue;
      }
      actual_x = offset_x;
      actual_y = y;
      // Only rows from min_y to max_y inclusive are drawn, yet layout continues outside them, so
      // text can be scrolled by moving y.
      if( actual_y >= min_y && actual_y <= max_y ) {
        glyph_lookup = (char_cur - 0x30);
        g.setClip(actual_x,actual_y,8,8);
        if( glyph_lookup > 39 )
        g.drawImage(fontImage,actual_x - ((glyph_lookup-40) << 3),actual_y - 40,20 );
          else if( glyph_lookup > 31 )
        g.drawImage(fontImage,actual_x - ((glyph_lookup-32) << 3),actual_y - 32,20 );
          else if( glyph_lookup > 23 )
        g.drawImage(fontImage,actual_x - ((glyph_lookup-24) << 3),actual_y - 24,20 );
          else if( glyph_lookup > 15 )
        g.drawImage(fontImage,actual_x - ((glyph_lookup-16) << 3),actual_y - 16,20 );
          else if( glyph_lookup > 7 )
        g.drawImage(fontImage,actual_x - ((glyph_lookup-8) << 3),actual_y - 8,20 );
          else g.drawImage(fontImage,actual_x - (glyph_lookup << 3),actual_y,20 );
      }
      offset_x += 7; // 1px "kerning"
    }
  }
  
  public static final int wrappedHeightOfString(short string_index, int x, int y, int min_y, int max_y, int max_x) {
    return wrappedHeight(strings[string_index], x, y, min_y, max_y, max_x);
  }
  public static final int wrappedHeight(char[] chars,
    int x, int y, int min_y, int max_y, int max_x) {
    // Runs the same layout as drawWrappedText without drawing, so the two agree only while their
    // loops match.
    int start_y = y;
    int offset_x = x;
    int i, ii;
    int length = chars.length;
    char char_cur;
    for( i = 0; i < length; i++ ) {
      if( (char_cur = chars[i]) == ' ' ) {
        ii = offset_x; // offset_x
        for( int j = i + 1; j < length; j++ ) {
          if( chars[j] == ' ' || chars[j] == '^' ) break; // look ahead to the next space
          ii += 8;
        }
        if( ii >= max_x ) { y += 9; offset_x = x; }
        else offset_x += 8;
        continue;
      }
      if( (offset_x >= max_x && offset_x > x) || char_cur == '\n' || char_cur == '^' ) {
        if( offset_x >= max_x ) {
          // Back up to read whole word (wrap at whitespace); a word that began its line breaks
          // before this character instead.
          for( ii = i; chars[ii] != ' ' && offset_x > x; offset_x -= 7 ) ii--;
          if( chars[ii] == ' ' ) i = ii;
          else if( char_cur != '\n' && char_cur != '^' ) i--;
        }
        y += 9; // 9 pixel wrap
        offset_x = x;
        continue;
      }
      offset_x += 7; // 1px "kerning"
    }
    // Counts only the 9-pixel steps between lines, so one line gives 0 and three lines give 18.
    return (y - start_y); // Height in pixels of the wrapped text.
  }
  
  public static final int measureStringWidth(short string_index, int start) {
    return measureWidth(strings[string_index], start);
  }
  public static final int measureWidth(char[] chars, int start) {
    int offset_x = 0;
    int i = start;
    int length = chars.length;
    char char_cur;
    int char_index;
    // Stops at the end of the array, at a 0 character or at the first line break, so it measures
    // one line from start.
    while( i < length && (char_cur = chars[i++]) != (char)0x00 ) {
      if( char_cur == '\n' || char_cur == '^' ) break;      
      // The result is 8 pixels for any character below '!' (space and control characters) and 7
      // for every other, including those above 130, which are reset to index 2.
      if( (char_index = char_cur - 33) > 97 ) char_index = 2;
      if( char_index >= 0 ) offset_x += 7; // 1px "kerning"
      else offset_x += 8;
    }
    return offset_x;
  }
}
