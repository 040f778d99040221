/*
 * Full-screen activity that shows a remote page in a WebView and sends store, video and marked
 * links out to other apps. onCreate initializes the AdcController SDK, builds one reusable alert,
 * enables JavaScript with a bridge named AndroidCommand, installs WebViewClientLink and loads the
 * URL from a string resource. The web view client and the activity share two fields: dialog, the
 * loading spinner, and failingURL, the last URL that failed; the reload menu item and the
 * JavaScript retry both use them. The back key walks web history before offering to quit, and SDK
 * network failures are posted through handler to show the alert.
 */
package app.Cydalin;

import activity.setting.setting2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dorvalio.app.cydalin.R;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.AdcConversionSendWatchdog;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.exception.AdcSecurityException;
import net.talterel.sdk.listener.AdcNetworkNotifyListener;
import net.talterel.sdk.listener.AdcPointReceiveListener;
import net.talterel.sdk.listener.AdcXMLRequestListener;

/**
 * The Adc listener interfaces are how the SDK reports XML request results, network reachability
 * and point assignments back to this activity.
 */
public class featured extends BaseActivity implements View.OnClickListener,Runnable,AdcXMLRequestListener,AdcNetworkNotifyListener ,AdcPointReceiveListener,View.OnFocusChangeListener{

