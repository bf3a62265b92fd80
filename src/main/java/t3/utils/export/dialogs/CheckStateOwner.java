package t3.utils.export.dialogs;

/**
 * A view whose check boxes a {@link CheckStateProvider} fills from the items' check states.
 */
interface CheckStateOwner {
}
