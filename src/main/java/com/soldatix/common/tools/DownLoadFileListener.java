/*
 * Callback contract reporting a file download's local path or its failure.
 */
package com.soldatix.common.tools;

public interface DownLoadFileListener {
	
	void onFileLoadSuccess(String filePath,String fromUrl);
	
	void onFileLoadFail(String fromUrl);
}
