package callara.client.android.uilibrary.listviewfilter;

/**
 * Told by IndexBarView which section a touch is over.
 */
public interface IIndexBarFilter {
    /**
     * @param sideIndexY  the touch y, in the coordinates of the index bar's parent
     * @param position    the list position where the touched section starts
     * @param previewText the touched section's letter
     */
    void filterList(float sideIndexY, int position, String previewText);
}