	String text;
	InputMethodManager imm;
	SharedPreferences pref;
	int displayWidth,displayHeight;
	float scaledDensity,density;
	int editTextOpenFlag;
	/**
	 * Loading spinner owned by WebViewClientLink. It is non-null from onPageStarted until the page
	 * finishes or fails, so onOptionsItemSelected treats non-null as a load in progress.
	 */
	private ProgressDialog dialog;
	int flipperFlag;
	WebView webview;
	/**
	 * URL of the last load that failed, set by onReceivedError; the reload menu item and retry()
	 * load it again instead of the error page.
	 */
	String failingURL;
	Uri uri;
    int imgFlag = 0;
    int flag = 0;
    private AlertDialog alert;
    /**
     * Created on the thread that builds the activity, the main thread, so runnables posted here
     * may touch views and dialogs.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature( Window.FEATURE_NO_TITLE);
		// Has to come after requestWindowFeature, which Android refuses once the content view is
		// set.
		setContentView(R.layout.featured);

        // If initialize throws the security exception, only the trace is printed and setup goes
        // on.
        try {
            // 必ず一番最初にインステンス化
            AdcController.initialize(this);
        } catch (AdcSecurityException ex) {
// エラー処理
            ex.printStackTrace();
        }

        AdcController.isInstance();
        // One dialog with an OK button, reused by all three SDK failure callbacks; they only
        // change its message before showing it.
        alert = new AlertDialog.Builder(this).setPositiveButton("OK", null).create();
        //------------ for display resolution ---------------------

       	WindowManager windowmanager;
       	windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();
        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();
        // Height over width, an aspect ratio, not pixel density.
        density = (float)displayHeight/(float)displayWidth;
        webview = (WebView) findViewById(R.id.featured_webView);
        webview.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach JavaScriptInterface under the name AndroidCommand, e.g.
        // AndroidCommand.retry().
        webview.addJavascriptInterface(new JavaScriptInterface(this), "AndroidCommand");
		webview.setWebViewClient(new WebViewClientLink());

         // The client is set before this load, so the first page already gets the spinner and the
         // link routing.
         webview.loadUrl(getString(R.string.featured_url_honban));


	}

    public void onFocusChange(View view, boolean focus) {
		
	}
///////////////////////////  setting ////////////////////////////////////////////////////-
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	menu.clear();
    	if(flipperFlag == 0){
    		menu.add(0,0,0,getString(R.string.Menu_4)).setIcon(android.R.drawable.ic_menu_rotate);
    		menu.add(0,1,0,getString(R.string.setting_1)).setIcon(android.R.drawable.ic_menu_manage);
    	}

    	return true;
    }

   @Override
    public void onClick(View view) {
   }

    /**
     * Back goes one step back in web history when there is one; on the first page it asks whether
     * to quit instead. Back is always reported as handled, while other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 		boolean wakeup = false;
        // 戻るボタンを押下

 		if ((keyCode == KeyEvent.KEYCODE_BACK)  && webview.canGoBack()) {
 		    webview.goBack();
   			wakeup = true;
 		} else if(keyCode == KeyEvent.KEYCODE_BACK){
 			wakeup = true;

			try {
				AlertDialog dialog = new AlertDialog.Builder(this) 
				.setTitle("Cydalin")
				.setMessage(getString(R.string.Menu_3))
                .setPositiveButton(getString(R.string.Menu_6), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
				        Intent intent = new Intent();
				        // The caller that started this activity for a result gets RESULT_OK with
				        // IS_ALL_FINISH set to YES_ALL_FINISH.
				        intent.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
				        setResult(Activity.RESULT_OK, intent);
						finish();						
					}
                }).setNegativeButton(getString(R.string.Setting_withdraw_2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
				dialog.show();
			} catch (Exception e) {
				// ダイアログを表示するのに失敗しても何もしない
			}
		}        
		if(!wakeup) 
			return super.onKeyDown(keyCode, event);
		else
	        return true;
    }
    
    /**
     * Shows the same quit dialog as onKeyDown, but without checking web history first.
     */
    public void onBackPressed() {
		AlertDialog dialog = new AlertDialog.Builder(this) 
		.setTitle("Cydalin")
		.setMessage(getString(R.string.Menu_3))
        .setPositiveButton(getString(R.string.Menu_6), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
		        Intent intent = new Intent();
		        intent.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
		        setResult(Activity.RESULT_OK, intent);
				finish();						
			}
        }).setNegativeButton(getString(R.string.Setting_withdraw_2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
		dialog.show();
    }
    
  		
	/**
	 * Item 0 reloads the current page while a spinner is up or no load has failed yet; otherwise
	 * it loads failingURL. So after an error has put error.html on screen, the item retries the
	 * page that failed rather than reloading the error page. Item 1 opens setting2 with request
	 * code 2. Every path returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
	     case 0:
   			if(dialog!=null||failingURL==null){
   				webview.reload(); 
			}
			else{
				webview.loadUrl(failingURL);
	             return true;
			}
			break;

	     case 1:
			 Intent intent2 = new Intent(this,setting2.class);
			 startActivityForResult(intent2, 2);
			 return true;
		 default:

	       }
	     return true;
	}

	/**
	 * Static, so it needs only a Context; onReceivedError passes the web view's context.
	 */
	public static void showNetworkAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_1))
                .setMessage(context.getString(R.string.dialog_2))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
    @Override
    protected void onPause() {
        super.onPause();

        // The watchdog is started on every pause and stopped again in onResume, so within this
        // activity it runs from pause to resume.
        Log.d("[Talterel]", "Talterel onPause");

//  必須処理 AdcConversionSendWatchdog
        AdcConversionSendWatchdog.start();

    }

    protected void onResume() {
        super.onResume();
        Log.d("[Talterel]", "Talterel onResume");

//          必須処理
        AdcConversionSendWatchdog.stop();
    }

	public void run() {
		
	}
    public void finish(){
         super.finish();
    }
  //webview controller    
  public class JavaScriptInterface {
          Context con;
          public JavaScriptInterface(Context c) {
              con = c;
          }
  
          /**
           * Without this annotation, API 17 and later hide the method from page scripts.
           * failingURL is still null if no load has failed.
           */
          @JavascriptInterface
          public void retry()
          { 
        	  // JavaScript calls this on a thread of its own, and the web view takes calls on the
        	  // UI thread only.
        	  handler.post(new Runnable() {
        		  public void run() {
        			  webview.loadUrl(failingURL);
        		  }
        	  });
          }
          
      }
    public class WebViewClientLink extends WebViewClient {
    	/**
    	 * Starts with no spinner recorded in the shared dialog field.
    	 */
    	public WebViewClientLink() {
    		dialog = null;
    	}
        
        /**
         * Loads failingURL directly on the calling thread, unlike retry(), which posts through
         * handler.
         */
        public void Retry()
        { 
      	  webview.loadUrl(failingURL);
        }
        
        /**
         * Callers check dialog for null first. Clearing the field tells onOptionsItemSelected that
         * no load is in progress.
         */
        private void dismissDialog()
        {
        	dialog.dismiss();
        	dialog = null;
        }  
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A spinner left from a load that has not finished yet is closed first, so at most one
            // is ever on screen.
            if(dialog!=null)
                dismissDialog();
            // Built from the web view's own context, so it belongs to this activity's window.
            dialog = new ProgressDialog(view.getContext());
            dialog.setMessage("Now Loading");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
      	  if(dialog!=null){
                dismissDialog();
      		      dialog = null;    		
            	}
          }

          @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Records the failure, then swaps in the bundled error.html asset and shows the
                // network alert. Loading the asset starts a new page, so onPageStarted shows a
                // fresh spinner that the asset's onPageFinished closes.
                if(dialog!=null){
                        dismissDialog();
            		}
                
                failingURL = failingUrl;

                String errorHtml ="file:///android_asset/error.html";
                  webview.loadUrl(errorHtml);
                showNetworkAlert(view.getContext());

          }

          /**
           * Returns true for every URL it hands to another app, so the web view does not load it,
           * and false for the rest. Rules are tried in order: overhttp anywhere in the URL, the
           * market scheme, YouTube, then store detail, search and developer pages.
           */
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url)
          {
              if(-1 != url.indexOf("overhttp")) {
                  webview.stopLoading();
                  //リダイレクト先URL
                  String new_url = url.replace("overhttp", "http");
                  //intant起動
                  Intent i =
                          new Intent(Intent.ACTION_VIEW,
                                  Uri.parse(new_url));
                  startActivity(i);
                  return true;
              }

              else if (url.startsWith("market://")) {
                  // URLの解析
                  try {
                      Pattern pat = Pattern.compile("details.id.(.*?)$",Pattern.DOTALL);
                      Matcher match = pat.matcher(url);
                      if (match.find()) {
                          String marketId = match.group(1);
                          Log.d("[TALTEREL]", "search marketId:"+ marketId);

                          // 配信さている広告のリスを取得
                          ArrayList<AdcAdData> list = AdcController.requestDataList();
                          // 配信さている広告と正しく判定できているかのチェック
                          for(int i=0; i<list.size(); i++) {
                              AdcAdData data = list.get(i);
                              // The first ad whose market id equals marketId wins, and its own
                              // link URL opens in place of the market URL.
                              if(marketId.equals(data.getMarketId())) {
                                  Log.d("[TALTEREL]", "data found:" + marketId + ",url:" + data.getLinkUrl());
                                  // リダイレクトURLをインテント起動
                                  Uri uri = Uri.parse(data.getLinkUrl());
                                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                  try {
                                      view.getContext().startActivity(intent);
                                  } catch (ActivityNotFoundException e) {
                                      /** 例外の待避 */
                                      Log.e("[TALTEREL ERROR]", e.getLocalizedMessage());
                                  }
                                  return true;
                              }
                          }
                          Log.d("[TALTEREL]", "data not found:" + marketId);
                      }
                  }catch (Exception e1) {
                      // Any exception in matching or in the SDK lookup is logged, and control
                      // falls through to open the market URL as it is.
                      Log.e("[TALTEREL ERROR]", e1.getLocalizedMessage());
                  }
                  //リダイレクト先URL
                  Uri uri = Uri.parse(url);
                  // インテント起動
                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  // Reached when no ad matched or the lookup failed. If no app can open the URL,
                  // the click is dropped, yet true is still returned.
                  try {
                      view.getContext().startActivity(intent);
                  } catch (ActivityNotFoundException e) {
                      /** 例外の待避 */
                  }
          return true;
              }

              else if (url.startsWith("http://www.youtube")||url.startsWith("http://youtube")||url.startsWith("https://youtube")||url.startsWith("https://www.youtube")) {
                  // リダイレクト先URL
                  Uri uri = Uri.parse(url);
                  // インテント起動
                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  // YouTube links, on either scheme and with or without www, open in another app.
                  try {
                      view.getContext().startActivity(intent);
                  } catch (ActivityNotFoundException e) {
                      /** 例外の待避 */
                  }
                  return true;
              }
              else if (url.startsWith("https://market.android.com/details")||url.startsWith("http://market.android.com/details")||url.startsWith("https://play.google.com/store/apps/details")||url.startsWith("http://play.google.com/store/apps/details")) {
                  String tmpUrl = "";
                  // URLの解析
                  Pattern pat = Pattern.compile("details.id.(.*?)$",Pattern.DOTALL);
                  Matcher match = pat.matcher(url);
                  if (match.find()) {
                      tmpUrl = "market://details?id=" + match.group(1);
                  }
                  if(tmpUrl != "") {
                      // This is the same capture the matcher found above; ads are compared against
                      // it as in the market branch.
                      String marketId = match.group(1);
                      // 配信さている広告のリストを取得
                      ArrayList<AdcAdData> list = AdcController.requestDataList();
                      // 配信さている広告と正しく判定できているかのチェック
                      for(int i=0; i<list.size(); i++) {
                          AdcAdData data = list.get(i);
                          if(marketId.equals(data.getMarketId())) {
                              Log.d("[TALTEREL]", "data found:" + marketId + ",url:" + data.getLinkUrl());
                              // リダイレクトURLをインテント起動
                              Uri uri = Uri.parse(data.getLinkUrl());
                              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                              try {
                                  view.getContext().startActivity(intent);
                              } catch (ActivityNotFoundException e) {
                                  /** 例外の待避 */
                                  Log.e("[TALTEREL ERROR]", e.getLocalizedMessage());
                              }
                              return true;
                          }
                      }
                      // リダイレクトURLをインテント起動
                      Uri uri = Uri.parse(tmpUrl);
                      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                      try {
                          view.getContext().startActivity(intent);
                      } catch (ActivityNotFoundException e) {
                          /** 例外の待避 */
                      }
                  }
                  return true;
              }
              else if (url.startsWith("https://market.android.com/search")||url.startsWith("http://market.android.com/search")||url.startsWith("https://play.google.com/store/search")||url.startsWith("http://play.google.com/store/search")) {
                  String tmpUrl = "";
                  // URLの解析
                  Pattern pat = Pattern.compile("search.q.(.*?)$",Pattern.DOTALL);
                  Matcher match = pat.matcher(url);
                  if (match.find()) {
                      tmpUrl = "market://search?q=" + match.group(1);
                  }
                  if(tmpUrl != "") {
                      String marketId = match.group(1);
                      // 配信さている広告のリストを取得
                      ArrayList<AdcAdData> list = AdcController.requestDataList();
                      // 配信さている広告と正しく判定できているかのチェック
                      for(int i=0; i<list.size(); i++) {
                          AdcAdData data = list.get(i);
                          if(marketId.equals(data.getMarketId())) {
                              Log.d("[TALTEREL]", "data found:" + marketId + ",url:" + data.getLinkUrl());
                              // リダイレクトURLをインテント起動
                              Uri uri = Uri.parse(data.getLinkUrl());
                              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                              try {
                                  view.getContext().startActivity(intent);
                              } catch (ActivityNotFoundException e) {
                                  /** 例外の待避 */
                                  Log.e("[TALTEREL ERROR]", e.getLocalizedMessage());
                              }
                              return true;
                          }
                      }
                      // リダイレクトURLをインテント起動
                      Uri uri = Uri.parse(tmpUrl);
                      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                      try {
                          view.getContext().startActivity(intent);
                      } catch (ActivityNotFoundException e) {
                          /** 例外の待避 */
                      }
                  }
                  return true;
              }
              else if (url.startsWith("https://market.android.com/developer")||url.startsWith("http://market.android.com/developer")||url.startsWith("https://play.google.com/store/apps/developer")||url.startsWith("http://play.google.com/store/apps/developer")) {
                  String tmpUrl = "";
                  // URLの解析
                  Pattern pat = Pattern.compile("developer.pub.(.*?)$",Pattern.DOTALL);
                  Matcher match = pat.matcher(url);
                  if (match.find()) {

                      tmpUrl = "market://search?q=pub:" + match.group(1);
                  }
                  if(tmpUrl != "") {
                      // Unlike the other branches, this one reads the ad list with getAdDataList
                      // instead of requestDataList.
                      String marketId = match.group(1);

                      // 配信さている広告のリストを取得
                      ArrayList<AdcAdData> list = AdcController.getAdDataList();
                      // 配信さている広告と正しく判定できているかのチェック
                      for(int i=0; i<list.size(); i++) {
                          AdcAdData data = list.get(i);
                          if(marketId.equals(data.getMarketId())) {
                              Log.d("[TALTEREL]", "data found:" + marketId + ",url:" + data.getLinkUrl());
                              // リダイレクトURLをインテント起動
                              Uri uri = Uri.parse(data.getLinkUrl());
                              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                              try {
                                  view.getContext().startActivity(intent);
                              } catch (ActivityNotFoundException e) {
                                  /** 例外の待避 */
                                  Log.e("[TALTEREL ERROR]", e.getLocalizedMessage());
                              }
                              return true;
                          }
                      }
                      // リダイレクトURLをインテント起動
                      Uri uri = Uri.parse(tmpUrl);
                      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                      try {
                          view.getContext().startActivity(intent);
                      } catch (ActivityNotFoundException e) {
                          /** 例外の待避 */

                      }
                  }
                  return true;
              }
              // Ordinary pages, and anything not matched above, load inside the web view.
              return false;
          }
      }

    /**
     * doInBackground sleeps for dispTime, always SHORT (800 ms), and returns 0; an interrupt cuts
     * the wait short and prints the trace.
     */
    public class QuickToastTask extends AsyncTask<String,Integer,Integer> {
        private static final int SHORT=800;
        private final Context context;
        private Toast toast;
        private int dispTime;
        public QuickToastTask(Context context,int msgResId) {
            this.context=context;
            this.dispTime=SHORT;
        }

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected Integer doInBackground(String... params) {
            try{
                Thread.sleep(dispTime);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer i){
        }
    }

    /**
     * Success is only logged.
     */
    @Override
    public void onAdcXMLRequestSucceful() {
        //レスポンスの内容を判定するメソッド
        Log.d("[Talterel]", "Talterel onAdcXMLRequestSucceful");

    }
    @Override
    public void onAdcXMLRequestTimeout(Exception e) {
        //レスポンスの内容を判定するメソッド
        Log.e("[Talterel]", "Talterel onAdcXMLRequestTimeout", e);

        // Posted through handler so the alert is shown on the main thread, whatever thread the SDK
        // calls from.
        handler.post(new Runnable(){
            @Override
            public void run() {
                // All three failure callbacks set the same network message; show() on an alert
                // that is already open does not add a second one.
                alert.setMessage(getResources().getText(R.string.talterel_list_view_error_dialog_msg_network));
                alert.show();

            }

        });
    }
    @Override
    public void onAdcXMLRequestError(Exception e) {
        Log.e("[Talterel]", "Talterel onAdcXMLRequestError", e);
        // ネットワークエラーをユーザーに通知。
        handler.post(new Runnable(){
            @Override
            public void run() {
                alert.setMessage(getResources().getText(R.string.talterel_list_view_error_dialog_msg_network));
                alert.show();
            }
        });
    }
    @Override
    public void onAdcRequestNotReachableStatusError() {
        // ネットワーク接続がない際にこのメソッドが呼ばれます。
        Log.d("[Talterel]", "##### onAdcRequestNotReachableStatusError");
        // Same alert and message as the two request failure callbacks.
        handler.post(new Runnable(){
            @Override
            public void run()
            {
                alert.setMessage(getResources().getText(R.string.talterel_list_view_error_dialog_msg_network));
                alert.show();
            }
        });
    }
    @Override
    public void onAdcPointAssignment(String articleId, float amount, int resAgain) {
        synchronized (this) {
        }
    }

}
