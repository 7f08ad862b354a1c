/*
 * Binds one AppBean to a list row: onBindViews looks up the icon, name, summary and button views
 * once, and onUpdateViews fills them for each model. The button's label depends on whether the app
 * is installed. A tap on the button is handed to the subclass through onClickOpen, while plain and
 * long clicks on the row do nothing.
 */
package callara.client.android.petstar.ui.services.app.adapteritem;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.AppBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class AppItem extends AdapterItem<AppBean> {
    public SimpleDraweeView icon;
    public TextView name;
    public TextView introduce;
    public TextView downloadBtn;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_app_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        introduce = (TextView) root.findViewById(R.id.introduce);
        downloadBtn = (TextView) root.findViewById(R.id.download_btn);
        // The listener reads the model field when tapped instead of capturing a value here,
        // because these views are bound once and then refilled for different models.
        downloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickOpen(model);
            }
        });
    }

    @Override
    public void onUpdateViews(AppBean model, int position) {
        super.onUpdateViews(model, position);
        // The icon key is turned into a WebP 160 URL by ImageDisplayer, then parsed to a Uri for
        // the Fresco view.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        name.setText(model.name);
        introduce.setText(model.summary);
        // The button label is one of two string resources, chosen only by the model's isInstall
        // flag.
        if (model.isInstall) {
            downloadBtn.setText(PetStringUtil.getString(R.string.pet_text_1219));
        } else {
            downloadBtn.setText(PetStringUtil.getString(R.string.pet_text_494));
        }
    }

    @Override
    public void onClickItem(AppBean model, int position) {

    }

    @Override
    public void onLongClickItem(AppBean model, int position) {

    }

    public abstract void onClickOpen(AppBean model);
}
