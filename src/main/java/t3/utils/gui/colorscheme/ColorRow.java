/*
 * Pairs one colorable, fixed for the row's life, with its current color option, which the editor's
 * listeners replace in place before refreshing the viewer.
 */
package t3.utils.gui.colorscheme;

class ColorRow {

    private final Colorable colorable;
    private ColorOption option;

    public ColorRow(Colorable editorFieldType, ColorOption option) {
        this.colorable = editorFieldType;
        this.option = option;
    }

    public Colorable getColorable() {
        return colorable;
    }

    public ColorOption getOption() {
        return option;
    }

    public void setOption(ColorOption option) {
        this.option = option;
    }
}
