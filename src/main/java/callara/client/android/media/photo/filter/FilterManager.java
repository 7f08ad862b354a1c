/*
 * Builds the filter catalogue from FilterUtils.FILTER_ARRAY, and resolves a filter id to a
 * GPUImageFilter through FilterUtils.
 */
package callara.client.android.media.photo.filter;

import android.content.Context;

import callara.client.android.library.entity.Filter;
import callara.client.android.uilibrary.filter.FilterUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterManager {

    public static List<Filter> getAllFilters() {

        String[] array = FilterUtils.FILTER_ARRAY;

        List<Filter> list = new ArrayList<Filter>();
        for(int i = 0; i < array.length; i++) {
            String name = array[i];
            // Ids are one-based, so index 0 becomes id 1 with icon "filter_1.png", matching the
            // numbering that getFilterById receives.
            int id = i + 1;

            Filter filter = new Filter();
            filter.filterId = id;
            filter.name = name;
            filter.icon = "filter_" + id + ".png";
            list.add(filter);
        }

        return list;
    }

    /**
     * Passes the id straight through, so it must follow the same one-based numbering.
     */
    public static GPUImageFilter getFilterById(Context context, int id) {
        return FilterUtils.getFilterById(context, id);
    }
}
