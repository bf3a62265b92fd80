package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Puts SWT style ranges on JFace styled strings, copies range arrays and word-wraps styled text.
 */
public final class StyleRangeApplier {

  private StyleRangeApplier() {
  }

  /**
   * Applies each range's style (fonts, colours, font style, underline, strikeout) to its part of
   * the string.
   */
  public static void apply(StyledString string, StyleRange... ranges) {
    // A null array applies nothing, but null elements are not skipped.
    if (ranges == null) {
      return;
    }
    for (StyleRange range : ranges) {
      string.setStyle(range.start, range.length, styler(range));
    }
  }

  public static void apply(StyledString string, List<StyleRange> ranges) {
    apply(string, ranges.toArray(new StyleRange[0]));
  }

  public static StyleRange[] copy(StyleRange[] ranges) {
    // Every range is cloned, so setting fields on a copy leaves the original ranges as they were.
    StyleRange[] copy = new StyleRange[ranges.length];
    for (int i = 0; i < ranges.length; i++) {
      copy[i] = (StyleRange) ranges[i].clone();
    }
    return copy;
  }

  /**
   * Breaks the text into lines of at most the given length at spaces, keeping its styles. A word
   * longer than a line is broken inside when wrapLongWords is set, else it stays whole.
   */
  public static StyledString wrap(StyledString text, int lineLength, boolean wrapLongWords) {
    String source = text.getString();
    StringBuilder out = new StringBuilder();
    // target[i] is where source char i lands in the output. The extra last slot maps the end of
    // the text, so a range ending at the last char can be moved too.
    int[] target = new int[source.length() + 1];
    int lineStart = 0;
    int lastSpace = -1;
    for (int i = 0; i < source.length(); i++) {
      char c = source.charAt(i);
      target[i] = out.length();
      out.append(c);
      if (c == '\n') {
        lineStart = out.length();
        lastSpace = -1;
        continue;
      }
      if (c == ' ') {
        // lastSpace and lineStart are positions in out, not in source.
        lastSpace = out.length() - 1;
      }
      if (out.length() - lineStart > lineLength) {
        // A space at the very start of the line is never used, since breaking there would leave an
        // empty line.
        if (lastSpace > lineStart) {
          // Replacing the space keeps the length the same, so target entries already written stay
          // valid.
          out.setCharAt(lastSpace, '\n');
          lineStart = lastSpace + 1;
          lastSpace = -1;
        } else if (wrapLongWords) {
          // The break goes before the char just appended, which moves it one place right. With
          // lineLength 3, "abcd" becomes "abc\nd" and target[3] goes from 3 to 4.
          out.insert(out.length() - 1, '\n');
          target[i] = out.length() - 1;
          lineStart = out.length() - 1;
        }
      }
    }
    target[source.length()] = out.length();

    StyledString wrapped = new StyledString(out.toString());
    List<StyleRange> ranges = new ArrayList<>();
    for (StyleRange range : text.getStyleRanges()) {
      StyleRange moved = (StyleRange) range.clone();
      moved.start = target[range.start];
      // The end is mapped through target as well, so newlines inserted inside a range widen its
      // length.
      moved.length = target[range.start + range.length] - moved.start;
      ranges.add(moved);
    }
    apply(wrapped, ranges);
    return wrapped;
  }

  private static StyledString.Styler styler(StyleRange range) {
    return new StyledString.Styler() {
      @Override
      public void applyStyles(TextStyle style) {
        style.font = range.font;
        style.foreground = range.foreground;
        style.background = range.background;
        style.underline = range.underline;
        style.strikeout = range.strikeout;
        // Only StyleRange has fontStyle; a plain TextStyle keeps the other attributes only.
        if (style instanceof StyleRange) {
          ((StyleRange) style).fontStyle = range.fontStyle;
        }
      }
    };
  }
}
