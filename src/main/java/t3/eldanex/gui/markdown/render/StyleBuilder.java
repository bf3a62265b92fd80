package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Fluent builder for {@link ColorSelectionListener}.
 *
 * <p>Use instances to configure the fonts and colours used during
 * markdown-to-style-range translation. Obtain via {@link ColorSelectionListener#builder()}.</p>
 *
 */
public class StyleBuilder {

    /**
     * Fields stay package-visible so the built listener can read them directly.
     */
    Font baseFont;
    Font boldFont;
    Font codeFont;
    Color textColor;
    Color backgroundColor;

    public StyleBuilder setBaseFont(Font baseFont){
        this.baseFont = baseFont;
        return this;
    }

    public StyleBuilder setBoldFont(Font boldFont){
        this.boldFont = boldFont;
        return this;
    }

    public StyleBuilder setCodeFont(Font codeFont){
        this.codeFont = codeFont;
        return this;
    }

    /** Sets the foreground and background colours. */
    public StyleBuilder setColors(Color textColor, Color backgroundColor){
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        return this;
    }
    
    /** Assembles and returns the configured {@link ColorSelectionListener}. */
    public ColorSelectionListener build(){
        return new ColorSelectionListener(this);
    }
}
