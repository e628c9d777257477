/*
 * Turns an event kind name into a small integer type code, returning 7 when the name matches none
 * of the known kinds.
 */
package app.melmemex.measure;

import kotlin.jvm.internal.Intrinsics;

public final class EventKindParser {

    // Maps an event kind name to its type code; unknown names give 7.
    public static final int parse(String value) {
        // A null value throws here instead of falling through to 7.
        Intrinsics.checkParameterIsNotNull(value, "value");
        // Each case label is the String.hashCode of the name tested in that branch. The equals
        // check rules out other strings with the same hash, and those break out to the final
        // return. Matching is case-sensitive, so "Start" gives 7.
        switch (value.hashCode()) {
            case -1981122700:
                if (value.equals("Mshape")) {
                    return 5;
                }
                break;
            case -1886481724:
                value.equals("uncertain_event");
                break;
            case -1640758634:
                if (value.equals("macro_bending")) {
                    return 8;
                }
                break;
            case -934822740:
                if (value.equals("reflex")) {
                    return 4;
                }
                break;
            case -823546070:
                if (value.equals("attenuation")) {
                    return 2;
                }
                break;
            case 100571:
                if (value.equals("end")) {
                    return 1;
                }
                break;
            case 3165055:
                if (value.equals("gain")) {
                    return 3;
                }
                break;
            case 98331279:
                if (value.equals("ghost")) {
                    return 6;
                }
                break;
            case 109757538:
                if (value.equals("start")) {
                    return 0;
                }
                break;
        }
        return 7;
    }
}
