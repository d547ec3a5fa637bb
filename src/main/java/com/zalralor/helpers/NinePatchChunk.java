package com.zalralor.helpers;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the padding of a compiled nine-patch chunk (Bitmap.getNinePatchChunk()): a header of four
 * bytes (serialised flag, x-div, y-div and colour counts), two offsets, then the four paddings.
 */
public class NinePatchChunk {

	public final Rect mPaddings = new Rect();

	/** @return the chunk, or null when the data is no serialised nine-patch chunk */
	public static NinePatchChunk deserialize(byte[] data) {
		if (data == null || data.length < 32) {
			return null;
		}
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
		if (buffer.get() == 0) {
			return null;
		}
		buffer.position(12); // counts, then the x-div and y-div offsets
		NinePatchChunk chunk = new NinePatchChunk();
		chunk.mPaddings.left = buffer.getInt();
		chunk.mPaddings.right = buffer.getInt();
		chunk.mPaddings.top = buffer.getInt();
		chunk.mPaddings.bottom = buffer.getInt();
		return chunk;
	}
}
