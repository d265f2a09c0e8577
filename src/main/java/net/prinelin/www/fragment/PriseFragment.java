/*
 * Shows a static screen by inflating its layout with no parent, so the root's layout parameters
 * from the XML are not applied; it loads no data.
 */
package net.prinelin.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.prinelin.www.R;

public class PriseFragment extends BaseFragment{
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prise, null);
    }
}
