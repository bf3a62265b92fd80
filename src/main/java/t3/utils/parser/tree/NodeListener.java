/*
 * Declares an enter and an exit callback for each parse-tree node type, which ParseTreeWalker
 * reaches through each context's enterRule and exitRule. During a walk, a node's enter fires
 * before any callback of its children and its exit fires after all of them, so a listener can push
 * state on enter and pop it on exit. The interface has no default methods. An implementation must
 * supply every pair here, plus visitTerminal, visitErrorNode, enterEveryRule and exitEveryRule
 * from ParseTreeListener. Callbacks return nothing, so any result has to be kept in the listener's
 * own fields.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;

public interface NodeListener extends ParseTreeListener {
    /**
     * When a walk starts at a StartContext root, this pair encloses every other typed callback of
     * that walk. That makes it the place to set up and finish per-walk state.
     */
    void enter(StartContext ctx);

    void exit(StartContext ctx);

    void enter(StatementListContext ctx);

    void exit(StatementListContext ctx);

    /**
     * The walker calls enterEveryRule just before enter and exitEveryRule just after exit. Generic
     * bookkeeping placed in those two methods therefore wraps each typed pair.
     */
    void enter(StatementContext ctx);

    void exit(StatementContext ctx);

    void enter(DeclarationContext ctx);

    void exit(DeclarationContext ctx);

    void enter(AssignmentContext ctx);

    void exit(AssignmentContext ctx);

    void enter(VariableContext ctx);

    void exit(VariableContext ctx);

    void enter(FunctionDeclContext ctx);

    void exit(FunctionDeclContext ctx);

    void enter(ParameterListContext ctx);

    void exit(ParameterListContext ctx);

    void enter(ParameterContext ctx);

    void exit(ParameterContext ctx);

    /**
     * Every pair must be implemented, even with an empty body. An abstract class that gives all of
     * them empty bodies lets a concrete listener override only the callbacks it needs.
     */
    void enter(GridDataBuilder ctx);

    void exit(GridDataBuilder ctx);

    void enter(BodyContext ctx);

    void exit(BodyContext ctx);

    void enter(ReturnStatementContext ctx);

    void exit(ReturnStatementContext ctx);

    void enter(DialogHelper ctx);

    void exit(DialogHelper ctx);

    void enter(ExportOptionsPage ctx);

    void exit(ExportOptionsPage ctx);

    void enter(IfStatementContext ctx);

    void exit(IfStatementContext ctx);

    void enter(ElseClauseContext ctx);

    void exit(ElseClauseContext ctx);

    void enter(ProfilerView ctx);

    void exit(ProfilerView ctx);

    void enter(LoopStatementContext ctx);

    void exit(LoopStatementContext ctx);

    void enter(ForStatementContext ctx);

    void exit(ForStatementContext ctx);

    void enter(WhileStatementContext ctx);

    void exit(WhileStatementContext ctx);

    void enter(BreakStatementContext ctx);

    void exit(BreakStatementContext ctx);

    void enter(ContinueStatementContext ctx);

    void exit(ContinueStatementContext ctx);

    void enter(ExpressionStatementContext ctx);

    void exit(ExpressionStatementContext ctx);

    void enter(DpiUtil ctx);

    void exit(DpiUtil ctx);

    void enter(ImportDialog ctx);

    void exit(ImportDialog ctx);

    void enter(CallContext ctx);

    void exit(CallContext ctx);

    void enter(ArgumentListContext ctx);

    void exit(ArgumentListContext ctx);

    void enter(ArgumentContext ctx);

    void exit(ArgumentContext ctx);

    void enter(OsUtil ctx);

    void exit(OsUtil ctx);

    void enter(ButtonPanel ctx);

    void exit(ButtonPanel ctx);

    void enter(ScopeContext ctx);

    void exit(ScopeContext ctx);

    /**
     * BlockContext calls this pair only when the walker's listener is a NodeListener. Any other
     * ParseTreeListener sees just enterEveryRule and exitEveryRule for block nodes.
     */
    void enter(BlockContext ctx);

    void exit(BlockContext ctx);

    void enter(ClauseContext ctx);

    void exit(ClauseContext ctx);

    void enter(OptionContext ctx);

    void exit(OptionContext ctx);

    void enter(OptionListContext ctx);
    void exit(OptionListContext ctx);

    void enter(PathContext ctx);

    void exit(PathContext ctx);

    void enter(PathSegmentContext ctx);

    void exit(PathSegmentContext ctx);

    void enter(IndexContext ctx);

    void exit(IndexContext ctx);

    void enter(NameContext ctx);
    void exit(NameContext ctx);

    void enter(QualifiedNameContext ctx);
    void exit(QualifiedNameContext ctx);

    void enter(ComboSelectionListener ctx);
    void exit(ComboSelectionListener ctx);

    /**
     * Any terminal children of a keyword node reach visitTerminal between these two calls, in the
     * order the tokens appear.
     */
    void enter(KeywordContext ctx);
    void exit(KeywordContext ctx);

    void enter(TypeContext ctx);

    void exit(TypeContext ctx);

    void enter(EditableNode ctx);

    void exit(EditableNode ctx);

    void enter(TypeListContext ctx);

    void exit(TypeListContext ctx);

    void enter(TypeArgumentContext ctx);
    void exit(TypeArgumentContext ctx);

    void enter(ArrayTypeContext ctx);

    void exit(ArrayTypeContext ctx);

    void enter(PrimitiveTypeContext ctx);
    void exit(PrimitiveTypeContext ctx);

    void enter(CycleException ctx);

    void exit(CycleException ctx);

    void enter(LiteralContext ctx);

    void exit(LiteralContext ctx);

    void enter(StringLiteralContext ctx);

    void exit(StringLiteralContext ctx);

    void enter(NumberLiteralContext ctx);

    void exit(NumberLiteralContext ctx);

    void enter(BooleanLiteralContext ctx);

    void exit(BooleanLiteralContext ctx);

    void enter(SortMode ctx);

    void exit(SortMode ctx);

    void enter(NullLiteralContext ctx);

    void exit(NullLiteralContext ctx);

    void enter(RegexLiteralContext ctx);

    void exit(RegexLiteralContext ctx);

    void enter(MappingTable ctx);

    void exit(MappingTable ctx);

    void enter(DateLiteralContext ctx);

    void exit(DateLiteralContext ctx);

    /**
     * OperatorExprContext and BinaryExprContext both extend ExprContext, yet each has its own
     * pair. Each subclass passes itself as this, so the listener receives the pair for the node's
     * actual class.
     */
    void enter(OperatorExprContext ctx);

    void exit(OperatorExprContext ctx);

    /**
     * Suppose the children are a left operand, an operator token and a right operand. The order is
     * then enter(BinaryExprContext), the left operand's callbacks, visitTerminal for the token,
     * the right operand's callbacks, and finally exit(BinaryExprContext). An evaluator can push
     * operand values on their exits and combine the top two in this exit.
     */
    void enter(BinaryExprContext ctx);

    void exit(BinaryExprContext ctx);

    void enter(UnaryExprContext ctx);

    void exit(UnaryExprContext ctx);

    void enter(ParenExprContext ctx);

    void exit(ParenExprContext ctx);

    void enter(CallExprContext ctx);

    void exit(CallExprContext ctx);

    void enter(MemberExprContext ctx);

    void exit(MemberExprContext ctx);

    void enter(IndexExprContext ctx);

    void exit(IndexExprContext ctx);

    void enter(ConditionalExprContext ctx);

    void exit(ConditionalExprContext ctx);

    void enter(AssignExprContext ctx);

    void exit(AssignExprContext ctx);

    void enter(ObjectLiteralContext ctx);
    void exit(ObjectLiteralContext ctx);

    void enter(PropertyListContext ctx);
    void exit(PropertyListContext ctx);

    void enter(PropertyContext ctx);
    void exit(PropertyContext ctx);

    void enter(PropertyNameContext ctx);
    void exit(PropertyNameContext ctx);

    void enter(ArgsContext ctx);
    void exit(ArgsContext ctx);

    void enter(NodeRegistry ctx);
    void exit(NodeRegistry ctx);

    void enter(ArrayLiteralContext ctx);

    void exit(ArrayLiteralContext ctx);

    void enter(ConditionContext ctx);

    void exit(ConditionContext ctx);

    void enter(CheckableItem ctx);
    void exit(CheckableItem ctx);

    void enter(GridLayoutBuilder ctx);
    void exit(GridLayoutBuilder ctx);

    void enter(ElementListContext ctx);

    void exit(ElementListContext ctx);

    void enter(ElementContext ctx);

    void exit(ElementContext ctx);

    void enter(SpreadElementContext ctx);

    void exit(SpreadElementContext ctx);

    void enter(LambdaContext ctx);

    void exit(LambdaContext ctx);

    /**
     * Each pair receives the node itself, so a listener can read its getters, getText() or its
     * start and stop tokens at either callback. The children are already attached when enter
     * fires.
     */
    void enter(Refreshable ctx);
    void exit(Refreshable ctx);

    void enter(LambdaParamsContext ctx);
    void exit(LambdaParamsContext ctx);

    void enter(TargetContext ctx);

    void exit(TargetContext ctx);

    void enter(KeyContext ctx);
    void exit(KeyContext ctx);

    void enter(ValueContext ctx);
    void exit(ValueContext ctx);

    void enter(PairContext ctx);
    void exit(PairContext ctx);

    void enter(PairListContext ctx);
    void exit(PairListContext ctx);

    void enter(ProfilerColumnSet ctx);
    void exit(ProfilerColumnSet ctx);

    void enter(ConnectionSelectionHandler ctx);
    void exit(ConnectionSelectionHandler ctx);

    void enter(OperatorContext ctx);
    void exit(OperatorContext ctx);

    void enter(ComparisonOpContext ctx);
    void exit(ComparisonOpContext ctx);

    void enter(LogicalOpContext ctx);
    void exit(LogicalOpContext ctx);

    void enter(ArithmeticOpContext ctx);
    void exit(ArithmeticOpContext ctx);

    void enter(IdentifierContext ctx);
    void exit(IdentifierContext ctx);

    void enter(AliasContext ctx);
    void exit(AliasContext ctx);

    void enter(ProjectionContext ctx);
    void exit(ProjectionContext ctx);

    void enter(BucketHolder ctx);
    void exit(BucketHolder ctx);

    void enter(SortContext ctx);
    void exit(SortContext ctx);

    void enter(SortItemContext ctx);
    void exit(SortItemContext ctx);

    void enter(LimitContext ctx);
    void exit(LimitContext ctx);

    void enter(EditorSupportBase ctx);
    void exit(EditorSupportBase ctx);

    void enter(SkipContext ctx);
    void exit(SkipContext ctx);

    void enter(FilterContext ctx);
    void exit(FilterContext ctx);

    void enter(CollectionTableView ctx);
    void exit(CollectionTableView ctx);

    void enter(GroupContext ctx);
    void exit(GroupContext ctx);

    void enter(AggregateContext ctx);
    void exit(AggregateContext ctx);

    void enter(StageContext ctx);
    void exit(StageContext ctx);

    void enter(PipelineContext ctx);
    void exit(PipelineContext ctx);

    /**
     * A callback that throws aborts the walk: the exception propagates out of
     * ParseTreeWalker.walk, and the exit calls for the nodes still open are never made. State
     * pushed on enter is then left unpopped.
     */
    void enter(CommandContext ctx);

    void exit(CommandContext ctx);

    void enter(CommandArgsContext ctx);
    void exit(CommandArgsContext ctx);

    void enter(CollectionItem ctx);
    void exit(CollectionItem ctx);

    void enter(FieldContext ctx);
    void exit(FieldContext ctx);

    void enter(ColorSelectionListener ctx);

    void exit(ColorSelectionListener ctx);

    void enter(FieldListContext ctx);
    void exit(FieldListContext ctx);

    void enter(ConstantContext ctx);
    void exit(ConstantContext ctx);

    void enter(CustomColorListener ctx);
    void exit(CustomColorListener ctx);

    void enter(KeywordListContext ctx);
    void exit(KeywordListContext ctx);

    void enter(ReservedWordContext ctx);
    void exit(ReservedWordContext ctx);

    void enter(TabFolder ctx);
    void exit(TabFolder ctx);

    void enter(EofContext ctx);
    void exit(EofContext ctx);

    /**
     * A new context class that calls enter(this) needs its own pair in this interface. Without
     * one, the call either binds to a supertype's pair or fails to compile.
     */
    void enter(WidgetFactoryBase ctx);
    void exit(WidgetFactoryBase ctx);
}
