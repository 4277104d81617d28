/*
 * Builds the extra-info JSON string attached to a WebRTC call. It describes the local user loaded
 * through VCardProvider, not the userId argument, which is never read.
 */
package com.garbenor.tongxiang.im;

import com.garbenor.extention.webrtc.WebRtcPlugin;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.tongxiang.model.Avatar;
import com.garbenor.tongxiang.model.User;

import org.json.JSONObject;

public class TXCallExtInfoProvider implements WebRtcPlugin.CallExtInfoProvider{

	@Override
	public String buildCallExtInfo(String userId,boolean bRandom) {
		// Every step that uses user sits inside the try, so a missing vCard, a null sex or any
		// JSON failure is caught and the method returns null instead of a string.
		User user = (User) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);		
		JSONObject jo = new JSONObject();
		String extInfo = null;
		try {
			if(bRandom){
				jo.put("random", true);
			}
			jo.put("id", user.getId());
			jo.put("user_id", user.getId());
			jo.put("name", user.getName());
			jo.put("province", user.getProvince()); 
			jo.put("city", user.getCity());
			jo.put("district", user.getDistrict());
			jo.put("sex", user.getSex().getIntValue());
			
			Avatar a = user.getAvatar();
			// The avatar key is left out entirely when the user has no avatar, so receivers cannot
			// rely on it being present.
			if(a != null){
				JSONObject joAvatar = new JSONObject();
				joAvatar.put("origin", a.getOrigin());
				joAvatar.put("thumb", a.getThumb());
				jo.put("avatar", joAvatar);
			}
			
			extInfo = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
		return extInfo;
	}

}
