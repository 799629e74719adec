package com.zaltero.sdk.common;

import android.graphics.Bitmap;

import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.pdf.PDFPage;

import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/** Stand-in for the PDF SDK's renderer (not served): Apache PDFBox draws the page into the bitmap. */
public class Renderer {
    private final Bitmap bitmap;

    public Renderer(Bitmap bitmap, boolean rgbOrder) {
        this.bitmap = bitmap;
    }

    public Progressive startRender(PDFPage page, Matrix2D matrix, PauseCallback pause) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        Graphics2D graphics = image.createGraphics();
        // the page is cleared to paper white before it is drawn
        graphics.setBackground(Color.WHITE);
        // PDFBox draws from the page's top left corner, which the matrix puts at (e, f + d * height)
        graphics.translate(matrix.e, matrix.f + matrix.d * page.getHeight());
        try {
            new PDFRenderer(page.getDocument()).renderPageToGraphics(page.getIndex(), graphics, matrix.a, -matrix.d);
        } catch (IOException e) {
            return new Progressive(Progressive.e_Error);
        } finally {
            graphics.dispose();
        }
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return new Progressive(Progressive.e_Finished);
    }
}
