/*
 * Shows one fixed layout as a page, adding no behaviour to BaseFragment.
 */
package net.prinelin.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NewsPage extends BaseFragment {
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout parameters are dropped.
        return inflater.inflate(2131493038, null);
    }
}
