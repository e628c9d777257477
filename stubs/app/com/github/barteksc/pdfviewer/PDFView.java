// Stand-in for the android-pdf-viewer PDFView (com.github.barteksc.pdfviewer): the library is not
// served and renders through a native PDF engine. Only the members TutorialActivity calls; load()
// opens the asset and the view shows its name and size in place of the rendered pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String documentName;
    private int documentSize;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public String getDocumentName() {
        return documentName;
    }

    public int getDocumentSize() {
        return documentSize;
    }

    /**
     * Draws only the asset name and byte count, unlike the library's PDFView, which renders the
     * document's pages.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (documentName != null) {
            canvas.drawText(documentName + " (" + documentSize + " bytes)", getWidth() / 10f, getHeight() / 2f, paint);
        }
    }

    public class Configurator {
        private final String assetName;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * defaultPage, enableSwipe, swipeHorizontal and spacing ignore their arguments in this
         * stub, unlike the library, which applies them to the loaded document.
         */
        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            try (InputStream in = getContext().getAssets().open(assetName)) {
                byte[] buffer = new byte[8192];
                int size = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    size += n;
                }
                documentSize = size;
                documentName = assetName;
            } catch (IOException e) {
                throw new IllegalStateException("cannot open " + assetName, e);
            }
            invalidate();
        }
    }
}
