/*
 * Turns the candidates of a parsed prefix into sortable content assist proposals. createProposals
 * keeps only candidates whose name matches the typed prefix as an abbreviation and computes
 * replacement offsets, a type rank and a hit score for each. It styles the label so matched
 * characters stand out, then wraps a primary and an alternate CompletionProposal in a
 * WrappedProposal; createComparator orders those wrappers. Icons and label stylers live in static
 * fields that are filled lazily by the first call asking for documentation and then shared by all
 * instances, so iconFor depends on initIcons having run first.
 */
package t3.eldanex.mongodb.completion;

import com.google.common.base.Strings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.theming.Theme;
import t3.utils.shell.help.CompletionElement;
import t3.utils.shell.help.FieldSet;
import t3.utils.shell.help.ParsedPrefix;

public class CompletionSupport
{

	/**
	 * Null until initIcons runs; afterwards it maps a candidate type string to its icon, and a
	 * type without an entry yields a null image.
	 */
	private static Map<String, Image> iconCache = null;

	/**
	 * Sort rank per candidate type, lower first. Both collection-name types share rank 4, and an
	 * unlisted type gets the map size, 8, which places it after all listed ones.
	 */
	private static final Map<String, Integer> typeRanks = new HashMap<>();

	static
	{
		typeRanks.put("field-reference", 0);
		typeRanks.put("field-key", 1);
		typeRanks.put("operator", 2);
		typeRanks.put("database-name", 3);
     	typeRanks.put("collection-name", 4);
		typeRanks.put("collection-timeseries-name", 4);
		typeRanks.put("database", 5);
		typeRanks.put("collection", 6);
	}

	/**
	 * Doubles as the flag that styles are initialised; the three stylers below stay null until
	 * initStyles has run once.
	 */
	private static ColorRegistry colorRegistry = null;
	private static Styler identifierStyler;
	private static Styler signatureStyler;
	private static Styler matchStyler;

	private static final String IDENTIFIER_KEY = "3T_COMPLETION_IDENTIFIER";
	private static final String SIGNATURE_KEY  = "3T_COMPLETION_SIGNATURE";
	private static final String MATCH_KEY      = "3T_COMPLETION_MATCH";

