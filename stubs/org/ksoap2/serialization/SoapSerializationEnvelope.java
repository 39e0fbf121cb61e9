// Replacement for ksoap2-android's SoapSerializationEnvelope: the envelope WebService fills with
// its request object.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Kept for the caller; the request is always written in the .NET (ASMX) document style. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
