package com.bravitor.account.util;

import android.content.Context;

import com.bravitor.account.YDAccount;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MutilChannelPackageUtils {

	/** A value of a properties file in assets; "" when the file or the key is missing. */
	public static String getConfigInfo(Context context, String file, String key) {
		try {
			InputStream in = context.getAssets().open(file);
			Properties properties = new Properties();
			properties.load(in);
			in.close();
			return properties.getProperty(key, "");
		} catch (IOException e) {
			return "";
		}
	}

	/** The channel set in the manifest meta-data yd_channelId; "" when none. */
	public static String getChannelFromMeta(Context context) {
		return AppUtils.getStringMetaData(context, YDAccount.CHANNELID);
	}
}
