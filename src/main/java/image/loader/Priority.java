/*
 * Request priority constants, declared in order from IMMEDIATE down to LOW.
 */
package image.loader;

public enum Priority {
    IMMEDIATE, HIGH, NORMAL, LOW, priority
}
