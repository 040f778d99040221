/*
 * Pairing screen: the user types or picks an email address and sends a pairing request, or opens
 * the friend list or settings. Contact picking goes through the system picker and
 * onActivityResult, which puts the chosen contact's first email into the address field. The
 * pairing request runs on a worker thread, and its reply is shown as a dialog back on the UI
 * thread through mHandler. Child screens started with request code 2 can return an all-finish
 * flag, which this screen passes up to its own caller before closing.
 */
package app.Cydalin;

import activity.setting.setting3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.Rennomex.network.network;

import java.util.HashMap;
import java.util.Timer;

import jp.co.dorvalio.app.cydalin.R;

public class pairRegist extends BaseActivity implements OnClickListener {
    Button settingBtn;
    Button choiceBtn, pairRegistBtn;
    Button makeupBtn;

    Handler mHandler;
    Timer mTimer;
    EditText mailAddressEdit;

    /**
     * Request code for the contact picker; child screens use code 2, so the two kinds of result
     * are told apart in onActivityResult.
     */
    static final int PICK_CONTACT = 1;

    int displayWidth;
    int displayHeight;
    float density;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager windowmanager = (WindowManager) this
                .getSystemService(WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();

        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();

        // Height divided by width; a 480 x 800 display gives 800 / 480 ≈ 1.67.
        density = (float) displayHeight / (float) displayWidth;

        setContentView(R.layout.pair_regist);

        settingBtn = (Button) findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(this);

        choiceBtn = (Button) findViewById(R.id.choiceBtn);
        choiceBtn.setOnClickListener(this);

        pairRegistBtn = (Button) findViewById(R.id.pairRegistBtn);
        pairRegistBtn.setOnClickListener(this);

        makeupBtn = (Button) findViewById(R.id.makeupBtn);
        makeupBtn.setOnClickListener(this);

        mailAddressEdit = (EditText) findViewById(R.id.address);

        pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

        mHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
        case (PICK_CONTACT):
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                // This first cursor comes from managedQuery and is managed by the activity, so it
                // is not closed here, while the second cursor below is closed explicitly.
                Cursor c = managedQuery(contactData, null, null, null, null);

                // CID stays empty when the picked contact yields no row; the email query then
                // matches nothing and the address field is left unchanged.
                String CID = "";

                if (c.moveToFirst()) {
                    CID = c.getString(c
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email._ID));
                }

                String emailAddress = null;

                // Looks up email rows whose CONTACT_ID equals the id read from the picked contact.
                c = getContentResolver()
                        .query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                        + " = ?", new String[] { CID }, null);

                // Only the first email row is used when a contact has several.
                if (c.moveToFirst()) {
                    int idx = c
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);

                    emailAddress = c.getString(idx);
                    mailAddressEdit.setText(emailAddress);
                }
                c.close();
            }
            break;

        case 2:
            // A child that finished with IS_ALL_FINISH set to YES_ALL_FINISH makes this screen
            // return the same flag as RESULT_OK and close, so the chain of screens unwinds; any
            // other result keeps this screen open.
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();

                if (extras != null) {
                    String _code = extras.getString("IS_ALL_FINISH");
                    // Constant first, so a missing extra gives false instead of a
                    // NullPointerException.
                    if ("YES_ALL_FINISH".equals(_code)) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
                        setResult(Activity.RESULT_OK, intent1);
                        finish();
                    }
                }
            }
            break;
        }
    }

    public void onClick(View v) {
        if (v == makeupBtn) {
            Intent intent = new Intent(this, pairRegist2.class);

            // Code 2 lets an all-finish result from the friend list close this screen too.
            startActivityForResult(intent, 2);

        } else if (v == pairRegistBtn) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("action", "4");
            map.put("token", pref.getString("token", ""));
            map.put("uid", pref.getString("uid", ""));
            // The address is sent as typed, with no format check; an empty field is posted as an
            // empty email.
            map.put("email", mailAddressEdit.getText().toString());

            // This request goes to a fixed endpoint, not to the "url" preference used by the other
            // screens. It runs off the UI thread; the reply is handled back on it through mHandler.
            new Thread(new Runnable() {
                public void run() {
            String json = network
                    .doPost(
                            "https://service.example/api/index.php/ServiceController/getServiceName",
                            map);
            mHandler.post(new Runnable() {
                public void run() {
            Toast toast = Toast.makeText(pairRegist.this, json, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);

            // The reply is parsed for the key resault; "0" selects the first dialog and any other
            // value the second.
            String result = network.JsonParse(json, "resault");

            if (result.equals("0")) {
                new AlertDialog.Builder(pairRegist.this)
                        .setTitle(getString(R.string.PairRegist_1))
                        .setMessage(getString(R.string.PairRegist_2))
                        .setPositiveButton(getString(R.string.Top2_2),
                                new DialogInterface.OnClickListener() {
                                    // Empty handler: the button only dismisses the dialog.
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {

                                    }
                                }).create().show();

            } else {
                new AlertDialog.Builder(pairRegist.this)
                        .setTitle("Cydalin")
                        .setMessage(getString(R.string.Login_9))
                        .setPositiveButton(getString(R.string.Login_6),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {

                                    }
                                }).create().show();

            }
                }
            });
                }
            }).start();

        } else if (v == choiceBtn) {
            // Opens the system contact picker; the chosen contact arrives in onActivityResult
            // under PICK_CONTACT.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);

        } else if (v == settingBtn) {
            Intent intent = new Intent(this, setting3.class);
            // Settings also use code 2, so an all-finish flag from there is passed up as well.
            startActivityForResult(intent, 2);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen without setting a result; every key returns false, and
        // super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
