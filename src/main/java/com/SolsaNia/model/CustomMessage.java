package com.SolsaNia.model;

import android.content.Context;
import android.view.View;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A meeting room control message: desc YingJiaTongChi_Speak, _Receive, _KIick or _Disperse, ext a JSON
 * object with icon, uid, nickname, description (only description for _Disperse).
 */
public class CustomMessage extends Message {

	public CustomMessage(TIMMessage message) {
		this.message = message;
	}

	@Override
	public View getContentView(Context context) {
		// Only the first element is read, and it must be a TIMCustomElem.
		TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
		String text = elem.getDesc();
		try {
			// If ext is not JSON, the text stays as desc. A missing nickname or description adds
			// "".
			JSONObject ext = new JSONObject(new String(elem.getExt()));
			text = ext.optString("nickname") + ext.optString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return textView(context, text);
	}
}
