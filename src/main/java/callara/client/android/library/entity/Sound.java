/*
 * Plain holder of a sound's icon, name, thumb and fileName.
 */
package callara.client.android.library.entity;

public class Sound {
    public String icon;
    public String name;
    public String thumb;
    public String fileName;
}
