/*
 * Connects a native game layer to the QuickSDK Android SDK for login, logout, account switching,
 * role reporting, payment, real-name checks and the exit prompt. Init stores the activity,
 * registers the SDK notifiers and then starts the SDK. Results come back through those notifiers,
 * which forward them to the native side through the jni methods. Most SDK calls are posted to the
 * UI thread with runOnUiThread. The stored activity is the shared state: DoLogin, SetGameRoleInfo
 * and PurchaseProduct log an error and do nothing while it is null.
 */
package com.brabenex.jfcc.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

import com.brabenex.jfcc.R;
import com.brabenex.jfcc.Tuna;
import com.brabenex.jfcc.preferences.Preferences;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class QuickSDKPlatform {
	public static final String TAG = QuickSDKPlatform.class.getSimpleName();
    private static QuickSDKPlatform itsMe = null;
    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static QuickSDKPlatform getInstance()
    {
        if(itsMe == null)
        {
            itsMe = new  QuickSDKPlatform();
        }
        return itsMe;
    }
    
    /**
     * Set by Init; it is passed to every SDK call and used to post work to the UI thread.
     */
    private Activity mCocos2dxActivity;
    private Button btnLogin;
    private Button btnLogout;
    private Button btnPay;
    private Button btnFinish;
    //用于上报角色
    private Button btnUloadUserInfo;
    
    
    public QuickSDKPlatform()
    {
    	itsMe = null;
    }
    //登录回调函数 native
    public native void jniOnLoginCallbackPlatform(String error, String userID, String token);
    //注销登录回调函数 native
    public native void jniOnLogoutCallbackPlatform();
    //充值回调函数 native
    public native void jniOnQuickSDKPurchaseCallbackPlatform(boolean success, String orderID, String productID, String customInfo);
    /**
     * Called only from the exit notifier's onSuccess.
     */
    public native void jniOnExitCallbackPlatform();
    /**
     * Called when the real-name step ends, whether the SDK lacks the feature, succeeds or fails.
     */
    public native  void jniOnIdentifyCertificationCompletedPlatform();
    
    /**
     * The notifiers are registered before Sdk.init, so the init result and later events already
     * have listeners when the SDK reports them.
     */
    public void Init(Activity cocos2dxActivity)
    {
    	this.mCocos2dxActivity = cocos2dxActivity;
    	initQkNotifiers();
    	Sdk.getInstance().init(this.mCocos2dxActivity, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
    	Log.d("Login","Init");
    }

	/**
	 * True only when the calling thread is the main (UI) thread.
	 */
	public boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}
    /**
     * Only starts the login flow; the outcome arrives later in the LoginNotifier, which calls
     * jniOnLoginCallbackPlatform.
     */
    public void DoLogin()
    {
    	Log.d("Login","DoLogin");
    	if(this.mCocos2dxActivity != null){
    		this.mCocos2dxActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					User.getInstance().login(mCocos2dxActivity);
					Log.e("Login","DoLogin com.quicksdk.User.getInstance().login");
				}
			});
    	} else {
    		Log.e(TAG, "Activity is null!");
    	}
    }
    public void Logout()
    {
    	// Runs on the caller's thread with no null check; success arrives through the
    	// LogoutNotifier.
    	User.getInstance().logout(mCocos2dxActivity);
    }

    /**
     * The action string is parsed as an integer: "1" (or any positive value) reports a newly
     * created role, while "0" or a negative value reports entering the game. A non-numeric action,
     * or no logged-in user, skips both the report and the real-name check. params is only logged
     * and passed along.
     */
    public void UpdateRoleInfo(String params, String action) {
        Log.d("Login", params);
        Log.d("Login", action); // 1 - createRole; 0 - enterGame.
        UserInfo userInfo = User.getInstance().getUserInfo();
        if (userInfo == null) {
            Log.e(TAG, "Get user info failed!");
            return;
        }
        try {
            int actionValue = Integer.parseInt(action);
            Log.d("Login", String.valueOf(actionValue));
            if (actionValue > 0) {
                SetGameRoleInfo(userInfo, params, true);
            } else {
                SetGameRoleInfo(userInfo, params, false);
            }
            // The real-name check is started after each role report is queued.
            VerifyRealName();
        } catch (NumberFormatException fe) {
            Log.e(TAG, fe.getMessage());
        }
    }
    
    /**
     * Fills the role from the logged-in user plus fixed values. The role ID joins UID and platform
     * UID as strings, e.g. "123" and "abc" give "123abc", the same ID sent to native at login. The
     * level is set twice, and the later call leaves "0". params is not read.
     */
    public void SetGameRoleInfo(final UserInfo userInfo, final String params, final boolean createRole) {
		Log.e("Login", "SetGameRoleInfo");
		final GameRoleInfo gameRole = new GameRoleInfo();
		/**-- 服务器Id--**/
		gameRole.setServerID("1");
		/**-- 服务器名称--**/
		gameRole.setServerName("globalserver");
		/**-- 游戏角色名称 **/
		gameRole.setGameRoleName(userInfo.getUserName());
		/**-- 游戏角色Id  --**/
		gameRole.setGameRoleID(userInfo.getUID()+userInfo.getPlatformUid());
		/**-- 游戏角色等级 --**/
		gameRole.setGameUserLevel("1");
		/**-- 游戏角色Vip等级 --**/
		gameRole.setVipLevel("0");
		/**-- 当前游戏角色所拥有的游戏币数量 --**/
		gameRole.setGameBalance("0");
		/**-- 游戏角色等级 **/
		gameRole.setGameUserLevel("0");
		/**-- 玩家的工会(帮派)名称。 --**/
		gameRole.setPartyName("");
		/**-- 游戏角色创建的時间。 可选字段--**/
		gameRole.setRoleCreateTime(userInfo.getStopCreateTime());
		/**-- 玩家的工会(帮派)对应CP游戏中的 ID。 可选字段--**/
		gameRole.setPartyId(userInfo.getPlatformUid());
		/**-- 游戏角色性别。可选字段 --**/
		gameRole.setGameRoleGender("");
		/**-- 游戏角色战力。可选字段 --**/
		gameRole.setGameRolePower("0");
		/**-- 公会(帮派)内角色Id。可选字段 --**/
		gameRole.setPartyRoleId("0");
		/**-- 公会(帮派)内角色名称。可选字段 --**/
		gameRole.setPartyRoleName("");
		/**-- 角色职业Id。可选字段 --**/
		gameRole.setProfessionId("0");
		/**-- 角色职业名称。可选字段 --**/
		gameRole.setProfession("");
		/**-- 游戏好友关系列表。可选字段 --**/
		gameRole.setFriendlist("");
		// The role and the create flag are final so the posted runnable can capture them.
		if (mCocos2dxActivity != null) {
			mCocos2dxActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					User.getInstance().setGameRoleInfo(mCocos2dxActivity, gameRole, createRole);
					Log.d("Login", "com.quicksdk.User.getInstance().setGameRoleInfo");
				}
			});
		} else {
			Log.e(TAG, "Activity is null!");
		}
	}
    
    /**
     * All numbers arrive as strings and are parsed on the UI thread inside the runnable. The role
     * sent with the order uses the plain UID as its ID, not the joined ID that SetGameRoleInfo
     * reports.
     */
    public void PurchaseProduct(final String productId, final String productName, final String orderId, final String priceStr, final String buyCountStr)
    {
    	Log.d("Pay", "PurchaseProduct productId:" + productId + " productName:" + productName + " orderId:" + orderId + 
    			" priceStr:" + priceStr + " buyCountStr:" + buyCountStr);
    	if (mCocos2dxActivity != null) {
    		mCocos2dxActivity.runOnUiThread(new Runnable() {
    			
    			public void run() {
    				UserInfo userInfo = User.getInstance().getUserInfo();
    				if (userInfo == null) {
    					Log.e(TAG, "Get user info failed!");
    					return;
    				}    				
    				GameRoleInfo gameRole = new GameRoleInfo();
    				/**-- 服务器Id--**/
    				gameRole.setServerID("1");
    				/**-- 服务器名称--**/
    				gameRole.setServerName("global-server");
    				/**-- 游戏角色名称 **/
    				gameRole.setGameRoleName(userInfo.getUserName());
    				/**-- 游戏角色Id  --**/
    				gameRole.setGameRoleID(userInfo.getUID());
    				/**-- 游戏角色等级 --**/
    				gameRole.setGameUserLevel("1");
    				/**-- 游戏角色Vip等级 --**/
    				gameRole.setVipLevel("0");
    				/**-- 当前游戏角色所拥有的游戏币数量 --**/
    				gameRole.setGameBalance("0");
    				/**-- 玩家的工会(帮派)名称。 --**/
    				gameRole.setPartyName("");
    				/**-- 游戏角色创建的時间。 可选字段--**/
    				gameRole.setRoleCreateTime(userInfo.getStopCreateTime());
    				/**-- 游戏订单信息,商品编号等 ,每次创建都必须是新订单号--**/
    				OrderInfo order = new OrderInfo();
    				/**-- 游戏透传参数--**/
    				order.setCpOrderID(orderId);     
    				order.setGoodsName(productName);
					try {
						// A count of 0 becomes 1, and other values pass unchanged. The amount is
						// price times count: price "6.0" and count "3" give amount 18.0 and price
						// 6.0. Any unparsable number ends the purchase without calling pay or any
						// native callback.
						int buyCount = Integer.parseInt(buyCountStr);
						if(buyCount == 0)
						{
							Log.e("Pay","pay .. count change to 1");
							buyCount = 1;
						}
						order.setCount(buyCount);
						double price = Double.parseDouble(priceStr);
						order.setAmount(price * buyCount);    				
						order.setPrice(price);
					} catch (NumberFormatException fe) {
						Log.e(TAG, fe.getMessage());
						return;
					}
					
    				order.setGoodsID(productId);
    				order.setGoodsDesc(productName);    				
    				// The product ID is also sent as the extras parameter.
    				order.setExtrasParams(productId);

    				// The result comes back later through the PayNotifier.
    				Payment.getInstance().pay(mCocos2dxActivity, order, gameRole);
    			}
    		});
    	} else {
    		Log.e(TAG, "Activity is null!");
    	}
    }
   
    
	/*
	 * SDK回调集中设置: 初始化回调、登录回调、注销回调、切换账号回调、充值回调、退出回调
	 */
	private void initQkNotifiers()
	{
		// Each set call returns the QuickSDK instance, so all six notifiers are registered in one
		// chain.
		QuickSDK.getInstance()
		.setInitNotifier(new InitNotifier() {
			
			@Override
			public void onSuccess() {
				Log.d(TAG, "Init success!");
			}
			
			@Override
			public void onFailed(String message, String trace) {
				Log.e(TAG, "Init failed!");
			}
		})
		.setLoginNotifier(new LoginNotifier() {

			@Override
			public void onSuccess(UserInfo userInfo) {
				Log.d("Login", "setLoginNotifier onSuccess");
				if (userInfo != null) {
				 Log.d(TAG, "Login success: userId=" + userInfo.getUID());
				 // A null user info sends nothing to native, so that login gets no native
				 // callback.
				 jniOnLoginCallbackPlatform("", userInfo.getUID()+userInfo.getPlatformUid(), userInfo.getToken());
				}
			}
			
			@Override
			public void onFailed(String message, String trace) {
				// Failure forwards the SDK message as the error. Cancel, below, sends nothing to
				// native.
				Log.e("Login", "exit setLoginNotifier onFailed..");
				Log.e("Login", message);
				/*-- 游戏自己的登录失败处理--*/
				jniOnLoginCallbackPlatform(message, "", "");
			}
			
			@Override
			public void onCancel() {
				Log.d("Login", "exit setLoginNotifier onCancel..");
			}
		}).setLogoutNotifier(new LogoutNotifier() {
			
			@Override
			public void onSuccess() {
				Log.d("Login", "setLogoutNotifier onSuccess");
				/*-- 游戏自己的注销成功处理--*/
				jniOnLogoutCallbackPlatform();
			}
			
			@Override
			public void onFailed(String message, String trace) {
				Log.e("Login", "exit setLogoutNotifier onFailed..");
			}
		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {
			
			@Override
			public void onSuccess(UserInfo userInfo) {
				Log.d("Login", "setSwitchAccountNotifier onSuccess");
				// The native side treats an account switch as a logout, and only when user info is
				// present.
				if (userInfo != null) {
					/*-- 游戏自己的注销成功处理--*/
					jniOnLogoutCallbackPlatform();
				}
			}
			
			@Override
			public void onFailed(String message, String trace) {
				Log.e("Login", "exit setSwitchAccountNotifier onFailed..");
			}
			
			@Override
			public void onCancel() {
				Log.d("Login", "exit setSwitchAccountNotifier onCancel..");
			}
		}).setPayNotifier(new PayNotifier() {
			
			@Override
			public void onSuccess(String productID, String customInfo, String trace) {
				Log.d("Pay", "setPayNotifier onSuccess ..");
				// The trace value is passed in the order ID slot.
				jniOnQuickSDKPurchaseCallbackPlatform(true, trace, productID, customInfo);
			}
			
			@Override
			public void onCancel(String trace) {
				Log.d("Pay", "setPayNotifier onCancel ..");
				// Cancel passes the trace as the order ID, while failure passes the SDK order ID.
				// Both send null product and custom info.
				jniOnQuickSDKPurchaseCallbackPlatform(false, trace, null, null);
			}
			
			@Override
			public void onFailed(String orderID, String message, String trace) {
				Log.e("Pay", "setPayNotifier onFailed ..");
				jniOnQuickSDKPurchaseCallbackPlatform(false, orderID, null, null);
			}
		}).setExitNotifier(new ExitNotifier() {
			
			@Override
			public void onSuccess() {
				Log.d("Login", "exit setExitNotifier onSuccess..");
				// Native is told only on success; a failure is just logged.
				jniOnExitCallbackPlatform();
			}
			
			@Override
			public void onFailed(String message, String trace) {
				Log.e("Login", "exit setExitNotifier onFailed..");
			}
		});
		
	}
	
	/**
	 * The native completion callback is fired on all three paths, so the native side is always
	 * told when the step ends. The activity is used without a null check, and it is reached only
	 * after UpdateRoleInfo.
	 */
	private void VerifyRealName() {
		this.mCocos2dxActivity.runOnUiThread(new Runnable() {
			public void run() {
				// 105: 实名认证/防沉迷查询功能
				if (Extend.getInstance().isFunctionSupported(105)) { 
					Extend.getInstance().callFunctionWithParamsCallBack(mCocos2dxActivity, 105, new BaseCallBack() {
						
						@Override
						public void onSuccess(Object... obj) {
							jniOnIdentifyCertificationCompletedPlatform();
						}
						
						@Override
						public void onFailed(Object... obj) {
							jniOnIdentifyCertificationCompletedPlatform();
						}
					});
				} else {
					jniOnIdentifyCertificationCompletedPlatform();
				}
			}
		});
	}
	/*-- 是否需要实名验证--*/
	public  boolean IsIdentifyCertification()
	{
		// Always reports that real-name verification is required.
		return true;
	}
	/*-- 退出游戏 --*/
	public void showFinishDialog() {
  		// 显示是否退出对话框
  		Log.d("Login", "showFinishDialog");
  		Preferences.getInstance().getValue("app_language");
  		// The message and button texts are always the Chinese string resources.
  		final int app_finish_msg = R.string.app_finish_msg_Chinese;
  		final int dialog_confirm = R.string.dialog_confirm_Chinese;
  		final int dialog_cancel = R.string.dialog_cancel_Chinese;
  		
  		((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
			public void run() {
				/*-- 这种方式可以直接调用第三方自定义的退出界面 --*/
				Log.d("Login","exit onSuccess..");
				// When the SDK supplies its own exit dialog, exit is handed to it. Otherwise a
				// dialog is built on Tuna.APP_CONTEXT. Its confirm button calls the SDK exit and
				// then finishes that activity.
				if (QuickSDK.getInstance().isShowExitDialog()) {
					Log.d("Login","exit isShowExitDialog..");
					Sdk.getInstance().exit(mCocos2dxActivity);	
				}else {
					Log.d("Login","exit use self exitDialog..");
					AlertDialog.Builder builder = new AlertDialog.Builder(Tuna.APP_CONTEXT);
					builder.setMessage(app_finish_msg);
					builder.setPositiveButton(dialog_confirm,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							Log.d("Login","exit use self exitDialog onClick..");
							/*-- 调用第三方自定义退出界面--*/
							Sdk.getInstance().exit(mCocos2dxActivity);
							/*-- 调用直接退出界面--*/
							((Tuna) Tuna.APP_CONTEXT).finish();
						}
					});
					// With a null listener, cancel only closes the dialog.
					builder.setNegativeButton(dialog_cancel, null);
					builder.show();
				}
			}
		});
  	}
}
