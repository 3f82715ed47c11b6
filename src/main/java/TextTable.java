/**
 * Shares a constant three-character array with implementing classes such as BitmapFont.
 */
public interface TextTable {
  char[] letters = {
'D', 'J', 'Z'
};
}
