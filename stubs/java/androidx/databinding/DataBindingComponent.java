/*
 * Stand-in for the AndroidX data-binding runtime (androidx.databinding:databinding-runtime), which
 * is not served here. Only what the generated com.vallanor.DataBinderMapperImpl uses: the mapper
 * base class, the component and binding types and the base-adapters mapper it lists.
 */
package androidx.databinding;

/**
 * Supplies binding adapters to bindings; the app declares none.
 */
public interface DataBindingComponent {
}
