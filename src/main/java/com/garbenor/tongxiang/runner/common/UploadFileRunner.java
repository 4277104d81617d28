/*
 * Uploads the local file named by param 1, choosing the form fields by the type code in param 0.
 * It then returns the url and thumburl strings the server sends back.
 */
package com.garbenor.tongxiang.runner.common;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

import java.io.File;

import org.json.JSONObject;

/**
 * @功能描述 上传文件
 * */
public class UploadFileRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String type = (String) event.getParamAtIndex(0);
		String filePath = (String) event.getParamAtIndex(1);
		RequestParams params = new RequestParams();
		
		// Types 1 and 2 both send a picture with a thumbnail request; only maxWidth differs, 150
		// for type 1 and 240 for type 2.
		if("1".equals(type) || "2".equals(type)){//如果是图片
			JSONObject thumbparam = new JSONObject();
			if("1".equals(type)){
				thumbparam.put("maxWidth", 150);
				thumbparam.put("maxHeight", 0);
			}else if("2".equals(type)){
				thumbparam.put("maxWidth", 240);
				thumbparam.put("maxHeight", 0);
			}
			
			thumbparam.put("scale", true);
			thumbparam.put("inflate", true);
			
			params.put("name", "pic");
			// Calling put with a File throws if the path cannot be opened, so onEventRun exits
			// before any request is sent.
			params.put("pic", new File(filePath));
			params.put("thumbparam", thumbparam.toString());
			params.put("makethumb", "1");
			
		}else if("3".equals(type)){//如果是语音
			params.put("name", "voice");
			params.put("voice", new File(filePath));
			params.put("makethumb", "0");
		}
		
		// Any type other than 1, 2 or 3 posts an empty parameter set to this same endpoint.
		JSONObject jo = this.doPost(event, "http://api.server.example/tongxiangapi/upfile/pic", params);
		
		// Each key is added only if it is present, so the caller may get zero, one or two strings,
		// with url always ahead of thumburl.
		if(jo.has("url")) event.addReturnParam(jo.getString("url"));
		if(jo.has("thumburl")) event.addReturnParam(jo.getString("thumburl"));
		
		event.setSuccess(true);
	}
	
}
