/*
 * Serializable pet food entry: name, id, pinyin, icon, brand, origin and text.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class PetFoodBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public int id;
    public String pinyin;
    public String icon;
    public String brand;
    public String origin;
    public String content;
}
