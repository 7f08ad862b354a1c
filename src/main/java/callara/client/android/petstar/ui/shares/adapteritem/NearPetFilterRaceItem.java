/*
 * Shows one breed entry in a filter list as an icon and a name. The row at position 0 is handled
 * differently: its icon is a bundled drawable loaded through a Fresco controller. Every other row
 * loads the breed's remote icon at the 160 WebP size. The name always comes from the model.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class NearPetFilterRaceItem extends AdapterItem<PetRaceBean> {

    public SimpleDraweeView icon;

    public TextView name;

    @Override
    public int getLayoutResId() {
        return R.layout.wiki_choice_pet_race_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
    }

    @Override
    public void onUpdateViews(PetRaceBean model, int position) {
        super.onUpdateViews(model, position);

        if (position == 0) {
            // A resource-id request draws the bundled drawable through Fresco's pipeline. Passing
            // the view's current controller as the old one lets Fresco reuse it rather than build
            // a fresh one.
            ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.all_breed_icon).build();
            DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController
                    (icon.getController()).build();
            icon.setController(draweeController);
        } else {
            // setImageURI installs a new controller, so a view recycled from position 0 drops the
            // bundled icon and shows the breed's own.
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        }
        name.setText(model.name);
    }

    @Override
    public void onClickItem(PetRaceBean model, int position) {

    }

    @Override
    public void onLongClickItem(PetRaceBean model, int position) {
    }
}
