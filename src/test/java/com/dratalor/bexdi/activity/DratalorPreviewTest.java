package com.dratalor.bexdi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode gives real bitmap pixels, which the width and pixel checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DratalorPreviewTest {

    private LinearLayout open(StandInServer aServer, String aDocument) throws Exception {
        AppDriver.home(aServer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DratalorPreview.class).putExtra("com.dratalor.bexdi.id.object.priview", aDocument);
        DratalorPreview preview = Robolectric.buildActivity(DratalorPreview.class, intent).setup().get();
        LinearLayout pages = (LinearLayout) preview.findViewById(R.id.lytPages);
        // Waiting ends when a page view has been added or the loading text is gone.
        AppDriver.waitFor("the document", () -> pages.getChildCount() > 1 || !AppDriver.shows(pages, "Cargando"));
        return pages;
    }

    @Test
    public void showsAnImage() throws Exception {
        try (StandInServer server = new StandInServer()) {
            LinearLayout pages = open(server, "2");
            assertTrue(AppDriver.shows(pages, "plaza.png"));
            // The image served for document "2" is expected to decode 16 pixels wide.
            assertEquals(16, ((BitmapDrawable) ((ImageView) pages.getChildAt(1)).getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void drawsAPdfsPages() throws Exception {
        try (StandInServer server = new StandInServer()) {
            LinearLayout pages = open(server, "1");
            assertTrue(AppDriver.shows(pages, "manual.pdf"));
            Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(1)).getDrawable()).getBitmap();
            int[] pixels = new int[page.getWidth() * page.getHeight()];
            page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
            int drawn = 0;
            // Counting non-white pixels shows the PDF page was actually rendered, not left blank.
            for (int pixel : pixels) if (pixel != Color.WHITE) drawn++;
            assertTrue(drawn > 0);
        }
    }
}
