/*
 * Holds the NULL and conversion-error policies of an import, by default NULL and DEFAULT_VALUE.
 * The bean getters and setters and the ImportFieldPolicy methods read and write the same two
 * fields; array detection is always off and isMongo is always true. toMap and fromMap store both
 * policies by enum name.
 */
package t3.veltavio.options;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.ArrayMode;
import app.veltavio.ImportFieldPolicy;
import t3.utils.export.policy.FieldErrorHandler;
import t3.utils.export.policy.NullValuePolicy;

/**
 * How an import from SQL treats NULL values and values that cannot be converted. Field names are
 * MongoDB paths and arrays come only from one-to-many relations, never from the values.
 */
public class ImportOptions implements ImportFieldPolicy {
    private NullValuePolicy nullHandling = NullValuePolicy.NULL;
    private FieldErrorHandler errorHandling = FieldErrorHandler.DEFAULT_VALUE;

    public NullValuePolicy getNullHandling() {
        return nullHandling;
    }

    public void setNullHandling(NullValuePolicy nullHandling) {
        this.nullHandling = nullHandling;
    }

    public FieldErrorHandler getErrorHandling() {
        return errorHandling;
    }

    public void setErrorHandling(FieldErrorHandler errorHandling) {
        this.errorHandling = errorHandling;
    }

    @Override
    public NullValuePolicy getNullValuePolicy() {
        return nullHandling;
    }

    @Override
    public FieldErrorHandler getFieldErrorHandler() {
        return errorHandling;
    }

    @Override
    public ArrayMode getArrayDetectionMode() {
        return ArrayMode.DO_NOT_DETECT;
    }

    @Override
    public boolean isMongo() {
        return true;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("nullHandling", nullHandling.name());
        map.put("errorHandling", errorHandling.name());
        return map;
    }

    public static ImportOptions fromMap(Map<String, Object> map) {
        ImportOptions options = new ImportOptions();
        // No defaults fill in here: a missing key gives a null name, which makes Enum.valueOf
        // throw, and an unknown name throws as well.
        options.setNullHandling(NullValuePolicy.valueOf((String) map.get("nullHandling")));
        options.setErrorHandling(FieldErrorHandler.valueOf((String) map.get("errorHandling")));
        return options;
    }
}
