// Stand-in for the app's backend, written from the app's callers: uploaded files kept in memory by id.
package com.lorvidor.crazybean.backend;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FileStore {
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	/** Stores the bytes and returns their new id. */
	public String put(byte[] data) {
		String id = UUID.randomUUID().toString().replace("-", "");
		files.put(id, data);
		return id;
	}

	/** The bytes of the id, or null when unknown. */
	public byte[] get(String id) {
		return id == null ? null : files.get(id);
	}
}
