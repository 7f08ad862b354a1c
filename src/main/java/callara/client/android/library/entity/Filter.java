/*
 * Plain holder of a filter's id, name and icon.
 */
package callara.client.android.library.entity;

public class Filter {
    public long filterId;
    public String name;
    public String icon;
}
