/*
 * Empty marker interface; it declares no methods, so implementing it adds no behaviour.
 */
package t3.utils.widgets;

public interface ConfigMarker {

}
