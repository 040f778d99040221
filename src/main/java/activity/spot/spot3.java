/*
 * Shows one spot, passed in through the launching intent, on a map around the user's position, and
 * posts a check-in for it with an optional photo. onCreate reads the id, coordinates, name and
 * address. onResume rebuilds the location overlay and, when coordinates are set, a pin. The photo
 * button runs setPhoto, whose gallery or camera result comes back to onActivityResult and is
 * decoded by uri2bmp into selectedBitmap. The check-in button posts the form on a worker thread,
 * uploads selectedBitmap under the returned id, and shows a dialog that ends the activity with
 * RESULT_OK.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Rennomex.network.HttpMultipartRequest;
import app.Rennomex.network.network;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.InputStream;
import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

/**
 * Acts as its own click listener, so onClick tells the camera, clear and check-in buttons apart by
 * comparing the view with the stored fields.
 */
public class spot3 extends MapBaseActivity implements View.OnClickListener{
	Handler guiThreadHandler;
	SharedPreferences pref;
	
	static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	TextView checkinName,checkinDate,checkinAddress;
	Button clearBtn,checkinBtn,spotImgBtn,cameraBtn;
	EditText checkinText;
		
	LinearLayout.LayoutParams mapLayoutParam;
	LinearLayout detailLayout;
	
	/**
	 * Request codes given to startActivityForResult in setPhoto; onActivityResult matches them to
	 * tell a gallery pick from a camera shot.
	 */
	static final int REQUEST_GALLERY = 0;
	static final int REQUEST_CAMERA = 999;
	
	MapController controller;
	MyLocationOverlay myLocationOverlay;
	/**
	 * Where the camera writes its shot: set in setPhoto just before the capture starts, read back
	 * in onActivityResult.
	 */
	private Uri mImageUri;

	int mapFlag;
	/**
	 * Photo for the next check-in, null when there is none; it is set on the UI thread in
	 * onActivityResult and read and cleared on the check-in worker thread.
	 */
	Bitmap selectedBitmap = null;
	/**
	 * X and Y are latitude and longitude in degrees from the intent; x and y hold the same values
	 * in millionths of a degree, the unit GeoPoint takes.
	 */
	double X,Y;
	int x,y;
	int chkinId;
	
	GeoPoint point;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
	      super.onCreate(savedInstanceState);
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	      
	      guiThreadHandler = new Handler();
	      pref = this.getSharedPreferences("Cydalin", MODE_PRIVATE);
	      this.setContentView( R.layout.spot_3 );
	      
	      checkinName = (TextView)findViewById(R.id.spot_name);
	      checkinAddress = (TextView)findViewById(R.id.spot_adress);

		  cameraBtn = (Button)findViewById(R.id.spot_img);
		  cameraBtn.setOnClickListener(this);
		   
	      detailLayout =  (LinearLayout)findViewById(R.id.checkin_detail_layout);
	      clearBtn = (Button)findViewById(R.id.clearBtn);
	      clearBtn.setOnClickListener(this);
	      
	      checkinBtn = (Button)findViewById(R.id.chekinBtn2);
	      checkinBtn.setOnClickListener(this);
	      checkinText = (EditText)findViewById(R.id.checkin_edit);

	      mapLayoutParam = new LinearLayout.LayoutParams(WC, WC);
	      mapFlag = 0;
	      
	      //spot情報を受け取る
	      Intent intent = getIntent();
	      chkinId = intent.getIntExtra("id",0);
	      X = intent.getDoubleExtra("X", 0.0);
		  Y = intent.getDoubleExtra("Y", 0.0);
		  // Multiplying by 1E6 and casting truncates toward zero: X = 35.6812365 gives 35681236.5,
		  // stored as 35681236. A missing extra stays 0, which onResume reads as no pin.
		  x = (int)(X * 1E6);
		  y = (int)(Y * 1E6);
		   
		  checkinName.setText(intent.getStringExtra("name"));
		  checkinAddress.setText(intent.getStringExtra("address"));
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
		MapView mapview = (MapView) findViewById(R.id.map);
		mapview.requestLayout();
		controller = mapview.getController();
		controller.setZoom(15);
		
