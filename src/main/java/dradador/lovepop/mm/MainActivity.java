/*
 * Links a Unity game to the EgamePay billing SDK and installs a launcher shortcut once. onCreate
 * initialises the SDK and then adds the shortcut if the launcher has none. Unity code calls
 * CallSdk to start a purchase and reads GetInitData and GetPayData to see progress. Payment
 * results arrive through an EgamePayListener that updates mPayData and, on success, sends the
 * amount back to Unity through UnitySendMessage.
 */
package dradador.lovepop.mm;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {
	
	/**
	 * Holds "ture" after EgamePay.init returns normally, and null if init threw.
	 */
	private String mInitData;
	/**
	 * Null while a purchase is pending, and "ture" once any listener callback (cancel, fail or
	 * success) has run.
	 */
	private String mPayData;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        doSdkInit();
        
        addShortcut();
    }
    
    // Quit Unity
    @Override protected void onDestroy ()
    {
        super.onDestroy();
        
        doSdkDestroy();
    }
    
    public void CallSdk(int type) {
    	CallSdk(type, null);
    }
    
    /**
     * Only type 3 does anything. It starts a payment for moneyAmount, and every other type is
     * ignored.
     */
    public void CallSdk(int type, String moneyAmount) {
    	switch(type) {
    	case 3:
    		doSdkPay(moneyAmount);
    		break;
    	}
    }
    
    public String GetInitData() {
    	return mInitData;
    }
    
    @SuppressLint("HandlerLeak")
	private void doSdkInit() {
    	// Cleared first so that a failing init leaves the field null instead of a stale value.
    	mInitData = null;
    	
    	try {
    	    EgamePay.init(getMyContext());  
    	    mInitData = "ture";
    	}catch(Exception e) {
    		Log.v("com.chaosvinson.love",e.getMessage());
    	}
    }
    
    private void doSdkDestroy() {
    }
    
    public String GetPayData() {
    	return mPayData;
    }
    
    @SuppressLint("HandlerLeak")
	private void doSdkPay(String moneyAmount) {
    	// Reset for each purchase request. Because the default branch returns after this line, an
    	// unknown amount leaves mPayData null.
    	mPayData = null;
		
		final HashMap<String, String> payParams = new HashMap<String, String>();
        final int mAmount = Integer.parseInt(moneyAmount);
        // Maps the parsed amount to a tool alias and description. For example, CallSdk(3, "6")
        // parses to 6 and selects alias "5017848". Any amount other than 0, 2, 6, 8, 10 or 20
        // returns without calling the SDK.
        switch(mAmount) { 
           case 0:
        	   payParams.put("toolsAlias", "5017852");
               payParams.put("toolsDesc", "复活");
               break; 
           case 2:
        	   payParams.put("toolsAlias", "5017846"); 
               payParams.put("toolsDesc", "10个钻石");
                  break; 
           case 6:
        	   payParams.put("toolsAlias", "5017848"); 
               payParams.put("toolsDesc", "36个钻石");
                  break; 
           case 8:
        	   payParams.put("toolsAlias", "5017851");
               payParams.put("toolsDesc", "优惠大礼包");
                  break; 
           case 10:
        	   payParams.put("toolsAlias", "5017849");
               payParams.put("toolsDesc", "65个钻石");
                  break;
           case 20:
        	   payParams.put("toolsAlias", "5017850"); 
               payParams.put("toolsDesc", "150个钻石");
                  break;
           default: 
        	   return;
        }
        
        try {
	        // payParams and mAmount are locals, so each purchase's Runnable and listener keep
	        // their own item and amount, however many doSdkPay calls come before they run.
	        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				   
				@Override public void run() {	
					// EgamePay.pay runs inside a Runnable passed to runOnUiThread.
					EgamePay.pay(getMyContext(), payParams, new EgamePayListener() {
			
						@Override           
						public void payCancel(Map<String, String> params) { 
							mPayData = "ture";
						}

						@Override public void payFailed(Map params, int error) { 
							mPayData = "ture";
						}

						@Override public void paySuccess(Map<String, String> params) { 
							mPayData = "ture";
							// Only success reports back to Unity, sending the amount as text, such
							// as "6". Cancel and failure only set mPayData.
							UnityPlayer.UnitySendMessage("MgtAndroidSDK", "CallBackAndroidSdk", Integer.toString(mAmount));
						}
					
			        });
				} 
			});
		}catch(Exception e) {
    		Log.v("com.chaosvinson.love",e.getMessage());
    	}
    }
    
    /**
     * Both helpers use Unity's current activity rather than this instance.
     */
    private Context getMyContext() {
    	return UnityPlayer.currentActivity;
    }

    private ContentResolver getMyContentResolver() {
        return UnityPlayer.currentActivity.getContentResolver();
    }
    
    @SuppressLint("NewApi")
	private void addShortcut(){
    	// The broadcast is sent only when hasShortcut finds no launcher entry with the app's name.
    	if(!hasShortcut()) {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			//快捷方式的名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			shortcut.putExtra("duplicate", false); //不允许重复创建

			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			//下次进入的类
			shortcutIntent.setClassName(this, getClass().getName());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			//快捷方式的图标
			Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.ic_launcher);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			sendBroadcast(shortcut);
		}
	}
    
    @SuppressLint("NewApi")
	private boolean hasShortcut() {
    	boolean isInstallShortcut = false;
    	final ContentResolver cr = getMyContentResolver();
    	//判断是否存在快捷方式
    	final String AUTHORITY = "com.android.launcher.settings"; 
        final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
    	// Matches launcher favourites whose title equals the trimmed app name. A null cursor or
    	// zero rows means no shortcut exists.
    	Cursor c = cr.query(CONTENT_URI, new String[]{"title", "iconResource"}, "title=?", new String[]
    			{getString(R.string.app_name).trim()}, null);
    	if (c != null && c.getCount() > 0) {
    		isInstallShortcut = true;
        }
    	// The cursor is closed whether or not any rows matched.
    	if (c != null) {
    		c.close();
    	}
    	return isInstallShortcut;
    }
}
