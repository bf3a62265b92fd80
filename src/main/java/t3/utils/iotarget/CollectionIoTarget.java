/*
 * Marks an IoTarget as a collection: getType reports "Collection", and getInfoResource names its
 * markdown info resource.
 */
package t3.utils.iotarget;

import t3.utils.explain.IoTarget;

public class CollectionIoTarget extends IoTarget
{
    public CollectionIoTarget( String name, long start, long stop ) {
        super( name, start, stop );
    }

    @Override
    public String getType() {
        return "Collection";
    }

    @Override
    protected String getInfoResource() {
        return "t3/explain/info/iotargets/CollectionIOTarget.md";
    }
}
