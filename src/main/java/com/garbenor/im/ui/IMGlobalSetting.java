/*
 * Holds process-wide static settings that the chat screens read: the message factory, feature
 * flags, registered expression providers, send plugins, the URL handling activity and the text
 * image codecs. All fields are plain mutable statics with no locking.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.database.Cursor;

import com.garbenor.im.XMessage;
import com.garbenor.im.XMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时通讯界面的全局设置
 */
public class IMGlobalSetting {
	
	/** 文字消息中的编码显示为图片 */
	public interface TextMessageImageCodec{
		/**
		 * Returns text with its codes replaced for display; the callers shown pass their text line
		 * height as size.
		 */
		public CharSequence decode(Context context,CharSequence text,int size);
	}
	
	/**
	 * The default factory builds plain XMessage objects, either from an id and type or from a
	 * database cursor.
	 */
	public static XMessageFactory msgFactory = new XMessageFactory() {
		@Override
		public XMessage createXMessage(String uniqueId, int nType) {
			return new XMessage(uniqueId, nType);
		}

		@Override
		public XMessage createXMessage(Cursor cursor) {
			return new XMessage(cursor);
		}
	};
	
	public static boolean msgReSendDialog;
	
	public static boolean viewPictureActivityShowTitle;
	
	public static boolean sendPhotoUseMultiChoose;
	
	public static int msgViewInfoShowType;
	
	public static List<Class<?>> editViewExpProviders = new ArrayList<Class<?>>();
	
	public static List<SendPlugin> publicSendPlugins = new ArrayList<SendPlugin>();
	
	public static Class<?> textMsgUrlJumpActivity;
	
	/**
	 * Applied in list order, both in the input bar and when incoming text messages are drawn.
	 */
	public static List<TextMessageImageCodec> textMsgImageCodeces = new ArrayList<TextMessageImageCodec>();
}
