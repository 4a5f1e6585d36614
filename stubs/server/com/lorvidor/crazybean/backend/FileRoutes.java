// Stand-in for the app's backend, written from the app's callers: file uploads (AQuery multipart)
// answered {"models": {"fileId": ...}}, and the download routes that send the bytes back.
package com.lorvidor.crazybean.backend;

import java.util.HashMap;
import java.util.Map;

public class FileRoutes {

	public void register(final BackendServer server) {
		Handler download = new Handler() {
			public Object handle(Request request) throws Exception {
				byte[] data = server.files.get(request.suffix);
				return data == null ? Reply.status(404, null) : Reply.bytes(data, "application/octet-stream");
			}
		};
		server.route("/common/file/downloadFile.json/", download);
		server.route("/common/file/downloadImage.json/", download);
		// The stand-in keeps no thumbnails: a "thumbnail" id is the original's id.
		server.route("/common/file/downloadOriginalImageFromThumbnail.json/", download);
	}

	/** Stores the request's first file part; 406 when it has none. Answers {"fileId": id}. */
	public static Map<String, Object> upload(BackendServer server, Request request) {
		byte[] data = request.file();
		if (data == null) {
			throw new Refused("没有上传文件");
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("fileId", server.files.put(data));
		return result;
	}
}
