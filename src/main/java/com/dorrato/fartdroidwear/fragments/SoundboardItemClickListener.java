/*
 * Turns a tap on a soundboard row into a message. The tapped adapter item, converted to a string,
 * is passed to MainActivity.sendMessage with a null payload.
 */
package com.dorrato.fartdroidwear.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.dorrato.fartdroidwear.MainActivity;

class SoundboardItemClickListener implements AdapterView.OnItemClickListener {
    final SoundboardFragment fragment;

    SoundboardItemClickListener(SoundboardFragment fragment) {
        this.fragment = fragment;
    }
    /**
     * The fragment must be attached to a MainActivity, or the cast throws.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ((MainActivity) fragment.getActivity()).sendMessage(parent.getAdapter().getItem(position).toString(), null);
    }
}
