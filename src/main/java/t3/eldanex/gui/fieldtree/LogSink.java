package t3.eldanex.gui.fieldtree;

/**
 * Defines a callback that receives log messages.
 */
public interface LogSink {
    /**
     * Each call delivers one message to the receiver.
     */
    public void log(String msg);
}
