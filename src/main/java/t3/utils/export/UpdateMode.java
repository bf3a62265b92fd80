package t3.utils.export;

/**
 * When an export updates what it wrote before.
 */
public enum UpdateMode
{
  /**
   * The only mode there is.
   */
  ALWAYS_UPDATE
}
