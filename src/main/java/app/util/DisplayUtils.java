/*
 * Picks drawables for event types and for the fullscreen toggle from the application context, and
 * formats doubles for display. Each lookup throws NullPointerException when the app context or the
 * drawable is missing, so a Drawable is returned only when both exist.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.util2.DecimalFormatter;

import com.velsalor.basicmodule.BasicMyApp;
import com.velsalor.otdrassistant.R;

public final class DisplayUtils {
    public static final Drawable getEventIcon(int type) {
        Drawable drawable;
        Context context;
        // Types 2 and 3 share ic_atten_item. Any type not listed, including 5 to 7 and negatives,
        // falls back to ic_help_outline_black_24dp.
        switch(type) {
            case 0:
                if ((context = BasicMyApp.companion.getAppContext()) == null) {
                    throw new NullPointerException();
                }

                // Context.getDrawable resolves the drawable against the application context's
                // theme.
                drawable = context.getDrawable(R.drawable.ic_start_item);
                if (drawable == null) {
                    throw new NullPointerException();
                }
                break;
            case 1:
                if ((context = BasicMyApp.companion.getAppContext()) == null) {
                    throw new NullPointerException();
                }

                drawable = context.getDrawable(R.drawable.ic_end_item);
                if (drawable == null) {
                    throw new NullPointerException();
                }
                break;
            case 2:
            case 3:
                if ((context = BasicMyApp.companion.getAppContext()) == null) {
                    throw new NullPointerException();
                }

                drawable = context.getDrawable(R.drawable.ic_atten_item);
                if (drawable == null) {
                    throw new NullPointerException();
                }
                break;
            case 4:
                if ((context = BasicMyApp.companion.getAppContext()) == null) {
                    throw new NullPointerException();
                }

                drawable = context.getDrawable(R.drawable.ic_refl_item);
                if (drawable == null) {
                    throw new NullPointerException();
                }
                break;
            case 8:
                if ((context = BasicMyApp.companion.getAppContext()) == null) {
                    throw new NullPointerException();
                }
                drawable = context.getDrawable(R.drawable.ic_macro_bending_item);
                if (drawable == null) {
                    throw new NullPointerException();
                }
                break;
            default:
                if ((context = BasicMyApp.companion.getAppContext()) == null) {
                    throw new NullPointerException();
                }
                drawable = context.getDrawable(R.drawable.ic_help_outline_black_24dp);
                if (drawable == null) {
                    throw new NullPointerException();
                }
        }

        return drawable;
    }

    public static final Drawable getFullscreenIcon(boolean fullscreen) {
        Drawable drawable;
        Context context;
        // true returns the exit icon, since the view is already fullscreen; false returns the
        // enter icon.
        if (fullscreen) {
            if ((context = BasicMyApp.companion.getAppContext()) == null) {
                throw new NullPointerException();
            }

            drawable = context.getDrawable(R.drawable.ic_fullscreen_exit_black_24dp);
            if (drawable == null) {
                throw new NullPointerException();
            }
        } else {
            if ((context = BasicMyApp.companion.getAppContext()) == null) {
                throw new NullPointerException();
            }

            drawable = context.getDrawable(R.drawable.ic_fullscreen_black_24dp);
            if (drawable == null) {
                throw new NullPointerException();
            }
        }

        return drawable;
    }

    public static final String formatDouble(double value) {
        if (Double.isNaN(value)) {
            // NaN is shown as the placeholder "--.--" instead of being formatted.
            return "--.--";
        } else {
            // Every other value, infinities included, goes to formatDecimal with 3 as its digit
            // argument.
            return DecimalFormatter.formatDecimal(value, 3);
        }
    }
}
