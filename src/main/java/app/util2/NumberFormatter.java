package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.velsalor.basicmodule.BasicMyApp;

import kotlin.jvm.internal.Intrinsics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class NumberFormatter {
    public static final int dpToPx(float dp) {
        Context context = BasicMyApp.companion.getAppContext();
        // A missing context, resources or metrics object ends the call with an exception; there is
        // no fallback density.
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // Adding 0.5 with the sign of dp before truncating rounds half away from zero: 1.3 dp at
        // density 2.0 gives 3 px.
        return (int)(displayMetrics.density * dp + (dp >= 0 ? 1 : -1) * 0.5F);
    }

    /**
     * Fewer decimal places as the value grows: three below 100, two below 1000, one below 10000,
     * none below 1000000, digit above that (3 if digit is negative). Negative values always get
     * three.
     */
    public static final String formatSignificant(float value, int digit, int maxLen) {
        int defaultCount = digit;
        if (digit < 0) {
            defaultCount = 3;
        }

        int decimalCount;
        if (value < 1000000) {
            if (value < 100000 && value < 10000) {
                if (value < 1000) {
                    if (value < 100) {
                        decimalCount = 3;
                    } else {
                        decimalCount = 2;
                    }
                } else {
                    decimalCount = 1;
                }
            } else {
                decimalCount = 0;
            }
        } else {
            decimalCount = defaultCount;
        }

        maxLen = Math.max(maxLen, 4);
        // 12.3456 with three places becomes 12.346.
        BigDecimal bigDecimal = new BigDecimal(value).setScale(decimalCount, RoundingMode.HALF_UP);
        Intrinsics.checkExpressionValueIsNotNull(bigDecimal, "bigDecimal.setScale(tmpDecimalCount, 4)");
        String pattern = "%." + decimalCount + "f";
        // A fixed locale keeps '.' as the decimal point, which the trimming below looks for.
        pattern = String.format(Locale.ROOT, pattern, bigDecimal.floatValue());
        Intrinsics.checkExpressionValueIsNotNull(pattern, "java.lang.String.format(format, *args)");

        // drop trailing zeros after the decimal point
        String trimmed;
        for(trimmed = pattern; StringsKt.contains(trimmed, ".", false) && StringsKt.endsWith(trimmed, "0", false); trimmed = StringsKt.removeSuffix(trimmed, "0")) {
        }

        String result = StringsKt.removeSuffix(trimmed, ".");
        // A nonzero value that rounds to "0", such as 0.0001 with three places, goes to scientific
        // notation just like an overlong one.
        if (result.length() <= maxLen && (!Intrinsics.areEqual(result, "0") || value == 0.0F)) {
            return result;
        } else {
            // too long or rounded to zero: fall back to scientific notation
            int digits = maxLen - 1;
            int reserved;
            if (value >= 1) {
                reserved = 2;
            } else {
                reserved = 3;
            }

            DecimalFormat decimalFormat;
            digits = digits - reserved;
            if (digits < 2) {
                decimalFormat = new DecimalFormat("0E0");
            } else {
                String zeros = "0";

                // Ends with digits - 1 zeros after the point, so the mantissa shows digits
                // significant figures.
                for(int n = 2; n <= digits - 1; ++n) {
                    zeros = zeros + "0";
                }

                decimalFormat = new DecimalFormat("0." + zeros + "E0");
            }

            String scientific = decimalFormat.format(value);
            Intrinsics.checkExpressionValueIsNotNull(scientific, "decimalFormat.format(value)");
            return scientific;
        }
    }

    public static final String trimTrailingZeros(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");

        String result = value;
        // Example: "1.500" gives "1.5" and "2.00" gives "2".
        if (StringsKt.endsWith(value, "0", false) && StringsKt.contains(value, '.', false)) {
            // drop trailing '0' characters
            int index = result.length();
            CharSequence withoutZeros = "";
            while (--index >= 0) {
                if (result.charAt(index) != '0') {
                    withoutZeros = result.subSequence(0, index + 1);
                    break;
                }
            }

            result = withoutZeros.toString();
            if (StringsKt.endsWith(result, ".", false)) {
                // drop trailing '.' characters
                int dotIndex = result.length();
                CharSequence withoutDot = "";
                while (--dotIndex >= 0) {
                    if (result.charAt(dotIndex) != '.') {
                        withoutDot = result.subSequence(0, dotIndex + 1);
                        break;
                    }
                }

                result = withoutDot.toString();
            }
        }

        return result;
    }

    public static final int compareWithTolerance(double value, double ref, double place) {
        double diff = value - ref;
        // Differences strictly below place count as equal; a difference of exactly place does not.
        // A NaN input yields 1.
        if (Math.abs(diff) < place) {
            return 0;
        } else {
            return diff < 0 ? -1 : 1;
        }
    }

    /** Least-squares fit of y = k * x + b; results are written to k[0] and b[0]. */
    public static final void linearFit(double[] xArray, double[] yArray, double[] k, double[] b) {
        int index = 0;
        Intrinsics.checkParameterIsNotNull(xArray, "xArray");
        Intrinsics.checkParameterIsNotNull(yArray, "yArray");
        Intrinsics.checkParameterIsNotNull(k, "k");
        Intrinsics.checkParameterIsNotNull(b, "b");
        // yArray needs at least xArray's length; extra entries are ignored. Empty input or
        // all-equal x values divide by zero and give NaN or infinite results.
        int n = xArray.length;
        double sumXY = 0.0;
        double sumX = 0.0;
        double sumY = 0.0;
        double sumXSquared = 0.0;

        while(true) {
            double count = n;
            if (index >= n) {
                // Example: x {0,1,2} and y {1,3,5} give sums 3, 9, 5 and 13, so k = (13 - 9) / (5
                // - 3) = 2 and b = (9 - 6) / 3 = 1.
                k[0] = (sumXY - sumX * sumY / count) / (sumXSquared - Math.pow(sumX, 2) / count);
                b[0] = (sumY - k[0] * sumX) / count;
                return;
            }

            sumX += xArray[index];
            sumY += yArray[index];
            sumXSquared += Math.pow(xArray[index], 2);
            sumXY += xArray[index] * yArray[index];
            ++index;
        }
    }
}
