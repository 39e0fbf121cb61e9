/*
 * Displays a static timer page by inflating its layout resource; no views are bound and no state
 * is kept in code.
 */
package com.dorrato.fartdroidwear.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdeto.rudedroid.R;

public class TimerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timer_layout, container, false);
    }
}
