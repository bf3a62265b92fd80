package app.utils;

import com.google.common.base.Strings;

/**
 * Animation of periods, e.g. "." -&gt; ".." -&gt; "..." -&gt; "."...
 */
class DotAnimator {

    private final int minLength;
    private final int maxLength;

    int current;

    /**
     * @param minLength length of the first period
     * @param maxLength maximum length of a period
     */
    public DotAnimator( int minLength, int maxLength ) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        // Starting at maxLength + 1 makes the first next() wrap around to minLength.
        this.current = maxLength + 1;
    }

    /**
     * @return the next period in the animation sequence.
     */
    public String next() {
        // The modulo wraps to 0 after maxLength, and max() then lifts it to minLength. For
        // example, with max 3, current 3 becomes (4 % 4) = 0, which becomes 1.
        current = Math.max( minLength, (current + 1) % ( maxLength + 1 ) );
        return Strings.repeat( ".", current );
    }

}
