/*
 * Visitor contract for the script parse tree, with one visit overload per node class; each node
 * class shown here calls its own overload from accept after an instanceof check and a cast.
 * Because the call is made with the node's own static type, Java picks the overload at compile
 * time, so adding a node class means adding a matching overload here and implementing it in every
 * visitor. Results are plain Object because this extends the raw ParseTreeVisitor. A node handed a
 * visitor that is not a NodeVisitor never reaches these methods and returns visitChildren's result
 * instead.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A visitor of the script parse tree with one callback per node type.
 */
public interface NodeVisitor extends ParseTreeVisitor {
    /**
     * These overloads sit beside the inherited visit(ParseTree); a call whose argument's static
     * type is only ParseTree or ParserRuleContext binds to that inherited method, not to any of
     * these, because no overload here takes those types. To reach a typed overload, call accept on
     * the node or pass it with its concrete static type.
     */
    Object visit(AggregateContext ctx);

    Object visit(AliasContext ctx);

    Object visit(ArgsContext ctx);

    Object visit(ArgumentContext ctx);

    Object visit(ArgumentListContext ctx);

    Object visit(ArithmeticOpContext ctx);

    Object visit(ArrayLiteralContext ctx);

    Object visit(ArrayTypeContext ctx);

    Object visit(AssignExprContext ctx);

    Object visit(AssignmentContext ctx);

    Object visit(BinaryExprContext ctx);

    Object visit(BlockContext ctx);

    Object visit(BodyContext ctx);

    Object visit(BooleanLiteralContext ctx);

    Object visit(BreakStatementContext ctx);

    Object visit(BucketHolder ctx);

    Object visit(ButtonPanel ctx);

    Object visit(CallContext ctx);

    Object visit(CallExprContext ctx);

    Object visit(CheckableItem ctx);

    Object visit(ClauseContext ctx);

    Object visit(CollectionItem ctx);

    Object visit(CollectionTableView ctx);

    Object visit(ColorSelectionListener ctx);

    Object visit(ComboSelectionListener ctx);

    Object visit(CommandArgsContext ctx);

    Object visit(CommandContext ctx);

    Object visit(ComparisonOpContext ctx);

    Object visit(ConditionContext ctx);

    Object visit(ConditionalExprContext ctx);

    Object visit(ConnectionSelectionHandler ctx);

    Object visit(ConstantContext ctx);

    Object visit(ContinueStatementContext ctx);

    Object visit(CustomColorListener ctx);

    Object visit(CycleException ctx);

    Object visit(DateLiteralContext ctx);

    Object visit(DeclarationContext ctx);

    Object visit(DialogHelper ctx);

    Object visit(DpiUtil ctx);

    Object visit(EditableNode ctx);

    Object visit(EditorSupportBase ctx);

    Object visit(ElementContext ctx);

    Object visit(ElementListContext ctx);

    Object visit(ElseClauseContext ctx);

    Object visit(EofContext ctx);

    Object visit(ExportOptionsPage ctx);

    Object visit(ExpressionStatementContext ctx);

    Object visit(FieldContext ctx);

    Object visit(FieldListContext ctx);

    Object visit(FilterContext ctx);

    Object visit(ForStatementContext ctx);

    Object visit(FunctionDeclContext ctx);

    Object visit(GridDataBuilder ctx);

    Object visit(GridLayoutBuilder ctx);

    Object visit(GroupContext ctx);

    Object visit(IdentifierContext ctx);

    /**
     * Called from IfStatementContext.accept with that node; its return value becomes the result of
     * accept.
     */
    Object visit(IfStatementContext ctx);

    /**
     * ImportDialog.accept calls this overload; like the other node classes shown, ImportDialog is
     * a ParserRuleContext.
     */
    Object visit(ImportDialog ctx);

    Object visit(IndexContext ctx);

    Object visit(IndexExprContext ctx);

    Object visit(KeyContext ctx);

    Object visit(KeywordContext ctx);

    Object visit(KeywordListContext ctx);

    Object visit(LambdaContext ctx);

    Object visit(LambdaParamsContext ctx);

    Object visit(LimitContext ctx);

    Object visit(LiteralContext ctx);

    Object visit(LogicalOpContext ctx);

    Object visit(LoopStatementContext ctx);

    Object visit(MappingTable ctx);

    Object visit(MemberExprContext ctx);

    Object visit(NameContext ctx);

    /**
     * NodeRegistry.accept reaches this overload only when the visitor passes its instanceof
     * NodeVisitor check.
     */
    Object visit(NodeRegistry ctx);

    Object visit(NullLiteralContext ctx);

    Object visit(NumberLiteralContext ctx);

    Object visit(ObjectLiteralContext ctx);

    Object visit(OperatorContext ctx);

    Object visit(OperatorExprContext ctx);

    Object visit(OptionContext ctx);

    Object visit(OptionListContext ctx);

    /**
     * Reached from OsUtil.accept, which calls it only for NodeVisitor instances.
     */
    Object visit(OsUtil ctx);

    Object visit(PairContext ctx);

    Object visit(PairListContext ctx);

    /**
     * ParameterContext.accept routes here; the value returned goes back unchanged as that accept's
     * result.
     */
    Object visit(ParameterContext ctx);

    Object visit(ParameterListContext ctx);

    Object visit(ParenExprContext ctx);

    Object visit(PathContext ctx);

    Object visit(PathSegmentContext ctx);

    Object visit(PipelineContext ctx);

    Object visit(PrimitiveTypeContext ctx);

    Object visit(ProfilerColumnSet ctx);

    Object visit(ProfilerView ctx);

    Object visit(ProjectionContext ctx);

    Object visit(PropertyContext ctx);

    Object visit(PropertyListContext ctx);

    Object visit(PropertyNameContext ctx);

    Object visit(QualifiedNameContext ctx);

    Object visit(Refreshable ctx);

    Object visit(RegexLiteralContext ctx);

    Object visit(ReservedWordContext ctx);

    Object visit(ReturnStatementContext ctx);

    Object visit(ScopeContext ctx);

    Object visit(SkipContext ctx);

    Object visit(SortContext ctx);

    Object visit(SortItemContext ctx);

    Object visit(SortMode ctx);

    Object visit(SpreadElementContext ctx);

    Object visit(StageContext ctx);

    Object visit(StartContext ctx);

    Object visit(StatementContext ctx);

    Object visit(StatementListContext ctx);

    Object visit(StringLiteralContext ctx);

    Object visit(TabFolder ctx);

    Object visit(TargetContext ctx);

    Object visit(TypeArgumentContext ctx);

    Object visit(TypeContext ctx);

    Object visit(TypeListContext ctx);

    Object visit(UnaryExprContext ctx);

    Object visit(ValueContext ctx);

    Object visit(VariableContext ctx);

    Object visit(WhileStatementContext ctx);

    /**
     * Implementations must define every overload above, since the interface gives none of them a
     * default body.
     */
    Object visit(WidgetFactoryBase ctx);
}
