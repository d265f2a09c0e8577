/*
 * Text-only feed row. It uses the text layout and adds nothing to the base bind, so all of its
 * behaviour comes from BaseDynamicHolder.
 */
package net.prinelin.www.holder.dynamic;

import android.view.ViewGroup;

import net.prinelin.www.R;
import net.prinelin.www.bean.DynamicListBean;

public class DynamicTextHolder extends BaseDynamicHolder {
    public DynamicTextHolder(ViewGroup parent) {
        super(parent, R.layout.item_view_dynamic_text);
    }

    @Override
    public void setData(DynamicListBean.DataBean bean) {
        super.setData(bean);
    }
}
