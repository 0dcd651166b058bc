// Stand-in for us.feras.mdv.MarkdownView (the MarkdownView library, not served on Maven Central): a
// WebView used from layouts. Its callers turn markdown into HTML themselves (markdownj) and show it
// with loadDataWithBaseURL, so it adds nothing to WebView.
package us.feras.mdv;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MarkdownView extends WebView {

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
