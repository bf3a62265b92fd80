/*
 * Marks an IoTarget as an index: getType reports "Index", and getInfoResource names its markdown
 * info resource.
 */
package t3.utils.iotarget;

import t3.utils.explain.IoTarget;

public class IndexIoTarget extends IoTarget
{

    public IndexIoTarget( String name, long start, long stop ) {
        super( name, start, stop );
    }

    @Override
    public String getType() {
        return "Index";
    }

    @Override
    protected String getInfoResource() {
        return "t3/explain/info/iotargets/IndexIOTarget.md";
    }
}
