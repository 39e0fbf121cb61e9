// Stand-in for Google Play services' MessageApi. What is sent is kept in sent, as
// "<node id> <path>", for a run to read; the listeners are kept but nothing arrives on this side.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageApi {
    public final List<String> sent = new CopyOnWriteArrayList<String>();
    public final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        sent.add(nodeId + " " + path);
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }

    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public interface SendMessageResult extends Result {
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
