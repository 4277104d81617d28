/*
 * Update check result parsed from JSON by JsonParseUtils.parseAll and handed to UpdateManager
 * through UpdateVersionProtocal. Each getter returns its field unchanged. mMust and mUpdate read
 * false unless parsing sets them, so an empty response reports no update and nothing forced.
 */
package com.garbenor.tongxiang.model;

import com.garbenor.core.update.UpdateManager;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class UpdateInfo implements UpdateManager.UpdateVersionProtocal{
	private static final long serialVersionUID = 1L;

	private String mUrl;
	private String mVersion;
	private String mTitle;
	private String mContent;
	private boolean mMust;
	private boolean mUpdate;

	public UpdateInfo(JSONObject jo) {
		JsonParseUtils.parseAll(jo, this);
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public String getVersion() {
		return mVersion;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public String getContent() {
		return mContent;
	}

	@Override
	public boolean isMust() {
		return mMust;
	}

	@Override
	public boolean isUpdate() {
		return mUpdate;
	}
}
