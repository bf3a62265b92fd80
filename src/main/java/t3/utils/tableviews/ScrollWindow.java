/*
 * Keeps a window of pageSize positions inside total positions and moves it by half pages, to a
 * start, or around a centre. Every move sets start and end, then update clamps both into range,
 * pulls start back so a full page fits, and widens a short window by one. total is at least 1 and
 * pageSize lies between 1 and total, except when the two-argument constructor gets a total below
 * 1.
 */
package t3.utils.tableviews;

/**
 * A range [start, end) of pageSize positions within total positions.
 */
public final class ScrollWindow {

  private int       start, end;

  private final int pageSize, total;

  public ScrollWindow() {
    this.pageSize = this.total = 1;
    this.update();
  }

  /**
   * Example: (10, 4) gives total 4 and pageSize 4, so the page fills the whole range [0,4).
   */
  public ScrollWindow(int arg0, int arg3) {
    this.total = Math.max(1, arg3);
    this.pageSize = Math.min(arg3, Math.max(1, arg0));
    this.update();
  }

  /**
   * Constructs a new window by copying the initialization state and range from the given window.
   */
  public ScrollWindow(ScrollWindow arg0) {
    this.total = arg0.total;
    this.pageSize = arg0.pageSize;
    this.copyFrom(arg0);
  }

  public int getStart() {
    return this.start;
  }

  public int getEnd() {
    return this.end;
  }

  private void update() {
    this.clamp();
    if (start > total - pageSize) {
      start = total - pageSize;
    }

    if (end < pageSize) {
      end = pageSize;
    }

    // A short window grows by one slot, backward if start allows, else forward.
    if (end - start < pageSize) {
      if (start > 0) start--;
      else end++;
    }

    this.clamp();
  }

  private void clamp() {
    this.start = Math.max(0, Math.min(total - 1, this.start));
    this.end = Math.max(1, Math.min(total, this.end));
    if (start > end) {
      int temp = start;
      this.start = end;
      this.end = temp;
    }
  }

  public int getLength() {
    return end - start;
  }

  public boolean hasBefore() {
    return getLeadingSpace() > 0;
  }

  public boolean hasAfter() {
    return getTrailingSpace() > 0;
  }

  public int getLeadingSpace() {
    return this.getStart();
  }

  public int getTrailingSpace() {
    return total - this.getEnd();
  }

  public void scrollForward() {
    // Example: pageSize 5, total 20, window [0,5) moves by ceil(2.5)=3 to [3,8).
    this.end = Math.min(total, end + (int) Math.ceil(pageSize / 2D));
    this.start = end - pageSize;
    update();
  }

  public void scrollBackward() {
    this.start = Math.max(0, start - (int) Math.ceil(pageSize / 2D));
    this.end = this.start + pageSize;
    update();
  }

  public void centerOn(int arg0) {
    moveTo(arg0 - (pageSize / 2));
  }

  public void moveTo(int arg0) {
    this.start = arg0;
    this.end = this.start + pageSize;
    update();
  }

  public int getPageSize() {
    return this.pageSize;
  }

  public void copyFrom(ScrollWindow arg0) {
    this.start = Math.min(total - pageSize, arg0.start);
    this.end = Math.min(total, arg0.end);
    update();
  }

  public boolean contains(int arg0) {
    return start <= arg0 && arg0 < end;
  }

}