	/**
	 * Builds one WrappedProposal per matching, non-duplicate candidate, in candidate order, and
	 * leaves sorting to the caller. replacementOffset is the base to which the prefix's own offset
	 * is added, and alternateAdditionalLength is subtracted from every replacement offset. Returns
	 * an immutable empty list when the prefix has no candidates.
	 */
	protected List createProposals(ParsedPrefix parsedPrefix, final int  replacementOffset, final int  alternateAdditionalLength, boolean includeDocumentation)
	{
		final List non_filtered = new ArrayList<>();
		// Keeps the last type recorded for each candidate name, so a repeat with the same name and
		// type is skipped. The same name with another type is kept and becomes the recorded type.
		final Map types = new HashMap<>();

		String replacementBase = parsedPrefix.getPrefix();
		int replacementOffset1 = parsedPrefix.getOffset();

		final String alternateReplacementBase = parsedPrefix.getWholeToken();

		final List<CompletionElement> candidates = parsedPrefix.getElements();

		if( candidates.isEmpty()) {
			Logger.info("no environment elements found for prefix component '" + replacementBase + "'.");
			return Collections.emptyList();
		}

		// Without documentation no icons are loaded and initStyles is not called, so the stylers
		// keep whatever state an earlier call left them in.
		Function<String, Image> iconLoader = (s) -> null;
		if( includeDocumentation) {
			initIcons();
			initStyles();
			iconLoader = this::iconFor;
		}

		for( CompletionElement candidate : candidates)
		{
			String candidateName = candidate.getName();
			String candidateType = candidate.getType();

			// With an empty prefix, every candidate yields zero positions and passes the filter
			// below.
			int[] positions = matchPositions( replacementBase, candidateName);

			// filter out non-matches
			if( positions.length != replacementBase.length()) continue;

			final Image image = iconLoader.apply(candidateType);
			String signature = null;
			if( includeDocumentation) {
				signature = candidate.getSignature(); // calc signatures on demand
			}

			int replacementBaseOffset = candidate.getReplacementBaseOffset();
			// With replacementOffset 10, a prefix offset of 5, prefix "ge" and a base offset of 0,
			// this gives 10 + 5 - 2 + 0 - 0 = 13, where the two typed characters start. The
			// replaced length below is shortened by the same base offset.
			int replacementOffset0 = replacementOffset + replacementOffset1 - replacementBase.length()
			+ replacementBaseOffset - alternateAdditionalLength;

			String replacementString = candidate.getReplacement();
			// CompletionProposal places the cursor relative to the replacement offset, so the
			// override is added to the replacement length. For example, replacement "find()" with
			// override -1 puts the cursor at 5, between the parentheses.
			int cursorPositionOverride = candidate.getCursorOffset();
			String alternate_replacement = replacementString;
			int alternate_cursor = candidate.getCursorOffset();
			// For these candidates the replacement must contain '(', since otherwise indexOf
			// returns -1 and substring throws. The cursor value of 1 is added to the cut length,
			// so the cursor lands one character past the inserted text.
			if( parsedPrefix.isStatic() && FieldSet.FIELD_TYPES.contains( candidate.getType())) {
				// on a field selector, cut the alternate replacement off before its opening parenthesis
				alternate_replacement = replacementString.substring( 0, replacementString.indexOf('('));
				alternate_cursor = 1;
			}

			String displayString = "";
			String candidateDisplayString = candidate.getDisplayString();
			// eg. 'insert(doc)' was 'insert' (on method completion), only print "(doc)"
			if( candidateDisplayString != null && candidateDisplayString.length() > candidateName.length())
			{
				displayString = candidateDisplayString.substring( candidateName.length());
			}

			int rank = typeRanks.getOrDefault( candidateType, -1).intValue();
			if( rank < 0) rank = typeRanks.size();

			// Positions index into the name, so earlier hits give a smaller sum and sort first.
			// For example, prefix "gC" on "getCollection" hits 0 and 3, for a score of 3.
			int hit_distance = Arrays.stream( positions).sum(); // sort (secondarily) by sum of hit distances
			// An engine label can hold more than the name, so applyMatchStyles shifts the
			// name-based positions before colouring them.
			StyledString display_styled = candidate.getStyledLabel(); // use pre-styled label if provided by the engine
			if( display_styled == null )
			{
				display_styled = createStyledString( candidateName, displayString, positions);
			}
			else
			{
				applyMatchStyles( display_styled, positions);
			}

			// skip duplicates with the same name and type
			if( candidateType.equals( types.get(candidateName))) continue;

			// The type is recorded only after the duplicate check, so the first candidate of a
			// name and type pair is kept and later identical ones never reach the list.
			types.put( candidateName, candidateType);

			// The primary proposal replaces only the typed prefix and carries the icon, the full
			// display text and the signature as additional info. The alternate replaces the whole
			// token's length and has no icon or label. WrappedProposal picks between the two when
			// applied.
			non_filtered.add(
										new WrappedProposal(
														display_styled,
														rank, hit_distance,
														new CompletionProposal(
																	 replacementString,
																	 replacementOffset0,
																	 replacementBase.length() - replacementBaseOffset,
																	 replacementString.length() + cursorPositionOverride,
																	 image,
																	 candidateName + displayString,
																	 null, // no context information
																	 signature
										),
														new CompletionProposal(
																									 alternate_replacement,
																									 replacementOffset0,
																									 alternateReplacementBase.length() - replacementBaseOffset,
																									 alternate_replacement.length() + alternate_cursor
										)
										)
			);
		}

		return non_filtered;
	}

	/**
	 * Shows the name in identifier style and the suffix in signature style, then recolours each
	 * hit inside the name one character at a time; positions outside the name are ignored.
	 */
	private static StyledString createStyledString(final String replacementBase, String displayString, int[] positions)
	{
		StyledString string = new StyledString();
		string.append( replacementBase, identifierStyler);
		string.append( displayString, signatureStyler);
		for (int i : positions)
		{
			if (i >= 0 && i < replacementBase.length()) string.setStyle(i, 1, matchStyler);
		}
		return string;
	}

