package app.utils;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.model.Collation;

import t3.eldanex.mongodb.completion.CompletionProviderBase;
import t3.utils.codec.parse.json.DocumentParser;
import t3.utils.keymap.ShortcutAction;
import t3.utils.parser.ast.QueryDescriptor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The fields of a find query: filter, projection, sort, skip, limit, whether the server sorts, and the
 * collation. Every edit calls the change callback; Enter in a field calls the submit callback.
 */
public class QueryPanel extends Composite {

	private final Runnable onChange;
	private final Text filterText;
	private final Text projectionText;
	private final Text sortText;
	private final Text skipText;
	private final Text limitText;
	private final Button serverSideButton;
	private final Text collationText;
	private final Label savedLabel;

	/**
	 * @param withProjectionAndSort whether the projection and sort fields are shown
	 * @param withCollation whether the collation field is shown
	 * @param onChange called on every edit
	 * @param background the panel's background, or null
	 * @param onSubmit called when Enter is pressed in a field, or null
	 */
	public QueryPanel(Composite parent, boolean withProjectionAndSort, boolean withCollation, Runnable onChange,
			Color background, Runnable onSubmit) {
		super(parent, SWT.NONE);
		this.onChange = onChange;
		// The grid has four columns. Query, Projection and Collation each take a label and a field
		// three cells wide. Sort shares its row with the check box, and Skip shares its row with
		// Limit, so the order of creation sets the layout.
		setLayout(GridLayoutBuilder.create().numColumns(4).margins(0, 0).build());
		setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());
		if (background != null) {
			setBackground(background);
		}
		filterText = field("Query", 3, true, onSubmit);
		projectionText = field("Projection", 3, withProjectionAndSort, onSubmit);
		sortText = field("Sort", 1, withProjectionAndSort, onSubmit);
		// Server-side sorting stays on until setQuery says otherwise.
		serverSideButton = new Button(this, SWT.CHECK);
		serverSideButton.setText("Sort on server");
		serverSideButton.setSelection(true);
		serverSideButton.addListener(SWT.Selection, e -> changed());
		serverSideButton.setVisible(withProjectionAndSort);
		// Spans the two cells left in the Sort row.
		serverSideButton.setLayoutData(shown(GridDataBuilder.create().span(2, 1).build(), withProjectionAndSort));
		skipText = field("Skip", 1, true, onSubmit);
		limitText = field("Limit", 1, true, onSubmit);
		collationText = field("Collation", 3, withCollation, onSubmit);
		savedLabel = new Label(this, SWT.NONE);
		savedLabel.setLayoutData(GridDataBuilder.create().span(4, 1).grab(true, false).align(SWT.FILL, SWT.CENTER).build());
	}

	private Text field(String name, int span, boolean visible, Runnable onSubmit) {
		Label label = new Label(this, SWT.NONE);
		label.setText(name);
		label.setVisible(visible);
		label.setLayoutData(shown(GridDataBuilder.create().build(), visible));
		Text text = new Text(this, SWT.SINGLE | SWT.BORDER);
		text.setVisible(visible);
		text.setLayoutData(shown(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(span, 1)
				.build(), visible));
		// Every edit reports a change, including setText from setQuery.
		text.addModifyListener(e -> changed());
		if (onSubmit != null) {
			// DefaultSelection is Enter in a single-line text field.
			text.addListener(SWT.DefaultSelection, e -> onSubmit.run());
		}
		return text;
	}

	private static GridData shown(GridData data, boolean visible) {
		// Hidden controls are also excluded from the layout. setVisible alone would leave their
		// cells empty.
		data.exclude = !visible;
		return data;
	}

	private void changed() {
		// onChange may be null.
		if (onChange != null) {
			onChange.run();
		}
	}

	public void setQuery(String filter, String projection, String sort, int skip, int limit, boolean serverSide,
			Collation collation) {
		filterText.setText(StringUtils.defaultString(filter));
		projectionText.setText(StringUtils.defaultString(projection));
		sortText.setText(StringUtils.defaultString(sort));
		// A value of 0 or less shows as empty, which number() reads back as 0.
		skipText.setText(skip > 0 ? Integer.toString(skip) : "");
		limitText.setText(limit > 0 ? Integer.toString(limit) : "");
		// A programmatic setSelection sends no Selection event, so this line alone does not call
		// onChange.
		serverSideButton.setSelection(serverSide);
		collationText.setText(collation == null ? "" : collation.asDocument().toJson());
	}

	/**
	 * Fills the fields from a parsed shell query; the server-side setting stays as it is.
	 */
	public void applyDescriptor(QueryDescriptor query) {
		setQuery(query.getFilter(), query.getProjection(), query.getSort(), query.getSkip(), query.getLimit(),
				isServerSide(), BsonJsonConverter.toCollation(query.getCollation()));
	}

	public String getFilter() {
		return filterText.getText();
	}

	public String getProjection() {
		return projectionText.getText();
	}

	public String getSort() {
		return sortText.getText();
	}

	public int getSkip() {
		return number(skipText);
	}

	public int getLimit() {
		return number(limitText);
	}

	private static int number(Text text) {
		try {
			// Empty, non-numeric, out-of-range and negative text all read as 0.
			return Math.max(0, Integer.parseInt(text.getText().trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isServerSide() {
		return serverSideButton.getSelection();
	}

	public Collation getCollation() {
		return BsonJsonConverter.toCollation(collationText.getText());
	}

	/**
	 * The syntax error of each part that does not parse; empty when the whole query is valid.
	 */
	public Map<QueryKind, String> getQueryMap() {
		// EnumMap keeps the parts in QueryKind order. Collation and blank parts are not checked.
		Map<QueryKind, String> errors = new EnumMap<>(QueryKind.class);
		check(QueryKind.QUERY, getFilter(), errors);
		check(QueryKind.PROJECTION, getProjection(), errors);
		check(QueryKind.SORT, getSort(), errors);
		return errors;
	}

	private static void check(QueryKind kind, String text, Map<QueryKind, String> errors) {
		if (StringUtils.isBlank(text)) {
			return;
		}
		try {
			// Any exception counts as a syntax error, and its message is stored.
			new DocumentParser().validate(text, true);
		} catch (Exception e) {
			errors.put(kind, e.getMessage());
		}
	}

	/**
	 * Offers the completion's proposals for the filter on the auto-completion key and while typing; a chosen
	 * proposal is applied to the filter's text.
	 */
	public void setCompletion(CompletionProviderBase completion) {
		// Typing any of . _ $ # also opens the pop-up.
		ContentProposalAdapter adapter = new ContentProposalAdapter(filterText, new TextContentAdapter(),
				(contents, position) -> Arrays.stream(completion.computeProposals(contents, 0, position))
						.map(FilterProposal::new).toArray(IContentProposal[]::new),
				SWTKeySupport.convertAcceleratorToKeyStroke(
						ShortcutAction.CODE_EDITORS_OPEN_AUTO_COMPLETION.getFirstAccelerator()),
				"._$#".toCharArray());
		// PROPOSAL_IGNORE leaves the text alone. The listener applies the chosen proposal instead.
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
		adapter.addContentProposalListener(chosen -> applyProposal(((FilterProposal) chosen).proposal));
	}

	void applyProposal(ICompletionProposal proposal) {
		// The proposal edits a JFace document copy, and its text and caret are then copied back to
		// the field.
		org.eclipse.jface.text.Document document = new org.eclipse.jface.text.Document(filterText.getText());
		proposal.apply(document);
		filterText.setText(document.get());
		// The caret goes to the start of the proposal's selection.
		filterText.setSelection(proposal.getSelection(document).x);
	}

	/**
	 * A completion proposal of a query or stage field, shown in its proposal pop-up.
	 */
	public static final class FilterProposal implements IContentProposal {

		public final ICompletionProposal proposal;

		public FilterProposal(ICompletionProposal proposal) {
			this.proposal = proposal;
		}

		/**
		 * Unused under PROPOSAL_IGNORE, because the proposal itself edits the text.
		 */
		@Override
		public String getContent() {
			return "";
		}

		@Override
		public int getCursorPosition() {
			return 0;
		}

		@Override
		public String getLabel() {
			return proposal.getDisplayString();
		}

		@Override
		public String getDescription() {
			return proposal.getAdditionalProposalInfo();
		}
	}

	/**
	 * Shows whether the query in the fields is the saved one.
	 */
	public void setSaved(boolean saved) {
		// Empty when saved, so the row shows nothing.
		savedLabel.setText(saved ? "" : "Modified");
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The children are also set one by one.
		for (var control : getChildren()) {
			control.setEnabled(enabled);
		}
	}
}
