/*
 * Gson model for a file list reply: a status string and the attachments, which arrive under the
 * JSON key "filename".
 */
package com.dalvavel.app.download;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.model.Attachment;

public class FileListResponse extends ResponseItem {

	@SerializedName("status")
	public String status = null;

	@SerializedName("filename")
	public Attachment[] files = null;
}
