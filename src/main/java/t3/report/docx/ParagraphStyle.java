package t3.report.docx;

/**
 * The kinds of paragraph a template renders.
 */
public enum ParagraphStyle {
	Normal, Heading1;
}
