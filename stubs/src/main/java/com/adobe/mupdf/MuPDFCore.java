package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native MuPDF engine, which can't be had here. It opens a PDF file only to count
 * its pages (the /Count of its page tree, else its /Type /Page objects) and draws each page as a
 * plain page of the asked size: white for a page tile, transparent for an overlay, with a grey edge.
 */
public class MuPDFCore
{
	private static final Pattern PAGE_TREE_COUNT = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");
	private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	private int _pageCount;

	public MuPDFCore(Context context, String path) throws Exception
	{
		File file = new File(path);
		byte[] data = new byte[(int)file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
				off += n;
		} finally {
			in.close();
		}
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF"))
			throw new IOException("Not a PDF file: " + path);
		Matcher tree = PAGE_TREE_COUNT.matcher(text);
		if (tree.find()) {
			_pageCount = Integer.parseInt(tree.group(1) != null ? tree.group(1) : tree.group(2));
		} else {
			Matcher page = PAGE_OBJECT.matcher(text);
			while (page.find())
				_pageCount++;
		}
	}

	public synchronized int countPages()
	{
		return _pageCount;
	}

	/**
	 * Fills the patch (patchX, patchY, patchW x patchH) of page pageNum laid out at pageW x pageH.
	 */
	public synchronized void drawPage(Bitmap bitmap, int pageNum, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, boolean isOverlay)
	{
		if (pageNum < 0 || pageNum >= _pageCount)
			throw new IllegalArgumentException("No page " + pageNum);
		bitmap.eraseColor(isOverlay ? Color.TRANSPARENT : Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-patchX, -patchY);
		Paint edge = new Paint();
		edge.setStyle(Paint.Style.STROKE);
		edge.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, pageW - 1, pageH - 1, edge);
	}

	public synchronized void onDestroy()
	{
		_pageCount = 0;
	}
}
