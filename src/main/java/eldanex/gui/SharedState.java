package eldanex.gui;

/**
 * The state that SharedStateHolder keeps one of for the whole program. Its users name no members of it yet.
 */
class SharedState
{
	/**
	 * No fields, so every instance is the same as any other.
	 */
	SharedState()
	{
	}
}
