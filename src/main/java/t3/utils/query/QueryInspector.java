package t3.utils.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.NumberFormatter;
import app.utils.ScriptText;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import t3.utils.errors.ParseFailure;
import t3.utils.query.model.QueryChain;
import t3.utils.query.model.QueryDescriptor;
import t3.utils.query.model.QueryStep;
import t3.utils.mongo.DocumentConverter;
import t3.utils.script.grammar.render.TextRenderer;
import t3.utils.grammar.AdditiveExpr;
import t3.utils.grammar.Expression;
import t3.utils.grammar.ExpressionContext;
import t3.utils.grammar.IdentifierRef;
import t3.utils.grammar.IndexAccess;
import t3.utils.grammar.LiteralExpr;
import t3.utils.grammar.MemberAccess;
import t3.utils.grammar.MethodCall;
import t3.utils.script.grammar.tree.ScriptContext;
import t3.utils.codec.parse.json.DocumentParser;

/**
 * Parse tree utilities for script text.
 * <p>
 * Inspect, analyze, and render a script.
 */
public class QueryInspector {

    /** Cursor options, that relate to find and aggregate methods. */
    private static final Set cursorOptions = Set.of("_addSpecial", "addOption",
            "batchSize", "hint", "limit", "max", "maxTimeMS", "min", "pretty",
            "readPref", "showDiskLoc", "skip", "snapshot", "sort", "allowDiskUse", "collation");

    /** Parses method argument text into documents. */
    private final DocumentParser parser = new DocumentParser();

    /* names collected while parsing method arguments */
    private Set referencedNames = new HashSet();

    /**
     * Renders a parse tree as text, falling back to the script text
     * when rendering fails.
     *
     * @param    s  the script text
     * @param    rc  parse tree root
     * @return   equivalent text
     */
    public static String toText(String s, ScriptContext rc) {
        // Any renderer exception falls back to the script text, so callers always get a string.
        try {
            return TextRenderer.render(rc);
        } catch (Exception ignored) {
        }

        return ScriptText.asText(s);
    }

    /**
     * Renders an expression as text, falling back to the script text
     * when rendering fails.
     *
     * @param    s  the script text
     * @param    rc  parse tree root
     * @param    strictMode flag passed on to the renderer
     * @return   equivalent text
     */
    public static String toText(String s, ExpressionContext rc, boolean strictMode) {
        try {
            return TextRenderer.render(rc, strictMode);
        } catch (Exception ignored) {
        }

        return ScriptText.asText(s);
    }

    /**
     * Collects the outermost call expressions in a parse tree.
     *
     * @param  context  the parse tree
     * @return any call expressions found
     */
    public static List collectCalls(ParserRuleContext context) {
        var r = new ArrayList();
        // The collector adds only outermost calls, so calls nested in arguments are not listed
        // separately.
        ParseTreeWalker.DEFAULT.walk(new CallCollector(r), context);

        return r;
    }

