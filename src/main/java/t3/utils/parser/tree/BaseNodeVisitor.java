/*
 * Walks the parse tree with one visit overload per node type, and every overload simply descends
 * into the node's children and returns their combined result. Each context class's accept calls
 * visit(this) on a NodeVisitor, so Java picks the overload that matches that context's own class.
 * The overload then calls the inherited visitChildren, which calls accept on each child in order,
 * so the same dispatch repeats all the way down the tree. A subclass overrides only the overloads
 * it needs and inherits plain descent everywhere else. The base class keeps no fields, so anything
 * gathered during a walk must live in the subclass.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Because AbstractParseTreeVisitor is used as a raw type, every result is a plain Object, and
 * callers cast what visit returns. Start a walk with the inherited visit(ParseTree), which calls
 * tree.accept(this). That reaches the matching overload below even when the caller only holds a
 * ParseTree reference.
 */
public class BaseNodeVisitor extends AbstractParseTreeVisitor implements NodeVisitor {
    /**
     * visitChildren starts from defaultResult(), which is null here. It replaces that value with
     * each child's result in turn, because the inherited aggregateResult keeps only the newest
     * value. A node with no children therefore returns null.
     */
    @Override
    public Object visit(StartContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(StatementListContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Terminal children go through visitTerminal, which returns defaultResult(). So a node whose
     * last child is a token yields null, even if an earlier subtree produced a value.
     */
    @Override
    public Object visit(StatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(DeclarationContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(AssignmentContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(VariableContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * An override that still wants its subtree walked must call visitChildren(ctx) or
     * super.visit(ctx) itself. Returning without either skips every node below this one.
     */
    @Override
    public Object visit(FunctionDeclContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ParameterListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ParameterContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(GridDataBuilder ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(BodyContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ReturnStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(DialogHelper ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ExportOptionsPage ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(IfStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ElseClauseContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ProfilerView ctx) {
        return visitChildren(ctx);
    }

    /**
     * Before each child, visitChildren asks shouldVisitNextChild(node, currentResult), whose
     * inherited version always answers true. A subclass can override it to stop descending early,
     * for example once a wanted result is non-null.
     */
    @Override
    public Object visit(LoopStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ForStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(WhileStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(BreakStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ContinueStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ExpressionStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(DpiUtil ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ImportDialog ctx) {
        return visitChildren(ctx);
    }

    /**
     * Overloads are chosen at compile time. A call to visit with a variable declared as ParseTree
     * therefore binds to the inherited visit(ParseTree), and it only reaches this method through
     * accept. A call made with a CallContext variable comes here directly.
     */
    @Override
    public Object visit(CallContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ArgumentListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ArgumentContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(OsUtil ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ButtonPanel ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ScopeContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(BlockContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ClauseContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(OptionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(OptionListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(PathContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(PathSegmentContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(IndexContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(NameContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(QualifiedNameContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ComboSelectionListener ctx) {
        return visitChildren(ctx);
    }

    /**
     * KeywordContext exposes only token getters. An override that needs the matched word usually
     * tests those getters for null instead of relying on the null that the default descent
     * returns.
     */
    @Override
    public Object visit(KeywordContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(TypeContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(EditableNode ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(TypeListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(TypeArgumentContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ArrayTypeContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(PrimitiveTypeContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(CycleException ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(LiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(StringLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(NumberLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(BooleanLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(SortMode ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(NullLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(RegexLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(MappingTable ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(DateLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(OperatorExprContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Suppose a BinaryExprContext's children are a left expression, an operator token and a right
     * expression. Then visitChildren visits all three in that order and returns the right
     * expression's result, because the token's null is overwritten by the last child.
     */
    @Override
    public Object visit(BinaryExprContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(UnaryExprContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ParenExprContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(CallExprContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(MemberExprContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(IndexExprContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ConditionalExprContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(AssignExprContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ObjectLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(PropertyListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(PropertyContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(PropertyNameContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ArgsContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(NodeRegistry ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ArrayLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ConditionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(CheckableItem ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(GridLayoutBuilder ctx) {
        return visitChildren(ctx);
    }

    /**
     * Results of every child but the last are dropped. To gather each child's value, an override
     * loops i from 0 to getChildCount() - 1 and calls getChild(i).accept(this) itself, collecting
     * the returns.
     */
    @Override
    public Object visit(ElementListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ElementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(SpreadElementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(LambdaContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(Refreshable ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(LambdaParamsContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(TargetContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(KeyContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ValueContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(PairContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(PairListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ProfilerColumnSet ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ConnectionSelectionHandler ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(OperatorContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ComparisonOpContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(LogicalOpContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ArithmeticOpContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(IdentifierContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(AliasContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ProjectionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(BucketHolder ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(SortContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(SortItemContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(LimitContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(EditorSupportBase ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(SkipContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(FilterContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(CollectionTableView ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(GroupContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(AggregateContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(StageContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(PipelineContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Error nodes that the parser inserts while recovering from bad input are children too. They
     * are handed to visitErrorNode, which also returns defaultResult(), so they count as null
     * results in the aggregation.
     */
    @Override
    public Object visit(CommandContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(CommandArgsContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(CollectionItem ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(FieldContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ColorSelectionListener ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(FieldListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ConstantContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(CustomColorListener ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(KeywordListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(ReservedWordContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(TabFolder ctx) {
        return visitChildren(ctx);
    }

    @Override
    public Object visit(EofContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Like every overload above, this one needs no setup call first. The base class keeps nothing
     * between walks, so one instance can walk several trees one after another, provided the
     * subclass resets its own fields.
     */
    @Override
    public Object visit(WidgetFactoryBase ctx) {
        return visitChildren(ctx);
    }
}
