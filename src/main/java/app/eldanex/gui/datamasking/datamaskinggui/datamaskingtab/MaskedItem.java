package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * One row of the masking table: what is masked, and whether the masking is switched on.
 */
public class MaskedItem {
	private final MaskingDescriptor descriptor;
	private final boolean enabled;

	public MaskedItem(final MaskingDescriptor descriptor, final boolean enabled) {
		this.descriptor = descriptor;
		this.enabled = enabled;
	}

	public MaskingDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
