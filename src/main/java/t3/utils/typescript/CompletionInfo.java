/*
 * Result of a completion request: three flags from the language service and the list of candidate
 * entries.
 */
package t3.utils.typescript;

import java.util.List;

public class CompletionInfo {

	private final boolean globalCompletion;
	private final boolean memberCompletion;
	private final boolean newIdentifierLocation;
	/**
	 * Raw list. As filled by LanguageServiceClient, it holds CompletionEntry objects, with null
	 * where the service returned a null entry.
	 */
	private final List entries;

	public CompletionInfo(boolean globalCompletion, boolean memberCompletion, boolean newIdentifierLocation, List entries) {
		this.globalCompletion = globalCompletion;
		this.memberCompletion = memberCompletion;
		this.newIdentifierLocation = newIdentifierLocation;
		this.entries = entries;
	}

	public boolean isGlobalCompletion() {
		return globalCompletion;
	}

	public boolean isMemberCompletion() {
		return memberCompletion;
	}

	public boolean isNewIdentifierLocation() {
		return newIdentifierLocation;
	}

	/**
	 * Returned as stored; for a null reply it is the immutable empty list.
	 */
	public List getEntries() {
		return entries;
	}

	@Override
	public String toString() {
		return "CompletionInfo{" + "globalCompletion=" + globalCompletion + ", memberCompletion=" + memberCompletion + ", newIdentifierLocation=" + newIdentifierLocation
				+ ", entries=" + entries + '}';
	}

}
