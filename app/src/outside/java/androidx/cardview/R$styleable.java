/*
 * Attribute array for CardView: two platform minimum-size attributes first, then app-defined
 * attribute ids in styleable order.
 */
package androidx.cardview;

public abstract class R$styleable {
    public static final int[] CardView = {android.R.attr.minWidth, android.R.attr.minHeight, 2130968736, 2130968737, 2130968738, 2130968740, 2130968741, 2130968742, 2130968938, 2130968939, 2130968941, 2130968942, 2130968944};
}
