/*
 * Uploads a recorded audio file to a server as a multipart POST, registers it through
 * WebService.addFart, saves the submission in settings, then shows share, vote and dismiss
 * buttons. onCreate reads the file path, file name, user name, fart name and unique id from the
 * launching intent's extras and starts AddFart at once, so the extras must be set before launch.
 * AddFart's background step uses the outer fields, including the connection in conn, and sets
 * fartID. onPostExecute then uses fartID to choose the message and the buttons. vote and
 * tellFriend both build the same vote page address from that id.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.utility.SettingsHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAudio extends Activity {

	private String Tag = "UPLOADER";
	
	private String yourName;
	private String fartName;
	private String fileName;
	
	private String uniqueID;
	
	/**
	 * Default source path. onCreate replaces it with the "filepath" extra whenever any extras are
	 * present, and it becomes null if that key is absent.
	 */
	private String exsistingFileName = "/sdcard/uploader/data/testfile";

	private String urlString = "http://uploads.example/upload_audio.php";

	/**
	 * Parts of the multipart body. Each part starts with two hyphens plus the boundary, and the
	 * body ends with the boundary followed by two more hyphens.
	 */
	private String lineEnd = "\r\n";
	private String twoHyphens = "--";
	private String boundary = "*****";
	/**
	 * Opened in AddFart.doInBackground and used there again, after the request body is closed, to
	 * read the server reply.
	 */
	HttpURLConnection conn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.upload_layout);
		
		Bundle extras = getIntent().getExtras(); 
		
		// Without extras, every field except the default path stays null and the upload still
		// starts.
		if (extras != null) {
		    this.exsistingFileName = extras.getString("filepath");
		    this.fileName = extras.getString("filename");
		    this.yourName = extras.getString("name");
		    this.fartName = extras.getString("fartname");
		    this.uniqueID = extras.getString("keyuniqueid");
		    
		    Log.d("uniqueID", this.uniqueID);
		    
		}
		
		
		// Started after setContentView because onPostExecute looks up views from upload_layout.
		AddFart addFart = new AddFart();
		addFart.execute();
		
	}

	/**
	 * Hands the vote page for fartID to whatever app handles ACTION_VIEW. The id is appended as
	 * is, without escaping.
	 */
	public void vote(String fartID) {
		//FartOfTheMonth vote page
		String url = "http://app.example/fartofthemonth/vote.aspx?id=" + fartID;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	/**
	 * Offers a plain-text message with the vote link through a chooser, so the user picks the app
	 * that sends it.
	 */
	public void tellFriend(String fartID) {
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_TEXT, "I submitted my fart to be featured on FartDroid." 
	    								+ "\n\nPlease Vote for me. \n" 
	    								+ "http://app.example/fartofthemonth/vote.aspx?id=" + fartID);
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Vote 4 ME");
	    startActivity(Intent.createChooser(sendIntent, "Share"));	
	}
	
	/**
	 * Runs in order: file upload, logging the server reply, SOAP registration, then the local
	 * record. It always returns null; the registration result is kept in fartID for the button
	 * handlers, and stays null when the upload failed.
	 */
	private class AddFart extends AsyncTask<Void,Void,String[]>
	{
		/**
		 * Set in doInBackground and read on the UI thread in onPostExecute and in the click
		 * handlers. It stays null when the upload throws. Otherwise it holds what
		 * WebService.addFart returns, which is an empty string when that call fails.
		 */
		String fartID;
		
		@Override
		protected String[] doInBackground(Void... params)
		{
			Log.e(Tag, "Inside second Method");
	        
	        try
	        {
	            // Any failure from here to the closing boundary, such as a missing file or no
	            // network, goes to the catch and ends the task before registration.
	            FileInputStream fileInputStream = new FileInputStream(new File(
	                    exsistingFileName));
	              
	            URL url = new URL(urlString);
	             
	            conn = (HttpURLConnection) url.openConnection();
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setUseCaches(false);
	 
	            conn.setRequestMethod("POST");
	             
	            conn.setRequestProperty("Connection", "Keep-Alive");
	            // The boundary given here must be the same one written around the file part below,
	            // or the server cannot split the body.
	            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
	             
	            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	 
	            dos.writeBytes(twoHyphens + boundary + lineEnd);
	             
	            // The part header carries the full local path as the filename.
	            dos.writeBytes("Content-Disposition: post-data; name=uploadedfile;filename="
	                            + exsistingFileName + lineEnd);
	             
	            dos.writeBytes(lineEnd);
	 
	            Log.e(Tag,"Headers are written");
	 
	            // first chunk holds everything available, later chunks at most maxBufferSize
	            int bytesAvailable = fileInputStream.available();
	 
	            int maxBufferSize = 1000;
	            // For a 2500-byte file with all bytes available, the buffer is 2500 bytes and the
	            // first read takes the whole file. The next available() is 0, so bufferSize
	            // becomes 0, read returns 0 and the loop ends.
	            int bufferSize = bytesAvailable;
	            byte[] buffer = new byte[bufferSize];
	 
	            // read file and write it into form...
	            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	 
	            // Ends when read returns 0, once available() reaches 0, or -1 at end of file.
	            while (bytesRead > 0)
	            {
	                dos.write(buffer, 0, bufferSize);
	                bytesAvailable = fileInputStream.available();
	                bufferSize = Math
	                                .min(bytesAvailable, maxBufferSize);
	                bytesRead = fileInputStream.read(buffer, 0,bufferSize);             
	            }
	             
	            // send multipart form data necesssary after file
	            // data...
	            dos.writeBytes(lineEnd);
	            // The boundary plus two trailing hyphens tells the server that no parts follow.
	            dos.writeBytes(twoHyphens + boundary + twoHyphens
	                            + lineEnd);
	 
	            Log.e(Tag,"File is written");
	            fileInputStream.close();
	            dos.flush();
	            // Closing the stream completes the request body. The reply is read from the same
	            // connection afterwards.
	            dos.close();
	          }
	          catch (Exception e)
	          {          
	        	  e.printStackTrace();
	        	  // Nothing was sent, so the fart is neither registered nor recorded.
	        	  return null;
	          }
	        
	        // The reply is only logged; an IOException while reading it does not stop
	        // registration.
	        try
	        {
	          //Reading response from the server
	          if (conn != null)
	          {
	            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            String line;
	            while ((line = rd.readLine()) != null)
	            {
	                Log.e("Dialoge Box", "Message: " + line);
	                  
	            }
	            rd.close();
	          }
	        }
	        catch (IOException ioex)
	        {
	            Log.e("MediaPlayer", "error: " + ioex.getMessage(), ioex);
	        }
	        
			WebService ws = new WebService();
			
			// Reached only after the upload succeeded, because the catch above returns. It sends
			// the bare file name, not the local path.
			fartID = ws.addFart(fartName, yourName, uniqueID, fileName);
			
			// Runs even when addFart returned an empty id. The fart name is what gets stored under
			// the key "fileName".
			recordFartSubmissionDetails(fartName);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(final String[] details)
		{
				TextView uploadMessage = (TextView) findViewById(R.id.uploadMessage);
				// The success text is set first and replaced just below when fartID is null, so
				// only an upload failure shows the error text.
				uploadMessage.setText("Your fart has been successfully uploaded." +
						"\n\nIn order to be featured on FartDroid your fart will have to be voted into the top " +
						"10! \n\nTell your friends to vote for your fart.");
				if (fartID == null) {
					uploadMessage.setText("Your fart could not be uploaded. Please try again later.");
				}
				
				
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				
				Button shareFart = (Button) findViewById(R.id.shareFart);
				// Share and vote are hidden only when fartID is null. Their handlers read fartID
				// when clicked.
				shareFart.setVisibility(fartID == null ? Button.GONE : Button.VISIBLE);
				shareFart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tellFriend(fartID);						
					}
				});
				
				Button voteFart = (Button) findViewById(R.id.voteFart);
				voteFart.setVisibility(fartID == null ? Button.GONE : Button.VISIBLE);
				voteFart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vote(fartID);						
					}
				});				
				
				Button dismiss = (Button) findViewById(R.id.dismiss);
				// Dismiss is shown in both outcomes, so the user can always leave. finish closes
				// this activity.
				dismiss.setVisibility(Button.VISIBLE);
				dismiss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();						
					}
				});				
		}

		/**
		 * Adds {fileName, month} to the end of the "fart_submissions" JSON array in settings.
		 * The caller passes fartName here. Time.month counts from 0, so January is stored as 0.
		 */
		private void recordFartSubmissionDetails(String fileName) {

			// Built for the device's current time zone, so the stored month is the local one.
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();
			
			int month = today.month;
			
			JSONObject json = new JSONObject();
			try {
				json.put("fileName", fileName);
				json.put("month", month);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONArray jsonArray;
			// The stored value is JSON array text. The empty default means nothing was submitted
			// yet.
			String fartSubmissions = SettingsHelper.getString(getApplicationContext(), "fart_submissions", "");
			
			try {
				jsonArray = new JSONArray();
				
				// A value of length 0 or 1 counts as no stored array. A longer value that does not
				// parse as a JSON array throws, the catch logs it, and nothing is saved.
				if (fartSubmissions.length() > 1) {
					jsonArray = new JSONArray(fartSubmissions);
				}
				
				jsonArray.put(json);
				
				// Rewrites the whole array each time, so entries build up in submission order.
				SettingsHelper.setString(UploadAudio.this, "fart_submissions", jsonArray.toString());				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
