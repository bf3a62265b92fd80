package t3.utils.n.python;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Scanner that colours a whole partition with a single text attribute.
 */
class ColorScanner extends BufferedRuleBasedScanner {
	public ColorScanner(final PythonConfiguration configuration, TextAttribute attr) {
	        this.configuration = configuration;
		// No rules are set, so every character yields this token and the whole damaged range gets
		// one attribute.
		setDefaultReturnToken(new Token(attr));
	}
	
	final PythonConfiguration  configuration;
}
