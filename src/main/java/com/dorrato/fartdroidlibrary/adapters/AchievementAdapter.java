/*
 * Binds each achievement in the list to a row inflated from the layout resource passed in. The row
 * shows the achievement's image through AchievementManager once earned, or the locked drawable
 * before that. A tap on the row goes to the manager's showAchievement. The manager is looked up
 * from its singleton with the adapter's context on every getView call.
 */
package com.dorrato.fartdroidlibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.managers.AchievementManager;
import com.dorrato.fartdroidlibrary.model.Achievement;

import java.util.List;

/**
 * One image per achievement: its own image once earned, the lock until then. A tap shows the
 * achievement's dialog.
 */
public class AchievementAdapter extends ArrayAdapter<Achievement> {

	/**
	 * Layout id that getView inflates for each new row.
	 */
	private int mResource;

	public AchievementAdapter(Context context, int resource, List<Achievement> achievements) {
		super(context, resource, achievements);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list hands rows back for reuse, so only a missing row is inflated. Everything set
		// below must be set on both paths.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}
		final Achievement achievement = getItem(position);
		final AchievementManager manager = AchievementManager.getInstance(getContext());
		ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
		if (achievement.isEarned) {
			manager.displayImage(achievement, image);
		} else {
			// Set explicitly because a reused row may still show an earned achievement's image.
			image.setImageResource(R.drawable.locked);
		}
		// A new listener on each call replaces the previous achievement's one, so a tap always
		// opens the achievement the row now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.showAchievement(achievement);
			}
		});
		return convertView;
	}
}
