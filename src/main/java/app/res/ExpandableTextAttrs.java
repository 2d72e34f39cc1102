/*
 * Holds the attribute id array and index constant used to read ExpandableTextView styled
 * attributes.
 */
package app.res;

public final class ExpandableTextAttrs {
    public static final int[] ExpandableTextView = {2130968627};
    public static final int ExpandableTextView_animation_duration = 0;
}
