/*
 * Modal dialog that shows the web page at the given URL in a WebView, with a single OK button that
 * closes it. The constructor builds the views and starts loading the page at once, and neither the
 * back key nor an outside touch closes the dialog.
 */
package com.evsania.hcreditlow.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evsania.hcreditlow.R;

public class CreditDialog extends Dialog {

	private TextView titleView;
	private TextView okButton;
	private String url;
	private WebView detailView;

	public CreditDialog(Context context, String url) {
		super(context, R.style.SystemDialog);
		this.url = url;
		initViews();
		loadUrl();
	}

	private void initViews() {
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_credit);
		// Only the OK button closes the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		titleView = (TextView) this.findViewById(R.id.dialog_title);
		okButton = (TextView) this.findViewById(R.id.dialog_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		detailView = (WebView) this.findViewById(R.id.dialog_detail);

        WebSettings settings = detailView.getSettings();

        // JavaScript is enabled for the loaded page.
        settings.setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser. Field initializers run before the constructor body, so both client fields
        // are already set here.
        detailView.setWebViewClient(webViewClient);
		detailView.setWebChromeClient(webChromeClient);
		detailView.requestFocus();
	}

	void loadUrl() {
       detailView.loadUrl(url);
	}


	void dismissDialog() {
		dismiss();
	}

	/**
	 * Both overrides only pass through to the default behaviour.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {
	};

}
