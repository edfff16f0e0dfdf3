/*
 * Builds and shows a share dialog for one piece of content. showShare shortens the title and the
 * text returned by TextUtil.getContent, puts them into an OnekeyShare with the app name, a fixed
 * site address and an image URL, and then calls show. If showContentEditor is false the share is
 * made silently.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import com.soldatix.sjb.R;
import com.soldatix.util.TextUtil;

/**
 * 第三方分享调用类
 *
 */
public final class OneKeyShareUtil {
	/**
	 * @categories 快速分享分享
	 * @param platform  平台名
	 */
	public static void showShare(Context context, boolean showContentEditor,
			String platform, String title, String content, String imgurl) {
		String description = TextUtil.getContent(content);

		// Titles over 29 characters are cut to 27 and given "...", so a 35-character title becomes
		// 30 characters.
		if (title.length() > 29) {
			title = title.substring(0, 27);
			title += "...";
		}
		// Text over 40 characters is also cut to 27 plus "...". A 41-character description becomes
		// 30 characters, and one of exactly 40 is kept whole.
		if (description.length() > 40) {
			description = description.substring(0, 27);
			description += "...";
		}

		OnekeyShare onekeyShare = new OnekeyShare();
		// 分享时Notification的图标和文字
		onekeyShare.setNotification(R.drawable.logo_32,
				context.getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		onekeyShare.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		onekeyShare.setTitleUrl("http://www.shareapp.example");
		// text是分享文本，所有平台都需要这个字段
		onekeyShare.setText(description);
		// Only an empty imgurl falls back to the site address as the image URL.
		if (!"".equals(imgurl)) {
			onekeyShare.setImageUrl(imgurl);
		} else {
			onekeyShare.setImageUrl("http://www.shareapp.example");
		}
		onekeyShare.setSite(context.getString(R.string.app_name));
		onekeyShare.setSiteUrl("http://www.shareapp.example");
		// 是否直接分享（true则直接分享）
		onekeyShare.setSilent(!showContentEditor);

		// 设置分享样式
		String strTheme = "";
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(strTheme)) {
			onekeyShare.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			onekeyShare.setTheme(OnekeyShareTheme.CLASSIC);
		}

		// When platform is null, setPlatform is not called.
		if (platform != null) {
			onekeyShare.setPlatform(platform);
		}

		// 以对话框形式显示
		onekeyShare.setDialogMode();
		// 授权时禁用SSO方式
		onekeyShare.disableSSOWhenAuthorize();

		// 启动分享GUI
		onekeyShare.show(context);
	}
}
