// Stands in for MuPDF's MuPDFCore (a native PDF renderer): the same calls, handed on to Apache
// PDFBox. Page numbers are 1-based (the callers pass 1 for their one-page files), clamped to the
// document.
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MuPDFCore {

	private final File file;
	private PDDocument document;

	/**
	 * A file that needs a password opens in authenticatePassword.
	 */
	public MuPDFCore(String path) throws Exception {
		file = new File(path);
		try {
			document = Loader.loadPDF(file);
		} catch (InvalidPasswordException e) {
			document = null;
		}
	}

	public boolean authenticatePassword(String password) {
		if (document != null) {
			return true;
		}
		try {
			document = Loader.loadPDF(file, password);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public int countPages() {
		return document.getNumberOfPages();
	}

	/**
	 * Width (x) and height (y) of the page as shown, in points.
	 */
	public PointF getPageSize(int page) {
		PDPage pdPage = document.getPage(index(page));
		PDRectangle box = pdPage.getCropBox();
		if (pdPage.getRotation() % 180 != 0) {
			return new PointF(box.getHeight(), box.getWidth());
		}
		return new PointF(box.getWidth(), box.getHeight());
	}

	/**
	 * The patchW x patchH area at (patchX, patchY) of the page scaled to pageW x pageH, on white.
	 */
	public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) throws IOException {
		PointF size = getPageSize(page);
		BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setBackground(Color.WHITE);
		graphics.clearRect(0, 0, patchW, patchH);
		graphics.translate(-patchX, -patchY);
		new PDFRenderer(document).renderPageToGraphics(index(page), graphics, pageW / size.x, pageH / size.y);
		graphics.dispose();
		int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
		return Bitmap.createBitmap(pixels, patchW, patchH, Bitmap.Config.ARGB_8888);
	}

	public void onDestroy() {
		try {
			if (document != null) {
				document.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int index(int page) {
		return Math.max(0, Math.min(page, document.getNumberOfPages()) - 1);
	}
}
