/*
 * Shows a fixed page from a layout resource, with no state or listeners set in code.
 */
package com.dorrato.fartdroidwear.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdeto.rudedroid.R;

public class RandomFartFragment extends Fragment {
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
         // Passing false for attachToRoot leaves it to the fragment framework to add the view to
         // container.
         View rootView = inflater.inflate(R.layout.random_fart_layout, container, false);
         return rootView;
     }
 }
