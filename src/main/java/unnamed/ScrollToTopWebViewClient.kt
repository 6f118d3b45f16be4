/*
 * Scrolls each web page back to the top-left once it finishes loading.
 */
package unnamed

import android.webkit.WebView
import android.webkit.WebViewClient

class ScrollToTopWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        view?.scrollTo(0, 0)
    }
}
