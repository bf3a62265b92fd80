package t3.veltavio.tosql;

/**
 * One callback per {@link SqlType}; {@link SqlType#visit} calls the one matching the type.
 */
public interface SqlTypeVisitor {
    Object visitVarchar();

    Object visitBoolean();

    Object visitVarbinary();

    Object visitVarbinary12();

    Object visitTimestamp();

    Object visitDouble();

    /**
     * Called for INT32; the other names follow their SqlType constants.
     */
    Object visitInteger();

    Object visitBigint();

    Object visitJson();
}
