/*
 * Shows a locale-chosen tutorial PDF from the app's assets in a PDFView and lets a tap switch the
 * system UI between shown and hidden. Hiding is delayed: hideSystemUi posts hideSystemUiRunnable
 * after uiDelayMs, while showSystemUi applies its flags at once and cancels any pending hide, so a
 * quick show after a hide wins. postAutoHide replaces any pending autoHideRunnable, and
 * onPostCreate uses it to start hiding 100 ms after creation. uiVisible records the last requested
 * state for toggleSystemUi.
 */
package com.velsalor.otdrassistant;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.HashMap;
import java.util.Locale;

public final class TutorialActivity extends AppCompatActivity {
    public boolean uiVisible;
    public HashMap viewCache;

    public final Handler handler = new Handler();

    static {
        new Companion();
    }

    public static final class Companion {
        public Companion() {
        }
    }

    /**
     * Caches looked-up views by id; a null result is stored too, but since get then returns null
     * the lookup is simply repeated next time.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) this.viewCache = new HashMap();

        View cached = (View) this.viewCache.get(id);
        if (cached != null) return cached;

        View view = this.findViewById(id);
        this.viewCache.put(id, view);
        return view;
    }

    public final void postAutoHide(int delay) {
        // Removing first keeps at most one auto-hide pending, so each call restarts the countdown.
        this.handler.removeCallbacks(this.autoHideRunnable);
        this.handler.postDelayed(this.autoHideRunnable, delay);
    }

    /**
     * Static, so these settings are shared by every instance of the activity.
     */
    public static boolean autoHideEnabled = true;
    public static int hideDelayMs = 3000;
    public final Runnable autoHideRunnable = new Runnable() {

        public final void run() {
            TutorialActivity.this.hideSystemUi();
        }
    };
    public static int uiDelayMs = 300;
    public final Runnable hideSystemUiRunnable = new Runnable() {

        public final void run() {
            PDFView pdfView = (PDFView) findViewCached(R.id.pdfView);
            pdfView.setSystemUiVisibility(4871);
        }
    };
    public final Runnable noOpRunnable = NoOpRunnable.INSTANCE;

    public final void hideSystemUi() {
        this.uiVisible = false;
        this.handler.removeCallbacks(this.noOpRunnable);
        this.handler.postDelayed(this.hideSystemUiRunnable, uiDelayMs);
    }

    public final void showSystemUi() {
        PDFView pdfView = (PDFView) findViewCached(R.id.pdfView);
        pdfView.setSystemUiVisibility(1536);
        this.uiVisible = true;
        this.handler.removeCallbacks(this.hideSystemUiRunnable);
        this.handler.postDelayed(this.noOpRunnable, uiDelayMs);
    }

    public final void toggleSystemUi() {
        if (this.uiVisible) this.hideSystemUi();
        else this.showSystemUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        this.uiVisible = true;

        StringBuilder stringBuilder = new StringBuilder();
        String prefix = "otdr_assistant_tutorial_";
        stringBuilder.append(prefix);
        Locale locale = Locale.getDefault();
        // Only a Chinese language code selects the zh file; every other locale, for example
        // French, loads otdr_assistant_tutorial_en.pdf.
        String localCode = "zh".equals(locale.getLanguage()) ? "zh" : "en";
        stringBuilder.append(localCode);
        String suffix = ".pdf";
        stringBuilder.append(suffix);
        PDFView.Configurator configurator = ((PDFView) this.findViewCached(R.id.pdfView)).fromAsset(stringBuilder.toString());
        configurator.defaultPage(0);
        configurator.enableSwipe(true);
        configurator.swipeHorizontal(false);
        configurator.spacing(1);
        configurator.load();

        ((PDFView) findViewCached(R.id.pdfView)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View it) {
                toggleSystemUi();
            }
        });

        // The action bar gets the up button above but is then hidden here, so it starts out
        // invisible.
        actionBar = this.getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.postAutoHide(100);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Returns false so the touch is not consumed and the view still handles it.
        public final boolean onTouch(View it, MotionEvent motionEvent) {
            if (autoHideEnabled) TutorialActivity.this.postAutoHide(hideDelayMs);
            return false;
        }
    };

    public static final boolean isAutoHideEnabled() {
        return autoHideEnabled;
    }

    public static final int getHideDelayMs() {
        return hideDelayMs;
    }
}
