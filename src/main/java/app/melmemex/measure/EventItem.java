/*
 * Holds one trace event as seven public, mutable values: the int num and type, and the five
 * doubles dis, loss, ref, attn and cLoss. equals, hashCode and toString are built from all seven
 * values. The masked constructor lets callers pass only some values and get defaults for the rest.
 * That constructor sets type to 7, the same code EventKindParser returns for an unknown name.
 */
package app.melmemex.measure;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EventItem {

    public EventItem() {
        // Mask 127 sets all seven low bits, so each zero passed here is replaced by its default.
        // The result is num 0, type 7, and 0.0 for all five doubles.
        this(0, 0, 0, 0, 0, 0, 0, 127, null);
    }

    public EventItem(int num, int type, double dis, double loss, double ref, double attn, double cLoss) {
        this.num = num;
        this.type = type;
        this.dis = dis;
        this.loss = loss;
        this.ref = ref;
        this.attn = attn;
        this.cLoss = cLoss;
    }

    // Each set bit of the mask replaces the matching argument with its default value.
    public EventItem(int num, int type, double dis, double loss, double ref, double attn, double cLoss, int mask, DefaultConstructorMarker marker) {
        // Bits follow parameter order, from 1 for num to 64 for cLoss. For example, mask 6 sets
        // bits 2 and 4, so type becomes 7 and dis becomes 0.0, while the other five arguments are
        // kept.
        this((mask & 1) != 0 ? 0 : num, (mask & 2) != 0 ? 7 : type, (mask & 4) != 0 ? 0.0d : dis, (mask & 8) != 0 ? 0.0d : loss, (mask & 16) != 0 ? 0.0d : ref, (mask & 32) != 0 ? 0.0d : attn, (mask & 64) != 0 ? 0.0d : cLoss);
    }

    public final double getAttn() {
        return this.attn;
    }

    public final double getCLoss() {
        return this.cLoss;
    }

    public final double getDis() {
        return this.dis;
    }

    public final double getLoss() {
        return this.loss;
    }

    public final int getNum() {
        return this.num;
    }

    public final double getRef() {
        return this.ref;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return "EventItem(num=" + this.num + ", type=" + this.type + ", dis=" + this.dis + ", loss=" + this.loss + ", ref=" + this.ref + ", attn=" + this.attn + ", cLoss=" + this.cLoss + ")";
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31. Each double adds the xor of
        // the high and low halves of its doubleToLongBits. Two items that are equal under equals
        // therefore always get the same hash.
        int result = ((this.num * 31) + this.type) * 31;
        long disBits = Double.doubleToLongBits(this.dis);
        int withDis = (result + ((int) (disBits ^ (disBits >>> 32)))) * 31;
        long lossBits = Double.doubleToLongBits(this.loss);
        int withLoss = (withDis + ((int) (lossBits ^ (lossBits >>> 32)))) * 31;
        long refBits = Double.doubleToLongBits(this.ref);
        int withRef = (withLoss + ((int) (refBits ^ (refBits >>> 32)))) * 31;
        long attnBits = Double.doubleToLongBits(this.attn);
        int withAttn = (withRef + ((int) (attnBits ^ (attnBits >>> 32)))) * 31;
        long cLossBits = Double.doubleToLongBits(this.cLoss);
        return withAttn + ((int) (cLossBits ^ (cLossBits >>> 32)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof EventItem) {
                EventItem eventItem = (EventItem) obj;
                // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from
                // -0.0, which matches the bit-based hashCode.
                return this.num == eventItem.num && this.type == eventItem.type && Double.compare(this.dis, eventItem.dis) == 0 && Double.compare(this.loss, eventItem.loss) == 0 && Double.compare(this.ref, eventItem.ref) == 0 && Double.compare(this.attn, eventItem.attn) == 0 && Double.compare(this.cLoss, eventItem.cLoss) == 0;
            }
            return false;
        }
        return true;
    }

    /**
     * Every field is public and writable. Changing one while the item sits in a hash-based
     * collection changes its hash, so the collection may no longer find it.
     */
    public int num;
    public int type;
    public double dis;
    public double loss;
    public double ref;
    public double attn;
    public double cLoss;
}
