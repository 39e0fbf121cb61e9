/*
 * A dialog of actions for one sound passed to the constructor: save it as a favorite or alarm, set
 * it as the ringtone or notification sound, share it, or cancel. onCreateView sets the title and
 * inflates the layout, and onResume wires the buttons and stores the host activity in mActivity,
 * which the MediaStore and RingtoneManager calls read later. Each save goes through copy, which
 * streams the asset to external storage and registers it with MediaStore, returning the content
 * Uri. Results are shown as toasts.
 */
package com.dorrato.fartdroidlibrary.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.constants.Constants;
import com.dorrato.fartdroidlibrary.model.Fart;
import com.dorrato.fartdroidlibrary.rudedroid.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Silences lint's fragment-constructor check, because the sound arrives through the constructor
 * rather than through arguments.
 */
@SuppressLint("ValidFragment")
public class RingtoneFragment extends DialogFragment {
	

	/**
	 * Set in bindVeiwsAndControls, so addSoundToMediaStore and the two default-sound setters need
	 * onResume to have run first.
	 */
	Activity mActivity;
	private Fart mFart;
	
	public RingtoneFragment(Fart fart) {
		mFart = fart;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getDialog().setTitle(mFart.getFartName());
		
		View view = inflater.inflate(R.layout.ringtone_fragment_layout, container, false);
		return view;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		 // By now the dialog has its content view, so the findViewById calls in the binding find
		 // the buttons.
		 bindVeiwsAndControls();
	}
	
	
	private OnClickListener favoriteClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The dialog closes only on success; on any failure it stays open after the error
			// toast.
			try {
					copy(mFart, false, true);
					 displayToastMessage(getActivity().getString(R.string.favorite_saved));
					 dismiss();
			} catch (Exception e) {
				displayToastMessage(getActivity().getString(R.string.favorite_not_saved));
			}
			
		}
	};
	
	private OnClickListener alarmClicked = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an IOException is caught here, and the dialog closes whether or not the
				// copy worked.
				try {
					copy(mFart, true, false);
					displayToastMessage(getActivity().getString(R.string.saved_alarm));
					
				} catch (IOException e) {
					displayToastMessage(getActivity().getString(R.string.alarm_not_saved));
				}
				dismiss();
			}
		};
		
	private OnClickListener ringtoneClicked = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					setAsRingtone(mFart);
					displayToastMessage(getActivity().getString(R.string.ringtone_set));
				} catch (Exception e) {
					displayToastMessage(getActivity().getString(R.string.ringtone_not_saved));
					e.printStackTrace();

				}
				dismiss();
			}
		};
		
	private OnClickListener notificationClicked = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					setAsNotification(mFart);
					displayToastMessage(getActivity().getString(R.string.notification_set));
				} catch (Exception e) {
					displayToastMessage(getActivity().getString(R.string.notification_not_saved));
					e.printStackTrace();
				}
				dismiss();
					
			}
		};
		
	private OnClickListener shareClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
            // The share text is the sound name, a message string and the app URL, so the host
            // activity must be a MainActivity for the cast to work; the dialog stays open.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, mFart.getFartName() + " " + getString(R.string.share_fart_message) + ((MainActivity)getActivity()).getAppURL());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
		}
	};
		
	private OnClickListener cancelClicked = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
				
			}
		};
		
	
		private void bindVeiwsAndControls() {
			mActivity = getActivity();
		
			Button bAddFavorite = (Button) getDialog().findViewById(R.id.bAddToFavorites);
				bAddFavorite.setOnClickListener(favoriteClicked);
				
				Button bSetRingtone = (Button) getDialog().findViewById(R.id.bSetRingtone);
				
				Button bSetNotification = (Button) getDialog().findViewById(R.id.bSetNotification);
	
				Button bTellFriend = (Button) getDialog().findViewById(R.id.bTellFriend);
	
				Button bNo = (Button) getDialog().findViewById(R.id.bNo);
								
				Button bSetAlarm = (Button) getDialog().findViewById(R.id.bSetAlarm);
				bSetAlarm.setOnClickListener(alarmClicked);
				
		
				bSetNotification.setOnClickListener(notificationClicked);
				
				bSetRingtone.setOnClickListener(ringtoneClicked);
				
				bNo.setOnClickListener(cancelClicked);
				
				bTellFriend.setOnClickListener(shareClicked);
	}
			
		  /**
		   * The target path is external storage, then Constants.DORRATO, then app_name, plus
		   * favorites when isFavorite is true, ending in the lower-cased file name. For "Toot.ogg"
		   * saved as a favorite that gives <external>/Sample-Studio/<app_name>/favorites/toot.ogg,
		   * and the asset is opened by the same lower-cased name.
		   */
		  public Uri copy(Fart fart, Boolean isAlarm, Boolean isFavorite) throws IOException {
			    AssetManager am = getActivity().getAssets();
			 
				InputStream in = am.open(fart.getDirectory() + File.separator + fart.getFileName().toLowerCase() );
				
				String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
				String appName = getString(R.string.app_name);
				
				filepath = new File(filepath) + File.separator + Constants.DORRATO;
				filepath = new File(filepath) + File.separator + appName ;
				
				File f = new File(filepath);
				
				// mkdirs creates any missing parent folders; its result is not checked.
				f.mkdirs();
		 
				 if (isFavorite) {
					 filepath = filepath + File.separator + Constants.FAVORITE_DIRECTORY ;
					 f = new File(filepath);
					 f.mkdirs();
				 }
			 
				String filename = filepath + File.separator + fart.getFileName().toLowerCase();
				// The path is stored on the Fart before writing, because both the output stream
				// and addSoundToMediaStore read it back from there.
				fart.setRingtoneFilePath(filename);
				
				
				OutputStream out = new FileOutputStream(fart.getRingtoneFilePath());
			 
				// Copies in 1 KB chunks and counts the bytes, so that total becomes the SIZE
				// recorded in MediaStore.
				byte[] buf = new byte[1024];
				int len;
				int total = 0;
				
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
					total += len;
				}
				
				in.close();
				out.close();
				 return this.addSoundToMediaStore(fart, total, isAlarm);
		}
		 
			/**
			 * Every inserted file is flagged as a ringtone and a notification sound, and as an
			 * alarm only when isAlarm is true. getContentUriForPath picks the MediaStore table
			 * from the file's path.
			 */
			public Uri addSoundToMediaStore(Fart fart, int length, Boolean isAlarm)
			{
				String mime = "audio/ogg";
		 
				String utilPath = fart.getRingtoneFilePath();
		 
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, utilPath);
				values.put(MediaStore.MediaColumns.TITLE, fart.getFartName());
				values.put(MediaStore.MediaColumns.SIZE, length);
				values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
				values.put(MediaStore.Audio.Media.ARTIST, Constants.DORRATO);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
 				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm );
		 
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(fart.getRingtoneFilePath());
				return mActivity.getContentResolver().insert(uri, values);
			}
			
			/**
			 * Copies mFart without the favorite or alarm flags and makes the new Uri the default
			 * ringtone.
			 */
			public void setAsRingtone(Fart fart) throws IOException {
				try {
					RingtoneManager.setActualDefaultRingtoneUri(mActivity.getApplicationContext(), 
			 				RingtoneManager.TYPE_RINGTONE,
			 				copy(mFart, false, false));
					
			 	} catch (Exception e) {
			 	Log.d("error setting ringtone", e.toString());
			 	// Passed on, so the caller says the ringtone was not set.
			 	throw e;
			 	}
			}
			
			/**
			 * Only an IOException is logged here; other exceptions pass straight to the caller.
			 */
			public void setAsNotification(Fart fart) throws IOException {
				try {
					RingtoneManager.setActualDefaultRingtoneUri(mActivity.getApplicationContext(), 
			 				RingtoneManager.TYPE_NOTIFICATION,
			 				copy(mFart, false, false));
			 	} catch (IOException e) {
					e.printStackTrace();
					// Passed on, so the caller says the notification sound was not set.
					throw e;
				}
			}
			
			
			/**
			 * Failures are only printed, so a caller cannot tell whether the alarm was saved.
			 */
			public void saveAlarm(Fart fart){
				try {
					copy(fart, true, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	 
			public void saveFavorite(String appName, String fileName, Integer rawID){
				
			}
			
			   /**
			    * Shows the toast at the top centre, 100 pixels down.
			    */
			   public void displayToastMessage(String message) {
				    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
				    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
				    toast.show();
			   }
}
