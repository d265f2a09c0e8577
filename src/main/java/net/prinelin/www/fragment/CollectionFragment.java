/*
 * Shows a fixed layout with no logic: onCreateView only inflates the collection view, with no
 * parent attached.
 */
package net.prinelin.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.prinelin.www.R;

public class CollectionFragment extends BaseFragment {
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_collection, null);
    }
}
