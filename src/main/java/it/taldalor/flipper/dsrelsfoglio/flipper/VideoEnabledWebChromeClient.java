package it.taldalor.flipper.dsrelsfoglio.flipper;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Full-screen HTML5 video for the article webviews: the video view takes the place of the
 * article (activityNonVideoView) inside activityVideoView until the video leaves full screen.
 * Console messages of the page go to the OnWriteConsoleListener.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface OnWriteConsoleListener {
		void onWriteConsole(String message);
	}

	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private VideoEnabledWebView webView;
	private OnWriteConsoleListener onWriteConsoleListener;
	private View videoView;
	private CustomViewCallback videoViewCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
	}

	public void setWebView(VideoEnabledWebView webView) {
		this.webView = webView;
	}

	public void setOnWriteConsoleListener(OnWriteConsoleListener onWriteConsoleListener) {
		this.onWriteConsoleListener = onWriteConsoleListener;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		videoView = view;
		videoViewCallback = callback;
		activityNonVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		if (videoView != null) {
			activityVideoView.setVisibility(View.GONE);
			activityVideoView.removeView(videoView);
			activityNonVideoView.setVisibility(View.VISIBLE);
			videoViewCallback.onCustomViewHidden();
			videoView = null;
			// the article goes on from where the video was opened
			webView.requestFocus();
		}
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		if (onWriteConsoleListener != null)
			onWriteConsoleListener.onWriteConsole(consoleMessage.message());
		return super.onConsoleMessage(consoleMessage);
	}
}
