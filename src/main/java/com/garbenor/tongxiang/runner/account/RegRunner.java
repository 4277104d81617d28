/*
 * Registers an account from the RegInfo in event parameter 0 by posting its fields. It returns a
 * User and then an AccountInfo, both built with help from the response.
 */
package com.garbenor.tongxiang.runner.account;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.activity.account.AccountInfo;
import com.garbenor.tongxiang.model.RegInfo;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.runner.HttpRunner;
import com.garbenor.utils.Encrypter;

import org.json.JSONObject;

public class RegRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RegInfo regInfo = (RegInfo) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		// User, pwd, type and account are added only when non-empty. A RegInfo filled with just
		// type and account, as ThirdLoginRunner builds it, therefore sends no user or pwd.
		if(!TextUtils.isEmpty(regInfo.getUser())){
			params.add("user", regInfo.getUser());
		}
		if(!TextUtils.isEmpty(regInfo.getPwd())){
			params.add("pwd", Encrypter.encryptByMD5(regInfo.getPwd()));
		}
		if(!TextUtils.isEmpty(regInfo.getType())){
			params.add("type", regInfo.getType());
		}
		if(!TextUtils.isEmpty(regInfo.getAccount())){
			params.add("account", regInfo.getAccount());
		}
		// name and sex are added without any emptiness check, unlike the optional fields around
		// them.
		params.add("name", regInfo.getName());
		params.add("sex", regInfo.getSex());
		
		if(!TextUtils.isEmpty(regInfo.getAvatar())){
			params.put("avatar", regInfo.getAvatar());
		}
		
		// The province, city, district and tag_ids fields are always added; lng, lat and location
		// below are added only when non-empty.
		params.add("province", regInfo.getProvince());
		params.add("city", regInfo.getCity());
		params.add("district", regInfo.getDistrict());
		params.add("tag_ids", regInfo.getTag_ids());
		
		if(!TextUtils.isEmpty(regInfo.getLng())){
			params.add("lng", regInfo.getLng());
		}
		if(!TextUtils.isEmpty(regInfo.getLat())){
			params.add("lat", regInfo.getLat());
		}
		if(!TextUtils.isEmpty(regInfo.getLocation())){
			params.add("location", regInfo.getLocation());
		}
		
		JSONObject jobj = doPost(event, "http://api.service.example/tongxiangapi/account/reg", params);
		User user = new User(jobj);
		event.addReturnParam(user);
		// When no pwd was sent because the RegInfo password was empty, the response must supply
		// one under pwd. JSONObject.getString throws if that key is missing.
		String pwd = params.getUrlParams("pwd");
		if(TextUtils.isEmpty(pwd)){
			pwd = jobj.getString("pwd");
		}
		// The account name comes from regInfo.getUser(), which is empty when the user field was
		// skipped above.
		AccountInfo acc = new AccountInfo(regInfo.getUser(), user.getId(),pwd);
		event.addReturnParam(acc);
		event.setSuccess(true);
	}

}
