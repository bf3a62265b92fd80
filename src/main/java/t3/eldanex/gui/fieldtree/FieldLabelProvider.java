package t3.eldanex.gui.fieldtree;

import utils.docsview.BaseLabelProvider;
import app.utils.document.FieldType;
import t3.eldanex.gui.fieldtree.nodes.ExtractedFieldNode;
import t3.eldanex.gui.fieldtree.nodes.FieldNodeArray;

class FieldLabelProvider extends BaseLabelProvider {
	final ExtractorView extractorView;

	FieldLabelProvider(ExtractorView extractorView) {
		this.extractorView = extractorView;

	}

	@Override public String getText(Object element) {
		if (element instanceof FieldNodeArray) {
			return "";
		}
		else if (element instanceof ExtractedFieldNode) {
			ExtractedFieldNode field = (ExtractedFieldNode)element;
			// An UNKNOWN target type means no conversion, so it reads "No change"; any other type
			// reads "Change to " plus its description.
			return (field.getTargetType().equals(FieldType.UNKNOWN) ? "No change" : "Change to " + field.getTargetType().getDescription());
		}
		else {
			return "Integer (auto-generated)";
		}
	}
}
