/*
 * Calls one SOAP 1.1 operation, AddFart, on a web service through ksoap2 over HTTP. addFart packs
 * its four strings as request properties and sends them with the namespace plus the method name as
 * the SOAP action. It then reads the new id from the response. Every failure is caught and logged,
 * so callers get an empty string instead of an exception.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {
    		    
	public WebService() {
	}
	
	SoapObject result;
	String resultString;

	private final String NAMESPACE = "http://www.app.example/";
	private final String URL = "http://app.example/klovss/fartdroid.asmx";
	private final String SOAP_ACTION = "http://www.app.example/";
	public static final String METOD_ADD_FART = "AddFart";

	public String addFart(String fartname, String username, String uniqueid, String filename) {
		
		SoapObject request = new SoapObject(NAMESPACE, METOD_ADD_FART);
				
		request.addProperty("fartname", fartname);
		request.addProperty("username", username);
		request.addProperty("uniqueid", uniqueid);
		request.addProperty("filename", filename);
				
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// With dotNet true, ksoap2 writes the request in the form .NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		Log.d("webservice", "About to try");
		// Starts empty so every failure path returns "" rather than null.
		String fartID = "";
		try {	
			androidHttpTransport.call(SOAP_ACTION + METOD_ADD_FART, envelope);
			SoapObject body = (SoapObject) envelope.bodyIn;
			Log.d("webservice", body.toString());
			// Expects body → first property → first property to be a SoapObject with an "id"
			// field. Any other shape leaves fartID as "".
			SoapObject addFartResult = (SoapObject) body.getProperty(0);
		    Object fart = addFartResult.getProperty(0);
		    Log.d("Property", fart.toString());
		    if (fart instanceof SoapObject) {
	            fartID = ((SoapObject) fart).getProperty("id").toString();
		    }

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fartID;
	}
	
}
