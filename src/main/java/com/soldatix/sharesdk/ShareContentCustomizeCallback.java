/*
 * Callback letting callers adjust share parameters per target platform.
 */
package com.soldatix.sharesdk;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

  public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
