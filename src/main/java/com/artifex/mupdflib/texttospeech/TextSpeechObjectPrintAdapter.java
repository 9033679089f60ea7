/*
 * Renders one text-and-image item as a printable PDF for the Android print framework. onLayout
 * picks the page count from the paper height and creates a fresh PrintedPdfDocument. onWrite then
 * fills that document, writes it to the destination descriptor and closes it, so each write
 * depends on a preceding layout. The two callbacks share pdfDocument and pageCount. Each requested
 * page is drawn by drawPage, which decodes the item's image file and stacks a bold centred title,
 * the scaled image and the centred message body from the top of the page.
 */
package com.artifex.mupdflib.texttospeech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class TextSpeechObjectPrintAdapter extends PrintDocumentAdapter {
    /**
     * Source item supplying the title, message and image file path drawn onto the page.
     */
    private TextSpeechObject mTso;
    private Context mContext;
    /**
     * Created in onLayout and set back to null once onWrite finishes or is cancelled.
     */
    private PrintedPdfDocument pdfDocument;
    /**
     * Page count decided by the latest layout; the next layout compares against it to report
     * whether it changed.
     */
    private int pageCount;

    public TextSpeechObjectPrintAdapter(Context ctx, TextSpeechObject container) {
        mTso = container;
        mContext = ctx;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {

        cancellationSignal.setOnCancelListener(
                new CancellationSignal.OnCancelListener() {
                    public void onCancel() {
                        callback.onLayoutCancelled();
                    }
                });

        // Paper shorter than 1000 mils (one inch) gets two pages and any other size gets one; a US
        // Letter sheet at 11000 mils therefore yields 1.
        int newPageCount = newAttributes.getMediaSize().getHeightMils() < 1000 ? 2 : 1;
        // A new document is built for every layout so its page size matches the newly chosen
        // attributes.
        pdfDocument = new PrintedPdfDocument(mContext, newAttributes);
        boolean pageCountChanged = newPageCount != this.pageCount;
        this.pageCount = newPageCount;
        PrintDocumentInfo info = new PrintDocumentInfo
                .Builder("print_output.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(this.pageCount)
                .build();

        // The second argument tells the framework whether the content changed, which here happens
        // only when the page count differs from the previous layout.
        callback.onLayoutFinished(info, pageCountChanged);
    }

    @Override
    public void onWrite(final PageRange[] pages,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                pdfDocument.close();
                pdfDocument = null;
                callback.onWriteCancelled();
            }
        });

        // Pages are numbered from 0. Only those inside a requested range are started, drawn and
        // finished in turn, because a page must be finished before the next one can be started.
        for(int currentPageNumber=0; currentPageNumber <pageCount; currentPageNumber++) {
            if (pageRangesContainPage(currentPageNumber, pages)) {
                PdfDocument.Page page = pdfDocument.startPage(currentPageNumber);
                Canvas canvas = page.getCanvas();
                drawPage(currentPageNumber, canvas);
                pdfDocument.finishPage(page);
            }
        }

        try {
            FileDescriptor fd = destination.getFileDescriptor();
            OutputStream fos = new FileOutputStream(fd);
            BufferedOutputStream os = new BufferedOutputStream(fos);
            pdfDocument.writeTo(new FileOutputStream(fd));
            os.flush();
            os.close();
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // Runs on both success and failure, so the document is released and the next write
            // needs a fresh layout.
            pdfDocument.close();
            pdfDocument = null;
        }

        // Reports the requested ranges back as the pages written.
        callback.onWriteFinished(pages);
    }

    /**
     * Ranges are inclusive at both ends, so with PageRange.ALL_PAGES (0 to Integer.MAX_VALUE)
     * every page matches; an empty array returns false.
     */
    private boolean pageRangesContainPage(int pageNumber, PageRange[] pageRanges){
        boolean found = false;
        for (PageRange range : pageRanges) {
            if(pageNumber >= range.getStart() && pageNumber <= range.getEnd()){
                found = true;
                break;
            }
        }
        return found;
    }

    private void drawPage(int pageNumber, Canvas canvas) {
        Bitmap imageBitmap;
        // The image path is opened as a file, and any exception while opening or reading it leaves
        // the page blank rather than failing the write.
        try (FileInputStream imageStream = new FileInputStream(mTso.getImage())) {
            imageBitmap = BitmapFactory.decodeStream(imageStream);
        }  catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // decodeStream returns null for data it cannot decode, which also leaves the page blank.
        if (imageBitmap == null) {
            return;
        }
        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();
        int currentTop = 50;
        if(pageCount == 1) {
            Rect textTitle = new Rect(currentTop, 30, canvasWidth - 30, 0);
            // The title's laid-out height moves currentTop down so the image starts right under
            // it.
            int titleHeight = drawTitle(mTso.getTitle(), canvas, textTitle);
            currentTop += titleHeight;
            // The image takes a quarter of the page height less 30, with its width scaled to keep
            // the aspect ratio. For example, a canvas 840 high and a 400x200 bitmap give imgHeight
            // 180, a width of 360 and imgRight 390, since the left edge sits at 30.
            int imgHeight = (canvasHeight / 4) - 30;
            int imgRight = (int) ((double) imageBitmap.getWidth() / imageBitmap.getHeight() * imgHeight) + 30;
            Rect imageRect = new Rect(30, currentTop, imgRight, imgHeight + currentTop);
            drawImage(imageBitmap, canvas, imageRect);
            // Leaves a 30-unit gap between the image and the message body.
            currentTop += imgHeight + 30;
            Rect textRect = new Rect(30, currentTop, canvasWidth - 30, 0);
            drawText(mTso.getMessage(), canvas, textRect);
        }
    }

    /**
     * Lays out the text in bold 24-size type, wrapped to the rect's width and centred. It draws
     * the text with the canvas shifted to the rect's top-left corner and returns the layout height
     * so the caller can place the next element below it.
     */
    private int drawTitle(String text, Canvas canvas, Rect rect)
    {
        TextPaint tp = new TextPaint();
        tp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        tp.setTextSize(24);
        tp.setColor(Color.BLACK);
        StaticLayout sl = new StaticLayout(text, tp, rect.width(),
                Layout.Alignment.ALIGN_CENTER, 1, 1, false);
        // Saving and restoring keeps the translation from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(rect.left, rect.top);
        sl.draw(canvas);
        canvas.restore();

        return sl.getHeight();
    }

    /**
     * Uses the same wrapping and centring as drawTitle but with the default paint size and
     * typeface; only the rect's left, top and width are used.
     */
    private void drawText(String text, Canvas canvas, Rect rect)
    {
        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        StaticLayout sl = new StaticLayout(text, tp, rect.width(),
                Layout.Alignment.ALIGN_CENTER, 1, 1, false);
        canvas.save();
        canvas.translate(rect.left, rect.top);
        sl.draw(canvas);
        canvas.restore();
    }

    private void drawImage(Bitmap image, Canvas canvas, Rect r)
    {
        Paint mPaint = new Paint();

        // A null source rect draws the whole bitmap, scaled to fill the destination rect.
        canvas.drawBitmap(image, null, r, mPaint);
    }
}
