package t3.utils.query.model;

/**
 * One call of a query chain: the method's name and its argument values.
 */
public class QueryStep {

    private final String name;
    private final Object[] arguments;

    /**
     * The array is kept as given, not copied, so later changes to it change the step.
     */
    public QueryStep(String name, Object[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    String getName() {
        return name;
    }

    Object[] getArguments() {
        return arguments;
    }
}
