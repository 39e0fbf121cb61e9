/*
 * Shows the achievements from AchievementManager as a grid, one achievement item layout per entry,
 * and adds a footer ad below when the build is not the full version.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.os.Bundle;
import android.widget.GridView;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.adapters.AchievementAdapter;
import com.dorrato.fartdroidlibrary.managers.AchievementManager;

public class AchievementActivity extends FartDroidBaseActivity {

	
	private GridView mGridView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievements_activity);
		this.getActionBar().setTitle("Acheivements");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Binding runs on every onStart, so the adapter is rebuilt from the current list each time
		// the activity becomes visible again, not only when it is first created.
		bindViewsAndControls();
		
		showFooterAd();

	}
	
	
	private void bindViewsAndControls(){
		mGridView = (GridView) findViewById(R.id.gridView);

		//fill gridview with icons
		AchievementAdapter adapter = new AchievementAdapter(this, R.layout.achievement_item_layout, AchievementManager.getInstance(this).getAchievementList());
		mGridView.setAdapter(adapter);
	}


}
