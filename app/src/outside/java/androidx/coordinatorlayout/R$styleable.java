/*
 * Styleable attribute arrays for CoordinatorLayout and for its children's layout params, the
 * latter led by platform layout_gravity.
 */
package androidx.coordinatorlayout;

public abstract class R$styleable {
    public static final int[] CoordinatorLayout = {2130969293, 2130969767};
    public static final int[] CoordinatorLayout_Layout = {android.R.attr.layout_gravity, 2130969308, 2130969309, 2130969310, 2130969359, 2130969369, 2130969370};
}
