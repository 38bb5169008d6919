/*
 * Sizes, spacing, colors and font flags for message and list views, tied to the application
 * object. The copy constructor duplicates every field, including the cached typeface. getTypeface
 * loads a font on first use and reuses it afterward.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import android.graphics.Typeface;

import fonts.FontLoader;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;

import java.io.File;

public class ViewSettings {
    private final TuboroidApplication application;

    public ViewSettings(TuboroidApplication app) {
        this.application = app;
    }

    /**
     * The cached typeface is copied too, so the copy shares an already loaded font instead of
     * loading it again.
     */
    public ViewSettings(ViewSettings source) {
        this.application = source.application;

        textSize = source.textSize;
        titleSize = source.titleSize;
        lineSpacing = source.lineSpacing;
        padding = source.padding;
        margin = source.margin;
        iconSize = source.iconSize;
        spacing = source.spacing;
        typeface = source.typeface;
        boldText = source.boldText;
        italicText = source.italicText;
        showIcons = source.showIcons;
        headerSize = source.headerSize;
        headerPadding = source.headerPadding;
        colorA = source.colorA;
        colorB = source.colorB;
        colorC = source.colorC;
        listTextSize = source.listTextSize;
        listPadding = source.listPadding;
        listMargin = source.listMargin;
    }

    public int textSize;
    public int lineSpacing;
    public int titleSize;

    public int padding;
    public int margin;
    public int spacing;

    public int iconSize;

    private Typeface typeface = null;

    public boolean boldText;
    public boolean italicText;
    public boolean showIcons;

    public int headerSize;
    public int headerPadding;

    public int colorA;
    public int colorB;
    public int colorC;

    public int listTextSize;
    public int listPadding;
    public int listMargin;

    /**
     * Synchronized so that concurrent first calls load the font only once. Later calls return the
     * cached value, even if the application's font file has changed since then.
     */
    public synchronized Typeface getTypeface() {
        if (typeface != null) {
            return typeface;
        }
        File font = application.getFontFile();
        // With no font file, or one that cannot be read, the bundled asset font is used instead.
        if (font == null || !font.canRead()) {
            typeface = Typeface.createFromAsset(application.getAssets(), "mona-outline.ttf");
        } else {
            typeface = FontLoader.load(font);
        }
        return typeface;
    }
}
