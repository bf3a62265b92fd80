package t3.utils.state;

/**
 * A state whose opening, closing and removal a {@link StateListener} is told of.
 */
public interface ListenableState {
}
