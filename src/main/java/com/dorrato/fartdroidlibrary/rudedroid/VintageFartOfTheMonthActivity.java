/*
 * Lists fart packs built from the fart_directories string array and lets the user open a mode or
 * download a pack. onStart rebuilds the adapter and shows the ad each time the screen becomes
 * visible, after onCreate has set the layout. Both click handlers read the clicked view's tag:
 * onClickHandler passes the tag's string as the "mode" extra to MainActivity, and
 * onDownloadClicked expects a FartPackModel.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.adapters.VintageFartOfMonthListAdapter;
import com.dorrato.fartdroidlibrary.model.FartPackModel;

public class VintageFartOfTheMonthActivity extends FartDroidBaseActivity
{

	private DownloadManager dm;
	private long enqueue;
	private FartPackModel fartPack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vintage_fart_of_the_month);
	}

	@Override
	protected void onStart(){
		super.onStart();
		ListView listView = (ListView)findViewById(R.id.vintageFartList);
		VintageFartOfMonthListAdapter mAdapter = new VintageFartOfMonthListAdapter(this, getResources().getStringArray(R.array.fart_directories));
		listView.setAdapter(mAdapter);
		showAd();
	}

    public void onClickHandler(View v) {
    	Intent intent = new Intent(this, MainActivity.class);
    	// A view without a tag makes toString throw here.
    	intent.putExtra("mode", v.getTag().toString());
		startActivity(intent);
    }

    public void onDownloadClicked(View v){
    	// The cast fails unless the view's tag is a FartPackModel.
    	fartPack = (FartPackModel)v.getTag();
    	Toast.makeText(this, "Downloading " + fartPack.name + " farts", Toast.LENGTH_SHORT).show();
    	dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(fartPack.url));
        // The system download service fetches the pack's url with default request settings.
        // enqueue keeps the id it returns.
        enqueue = dm.enqueue(request);
    }

	
}
