/*
 * Shows one image URL string in a RoundImageView from item_mni_pic, using the App instance as
 * context; MniPicViewHoldere creates one for each cell of its three-column picture grid.
 */
package net.prinelin.www.holder;

import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.view.RoundImageView;

public class MniPicItemHolder extends BaseViewHolder<String> {

    public RoundImageView image;

    public MniPicItemHolder(ViewGroup parent) {
        super(parent, R.layout.item_mni_pic);
        this.image = $(R.id.riv);
    }

    @Override
    public void setData(String data) {
        ImageLoadUtils.loadUrlTransformed(App.getInstance(), data,image);
    }

}
