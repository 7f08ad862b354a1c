/*
 * Type with no fields of its own.
 */
package callara.client.android.library.bean;

public class WeightTestBean {
}
