/*
 * Creates a check-in at coordinates passed in through the intent, with a name the user must type,
 * an optional description and an optional photo, shown over a map centred on the user's position.
 * onCreate reads the display size, the id and the coordinates. onResume rebuilds the location
 * overlay each time the activity returns. The photo button leads through setPhoto and
 * onActivityResult to selectedBitmap, which uri2bmp decodes. The check-in button checks the name,
 * then posts the form and uploads the photo on a worker thread; once a chkid comes back, a dialog
 * ends the activity with RESULT_OK.
 */
package activity.spot;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.Cydalin.CydalinActivity;
import app.Rennomex.network.HttpMultipartRequest;
import app.Rennomex.network.network;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

/**
 * Listens to its own buttons; onClick compares the view it gets with the camera and check-in
 * fields.
 */
public class spot4 extends MapBaseActivity implements View.OnClickListener{

	/**
	 * Created on the UI thread in onCreate; the check-in worker posts its button and dialog
	 * updates through it, so they run where views may be touched.
	 */
	Handler guiThreadHandler;
	SharedPreferences pref;

	static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	TextView headerText,checkinDate,checkinAddress;
	Button clearBtn,checkinBtn,spotImgBtn,cameraBtn,moreBtn;//画面用ボタン
	/**
	 * Both fields are editable: checkinName becomes the check-in title and must not be empty, and
	 * checkinDetail is sent as its text.
	 */
	EditText checkinDetail,checkinName;
	LayoutInflater inflater;
	/**
	 * Screen size in pixels, read in onCreate. density holds their height-to-width ratio, not the
	 * display's pixel density.
	 */
	int displayWidth,displayHeight;
	float density;
	
	LinearLayout.LayoutParams editTextParam;
	LinearLayout editTextFirstLayout,editTextOpenLayout;
	
	LinearLayout detailLayout;
	LinearLayout.LayoutParams mapLayoutParam;
	
	/**
	 * Request codes that route results in onActivityResult: 0 for a gallery pick, 999 for a camera
	 * shot.
	 */
	static final int REQUEST_GALLERY = 0;
	static final int REQUEST_CAMERA = 999;

	MapController controller;
	MyLocationOverlay myLocationOverlay;
	protected String bestProvider;
	int locationFlag = 0;
	/**
	 * Set in setPhoto just before the camera is launched, then decoded in onActivityResult once
	 * the shot is saved there.
	 */
	private Uri mImageUri;
	LinearLayout nextlayout;
	checkinStatus[] c;
	checkinAdapter cadapter;
	List<checkinStatus> list;
	ListView checkin_list,spot_list;
	int mapFlag;
	int flipperFlag;
	/**
	 * Photo for the next check-in, null when none is chosen; written on the UI thread and read and
	 * cleared on the worker thread.
	 */
	Bitmap selectedBitmap = null;
	/**
	 * Latitude and longitude in degrees from the intent, sent as chklat and chklng.
	 */
	double X,Y;
	GeoPoint point;
	
	int[] chkid;
    String names[],addresses[],lats[],lngs[];
	
    //フリップ用
    Animation inFromRightAnimation,inFromLeftAnimation;
    Animation outToLeftAnimation,outToRightAnimation;
    ViewFlipper 	viewFlipper; 
    
	URL[] imgUrl;
	int x;
	int y;
	int chkinId;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      
      // requestWindowFeature has to run before setContentView below, or the platform throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      WindowManager  windowmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	  Display disp = windowmanager.getDefaultDisplay();
	  displayWidth = disp.getWidth();
	  displayHeight = disp.getHeight();
	  
	  // Casting before dividing keeps the fraction: an 800 x 480 screen gives 800 / 480 =
	  // 1.666..., where integer division would give 1.
	  density = (float)displayHeight / displayWidth;
	  
	  guiThreadHandler = new Handler();
	  pref = this.getSharedPreferences("Cydalin", MODE_PRIVATE);
	  
	  this.setContentView( R.layout.spot_4 );
	   
      checkinName = (EditText)findViewById(R.id.spot_name);
      
