/*
 * The binding component the data-binding runtime passes to every binding: the build normally
 * generates it for the app. The app's binding adapters are all static, so it declares nothing.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