	private static void applyMatchStyles(StyledString string, int[] positions)
	{
		// When the label has no style ranges, both values stay 0 and the positions are applied
		// unshifted.
		int offset = 0;
		int len = 0;
		// Each pass overwrites offset and len, so only the last style range counts. Its length is
		// extended to just past the first '(' after it; if there is none, indexOf gives -1 and len
		// is unchanged. For example, a last range starting at 2 with length 3, and '(' at index 4
		// of the text after it, gives len 3 + 4 + 1 = 8.
		for( StyleRange range : string.getStyleRanges()) {
			offset = range.start;
			len = range.length;
			len+= string.getString().substring(offset + len).indexOf("(") + 1; // extend past the first parenthesis after the range
		}

		for (int i : positions)
		{
			int currentOffset = i;
			// Positions at or after the range start move right by len, so 2 becomes 10 in the
			// example above. Earlier positions stay where they are, and any that fall past the end
			// of the string are dropped.
			if (i >= offset)
			{
				currentOffset += len;
			}
			if (currentOffset >= 0 && currentOffset < string.length()) string.setStyle(currentOffset, 1, matchStyler);
		}
	}

	/**
	 * Greedy abbreviation match with no backtracking. The first needle character may match
	 * anywhere, and each later one only at an uppercase haystack character or right after the
	 * previous hit; all comparisons ignore case. Returns the haystack indices of the hits, which
	 * is shorter than the needle when matching stops early. For example, "gl" on "getCollection"
	 * hits 'g' at 0, but no 'l' sits at an uppercase letter or next to a hit, so only [0] is
	 * returned.
	 */
	private static int[] matchPositions(String needle, String haystack)
	{
		int lastHit = -1, hitIndex = 0;
		int[] indices = new int[needle.length()];

		for (int j = 0; j < haystack.length() && hitIndex < needle.length(); j++)
		{
			char currentNeedle = needle.charAt(hitIndex);
			char currentHaystack = haystack.charAt(j);

			boolean prefixMatch = hitIndex == 0 || Character.isUpperCase(currentHaystack) || (j == lastHit + 1);

			if (prefixMatch && Character.toLowerCase(currentNeedle) == Character.toLowerCase(currentHaystack))
			{
				lastHit = j;
				indices[hitIndex++] = j;
			}
		}
		return Arrays.copyOfRange(indices, 0, hitIndex);
	}

	/**
	 * @param parsedQuery text portion to match
	 * @param content text to match against
	 * @return true, if every character of the query matches
	 */
	public static boolean matches( String parsedQuery, String content) {
		// An empty query matches any content.
		return matchPositions( parsedQuery, content).length == parsedQuery.length();
	}

	// orders by type rank, then by sum of hit positions, then by display string
	protected static Comparator<WrappedProposal> createComparator()
	{
		// The Collator uses the default locale, so the final tie-break follows locale-aware
		// ordering rather than plain char order.
		Collator collator = Collator.getInstance();
		return (left, right) -> {
			int compare = Integer.compare( left.getRank(), right.getRank());
			if( compare != 0) return compare;
			int scoreCompare = Integer.compare( left.getScore(), right.getScore());
			if( scoreCompare != 0) return scoreCompare;
			return collator.compare( Strings.nullToEmpty( left.getDisplayString()),
			                         Strings.nullToEmpty( right.getDisplayString()));
		};
	}

	/**
	 * Valid only after initIcons has run; createProposals installs this as the icon loader only
	 * after calling initIcons.
	 */
	private Image iconFor(String type)
	{
		return iconCache.get(type);
	}

