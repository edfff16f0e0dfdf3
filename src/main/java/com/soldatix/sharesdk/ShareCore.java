/*
 * Tells whether a share platform name is in a fixed list of names. The match is exact and
 * case-sensitive, so any other spelling gives false.
 */
package com.soldatix.sharesdk;

import java.util.Arrays;
import java.util.List;

/**
 * 分享平台的公共判断。
 */
public class ShareCore {

	/** 只能通过各自客户端分享、不能在应用内授权登录的平台 */
	private static final List<String> CLIENT_PLATFORMS = Arrays.asList("Wechat", "WechatMoments",
			"WechatFavorite", "QQ", "Yixin", "YixinMoments", "ShortMessage", "Email");

	/**
	 * 平台是否要借助其客户端分享。
	 */
	public static boolean isUseClientToShare(String platform) {
		return CLIENT_PLATFORMS.contains(platform);
	}
}
