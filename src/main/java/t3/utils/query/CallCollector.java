/*
 * Tracks how deeply call expressions nest during a parse-tree walk, so only outermost calls are
 * wrapped and appended to the caller's list.
 */
package t3.utils.query;

import java.util.List;

import t3.utils.grammar.CallListenerBase;
import t3.utils.grammar.ExpressionContext;

class CallCollector extends CallListenerBase {

	private int depth;  // nesting depth of call expressions
	final List calls; // outermost calls found thus far
	
	CallCollector(List l) {
		calls = l;
		depth = 0;
	}

	@Override 
	public void enterCall(ExpressionContext ctx) {
		depth += 1;      
		// Depth 1 means no enclosing call is open, so nested calls are skipped.
		if (depth == 1) {
			calls.add(new DocumentWrapper(ctx));
		}
	}
 	
	@Override 
	public void exitCall(ExpressionContext ctx) {
		depth -= 1;      
	}
}