	private void initIcons()
	{
		// Built once per class, not per instance. Several type strings share one icon, and every
		// key of typeRanks also has an entry here.
		if( iconCache != null) return;
		iconCache = new HashMap<>();
		iconCache.put("unknown", ColorPalette.getImage(IconKey.AutoCompletionAttributeA));
		iconCache.put("warning", ColorPalette.getImage(IconKey.AutoCompletionWarning));
		iconCache.put("keyword", ColorPalette.getImage(IconKey.AutoCompletionAttributeK));
		iconCache.put("var", ColorPalette.getImage(IconKey.AutoCompletionAttributeV));
		iconCache.put("local var", ColorPalette.getImage(IconKey.AutoCompletionAttributeV));
		iconCache.put("let", ColorPalette.getImage(IconKey.AutoCompletionAttributeV));
		iconCache.put("const", ColorPalette.getImage(IconKey.AutoCompletionAttributeV));
		iconCache.put("function", ColorPalette.getImage(IconKey.AutoCompletionFunction));
		iconCache.put("local function", ColorPalette.getImage(IconKey.AutoCompletionFunction));
		iconCache.put("object", ColorPalette.getImage(IconKey.AutoCompletionScriptBlock));
		iconCache.put("method", ColorPalette.getImage(IconKey.AutoCompletionFunction));
		iconCache.put("getter", ColorPalette.getImage(IconKey.AutoCompletionAttributeM));
		iconCache.put("setter", ColorPalette.getImage(IconKey.AutoCompletionAttributeM));
		iconCache.put("property", ColorPalette.getImage(IconKey.AutoCompletionAttributeP));
		iconCache.put("constructor", ColorPalette.getImage(IconKey.AutoCompletionNew));
		iconCache.put("call", ColorPalette.getImage(IconKey.AutoCompletionGhost));
		iconCache.put("construct", ColorPalette.getImage(IconKey.AutoCompletionNew));
		iconCache.put("parameter", ColorPalette.getImage(IconKey.AutoCompletionAttributeA));
		iconCache.put("type parameter", ColorPalette.getImage(IconKey.AutoCompletionAttributeA));
		iconCache.put("primitive type", ColorPalette.getImage(IconKey.Code));
		iconCache.put("label", ColorPalette.getImage(IconKey.AutoCompletionAttributeL));
		iconCache.put("alias", ColorPalette.getImage(IconKey.AutoCompletionGhost));
		iconCache.put("directory", ColorPalette.getImage(IconKey.OpenConnectionsTreeFolder));
		iconCache.put("external module name", ColorPalette.getImage(IconKey.AutoCompletionGhost));
		iconCache.put("script", ColorPalette.getImage(IconKey.AutoCompletionScriptGlobe));
		iconCache.put("module", ColorPalette.getImage(IconKey.AutoCompletionScriptImport));
		iconCache.put("class", ColorPalette.getImage(IconKey.AutoCompletionAttributeC));
		iconCache.put("local class", ColorPalette.getImage(IconKey.AutoCompletionAttributeC));
		iconCache.put("interface", ColorPalette.getImage(IconKey.AutoCompletionAttributeI));
		iconCache.put("type", ColorPalette.getImage(IconKey.AutoCompletionAttributeT));
		iconCache.put("enum", ColorPalette.getImage(IconKey.AutoCompletionAttributeE));
		iconCache.put("enum member", ColorPalette.getImage(IconKey.AutoCompletionAttributeE));
		iconCache.put("index", ColorPalette.getImage(IconKey.Script));
		iconCache.put("database", ColorPalette.getImage(IconKey.OpenConnectionsTreeDatabase));
		iconCache.put("database-name", ColorPalette.getImage(IconKey.OpenConnectionsTreeDatabase));
		iconCache.put("collection", ColorPalette.getImage(IconKey.OpenConnectionsTreeCollection));
		iconCache.put("collection-name", ColorPalette.getImage(IconKey.OpenConnectionsTreeCollection));
		iconCache.put("collection-timeseries-name",
		              ColorPalette.getImage(IconKey.OpenConnectionsTreeCollectionTimeSeries));
		iconCache.put("operator", ColorPalette.getImage(IconKey.AutoCompletionAttributeO));
		iconCache.put("field-key", ColorPalette.getImage(IconKey.AutoCompletionAttributeF));
		iconCache.put("field-reference", ColorPalette.getImage(IconKey.AutoCompletionAttributeF));
		iconCache.put("shell-helper", ColorPalette.getImage(IconKey.AutoCompletionShellHelper));
		iconCache.put("hashtag", ColorPalette.getImage(IconKey.AutoCompletionHashtag));
	}

	private void initStyles()
	{
		// Runs once. Each colour is taken from the theme, with the given RGB as fallback (black,
		// mid grey and a blue), and registered under its key; each styler then looks up its colour
		// in the JFace colour registry by that key.
		if( colorRegistry != null) return;
		colorRegistry = JFaceResources.getColorRegistry();
		colorRegistry.put(IDENTIFIER_KEY, Theme.getColor("autocompletion-proposal-identifier", new RGB(0, 0, 0)).getRGB());
		colorRegistry.put(SIGNATURE_KEY,
		                  Theme.getColor("autocompletion-proposal-signature", new RGB(128, 128, 128)).getRGB());
		colorRegistry.put(MATCH_KEY, Theme.getColor("autocompletion-proposal-match", new RGB(16, 16, 196)).getRGB());
		identifierStyler = StyledString.createColorRegistryStyler(IDENTIFIER_KEY, null);
		signatureStyler = StyledString.createColorRegistryStyler(SIGNATURE_KEY, null);
		matchStyler = StyledString.createColorRegistryStyler(MATCH_KEY, null);
	}
}