    /**
     * Determines if a call expression interacts with a database.
     * <p></p>
     * Is a call to the given method on 'db', possibly followed by cursor options.
     *
     * @param methods the target method name
     * @param options what options may be chained to the method
     * @param context the call expression
     * @return whether the call expression relates to a database
     */
    public static boolean isDatabaseCall(String methods, Set options, ExpressionContext context) {
        // Only a statement whose if-statement argument list holds exactly one expression, a method
        // call, is examined; anything else answers false.
        var statement = context.getStatement();
        if (statement != null) {
            var ifs = statement.getIfStatement();
            if (ifs != null) {
                var arguments = ifs.getArgumentList();
                if (arguments != null) {
                    var argumentList = arguments.getExpressions();
                    if (argumentList.size() == 1) {
                    	var currentMethod = argumentList.get(0);
                    	if (currentMethod instanceof MethodCall) {
                    		var aec = (MethodCall) currentMethod;
                    	
                    		// expecting the callee to be a member access expression
                    		while (aec.getCallee() instanceof MemberAccess) {
                    			Logger.debug("aec: " + aec.getText());
                    			var mde = (MemberAccess) aec.getCallee();
                    			Logger.debug("mde: " + mde.getText());
                    			
                    			ParseTree mn = mde.getMemberName();
                    			if (mn == null) {
                    				break;
                    			}
                    			
                    			// expecting rule contexts to have only one child 
                    			ParseTree rc = mn;
                    			// Descends single-child rule contexts to a leaf; a branching node
                    			// means the member name is not a simple name and the check fails.
                    			while (rc.getChildCount() > 0) {
                    				if (rc.getChildCount() != 1) {
                    					mn = null;
                    					break;
                    				}
                    				rc = rc.getChild(0);
                    			}
                    			if (mn == null) {
                    				break;
                    			}
                    			
                    			// the leaf should be a terminal node
                    			if (!(rc instanceof TerminalNodeImpl)) {
                    				break;
                    			}
                    			var name = rc.getText();
                    			
                    			if (methods.equals(name)) {  // found target method?
                    				// the object the target method is called on
                    				var me = mde.getObject();             						
                    				Expression host = null;

                    				// Since some methods have been chained to 'db', try to discover 'db'

                    				if ((me instanceof MemberAccess)) {
                    					// possibly no method calls to unwrap
                    					var mde2 = (MemberAccess) me;
                    					host = mde2.getObject();
                    				} else if ((me instanceof IndexAccess)) {
                    					// possibly no method calls to unwrap
                    					var ie = (IndexAccess) me;
                    					host = ie.getObject();
                    				} else if ((me instanceof MethodCall)) {
                    					// 'db.getCollection(...)'
                    					var getCollectionCall = (MethodCall) me;
                    					if (getCollectionCall.getCallee() instanceof MemberAccess) {
                    						var getCollectionMethod = (MemberAccess) getCollectionCall.getCallee();
                    						var methodName = getCollectionMethod.getText();
                    						// Matching by text suffix accepts any receiver ending
                    						// in getCollection; the receiver is then checked to be
                    						// db below.
                    						if (methodName.endsWith(".getCollection")) {
                    							host = getCollectionMethod.getObject();
                    						}
                    					}
                    				}

                    				if (host == null) {
                    					break;
                    				}

                    				// Unwraps getSiblingDB and getSisterDB calls so
                    				// db.getSiblingDB(x).c.find() still resolves to the identifier
                    				// db.
                    				while (host instanceof MethodCall) {
                    					var call = (MethodCall) host;
                    					if (!(call.getCallee() instanceof MemberAccess)) {
                    						break;
                    					}
                    					var mea = (MemberAccess) call.getCallee();
                    					var methodName = mea.getText();
                    					if (methodName.endsWith(".getSiblingDB")
                    							|| methodName.endsWith(".getSisterDB")) {
                    						host = mea.getObject();
                    						continue;
                    					}
                    					break;
                    				}

                    				if (!(host instanceof IdentifierRef)) {
                    					break;
                    				}
                    				var ir = (IdentifierRef) host;

                    				// True only when the innermost receiver is an identifier
                    				// spelled exactly db.
                    				return "db".equals(ir.getName().getText());							}

                    			// Continue with the call this cursor option is chained to.
                    			if (!options.contains(name)) {
                    				break;
                    			}
                    			currentMethod = mde.getObject();
                    			if (!(currentMethod instanceof MethodCall)) {
                    				break;
                    			}
                    			aec = (MethodCall) currentMethod;   
                    		}
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Defers building the query.
     *
     * @param    context  the call expression
     * @return  the deferral function
     */
    public CollectionConfig deferQuery(ExpressionContext context) {
        // Nothing is parsed until the returned function is called, so parse failures surface at
        // that point.
        return () -> {
            return buildQuery(context);
        };
    }

    /**
     * Produces the database name, the collection name and the query.
     *
     * @param    context  the call expression
     * @return the names and the query
     * @exception ParseFailure when an argument cannot be parsed
     */
    private QueryDescriptor buildQuery(ExpressionContext context)
        throws ParseFailure {
        String collectionName = null;
        String dbRef = null;
        var queryChain = new QueryChain();

        // Only called for expressions that isDatabaseCall accepted, so the statement, if-statement
        // and first argument are assumed present; any other shape throws here.
        var methodCall = (MethodCall) context.getStatement().getIfStatement().getArgumentList().get(0);

        // expecting the callee to be a member access expression
        while (methodCall.getCallee() instanceof MemberAccess) {
            var methodAccess = (MemberAccess) methodCall.getCallee();
            var memberName = methodAccess.getMemberName();
            // is this the find or aggregate call?
            var isFind = "find".equals(memberName.getText()) || "aggregate".equals(memberName.getText());
            var args = methodCall.getArguments();

            if (args != null) {
                var inputTexts = args
                    .getExpressions()
                    .stream()
                    .map(arg -> {
                            var interval = new Interval(arg.getExpression().start.getStartIndex(),
                                    arg.getExpression().stop.getStopIndex());
                            var inputStream = arg
                                .getExpression()
                                .start
                                .getInputStream();
                            return inputStream.getText(interval);
                        }
                    )
                    .collect(Collectors.toList());

                Logger.debug("'" + memberName.getText()
                             + "' method argument texts: '" + inputTexts + "'");
                List methodArgs = new ArrayList();
                for (String t : inputTexts) {
                    // Each argument is parsed separately and any parse failure aborts the whole
                    // build; names referenced by the arguments accumulate in referencedNames.
                    methodArgs.add(evaluateValue(t));
                }

                Object[] methodArgsArray = methodArgs.toArray();
                Logger.debug("'" + memberName.getText()
                             + "' method argument values: '" + Arrays.toString(methodArgsArray) + "'");
                // Steps are inserted at the front because the walk runs outermost first, so the
                // finished chain reads find, sort, limit in source order.
                queryChain.add(0,
                               new QueryStep(memberName.getText(), methodArgsArray));

                if (isFind) {
                    // We expect to see a property named db as the object
                    // and the next object holding the collection name.
                    // The latter can manifest as a member or index expression,
                    // or as a getCollection call.
                    Expression childContexts = null;
                    if ((methodAccess.getObject() instanceof MemberAccess)) {
                        var r = (MemberAccess) methodAccess.getObject();
                        var rc = r.getMemberName();
                        if (rc != null && rc.getReturnValue() != null) {
                            collectionName = rc.getReturnValue().getText();
                        }
                        childContexts = r.getObject();
                    } else if ((methodAccess.getObject() instanceof IndexAccess)) {
                        var n = (IndexAccess) methodAccess.getObject();
                        var indexes = n.getIndexes();
                        if (indexes != null && !indexes.isEmpty()) {
                            var rc = indexes.get(0);
                            var t = rc.getText();
                            Logger.debug("index argument text: '" + t + "', class: " + rc.getClass());

                            if (rc instanceof LiteralExpr) {
                                // A literal index such as db['users'] is unwrapped directly
                                // instead of going through the document parser.
                                collectionName = ScriptText.unwrap(NumberFormatter.parse(t));
                                Logger.debug("Literal expression, collection name: '" + collectionName + "'.");
                            } else {
                                if ((rc instanceof AdditiveExpr)
                                    && ((AdditiveExpr) rc).getOperands().stream().anyMatch(o -> o instanceof LiteralExpr)) {
                                    // Wraps the whole expression as one quoted string so
                                    // concatenation with a literal stays text, e.g. 'a' + x
                                    // becomes the single value 'a\' + x'.
                                    t = "'" + t.replace("'", "\\'") + "'";
                                    Logger.debug("Additive expression containing literal expression, argument text now: '" + t + "'.");
                                }
                                var index = evaluateValue(t);

                                Logger.debug("Collection name: " + index);
                                collectionName = NumberFormatter.format(index);
                            }
                        }
                        childContexts = n.getObject();
                    } else if ((methodAccess.getObject() instanceof MethodCall)) {
                        var n = (MethodCall) methodAccess.getObject();
                        // Only a getCollection call may hold the collection name; any other call
                        // between db and find is rejected outright.
                        if (!(n.getCallee() instanceof MemberAccess) || !n.getCallee().getText().endsWith(".getCollection")) {
                            throw new RuntimeException("expected a call to getCollection");
                        }
                        var collectionArgs = n.getArguments();
                        if (collectionArgs != null) {
                            // Only the first argument is read; an empty argument list would fail
                            // here with an index error.
                            var rc = collectionArgs.get(0).getExpression();
                            var t = rc.getText();
                            Logger.debug("getCollection argument text: '" + t + "', class: " + rc.getClass());

                            if (rc instanceof LiteralExpr) {
                                collectionName = ScriptText.unwrap(NumberFormatter.parse(t));
                                Logger.debug("Literal expression, collection name: '" + collectionName + "'.");
                            } else {
                                if ((rc instanceof AdditiveExpr)
                                    && ((AdditiveExpr) rc).getOperands().stream().anyMatch(o -> o instanceof LiteralExpr)) {
                                    t = "'" + t.replace("'", "\\'") + "'";
                                    Logger.debug("Additive expression containing literal expression, argument text now: '" + t + "'.");
                                }
                                var index = evaluateValue(t);

                                Logger.debug("Collection name: " + index);
                                collectionName = NumberFormatter.format(index);
                            }
                        }
                        if (n.getCallee() instanceof MemberAccess) {
                            var mea = (MemberAccess) n.getCallee();
                            childContexts = mea.getObject();
                        }
                    }

                    // A plain identifier as the base refers to 'db'.
                    if ((childContexts instanceof IdentifierRef)) {
                        var ir = (IdentifierRef) childContexts;
                        // Any non-blank identifier is recorded as "db", whatever its actual name.
                        if (ir.getName() != null && !StringUtils.isBlank(ir.getName().getText())) {
                            dbRef = "db";
                        }
                        // The identifier base ends the search, leaving the loop before the cast
                        // below.
                        break;
                    }

                    // A getSiblingDB/getSisterDB call as the base names the database.
                    if ((childContexts instanceof MethodCall)) {
                        var mc = (MethodCall) childContexts;
                        if (mc.getCallee() instanceof MemberAccess) {
                            var cse = (MemberAccess) mc.getCallee();
                            var methodName = cse.getText();
                            // A call base other than getSiblingDB or getSisterDB is rejected, so
                            // unrecognized database expressions fail instead of being skipped.
                            if (!methodName.endsWith(".getSiblingDB") && !methodName.endsWith(".getSisterDB")) {
                                throw new RuntimeException("expected a call to getSiblingDB/getSisterDB");
                            }

                            var dbArgs = mc.getArguments();
                            if (dbArgs != null) {
                                var rc = dbArgs.get(0).getExpression();
                                var t = rc.getText();
                                Logger.debug("getSiblingDB argument text: '" + t + "', class: " + rc.getClass());

                                if (rc instanceof LiteralExpr) {
                                    dbRef = ScriptText.unwrap(NumberFormatter.parse(t));
                                    Logger.debug("Literal expression, database name: '" + dbRef + "'.");
                                    // A literal database name is final; leaving here skips the
                                    // evaluation below, which would otherwise overwrite it.
                                    break;
                                } else if ((rc instanceof AdditiveExpr)
                                            && ((AdditiveExpr) rc).getOperands().stream().anyMatch(o -> o instanceof LiteralExpr)) {
                                    t = "'" + t.replace("'", "\\'") + "'";
                                    Logger.debug("Additive expression containing literal expression, argument text now: '" + t + "'.");
                                }
                                var index = evaluateValue(t);

                                Logger.debug("index value: " + index);
                                dbRef = NumberFormatter.format(index);
                            }
                        }
                    }

                    // The search ends at the find or aggregate call
                    break;
                }
            }

            // Move on to the call this one is chained to, like 'sort' and 'limit'
            methodCall = (MethodCall) methodAccess.getObject();
        }

        return QueryDescriptor.create(dbRef, collectionName, queryChain, referencedNames);
    }

    /**
     * Produces a value computed from an expression's text, parsed
     * as the value of a document field.
     *
     * @param  exp  the expression
     * @return the value
     * @exception ParseFailure when the expression cannot be parsed
     */
    public Object evaluateValue(String exp) throws ParseFailure {
        // The expression is wrapped as the value of a field so the document parser, which expects
        // a whole document, can read a bare value such as 42 or {a:1}.
        String t = "{result:" + exp + "}";
        Object value = null;

        Pair parsed = parser.parse(t, false, false);
        // Keep the names found while parsing.
        referencedNames.addAll((Collection) parsed.getFirst());
        var doc = (Document2) parsed.getSecond();
        var expression = doc.getField("result");

        // Array and object nodes are converted to plain values; everything else yields its value
        // directly.
        if (expression instanceof DocumentArray) {
            value = DocumentConverter.convertArray((DocumentArray) expression);
        } else if (expression instanceof ArrayNode) {
            value = DocumentConverter.convertObject((ArrayNode) expression);
        } else {
            value = expression.getValue();
        }

        return value;
    }

    /**
     * Determines if a call expression is a find method call.
     *
     * @param    context  the call expression
     * @return whether the expression is a find call
     */
    public static boolean isFindCall(ExpressionContext context) {
        return isDatabaseCall("find", cursorOptions, context);
    }

    /**
     * Determines if a call expression is an aggregate method call.
     *
     * @param    context  the call expression
     * @return whether the expression is an aggregate call
     */
    public static boolean isAggregateCall(ExpressionContext context) {
        return isDatabaseCall("aggregate", cursorOptions, context);
    }

    /**
     * Determines if a call expression is a find or aggregate method call.
     *
     * @param    context  the call expression
     * @return whether the expression is a find or aggregate call
     */
    public static boolean isQueryCall(ExpressionContext context) {
        return isFindCall(context) || isAggregateCall(context);
    }

}
