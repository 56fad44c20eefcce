// Stands in for android.databinding.DataBindingComponent, which the data-binding compiler generates;
// the app's bindings take one but use no binding adapters, so it declares nothing.
package android.databinding;

public interface DataBindingComponent {
}
