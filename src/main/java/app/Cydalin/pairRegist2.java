/*
 * Friend-list screen: it fetches the user's past partners from the server, lists them by nickname,
 * and opens makeup for the one tapped. setFriendList creates mHandler on the UI thread and posts
 * action 25 on a worker thread. It then parses the reply on the UI thread into list and attaches
 * the adapter. The click listener reads the same list, so rows and ids match as long as the
 * adapter is built from that list.
 */
package app.Cydalin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.Rennomex.network.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class pairRegist2 extends BaseActivity implements OnClickListener {
    Button backBtn;
    LinearLayout pairList;
    ListView friendList;
    List<pastFriendStatus> list;

    int displayWidth;
    int displayHeight;
    float density;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    String[] ids;

    pastFriendAdapter adapter;

    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager windowmanager = (WindowManager) this
                .getSystemService(WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();

        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();

        density = (float) displayHeight / (float) displayWidth;

        pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

        setContentView(R.layout.pairregist2);

        // Created before setFriendList fills it and before any click can read it.
        list = new ArrayList<pastFriendStatus>();

        friendList = (ListView) findViewById(R.id.list);
        friendList.setSelector(R.color.clear);

        friendList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Position indexes list directly, matching the adapter built from it; the extra
                // passes the friend's pid on to makeup.
                Toast toast = Toast.makeText(pairRegist2.this, list.get(position)
                        .getId(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                Intent intent = new Intent(pairRegist2.this, makeup.class);
                intent.putExtra("id", list.get(position).getId());

                startActivityForResult(intent, 2);
            }
        });

        // Called once from onCreate, so the list is loaded once per screen instance, not on each
        // resume.
        setFriendList();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setFriendList() {
        // Created here on the UI thread, so posts from the worker run on the main looper.
        mHandler = new Handler();

        new Thread(new Runnable() {
            public void run() {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "25");
                map.put("token", pref.getString("token", ""));
                // When the preferences lack a value, uid falls back to CydalinActivity.uid and
                // url falls back to the fixed endpoint.
                map.put("uid", pref.getString("uid", CydalinActivity.uid));

                final String json = network
                        .doPost(
                                pref.getString("url",
                                        "https://service.example/api/index.php/ServiceController/getServiceName"),
                                map);

                mHandler.post(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(pairRegist2.this, json,
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);

                        try {

                            JSONObject jsonroot = new JSONObject(json);
                            int i = 0;

                            // Entries are keyed "0", "1", "2" and so on, and are read until the
                            // first missing index: keys 0, 1 and 3 yield two friends, since the
                            // gap at 2 stops the loop.
                            while (jsonroot.has(Integer.toString(i))) {

                                JSONObject jsoncontent = jsonroot
                                        .getJSONObject(Integer.toString(i));

                                pastFriendStatus friend = new pastFriendStatus();
                                // nick becomes the shown name and pid the id passed on click; a
                                // missing field throws and ends parsing.
                                friend.setName(jsoncontent.getString("nick"));
                                friend.setId(jsoncontent.getString("pid"));

                                list.add(friend);
                                i++;
                            }

                            // The adapter is attached only after the whole reply parses; on a
                            // JSONException, friends already added stay in list but no adapter is
                            // set.
                            adapter = new pastFriendAdapter(
                                    getApplicationContext(), list);
                            friendList.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Replies that are not valid JSON, or that lack a field, end here with
                            // a network alert.
                            network.showNetworkAlert(pairRegist2.this);
                        }

                    }
                });

            }
        }).start();
    }

    public void onClick(View v) {

    }

}
