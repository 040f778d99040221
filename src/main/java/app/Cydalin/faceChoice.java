/*
 * Shows the facechoice layout without a title bar, first reading the default display's pixel width
 * and height into fields.
 */
package app.Cydalin;

import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import jp.co.dorvalio.app.cydalin.R;

public class faceChoice extends BaseActivity {
	int displayWidth,displayHeight;
	float density;
	
 	  @Override
 	  protected void onCreate(Bundle savedInstanceState) {
 	    super.onCreate(savedInstanceState);
        //------------ for display resolution ---------------------
        requestWindowFeature( Window.FEATURE_NO_TITLE);
     	WindowManager windowmanager;
     	windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();
        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();
        // This is height over width, an aspect ratio rather than pixel density: 1920 by 1080 gives
        // about 1.78.
        density = (float)displayHeight/(float)displayWidth;
 	    setContentView(R.layout.facechoice);

 	  }
 	}
