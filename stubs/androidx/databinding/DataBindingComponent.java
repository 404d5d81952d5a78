// Stands in for androidx.databinding.DataBindingComponent, which the data binding compiler
// generates for an app (the androidx data binding runtime is not served by the registry).
package androidx.databinding;

/**
 * Hands instance binding adapters to the bindings. This app has none, so it declares nothing;
 * bindings are created with a null component unless one is passed in.
 */
public interface DataBindingComponent {
}
