/*
 * Shows an about page in a WebView behind a progress dialog that closes once a page finishes
 * loading. Links are handled here: mailto links become an email intent built by GlobalConfig,
 * market links open in an app that handles them, and all other links load in the same view. The
 * page is loaded from a remote address when GlobalConfig reports a connection, and from a bundled
 * asset otherwise.
 */
package com.veltatia.workout.tablet.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;

public class AboutFragment extends Fragment {
	
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		WebView webView = (WebView) inflater.inflate (R.layout.about_new, container, false);
		
        // The dialog is indeterminate; onPageFinished dismisses it only while it is still showing,
        // so later page loads leave it alone.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.other_loading), true); 
		webView.setWebViewClient(new WebViewClient() {

		    @Override
		    public void onPageFinished(WebView view, String url) {
		        if(pd!=null && pd.isShowing()){
		            pd.dismiss();
		        }
		    }
		    
		    @Override
			public boolean shouldOverrideUrlLoading (WebView view, String url )  {
		    	  
	           if (url.startsWith("mailto:")) {

	        	   // The parsed address supplies the recipient, subject, body and cc for the email
	        	   // intent.
	        	   MailTo mt = MailTo.parse(url);
	        	   
	        	   Intent intent = GlobalConfig.newEmailIntent(mt.getTo(),
	        	     mt.getSubject(), mt.getBody(), mt.getCc());
	        	   startActivity(intent);
	        	   view.reload();
	           }else if (url.startsWith("market:")) {
	        	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	   startActivity(intent);
	        	   view.reload();
	           }else{
	        	   view.loadUrl(url);
	           }
	           // Returning true means the WebView never follows a link on its own; each case above
	           // decides what happens.
	           return true;
	    	}
		});
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		
		
		if (GlobalConfig.isConnected(getActivity())){
			webView.loadUrl("https://info.vendor.example/a6w/android/en");
		}else{
			webView.loadUrl("file:///android_asset/About/index.html");
		}
		
		
		return webView;
	}
}
