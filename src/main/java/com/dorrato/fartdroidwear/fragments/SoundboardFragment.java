/*
 * Builds the soundboard page. It loads a string array resource, inflates the list layout and
 * attaches a click listener that turns a tapped row into a message sent through the hosting
 * activity.
 */
package com.dorrato.fartdroidwear.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valdeto.rudedroid.R;

public class SoundboardFragment extends Fragment {
    String[] farts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        farts = getResources().getStringArray(R.array.mini_soundboard_farts);
        View rootView = inflater.inflate(R.layout.mini_soundboard_fragment_square, container, false);
        // The cast assumes that the listView id in this layout belongs to a ListView.
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new SoundboardItemClickListener(this));
        return rootView;
    }
}
