/*
 * Binds a list of fart packs to rows that show the pack name with either a download button or,
 * once the pack is on storage, a clickable title. getView recycles rows through a ViewHolder kept
 * in the row tag. It resets every row to its not-downloaded state, then checks the pack's folder
 * on external storage to switch it to the downloaded state. Clicks go to the hosting
 * FartOfTheMonthActivity with the pack model attached as the clicked view's tag, so the context
 * passed in must be that activity or the cast fails on click.
 */
package com.dorrato.fartdroidlibrary.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.model.FartPackModel;
import com.dorrato.fartdroidlibrary.rudedroid.FartOfTheMonthActivity;

import java.io.File;
import java.util.ArrayList;

public class FartOfTheMonthListAdapter extends BaseAdapter {

    private static final String TAG = FartOfTheMonthListAdapter.class.getSimpleName();
	private LayoutInflater mLayoutInflater;
    private ArrayList<FartPackModel> mFartPacks;
    private Context ctx;
    public static Bitmap defaultPhotoThumb = null;
    
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
	
		TextView title;
        ImageView downloadButton;
        ProgressBar downloadProgress;
	}
	
	/**
	 * The list is held by reference, so later changes to it show once the adapter is told its data
	 * changed.
	 */
	public FartOfTheMonthListAdapter(Context context, ArrayList<FartPackModel> items) {
        mLayoutInflater = LayoutInflater.from(context);
        mFartPacks = items;
        ctx = context;
    }
    
	@Override
	public int getCount() {
		return mFartPacks.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mHolder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fart_of_the_month_item, parent, false);
            mHolder = new ViewHolder();
            mHolder.title = (TextView) convertView.findViewById(R.id.fartPackName);
    		mHolder.downloadButton = (ImageView) convertView.findViewById(R.id.downloadButton);
    		mHolder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.downloadProgress);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still show another pack's downloaded state, so the button, the
        // progress bar and the title listener are reset before binding.
        mHolder.downloadButton.setVisibility(View.VISIBLE);
        mHolder.title.setOnClickListener(null);
        mHolder.downloadProgress.setVisibility(View.INVISIBLE);

        final FartPackModel fartPack = mFartPacks.get(position);
        // The clicked view is what the activity receives, so its tag is how the pack reaches the
        // click handler.
        mHolder.downloadButton.setTag(fartPack);

        mHolder.title.setText(fartPack.name);
        mHolder.title.setTag(fartPack);

        final ViewHolder holder1 = mHolder;
        mHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Change holder to downloading view
                holder1.downloadButton.setVisibility(View.INVISIBLE);
                holder1.downloadProgress.setVisibility(View.VISIBLE);
                ((FartOfTheMonthActivity) ctx).onDownloadClicked(v);
            }
        });

        //Change holder view for already downloaded files
        String downloadedDirectoryPath = getFartPackFilePath(String.valueOf(fartPack.id));
        File fout = new File(downloadedDirectoryPath);
        // A pack counts as downloaded when its folder exists and holds at least two entries; a
        // folder with zero or one entry keeps the download button.
        if(fout.exists() && fout.listFiles().length > 1)
        {
            mHolder.downloadButton.setVisibility(View.INVISIBLE);
            mHolder.downloadProgress.setVisibility(View.INVISIBLE);

            mHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FartOfTheMonthActivity) ctx).onClickHandler(v);
                }
            });
        }
        return convertView;
    }

	/**
	 * Builds the pack folder under the external storage root, ending with a separator; for id "7"
	 * it gives root/Neat-O-Fun/<app_name string>/7/.
	 */
	public String getFartPackFilePath(String fartPackId) {
		String fartPackFilePath;

		fartPackFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "Neat-O-Fun" + File.separator + ctx.getString(R.string.app_name) + File.separator + fartPackId + File.separator;

		return fartPackFilePath;
	}
}
