package androidx.databinding;

/**
 * Supplied by the app, as the data binding compiler would: the bindings use no instance adapters.
 */
public interface DataBindingComponent {
}
