/*
 * Full-screen viewer that downloads the image whose URL arrives in the "id" extra and shows it.
 * onResume starts the download on a worker thread and hands the bitmap to imgHandler, which sets
 * it on the UI thread; onDestroy clears the view.
 */
package app.Cydalin;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.Rennomex.network.network;

import java.util.Timer;

import jp.co.dorvalio.app.cydalin.R;

public class showImage extends BaseActivity {
    EditText mailAddressEdit;
    Button choiceBtn, pairRegistBtn;
    Button makeupBtn;
    ImageView img;

    Handler mHandler;
    Timer mTimer;
    Handler imgHandler;

    static final int PICK_CONTACT = 1;

    int displayWidth;
    int displayHeight;
    float density;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager windowmanager = (WindowManager) this
                .getSystemService(WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();

        pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();

        density = (float) displayHeight / (float) displayWidth;

        setContentView(R.layout.show_img);

        img = (ImageView) findViewById(R.id.img);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The extra named id carries the image URL and is read again on every resume, so each
        // return to the foreground downloads the image anew.
        final String url = getIntent().getStringExtra("id");

        Log.d("url", url);

        // Created on the UI thread, so the posted work runs there.
        imgHandler = new Handler();

        new Thread(new Runnable() {
            public void run() {

                final Bitmap bmp = network.doImage(url);

                imgHandler.post(new Runnable() {
                    public void run() {
                        // If the download finishes after onDestroy has set img to null, the
                        // resulting NullPointerException is caught and logged here.
                        try {
                            img.setImageBitmap(bmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the drawable first releases the view's hold on the bitmap before the reference
        // is dropped.
        img.setImageDrawable(null);
        img = null;

    }

}