		// Drops the overlay from the previous resume before a new one is made, so repeated resumes
		// keep a single location overlay; on the first resume the field is still null and nothing
		// matches.
		mapview.getOverlays().remove(myLocationOverlay);
		myLocationOverlay = new MyLocationOverlay(this.getApplicationContext(), mapview);
        myLocationOverlay.enableMyLocation();
        
        //現在地に移動
        myLocationOverlay.runOnFirstFix(new Runnable() {
            public void run() {
                controller.animateTo(myLocationOverlay.getMyLocation());
            }
        });
        
        mapview.getOverlays().add(myLocationOverlay);
        mapview.invalidate();
        // The pin is drawn only when both microdegree values are non-zero, so a spot opened
        // without coordinates shows just the location overlay.
        if(x!=0&&y!=0)
        {
     	   Drawable d = this.resizeDrawable();
     	   PinItemizedOverlay pinOverlay = new PinItemizedOverlay(d);
     	   mapview.getOverlays().add(pinOverlay);
  		   GeoPoint g = new GeoPoint(x,y);
  		   pinOverlay.addPoint(g);
        }
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Stops location updates while the activity is hidden. onResume always runs before
		// onPause, so the overlay exists here, and the next onResume builds a fresh one.
		myLocationOverlay.disableMyLocation();
	}
	/**
	 * Decodes the pin resource and scales it to a fixed 60 x 60 pixels, whatever the screen
	 * density, for use as the PinItemizedOverlay marker.
	 */
	private Drawable resizeDrawable()
	{//新しいピンで貼り付け
		Bitmap bmp_resized =  Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin), 60, 60, false);
		return new BitmapDrawable(bmp_resized);
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v == cameraBtn)//ボタンクリック
	    {
		   this.setPhoto();
	    }
	    else if(v == clearBtn)//地図クリアボタン　クリック
	    {
	    	// Passes the microdegree ints x and y under X and Y, not the degree doubles this
	    	// activity receives under those keys. Request code 1 matches neither branch of
	    	// onActivityResult.
	    	Intent intent = new Intent(this, mapbrowser.class);
	        intent.putExtra("X", x);
			intent.putExtra("Y", y);
	        startActivityForResult(intent, 1);
	    }
	   	else if(v == checkinBtn)//チェックインボタン　クリック
	   	{
	   		final HashMap<String, String> pairs = new HashMap<String, String>();
	   	    // Credentials come from preferences, and missing ones are sent as empty strings; X
	   	    // goes out as the latitude, Y as the longitude, and chkid is sent empty.
	   	    pairs.put("action","11");
	   	    pairs.put("token",pref.getString("token", ""));
	   	    pairs.put("uid",pref.getString("uid", ""));
	   	    pairs.put("chktext",checkinText.getText().toString());
	   	    pairs.put("chktitle",checkinName.getText().toString());
	   	    pairs.put("chklat", Double.toString(X));
	   	    pairs.put("chklng",Double.toString(Y));
	   	    pairs.put("chkid", "");

	   	    // The button stays disabled through the post and the upload, so a second tap cannot
	   	    // submit twice. Both run on a worker thread; the dialogs are posted back to the UI
	   	    // thread.
	   	    checkinBtn.setEnabled(false);
	   	    new Thread(new Runnable() {
	   	    	public void run() {
	   	    		String result = network.doPost(pref.getString("url", ""), pairs);
	   	    		String chkid = network.JsonParse(result,"chkid");
	   	    		
	   	    		// Without a chkid the check-in was not made: no upload, the network alert, and the
	   	    		// photo kept for another try.
	   	    		if(chkid.equals("error"))
	   	    		{
	   	    			guiThreadHandler.post(new Runnable() {
	   	    				public void run() {
	   	    					checkinBtn.setEnabled(true);
	   	    					network.showNetworkAlert(spot3.this);
	   	    				}
	   	    			});
	   	    			return;
	   	    		}
	   	    		if(selectedBitmap != null)
	   	    		{
	   	    			// The upload name is the returned id plus "_chk".
	   	    			String filepass = chkid+"_chk";
	   	    			// send blocks until the upload answers. Its reply is only logged and does
	   	    			// not change what follows.
	   	    			HttpMultipartRequest requester = new HttpMultipartRequest(pref.getString("url", ""),filepass, pref.getString("uid", ""), pref.getString("token", ""), 12,selectedBitmap);
	   	    			result = requester.send();
	   	    			Log.d("imgPost",result);
	   	    		}
	   	    		else
	   	    			Log.d("spot画像","無し");
	   	    		// Cleared after every check-in so the next one does not resend the same photo.
	   	    		selectedBitmap = null;
	   	    		
	   	    		// Reached whenever a chkid came back, with or without a photo. The dialog's OK
	   	    		// returns IS_ALL_FINISH with RESULT_OK to the caller and closes this activity.
	   	    		guiThreadHandler.post(new Runnable() {
	   	    			public void run() {
	   	    				checkinBtn.setEnabled(true);
	   	    				AlertDialog.Builder dialog01 = new AlertDialog.Builder(spot3.this);
	   	    				dialog01.setTitle(spot3.this.getString(R.string.Spot3_1));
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
	/**
	 * Decodes the image at uri in two passes: first only its size, then its pixels with a
	 * whole-number subsample factor. Returns null if any step throws, for example on an unreadable
	 * uri, or when max_w or max_h is 0 and divides by zero.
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
            // The larger factor wins, so whichever side is longer relative to its limit decides
            // the reduction.
            int scale = Math.max(w_scale, h_scale);

            //----------------------------
            // 画像の中身を取得する
            //----------------------------
            BitmapFactory.Options opt_fetch = new BitmapFactory.Options();

            // 画像ファイルの中身を取得する
            opt_fetch.inJustDecodeBounds = false;

            // 縮小サイズを指定
            opt_fetch.inSampleSize = scale;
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
  	
  	 // Only successful results are handled; a cancelled pick or capture leaves selectedBitmap and
  	 // the button as they were.
  	 if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK){
			 try {
				 Bitmap bmp = spot3.uri2bmp(this, data.getData(), 400, 400);
				 // If decoding returned null, createBitmap throws before the button is touched. The
				 // catch swallows it; selectedBitmap and the button keep the earlier photo.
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
					// Prefers the full image written to mImageUri. When that decode yields null,
					// it falls back to the bitmap the camera returns in the data extra.
					Bitmap bmp = spot3.uri2bmp(this, mImageUri, 400, 400);
				 
					if (bmp == null) {
						Bundle bundle = data.getExtras();
						bmp = (Bitmap)bundle.get("data");
					}
					
					Drawable d = new BitmapDrawable(bmp);
					cameraBtn.setBackgroundDrawable(d);
					selectedBitmap = Bitmap.createBitmap(bmp);
					
					cameraBtn.setText("");
			 }
			 catch (Exception e) {
			}
		 }
  	  
    }
    /**
     * Offers two choices. Index 0 picks from the gallery and any other index captures with the
     * camera; each returns to onActivityResult with its own request code.
     */
    private void setPhoto()
    {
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
    	  				String filename = System.currentTimeMillis() + ".jpg";
    	  				ContentValues values = new ContentValues();
    	  				values.put(MediaStore.Images.Media.TITLE, filename);
    	  				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    	  				// Inserts the MediaStore row first, so its uri can be handed to the camera
    	  				// as EXTRA_OUTPUT and read back later through mImageUri.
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
	 protected boolean isRouteDisplayed() 
	 {
		 return false;
	 }
     @Override
     public boolean onCreateOptionsMenu(Menu menu) 
     {
		// Adds one item with id 0, the id onOptionsItemSelected checks before redisplaying the
		// map.
		menu.add(0,0,0,this.getString(R.string.Menu_4)).setIcon(android.R.drawable.ic_menu_rotate);
		return super.onCreateOptionsMenu(menu);
	 }
	 public boolean onOptionsItemSelected(MenuItem item) 
	 {
		 
			//各メニュー項目を処理する。
			//リターンは結束intentsの処理が済んだか済んでいないかをあらわし,
			// trueの場合はそれ以上の処理は行わず終了
		 switch(item.getItemId())
		 {case 0: //地図を再表示
			   // onResume makes a new overlay, so the current one stops its updates first.
			   myLocationOverlay.disableMyLocation();
			   onResume();
		    	break;
			
		  }
		  // Returns true for every item, including ids other than 0.
		  return true;
	 }
}
