package app.binding.model;

public class ConstrainedZoomer extends e.a.a.b.a_2 {

    // only applies an axis when the new size stays above the minimum size
    public void setConstrainedViewport(float left, float top, float right, float bottom) {
        // top is above bottom, so height is top - bottom. Edges are clamped inside the h bounds,
        // and k.a(g) runs even when neither axis changed.
        if (right - left > i) {
            g.b = Math.max(h.b, left);
            g.d = Math.min(h.d, right);
        }

        if (top - bottom > j) {
            g.c = Math.min(h.c, top);
            g.e = Math.max(h.e, bottom);
        }
        k.a(g);
    }
}
