/*
 * Wraps a TextToSpeech engine and reports the result of its asynchronous start-up to the creating
 * context, which must implement TextToSpeechListener or the cast throws. On a successful start the
 * locale is applied, and the listener hears either that speech is ready or that the language is
 * unsupported. speakOut and shutDown use the same engine instance.
 */
package com.norberio.common.helpers;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

//to run use toSpeechHelper =  new TextToSpeechHelper(context, this.localeToUse);

public class TextToSpeechHelper {
	
	TextToSpeechListener mCallback;
	private TextToSpeech.OnInitListener txtToSpeechInitListener;
	private Boolean isInitialized = false;
	private TextToSpeech tts;
	    
	    public TextToSpeechHelper(Context context, Locale locale){
	    	
	    	mCallback = (TextToSpeechListener) context;
	        this.txtToSpeechInitListener = new TextToSpeech.OnInitListener(){
	        	
	    		@Override
	    		public void onInit(int status){

	    			if(status == TextToSpeech.SUCCESS) {
	    				// Set on any successful start, even when the locale then turns out to be
	    				// unsupported.
	    				isInitialized = true;
	    				int result = tts.setLanguage(locale);
	    				// Both missing voice data and an unsupported language are reported the
	    				// same way through LangNotSupported.
	    				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
	    					Log.e("TTS", "This Language is not supported");
	    					mCallback.LangNotSupported();
	    				}
	    				else{
	    					mCallback.TextToSpeechInitialized();
	    				}
	    				
	    			}
	    		}
	        };
			
			tts = new TextToSpeech(context, this.txtToSpeechInitListener);
	    }

	  
	    public void speakOut(String text) {
	 
	        // QUEUE_FLUSH drops whatever is still queued or speaking, so only the latest text is
	        // heard.
	        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	    }
	    
	    public void shutDown(){
	    	if (tts != null){
	    		// Stopping first cuts off current speech before the engine is released.
	    		tts.stop();
	    		tts.shutdown();
	    	}
	    }
	    
	    //callback for text to speech initialization results
	    public interface TextToSpeechListener {
	        public void TextToSpeechInitialized();
	        public void LangNotSupported();
	    }
}
