package jp.co.dorvalio.app.cydalin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import app.Cydalin.DialogActivity;
import app.Cydalin.CydalinActivity;

import com.google.android.c2dm.C2DMBaseReceiver;

/**
 * Push receiver: alerts with "inf"/"alert" extras are shown through DialogActivity, and errors are
 * passed to sendMessage.
 */
public class C2DMReceiver extends  C2DMBaseReceiver{
	
	
	
	private static final String mySenderId = "push.sender@mail.example";
	 public String account_name = "";
	 
	 public C2DMReceiver() {
		 // The fixed sender id is handed to the base receiver.
		 super(mySenderId);
	 }

	/**
	 * Caches the first device account's name. An empty string means nothing is cached, so with no
	 * accounts the lookup runs again on every call.
	 */
	public String getAccountName() {
		if (account_name.length() > 0)
			return account_name;
		AccountManager accMgr = AccountManager.get(this);
		Account[] accounts = accMgr.getAccounts();
		if (accounts.length == 0)
			return "";
		account_name = accounts[0].name;
		return account_name;
	}
	  
	@Override
	public void onRegistered(Context context, String registrationId) {
		// Called when the device has been registered for receiving push messages
	}
	  
	@Override
	public void onUnregistered(Context context) {
		// Called when the device has been unregistered from push notifications
		Log.w("registration_account:", getAccountName());
	}

	@Override
	public void onError(Context context, String errorId) {
		// Called when an error occurred while registering for push notifications
		sendMessage("err:" + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) { //Sender からメッセージを受け取ったときに動く
	  String inf=intent.getStringExtra("inf");
	  String alert = intent.getStringExtra("alert");

	  Log.d("message:",inf);
	  Log.d("!", "Receive Message.");
	  // CydalinActivity.launch and inf == "1" pick the case. If launch is set and inf is "1",
	  // no dialog is started. Otherwise the "launch" extra is omitted, 0 or 1.
	  if(!CydalinActivity.launch && inf.equals("1")) {
		  Intent i = new Intent(context,DialogActivity.class);
		  i.putExtra("inf", inf);
		  i.putExtra("alert", alert);
		  // The context here is not an Activity, so a new task is needed to start one.
		  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  context.startActivity(i);
	  }else if(!inf.equals("1") && !CydalinActivity.launch){
		  Intent i = new Intent(context,DialogActivity.class);
		  i.putExtra("inf", inf);
		  i.putExtra("alert", alert);
		  i.putExtra("launch", 0);
		  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  context.startActivity(i);	  
	  }else if(!inf.equals("1") && CydalinActivity.launch){
		  Intent i = new Intent(context,DialogActivity.class);
		  i.putExtra("inf", inf);
		  i.putExtra("alert", alert);
		  i.putExtra("launch", 1);
		  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  context.startActivity(i);	  
	  }
	}
	  
	private void sendMessage(String msg) {
		Log.d("message", msg);
		Message message = Message.obtain(CydalinActivity.mHandler);
		Bundle data = message.getData();
		
		data.putBoolean("receivedMessageFlag", true);
		data.putString("receivedMessageString", msg);
		// The handler is set once the app has been started in this process.
		if (CydalinActivity.mHandler != null)
			CydalinActivity.mHandler.sendMessage(message);
	}
}
