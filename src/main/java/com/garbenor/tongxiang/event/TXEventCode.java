/*
 * Defines the app's event codes as integers. Each code is taken from the counter CODE_INC
 * inherited from EventCode, so HTTP request codes and local app events share one numbering with
 * the base class. Static fields initialize in textual order, after EventCode itself, so each
 * constant is one more than the one above it.
 */
package com.garbenor.tongxiang.event;

import com.garbenor.core.EventCode;

/**
 * The values come from a runtime increment, so these are not compile-time constants and Java
 * rejects them as switch case labels; compare them with == instead.
 */
public class TXEventCode extends EventCode{
	
	/**
	 * If CODE_INC holds n when this class initializes, this gets n+1 and HTTP_Verify gets n+2.
	 * Moving, inserting or deleting any line shifts every code below it, so a code saved or sent
	 * elsewhere may not match after such an edit.
	 */
	public final static int HTTP_GetVerifyCode = ++CODE_INC;
	public final static int HTTP_Verify = ++CODE_INC;
	public final static int HTTP_FindPwd = ++CODE_INC;
	public final static int HTTP_ChangePwd = ++CODE_INC;
	public final static int HTTP_Register = ++CODE_INC;
	public final static int HTTP_Login = ++CODE_INC;
	public final static int HTTP_ThirdLogin = ++CODE_INC;
	public final static int HTTP_FollowUser = ++CODE_INC;
	public final static int HTTP_PostLocation = ++CODE_INC;
	public final static int HTTP_UpdateUserInfo = ++CODE_INC;
	public final static int HTTP_FollowUserCancel = ++CODE_INC;
	public final static int HTTP_GetUserList = ++CODE_INC;
	public final static int HTTP_GetUserTags = ++CODE_INC;	
	public final static int HTTP_GetUserInfo = ++CODE_INC;	
	public final static int HTTP_GetFriendList = ++CODE_INC;	
	public final static int HTTP_GetGroupList = ++CODE_INC;	
	public final static int HTTP_GetFollowRelation = ++CODE_INC;//我的关注,我的粉丝
	public final static int HTTP_SearchUser = ++CODE_INC;
	public final static int HTTP_GetNumber = ++CODE_INC;	
	public final static int HTTP_Group_Create = ++CODE_INC;
	public final static int HTTP_Group_Apply = ++CODE_INC;
	public final static int HTTP_Group_AgreeApply = ++CODE_INC;
	public final static int HTTP_Group_Invite = ++CODE_INC;
	public final static int HTTP_Group_AgreeInvite = ++CODE_INC;
	public final static int HTTP_Group_ChangeInfo = ++CODE_INC;
	public final static int HTTP_Group_Quit = ++CODE_INC;
	public final static int HTTP_Group_KickOut = ++CODE_INC;
	public final static int HTTP_Group_Gag = ++CODE_INC;
	public final static int HTTP_Group_Move = ++CODE_INC;
	public final static int HTTP_Group_Dissolve = ++CODE_INC;
	public final static int HTTP_GetGroupInfo = ++CODE_INC;
	public final static int HTTP_GetGroupTags = ++CODE_INC;
	public final static int HTTP_GetGroupMembers = ++CODE_INC;
	public final static int HTTP_SearchGroup = ++CODE_INC;
	public final static int HTTP_GetAllGroupList = ++CODE_INC;
	public final static int HTTP_MakeRandomCall = ++CODE_INC;
	public final static int HTTP_MakeCallRecord = ++CODE_INC;
	public final static int HTTP_GetCallRecordList = ++CODE_INC;
	public final static int HTTP_GetCallStatus = ++CODE_INC;
	public final static int HTTP_GetCallNumber = ++CODE_INC;
	public final static int HTTP_UploadRandomCallRecord = ++CODE_INC;
	public final static int HTTP_RandomCallRecordList = ++CODE_INC;
	public final static int HTTP_DeleteRandomCallRecord = ++CODE_INC;
	public final static int HTTP_GetSensitiveWords = ++CODE_INC;
	public final static int HTTP_ReportUser = ++CODE_INC;
	
	/**
	 * This sits after the last HTTP request code and before the LOCAL codes, so its value is
	 * greater than every HTTP code above it and less than every LOCAL code below it.
	 */
	public final static int HTTP_Response = ++CODE_INC;
	
	
	public final static int LOCAL_MainActivityLaunched = ++CODE_INC;
	public final static int LOCAL_LoginPreActivityLaunched = ++CODE_INC;
	public final static int LOCAL_GroupCreated = ++CODE_INC;
	public final static int LOCAL_GroupInvited = ++CODE_INC;
	public final static int LOCAL_GroupRecordChanged = ++CODE_INC;	
	public final static int LOCAL_FollowEachOther = ++CODE_INC;
	public final static int LOCAL_RelationChanged = ++CODE_INC;
	public final static int LOCAL_KickOuted = ++CODE_INC;
	public final static int LOCAL_GroupHostChanged = ++CODE_INC;
	public final static int LOCAL_GroupDeleted = ++CODE_INC;
	
	
}
