/*
 * Static bridge that native game code calls for social login, sharing, leaderboards and
 * achievements. Most Java entry points are empty bodies or return fixed values: false for support
 * and connection checks, true for permission and condition checks, and an empty string or null for
 * names and tokens. Results go back to native code through the declared native callbacks. Two
 * forwarding methods wrap such a callback in a Runnable and post it to the GL event queues, so the
 * native side runs on the render thread rather than on the caller's thread.
 */
package com.minelor.engine.utils.socail;

import android.util.Log;

import com.minelor.engine.GameActivity;

public class SoCailUtils implements FacebookConst {
	private static int		sFBDiamondActionType	= 0;
	private static String	sFBDiamondUserID		= "";
	private static String	sFBDiamondUserToken		= "";
	private static String	sFBInviteTitle			= "";
	private static String	sFBInviteMsg			= "";
	public static void CloseSession() {
	}

	// Google play
	public static void GooglePlusConnect() {
		Log.i("guo", "GooglePlusConnect");
		return;
	}
	public static void GooglePlusLogin() {
		Log.i("guo", "GooglePlusLogin");
		return;
	}

	public static void GooglePlusLogout() {
		Log.i("guo", "phy GooglePlusLogout");
		return;
	}
	public static void ExitGP() {
		Log.i("guo", "ExitGP");
		return;
	}
	public static String GetGPName() {
		Log.i("guo", "GetGPName");
		return "";
	}
	/**
	 * Always false, so callers never see a signed-in state.
	 */
	public static boolean IsGPConnected() {
		return false;
	}
	public static void updateLeaderboardsData(final String id, final int level) {
		return;
	}
	public static void showLeaderboards() {
		return;
		
	}
	
	public static void showAchievements() {
		return;
	}
	
	public static void unlockAchievements(final String id) {
		Log.i("guo", "unlockAchievements");
		return;
	}




	/**
	 * Every support and installed check in this group returns false, and the screenshot share body
	 * is empty.
	 */
	public static boolean IsSupportWeixin()
	{
		return false;
	}
	
	public static boolean IsWeixinAppInstalled()
	{
	  return false;
	}

	public static void WeixinShareScreenshot(String descrption, String imagePath)
	{
	}
	
	public static boolean IsSupportWeibo()
	{
	  return false;
	}
		
	/**
	 * Native receiver for the outcome of a screenshot share, given a success flag and the image
	 * path.
	 */
	public static native void OnWeixinShareScreenshot(boolean success, String path);
	
	
	
	
	/**
	 * A null provider returns false, and so does every other value; the "openweixin", "weibo" and
	 * "vk" branches are empty, so "vk" also falls through to false.
	 */
	public  static boolean IsSupportThirdPartLogin(String mincodeProvider)
	{
			if (null == mincodeProvider) {
			return false;
		}
		if (mincodeProvider.equals("openweixin")) {
		}
		else if (mincodeProvider.equals("weibo")) {
		}
		else if (mincodeProvider.equals("vk")) {

		}
		return false;

	}

	/**
	 * Returns at once on null; any other provider does nothing either.
	 */
	public static void ThirdPartLogin(String mincodeProvider) {
		if (null == mincodeProvider) {
			return;
		}
	}
	
	
	public static void ThirdPartLogout(String mincodeProvider) {
		if (mincodeProvider == null) {
			return;
		}
		if (mincodeProvider.equals("vk")) {

		}
	}
	
	/**
	 * Expects GameActivity.gameActivity to be set. The Runnable is posted to each GL queue that is
	 * non-null, so OnThirdPartLogin runs on a GL thread with the captured info string.
	 */
	public static void OnThirdPartLoginCallback(final String loginCallbackInfo) {
		Runnable callcsFun = new Runnable() {
			
			@Override
			public void run() {
				
				SoCailUtils.OnThirdPartLogin(loginCallbackInfo);
			}
		};
		if (null != GameActivity.gameActivity.uGLThread) {
			GameActivity.gameActivity.uGLThread.queueEvent(callcsFun);
		}
		
		if (null != GameActivity.gameActivity.mGLView) {
			GameActivity.gameActivity.mGLView.queueEvent(callcsFun);
		}
	}
	
	
	/**
	 * Native receivers for login, generic event and profile-image login results.
	 */
	public static native void onFBLoginSucess(boolean bFlag,String sUid,String sToken,String sExpTime,String usrInfor);
	
