package app.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;

/**
 * A utility to sort a collection of elements according to dependencies
 * among them.
 *
 */
public class DependencySorter {

    /**
     * Sorts the given collection of elements such that elements which produces something
     * are sorted before elements which depend on the produced things.
     * If there is any element whose dependencies cannot be resolved, all other elements are
     * appended in any order.
     * @param elements collection to be sorted.
     * @param dependenciesOf function to retrieve the dependencies of an element
     * @param producedBy function to retrieve the facts produced by an element
     * @param alreadyProduced set of facts which already exist and are not produced by the collection to be sorted
     * @param <E> type of elements
     * @param <F> type of producible facts
     * @return the sorted collection.
     */
    public static <E, F> List<E> sortAppendingRest(
            Collection<E> elements,
            Function<E, ? extends Collection<F>> dependenciesOf,
            Function<E, ? extends Collection<F>> producedBy,
            Set<F> alreadyProduced) {
        try {
            return sortWith ( elements, dependenciesOf, producedBy, alreadyProduced, SortMode.APPEND_REST );
        } catch (CycleException e) {
            // The unchecked wrapper keeps the compiler happy. With APPEND_REST, sortWith does not
            // throw CycleException.
            throw new RuntimeException ( e );
        }
    }

    /**
     * Sorts the given collection of elements such that elements which produces something
     * are sorted before elements which depend on the produced things.
     * If there is any element whose dependencies cannot be resolved, an exception is thrown.
     * @param elements collection to be sorted.
     * @param dependenciesOf function to retrieve the dependencies of an element
     * @param producedBy function to retrieve the facts produced by an element
     * @param alreadyProduced set of facts which already exist and are not produced by the collection to be sorted
     * @param <E> type of elements
     * @param <F> type of producible facts
     * @return the sorted collection.
     * @throws CycleException if the dependencies of some element cannot be resolved, e.g. because
     * some of its dependencies are not produced by any of the elements or there is a cycle in the
     * dependency graph of the elements.
     */
    public static <E, F> List<E> sort(
            Collection<E> elements,
            Function<E, ? extends Collection<F>> dependenciesOf,
            Function<E, ? extends Collection<F>> producedBy,
            Set<F> alreadyProduced) throws CycleException {
        return sortWith ( elements, dependenciesOf, producedBy, alreadyProduced, SortMode.THROW );
    }


    /**
     * Sorts the given collection of elements such that elements can be resolved in the order
     * of the resulting list.
     * @param elements collection to be sorted.
     * @param dependenciesOf function to retrieve the dependencies of an element
     * @param producedBy function to retrieve the facts produced by an element
     * @param alreadyProduced set of facts which already exist and are not produced by the collection to be sorted
     * @param <E> type of elements
     * @param <F> type of producible facts
     * @return the sorted collection.
     * @throws CycleException if the dependencies of some element cannot be resolved, e.g. because
     * some of its dependencies are not produced by any of the elements or there is a cycle in the
     * dependency graph of the elements.
     */
    private static <E, F> List<E> sortWith(
            Collection<E> elements,
            Function<E, ? extends Collection<F>> dependenciesOf,
            Function<E, ? extends Collection<F>> producedBy,
            Set<F> alreadyProduced,
            SortMode sortMode) throws CycleException {

        if ( elements.isEmpty() ) {
            return Collections.emptyList();
        }

        // A copy is used, so the caller's alreadyProduced set is not modified.
        Set<F> producedSoFar = new HashSet<> ( alreadyProduced );
        List<E> result = new ArrayList<> ();

        // the marker is the first element since the last progress whose dependencies could not be resolved.
        Queue<E> toResolve = new LinkedList<> ( elements );
        boolean cycle = false;
        E marker = null;

        while ( !toResolve.isEmpty() && !cycle ) {

            E currentElement = toResolve.poll();

            // The marker is compared by identity. If the same instance appears twice in the input,
            // reaching its second copy counts as a full pass.
            if ( marker != null && marker == currentElement) {
                // cycle detected - we got back to the marker element
                cycle = true;
                continue;
            } else if ( marker == null ) {
                // this element may be the new marker element
                marker = currentElement;
            }

            Collection<F> dependencies = dependenciesOf.apply ( currentElement );
            // An element with no dependencies always resolves. Resolved elements are then taken in
            // queue order, so the input order is kept where dependencies allow.
            if ( producedSoFar.containsAll ( dependencies ) ) {
                // this element does not need to be resolved, add its output to the set
                result.add ( currentElement );
                producedSoFar.addAll (producedBy.apply ( currentElement ) );
                marker = null;
            } else {
                // unresolved dependencies exist
                toResolve.add ( currentElement );
            }
        }

        // If no further element could be resolved, either an exception is thrown or
        // the remaining elements are simply appended in their original order for lack
        // of any better solution.
        if ( cycle ) {
            if ( sortMode == SortMode.THROW ) {
                throw new CycleException ( "The passed elements cannot be sorted. Either some dependencies of some element are " +
                    "not satisfied by any of the other elements, or there is a cycle in the dependency graph." );
            } else {
                // Unresolved elements are added in input order. contains uses equals, so an
                // element equal to one already placed is not appended again.
                for ( E element : elements ) {
                    if ( ! result.contains ( element ) ) {
                        result.add ( element );
                    }
                }
            }
        }

        return result;

    }

}
