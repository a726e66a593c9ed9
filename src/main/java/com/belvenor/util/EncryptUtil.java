package com.belvenor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

	/**
	 * 将字符串进行加密
	 * 
	 * @param strSrc
	 *            需要加密的字符串
	 * @param encName
	 *            采用的加密算法名称"MD5""SHA1"
	 * @return 加密后的字符串
	 */
	@SuppressLint("DefaultLocale")
	public static String Encrypt(String strSrc, String encName) {
		MessageDigest md = null;
		String strDes = null;
		// getBytes() uses the platform default charset (UTF-8 on Android), so non-ASCII input
		// hashes according to that encoding.
		byte[] bt = strSrc.getBytes();
		try {
			md = MessageDigest.getInstance(encName);
			md.update(bt);
			strDes = bytes2Hex(md.digest()).toLowerCase(); // to HexString
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name yields null instead of a hex string.
			return null;
		}
		return strDes;
	}

	/**
	 * Takes the raw bytes from the digest and formats them correct.
	 * 
	 * @param bts
	 *            the raw byte from the digest.
	 * @return the formatted bytes.
	 */
	public static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF maps the signed byte to 0..255, so byte -1 gives "ff" rather than
			// "ffffffff".
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			// Pad one-digit values so each byte always takes two characters, e.g. 0x0A becomes
			// "0a".
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	/**
	 * 获取渠道号
	 */
	public static String getChannelCode(Context context) {
		String code = getMetaData(context, "belvenor");
		if (code == null) {
			code = "belvenor_com";
		}
		return code;
	}

	/**
	 * 获取Manifest中指定key的meta-data值
	 */
	private static String getMetaData(Context context, String key) {
		String msg = null;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// A key that is absent gives null, as does a lookup that throws, so the caller's
			// default channel is used.
			Object value = info.metaData.get(key);
			msg = (value != null) ? value.toString() : null;
		} catch (Exception e) {
		}
		return msg;
	}
}
