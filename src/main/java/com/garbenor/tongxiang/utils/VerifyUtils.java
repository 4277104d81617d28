/*
 * Validates form input for login, registration, password change, names, group applications and
 * replies. Each check method tests its fields in a fixed order inside a do/while(false) block,
 * where break jumps to the return. The first failing test shows its toast and the method returns
 * false, so the user sees at most one message per call. All methods share one static toast
 * manager, and nameIsNotSensitive uses early returns instead of the block.
 */
package com.garbenor.tongxiang.utils;

import android.text.TextUtils;

import com.zenravio.cichu.R;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

public class VerifyUtils {
	
	/**
	 * Obtained once, when the class is first used, from the application object; every check shows
	 * its messages through it.
	 */
	private static ToastManager mToastManager = ToastManager.getInstance(XApplication.getApplication());

	/**
	 * Accepts a phone of exactly 11 characters starting with "1" and a password of 6 to 16
	 * characters inclusive; for example a 5-character password fails with the length toast, while
	 * a 16-character one passes.
	 */
	public static boolean checkLogin(String phone, String password) {
		boolean b = false;
		do{
			if (TextUtils.isEmpty(phone)) {
				mToastManager.show(R.string.reg_toast_phone_none);
				break;
			}
			if (!phone.startsWith("1")) {
				mToastManager.show(R.string.reg_toast_phone_illegal);
				break;
			}
			if (phone.length() != 11) {
				mToastManager.show(R.string.reg_toast_phone_illegal);
				break;
			}
			if (TextUtils.isEmpty(password)) {
				mToastManager.show(R.string.login_toast_no_pwd);
				break;
			}
			if (password.length() > 16 || password.length() < 6) {
				mToastManager.show(R.string.login_toast_pwd_length);
				break;
			}
			b = true;
		}while(false);
		return b;
	}
	
	/**
	 * Same phone rules as checkLogin, except that an empty phone shows the illegal-phone toast
	 * rather than the empty-phone one.
	 */
	public static boolean checkPhoneNumber(String phone){
		boolean b = false;
		do{
			if (TextUtils.isEmpty(phone)) {
				mToastManager.show(R.string.reg_toast_phone_illegal);
				break;
			}
			if (!phone.startsWith("1")) {
				mToastManager.show(R.string.reg_toast_phone_illegal);
				break;
			}
			if (phone.length() != 11) {
				mToastManager.show(R.string.reg_toast_phone_illegal);
				break;
			}
			b = true;
		}while(false);
		return b;
	}

	public static boolean checkCode(String code) {
		boolean b = false;
		do{
			if (TextUtils.isEmpty(code)) {
				mToastManager.show(R.string.reg_toast_code_none);
				break;
			}
			b = true;
		}while(false);
		return b;
	}
	
	public static boolean checkPassword(String pwd) {
		boolean b = false;
		do{
			if (TextUtils.isEmpty(pwd)) {
				mToastManager.show(R.string.login_toast_no_pwd);
				break;
			}
			if (pwd.length() > 16 || pwd.length() < 6) {
				mToastManager.show(R.string.login_toast_pwd_length);
				break;
			}
			b = true;
		}while(false);
		return b;
	}
	
	/**
	 * Each field's emptiness gets its own toast, but the 6 to 16 length rule is applied to all
	 * three fields at once with a single toast; the new and repeated passwords are compared only
	 * after every length passes.
	 */
	public static boolean checkPasswordChange(String oldPwd,String newPwd,String newPwdRe) {
		boolean b = false;
		do{
			if (TextUtils.isEmpty(oldPwd)) {
				mToastManager.show(R.string.my_pwd_change_old_hint);
				break;
			}
			if (TextUtils.isEmpty(newPwd)) {
				mToastManager.show(R.string.my_pwd_change_toast_new_empty);
				break;
			}
			if (TextUtils.isEmpty(newPwdRe)) {
				mToastManager.show(R.string.my_pwd_change_toast_re_empty);
				break;
			}
			if(oldPwd.length() > 16 || oldPwd.length() < 6
					|| newPwd.length() > 16 || newPwd.length() < 6
					|| newPwdRe.length() > 16 || newPwdRe.length() < 6){
				mToastManager.show(R.string.login_toast_pwd_length);
				break;
			}
			if(!newPwd.equals(newPwdRe)){
				mToastManager.show(R.string.my_pwd_change_toast_not_equal);
				break;
			}
			b = true;
		}while(false);
		return b;
	}
	
	public static boolean checkName(String name) {
		boolean b = false;
		do{
			if (TextUtils.isEmpty(name)) {
				mToastManager.show(R.string.fill_info_toast_nickname);
				break;
			}
			// Emptiness is tested first, so the emoji check only ever sees non-empty names.
			if(SystemUtils.hasEmoji(name)){
				mToastManager.show(R.string.fill_info_toast_nickname_emoji);
				break;
			}
			b = true;
		}while(false);
		return b;
	}
	
	public static boolean checkResponse(String msg) {
		boolean b = false;
		do{
			if (TextUtils.isEmpty(msg)) {
				mToastManager.show(R.string.my_help_response_toast_empty);
				break;
			}
			b = true;
		}while(false);
		return b;
	}
	
	public static boolean checkApply(String apply) {
		boolean b = false;
		do{
			if (TextUtils.isEmpty(apply)) {
				mToastManager.show(R.string.group_apply_toast_none);
				break;
			}
			b = true;
		}while(false);
		return b;
	}
	
	public static boolean checkGroupName(String name) {
		boolean b = false;
		do{
			if (TextUtils.isEmpty(name)) {
				mToastManager.show(R.string.group_create_toast_name);
				break;
			}
			if(SystemUtils.hasEmoji(name)){
				mToastManager.show(R.string.fill_info_toast_name_emoji);
				break;
			}
			b = true;
		}while(false);
		return b;
	}
	
	/**
	 * Returns false with the group or personal toast as soon as the name contains any listed
	 * entry, and a null or empty list accepts every name. When the list is non-empty, name must be
	 * non-null, since contains is called on it.
	 */
	public static boolean nameIsNotSensitive(String[] sensitiveNames, String name,boolean isGroup){
		if(sensitiveNames == null || sensitiveNames.length == 0){
			return true;
		}
		for(String sensi:sensitiveNames){
			if(sensi.equals(name) || name.contains(sensi)){
				if(isGroup){
					mToastManager.show(R.string.group_create_toast_name_sensitive);
				}else{
					mToastManager.show(R.string.reg_tosat_name_sensitive);
				}
				return false;
			}
		}
		return true;
	}
	
}
