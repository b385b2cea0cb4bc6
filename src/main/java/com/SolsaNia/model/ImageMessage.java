package com.SolsaNia.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;

/**
 * An image message (the meeting room background).
 */
public class ImageMessage extends Message {

	public ImageMessage(TIMMessage message) {
		this.message = message;
	}

	/**
	 * @param isOri whether the original was chosen; the file is sent as it is either way
	 */
	public ImageMessage(String path, boolean isOri) {
		// isOri is ignored, so the same path is sent whichever way it was chosen.
		message = new TIMMessage();
		TIMImageElem elem = new TIMImageElem();
		elem.setPath(path);
		message.addElement(elem);
	}

	@Override
	public View getContentView(Context context) {
		ImageView imageView = new ImageView(context);
		// The file is decoded at full size on the calling thread. If it cannot be decoded, the
		// bitmap is null and the view stays empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(((TIMImageElem) message.getElement(0)).getPath()));
		return imageView;
	}
}
