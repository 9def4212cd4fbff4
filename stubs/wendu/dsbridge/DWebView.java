package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for DSBridge's DWebView (the wendu.dsbridge JavaScript-bridge WebView). The project
 * uses only WebView's own methods on it, so it is a plain WebView with the two constructors that
 * code and layout inflation call.
 */
public class DWebView extends WebView {

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
