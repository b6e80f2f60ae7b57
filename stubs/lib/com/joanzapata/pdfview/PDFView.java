// Stand-in for android-pdfview's PDFView (a renderer): opens the named PDF asset through the
// AssetManager and, instead of drawing its pages, shows the asset's name as text.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Throws if the asset does not exist.
     */
    public Configurator fromAsset(String assetName) {
        try {
            InputStream in = getContext().getAssets().open(assetName);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(assetName + " does not exist.", e);
        }
        return new Configurator(assetName);
    }

    public class Configurator {

        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public void load() {
            setText(assetName);
        }
    }
}
