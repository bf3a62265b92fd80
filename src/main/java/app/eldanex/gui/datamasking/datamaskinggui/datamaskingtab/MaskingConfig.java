package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The data masking settings a masking unit is created or loaded with.
 */
public class MaskingConfig {
}