	public static native void onFBEventCallBack(int nEvent,String strParam);

	public static native void onFBHeadSucess(boolean bFlag,String sUid,String sToken,String sExpTime,String usrInfor);

	public static void FaceBookLogin()
	{
		return;
	}
	public static void FaceBookLoginMain(int nActionType)
	{
	}
	/**
	 * Delegates to the five-argument overload with empty strings, and that overload has an empty
	 * body.
	 */
	public static void FBShareLink()
	{
		FBShareLink("","","","","");
	}
	public static void FBShareLink(String sUrl , String sDes,String sTitle,String sSrcUrl,String sCaption) {
	}
	public static void FBShareStory()
	{
	}
	
	public static void FBShareStory(String sDes,String sText,String sUrl,String sImgUrl) {
	}
	
	public static void FBGetFriendsListMain(String sUid, String sToken)
	{
		
	}
	
	public static void FB_HandleDiamondLogin(boolean bFlag,int nActionType,Object userData) {

	}
	public static void FB_HandleDiamondLogin(boolean bFlag,Object userData) {
	}

	public static void FBEventStartJNI(String sEvent,int nValue)
	{
		
	}
	/**
	 * Returns true for any event and value; FBHasPermission and FacebookHasLoggedOn also always
	 * return true.
	 */
	public static boolean FBCheckConditionJNI(String strEvent, int nValue)
	{
		return true;
	}
	public static native void onGPGameConnected(boolean bFlag);

	/**
	 * Only forwards to the native initJNI.
	 */
	public static void init() {
		initJNI();
	}
	
	
    public static String getAccessToken(String str1,String str2)
    {
        Log.i("guo", "getAccessToken");
        // Logs and returns null whatever the two arguments are.
        return null;
    }
    public static boolean  FBHasPermission(String str)
    {
        
        return true;
    }
    public static boolean  FacebookHasLoggedOn()
    {
        return true;
    }
    public static void FBInviteFriendsMainJNI(String recipientId, String recipient_id,String str1, String str2)
    {
        
    }
    public static void FBInviteFriendsMain(String recipientId, String inviteTitle,String inviteMsg, String recipient_id)
    {
    }
    public static void FBGetFriendsListMainJNI(String newappId,String  newrecipientId)
    {
        
    }
    public static native void OnThirdPartLogin(String loginInfo);

	// Forwards the Google game connection result to native code on the GL thread
	public static void onGoogleGameConnected(final boolean bFlag) {
		Runnable callcsFun = new Runnable() {

			@Override
			public void run() {
				Log.d("FBDebug", "call SoCailUtils.onGoogleGameConnected about GPGame");
				SoCailUtils.onGPGameConnected(bFlag);
			}
		};
		// Checks the activity first, so a null activity drops the result instead of throwing;
		// otherwise it is posted to each non-null GL queue.
		if (null != GameActivity.gameActivity) {
			if (null != GameActivity.gameActivity.uGLThread) {
				GameActivity.gameActivity.uGLThread.queueEvent(callcsFun);
			}

			if (null != GameActivity.gameActivity.mGLView) {
				GameActivity.gameActivity.mGLView.queueEvent(callcsFun);
			}
		}
	}

	private static native void initJNI();

	// add facebook diamond support
	public static native void onFBDiamondLogin(boolean IsSuccessed, String uid,
			String token, String test, String userdata);

	/**
	 * Native receivers for friend-list and invite results; they carry the request's action type
	 * back with the outcome.
	 */
	public static native void onFBDiamondGetFriendsList(boolean IsSuccessed,
			int nActionType, String json);

	public static native void onFBDiamondInviteFriends(boolean IsSuccessed,
			int nActionType);

	/**
	 * Each of these login entry points accepts an action type and does nothing with it.
	 */
	public static void FBDiamondLoginJNI(int nActionType) {
	}
	public static void FBHeadLoginJNI(int nActionType) {
	}
	public static void FBShareLoginJNI(int nActionType) {
	}
	public static void connectGoogleGame() {
		Log.i("guo", "connectGoogleGame");
	}

}
