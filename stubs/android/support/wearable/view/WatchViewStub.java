// Stand-in for the wearable support library's WatchViewStub: when attached to its window it
// inflates the layout that its XML names in rectLayout into itself, then tells its listener.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
    private final int layoutId;
    private OnLayoutInflatedListener listener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutId = attrs.getAttributeResourceValue(null, "rectLayout", 0);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(layoutId, this);
            if (listener != null) {
                listener.onLayoutInflated(this);
            }
        }
    }

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }
}
