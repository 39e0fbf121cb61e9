// Replacement for ksoap2-android's SoapEnvelope, written for WebService: a SOAP 1.1 envelope that
// writes its outgoing body and reads the body of the reply.
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The first element of the reply's Body, as a SoapObject. */
    public Object bodyIn;
    /** The request, written as the only element of the Body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }

    /** Writes the whole envelope around bodyOut. */
    public String write() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + ((SoapObject) bodyOut).toXml()
                + "</soap:Body></soap:Envelope>";
    }

    /** Takes the first element inside the reply's Body as bodyIn. */
    public void parseBody(Element envelope) {
        Node body = envelope.getElementsByTagNameNS(ENV, "Body").item(0);
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                bodyIn = SoapObject.fromElement((Element) n);
                return;
            }
        }
    }
}
