/*
 * Robolectric tests that call shared helpers directly and check what each returns or does:
 * repairing text that was decoded with the wrong charset, reporting cameras from system features,
 * text to speech, and an HTTP DELETE that carries a body. The text-to-speech test plays the
 * engine's init callback by hand, so each language check happens only when the test fires it. The
 * DELETE test runs a local HTTP server that records the method and body of each request it
 * receives.
 */
package com.norberio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;

import com.norberio.common.helpers.CameraHelper;
import com.norberio.common.helpers.TextToSpeechHelper;
import com.norberio.common.http.HttpDeleteWithBody;
import com.norberio.common.utils.EncodingUtils;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The helpers that the app does not call: each public call gives its result. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void encodingIsRepairedOnlyWhenTheBytesAreValidUtf8() {
        // Read as bytes, Ã (0xC3) and © (0xA9) form valid UTF-8 for é, so they are decoded again;
        // plain ASCII is left as it is.
        assertEquals("café", EncodingUtils.fixEncoding("cafÃ©"));
        assertEquals("plain ascii", EncodingUtils.fixEncoding("plain ascii"));
        assertTrue(EncodingUtils.isValidUTF8Encoding("plain ascii"));
        // The bytes EF BB BF are valid UTF-8 for U+FEFF, so the byte order mark is kept as a
        // character, not dropped.
        assertTrue(EncodingUtils.isValidUTF8Encoding("\u00ef\u00bb\u00bfbom"));
        assertEquals("\ufeffbom", EncodingUtils.fixEncoding("\u00ef\u00bb\u00bfbom"));
        // A lead byte 0xC3 at the end has no following byte, so the check fails and fixEncoding
        // returns the text unchanged.
        assertFalse(EncodingUtils.isValidUTF8Encoding("cut off \u00c3"));
        assertEquals("cut off \u00c3", EncodingUtils.fixEncoding("cut off \u00c3"));
        // 0xA9 on its own is a continuation byte with no lead byte before it, which is invalid.
        assertFalse(EncodingUtils.isValidUTF8Encoding("stray \u00a9 byte"));
    }

    @Test
    public void theCamerasAreThoseTheDeviceHas() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the back camera feature is set, so each helper just reports its own feature flag.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        assertTrue(CameraHelper.hasBackCamera(context));
        assertFalse(CameraHelper.hasFrontCamera(context));
    }

    /**
     * One object is both the Context the helper needs and the listener it reports to, and it
     * records each callback in the order received.
     */
    static class Listener extends ContextWrapper implements TextToSpeechHelper.TextToSpeechListener {
        final List<String> calls = new ArrayList<String>();

        Listener() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void TextToSpeechInitialized() {
            calls.add("initialized");
        }

        @Override
        public void LangNotSupported() {
            calls.add("not supported");
        }
    }

    @Test
    public void textToSpeechReportsItsLanguageThenSpeaksAndShutsDown() {
        Listener listener = new Listener();
        // French was never made available, so a successful init still reports the language as not
        // supported.
        new TextToSpeechHelper(listener, Locale.FRENCH);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        // With UK added as available, the same successful init reports initialized, after the
        // French result.
        TextToSpeechHelper helper = new TextToSpeechHelper(listener, Locale.UK);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(List.of("not supported", "initialized"), listener.calls);

        helper.speakOut("pull my finger");
        assertEquals("pull my finger", tts.getLastSpokenText());
        // Speaking flushes the queue, so a new phrase replaces anything still waiting to be
        // spoken.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
        helper.shutDown();
        assertTrue(tts.isShutdown());
    }

    @Test
    public void aDeleteCarriesItsBody() throws Exception {
        List<String> seen = new ArrayList<String>();
        // Port 0 lets the system pick a free port, which the request then reads from the server
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            seen.add(exchange.getRequestMethod() + " " + body);
            // A length of -1 sends the 204 with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            HttpDeleteWithBody delete = new HttpDeleteWithBody("http://127.0.0.1:" + server.getAddress().getPort() + "/item");
            delete.setEntity(new StringEntity("{\"id\":7}"));
            assertEquals(204, new DefaultHttpClient().execute(delete).getStatusLine().getStatusCode());
        } finally {
            server.stop(0);
        }
        // The check runs after the server has stopped, once the handler has recorded the request.
        assertEquals(List.of("DELETE {\"id\":7}"), seen);
    }
}
