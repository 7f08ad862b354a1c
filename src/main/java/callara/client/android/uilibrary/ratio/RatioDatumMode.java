/*
 * Names the side a ratio layout takes from its measure spec.
 */
package callara.client.android.uilibrary.ratio;

/**
 * Which side of a ratio layout is given; the other follows from the ratio.
 */
public enum RatioDatumMode {
    DATUM_WIDTH, DATUM_HEIGHT
}