      checkinDetail = (EditText)findViewById(R.id.checkin_edit);
      cameraBtn = (Button)findViewById(R.id.spot_img);
	  cameraBtn.setOnClickListener(this);
      
      checkinBtn = (Button)findViewById(R.id.checkinBtn);
      checkinBtn.setOnClickListener(this);


      detailLayout =  (LinearLayout)findViewById(R.id.checkin_detail_layout);
      
      clearBtn = (Button)findViewById(R.id.clearBtn);
      clearBtn.setOnClickListener(this);
      
      mapLayoutParam = new LinearLayout.LayoutParams(WC, WC);
      mapFlag = 0;
      
      //spot情報を受け取る
      Intent intent = getIntent();
      chkinId = intent.getIntExtra("id",0);
      // Each falls back to the field's current value, which on a fresh instance is 0.0.
      X = intent.getDoubleExtra("X", X);
	  Y = intent.getDoubleExtra("Y", Y);
	}
	@Override
    public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onStart()
	{
		super.onStart();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Everything below runs on every resume, including the first, so the map state is rebuilt
		// rather than kept.
		MapView mapview = (MapView) findViewById(R.id.map);
		mapview.requestLayout();

		controller = mapview.getController();
	
		//zoomlevel固定
		controller.setZoom(15);
		
		// Removes the overlay left by the previous resume so one location overlay stays on the
		// map; on the first resume the field is still null and nothing matches.
		mapview.getOverlays().remove(myLocationOverlay);
		myLocationOverlay = new MyLocationOverlay(this.getApplicationContext(), mapview);
		// Calls the overlay's listener callback directly with the network provider name before
		// enableMyLocation starts updates.
		myLocationOverlay.onProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        myLocationOverlay.enableMyLocation();
          
        //現在地に移動
        myLocationOverlay.runOnFirstFix(new Runnable() {
            public void run() {
                controller.animateTo(myLocationOverlay.getMyLocation());
            }
        });
        
        mapview.getOverlays().add(myLocationOverlay);
        mapview.invalidate();
        
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		// onResume always runs before onPause, so the overlay exists here, and the next onResume
		// creates a new one.
		myLocationOverlay.disableMyLocation();
	}
	
	@Override
	public void onClick(View v) 
	{
	    if(v == cameraBtn)//ボタンクリック
	    {
		   this.setPhoto();
	    }
	    else if(v == checkinBtn)//チェックインボタン　クリック
	   	{
	    	// Only a zero-length name is refused; a name made only of spaces has length above 0
	    	// and is posted.
	    	if(checkinName.getText().toString().length() < 1)//名前が空
		   	    {
		   	    	 // The dialog only informs: its button does nothing and the user stays on the
		   	    	 // form.
		   	    	 new AlertDialog.Builder(this).setTitle("Cydalin").setMessage(getString(R.string.Spot_3)).setPositiveButton(getString(R.string.Spot_4),new AlertDialog.OnClickListener(){
		   	    		@Override
		   	    		public void onClick(DialogInterface dialog,int which){
		   	    		//OKボタンクリック処理
		   	    		 }
		   	    	}).create().show();
		   	    }
		   	    else //正常処理
		   	    {
		   	    	// The button stays disabled through the post and the upload, so a second tap
		   	    	// cannot submit twice. Both run on a worker thread; the dialogs are posted back
		   	    	// to the UI thread.
		   	    	checkinBtn.setEnabled(false);
		   	    	// Built on the UI thread and declared final so the worker can read it; chkid
		   	    	// is sent empty.
		   	    	final HashMap<String, String> pairs = new HashMap<String, String>();
			   	    pairs.put("action","11");
			   	    pairs.put("token",pref.getString("token", ""));
			   	    pairs.put("uid",pref.getString("uid", ""));
			   	    pairs.put("chktext",checkinDetail.getText().toString());
			   	    pairs.put("chktitle",checkinName.getText().toString());
			   	    pairs.put("chklat", Double.toString(X));
			   	    pairs.put("chklng",Double.toString(Y));
			   	    pairs.put("chkid", "");
	
			   	    new Thread(new Runnable() {
			   	    	public void run() {
			   	    		// Declared final so the runnable posted below can still reach the raw
			   	    		// response.
			   	    		final String result = network.doPost(pref.getString("url", ""), pairs);
			   	    		String chkid = network.JsonParse(result,"chkid");
			   	    		
			   	    		// Without a chkid the check-in was not made: no upload, the network alert, and the
			   	    		// photo kept for another try.
			   	    		if(chkid.equals("error"))
			   	    		{
			   	    			guiThreadHandler.post(new Runnable() {
			   	    				public void run() {
			   	    					checkinBtn.setEnabled(true);
			   	    					network.showNetworkAlert(spot4.this);
			   	    				}
			   	    			});
			   	    			return;
			   	    		}
			   	    		if(selectedBitmap != null)
			   	    		{
			   	    			// The upload is named after the returned id, so chkid 123 gives
			   	    			// 123_chk.
			   	    			String filepass = chkid+"_chk";
			   	    			// The upload takes its token from CydalinActivity.token, while the post
			   	    			// above reads it from preferences.
			   	    			HttpMultipartRequest requester = new HttpMultipartRequest(pref.getString("url", ""),filepass, pref.getString("uid", ""), CydalinActivity.token, 12,selectedBitmap);
			   	    			// send blocks until the server answers; its reply is only logged,
			   	    			// and the success dialog follows either way.
			   	    			String imgPost = requester.send();
			   	    			Log.d("imgPost",imgPost);
			   	    			// Cleared only after an upload, so the same photo is not attached
			   	    			// to a later check-in.
			   	    			selectedBitmap = null;
			   	    		}
			   	    		guiThreadHandler.post(new Runnable() {
			   	    			public void run() {
			   	    				Toast t = Toast.makeText(spot4.this, result, Toast.LENGTH_LONG);
			   	    				t.setGravity(Gravity.CENTER, 0, 0);
			   	    				
			   	    				checkinBtn.setEnabled(true);
			   	    				// The OK button returns IS_ALL_FINISH with RESULT_OK to the
			   	    				// caller and closes this activity.
			   	    				AlertDialog.Builder dialog01 = new AlertDialog.Builder(spot4.this);
			   	    				dialog01.setTitle(spot4.this.getString(R.string.Spot3_1));
			   	    				dialog01.setPositiveButton("OK",new AlertDialog.OnClickListener(){
			   	    				@Override
			   	    				public void onClick(DialogInterface dialog,int which){
			   	    				//OKボタンクリック処理
			   	    					Intent intent = new Intent();
			   	    					intent.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
			   	    					setResult(RESULT_OK, intent);
			   	    					finish();
			   	    				
			   	    				}
			   	    				});
			   	    				dialog01.create().show();
			   	    			}
			   	    		});
			   	    	}
			   	    }).start();
		   	    }
		   	}
	   	}
	/**
	 * Reads the image size first without pixels, then decodes the pixels with a whole-number
	 * subsample factor; any exception closes the open stream and ends in null.
	 */
	public static Bitmap uri2bmp(
            Context context, Uri uri, int max_w, int max_h) {
        InputStream in = null;
        Bitmap out = null;

        try {

            //----------------------------
            // 画像のサイズを取得するだけ
            //----------------------------

            BitmapFactory.Options opt_get = new BitmapFactory.Options();

            // 画像ファイルの中身は取得しない
            opt_get.inJustDecodeBounds = true;

            // ストリームを、オプションを指定して開く
            in = context.getContentResolver().openInputStream(uri);

            // オプションを指定した時点で、bmpにはnullが入っている
            Bitmap bmp = BitmapFactory.decodeStream(in, null, opt_get);
            in.close();

            // サイズの大きい方を、指定の大きさに合わせる
            int w_scale = opt_get.outWidth / max_w + 1;
            int h_scale = opt_get.outHeight / max_h + 1;
            int scale = Math.max(w_scale, h_scale);

            //----------------------------
            // 画像の中身を取得する
            //----------------------------
            BitmapFactory.Options opt_fetch = new BitmapFactory.Options();

            // 画像ファイルの中身を取得する
            opt_fetch.inJustDecodeBounds = false;

            // 縮小サイズを指定
            opt_fetch.inSampleSize = scale;
            // Lets the system reclaim the decoded pixels under memory pressure and decode them
            // again when needed.
            opt_fetch.inPurgeable = true;

            // ストリームを、オプションを指定して開く
            in = context.getContentResolver().openInputStream(uri);
            in.toString();
            // ファイルの中身を取得
            bmp = BitmapFactory.decodeStream(in, null, opt_fetch);
            in.close();

            out = bmp;

        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex2) { }
            }
        }

        return out;
    }
    @Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
      {
  		
     	 // Other request codes and cancelled results are ignored, so the previous photo stays
     	 // selected.
     	 if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK){
   			 try {
   				 Bitmap bmp = spot4.uri2bmp(this, data.getData(), 400, 400);
   				 // A null decode makes createBitmap throw before the button is touched. The catch
   				 // swallows it; selectedBitmap and the button keep the earlier photo.
   				 selectedBitmap = Bitmap.createBitmap(bmp);
   				 cameraBtn.setBackgroundDrawable(null);
   				 Drawable d = new BitmapDrawable(bmp);
   				 cameraBtn.setBackgroundDrawable(d);
   				 cameraBtn.setText("");
   			 }catch (Exception e) {
   				}
   			 
   		 }
   		 else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
   			 try {
   				 		cameraBtn.setBackgroundDrawable(null);
   						// Tries the full-size file at mImageUri first; a null decode falls back to
   						// the bitmap in the camera's data extra.
   						Bitmap bmp = spot4.uri2bmp(this, mImageUri, 400, 400);
   					 
   						if (bmp == null) {
   							Bundle bundle = data.getExtras();
   							bmp = (Bitmap)bundle.get("data");
   						}
   						
   						Drawable d = new BitmapDrawable(bmp);
   						selectedBitmap = Bitmap.createBitmap(bmp);
   						cameraBtn.setBackgroundDrawable(d);
   						
   						cameraBtn.setText("");
   						
   						
   			 }
   			 catch (Exception e) {
   			}
   		 }
   	  
     }
     private void setPhoto()
     {
     	  // The order of str_items fixes what which means: 0 is the gallery, any other index the
     	  // camera.
     	  final CharSequence[] str_items = {getString(R.string.Talk_3), getString(R.string.Talk_2)};

     	  new AlertDialog.Builder(this)
     	  	.setIcon(android.R.drawable.ic_menu_more)
     	  	.setItems(str_items, new DialogInterface.OnClickListener() {
     	  		
     	  		public void onClick(DialogInterface dialog, int which) {
     	  			if(which == 0){ //ギャラリーから選択
     	  				Intent intent = new Intent();
     	  				intent.setType("image/*");
     	  				intent.setAction(Intent.ACTION_GET_CONTENT);
     	  				startActivityForResult(intent, REQUEST_GALLERY);
     	  			}
     	  			else { // カメラで撮影
     	  				// The title is the current time in milliseconds plus .jpg, so captures at
     	  				// different moments get different titles.
     	  				String filename = System.currentTimeMillis() + ".jpg";
     	  				ContentValues values = new ContentValues();
     	  				values.put(MediaStore.Images.Media.TITLE, filename);
     	  				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
     	  				// Inserting the row first yields a content uri the camera can write to;
     	  				// keeping it in mImageUri lets onActivityResult read the shot back.
     	  				mImageUri = getContentResolver().insert(
     	  						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
     	  				
     	  				Intent intent = new Intent();
     	  				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
     	  				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
     	  				
     	  				startActivityForResult(intent, REQUEST_CAMERA);

     	  			}
     	  			
     	  		}
     	  	}).show();

     }
     @Override
	 protected boolean isRouteDisplayed() {
		return false;
	}
	
}
