/*
 * Loads one document through a fragment: the activity passes its intent extras to PreviewFragment,
 * which asks the server with the saved token and the document id, then decodes the Base64 payload
 * and appends one ImageView per page to a vertical list. A pdf is rendered page by page; any other
 * extension is decoded as a single bitmap. The title text doubles as the status line, showing
 * loading, the document name or a failure message.
 */
package com.dratalor.bexdi.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.theards.JsonRPCPreviewDocument;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.lanvitro.core.activity.KMBase;
import com.lanvitro.core.util.KMPreferences;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Shows the document named by the extra "com.dratalor.bexdi.id.object.priview": a pdf's pages, or
 * an image. JsonRPCPreviewDocument hands its reply to a support Fragment, so the screen's
 * fragment asks for the document.
 */
public class DratalorPreview extends KMBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _layout = getInflater(R.layout.lyt_preview, null, false);
        setContentView(_layout);
        _layout.findViewById(R.id.actionBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            PreviewFragment fragment = new PreviewFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
        }
    }

    public static class PreviewFragment extends Fragment implements IJsonRPCResult {
        private LinearLayout _lytPages;
        private TextView _txtTitle;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.lyt_preview_document, container, false);
            _lytPages = (LinearLayout) view.findViewById(R.id.lytPages);
            _txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            _txtTitle.setText("Cargando el documento");
            // Runs every time the view is built; a missing argument bundle or extra sends an empty
            // id.
            new JsonRPCPreviewDocument(this,
                    KMPreferences.getStringPreference(getActivity(), "com.dratalor.bexdi.token.key", ""),
                    getArguments() != null ? getArguments().getString("com.dratalor.bexdi.id.object.priview", "") : "",
                    DratalorKeys.getUrl(getActivity())).execute();
            return view;
        }

        @Override
        public void resultJsonRPC(String aResult, Integer aId) {
            try {
                // The reply's result is read as text and parsed again as the document object
                // holding name, data and extension.
                JSONObject document = new JSONObject(new JSONObject(aResult).getString("result"));
                _txtTitle.setText(document.getString("name"));
                byte[] data = Base64.decode(document.getString("data"), Base64.DEFAULT);
                // Case is ignored, so "PDF" and "pdf" both render as pages.
                if (document.getString("extension").equalsIgnoreCase("pdf")) {
                    showPdf(data);
                } else {
                    // decodeByteArray returns null for bytes it cannot decode, which leaves an
                    // empty page instead of an error.
                    addPage(BitmapFactory.decodeByteArray(data, 0, data.length));
                }
            } catch (JSONException | IOException | RuntimeException e) {
                // Bad Base64 throws IllegalArgumentException, caught as a RuntimeException; pages
                // added before a failure stay on screen.
                _txtTitle.setText("No se pudo mostrar el documento.");
            }
        }

        @Override
        public void resultJsonRPCError(String aResult, Integer aId) {
            _txtTitle.setText("No se pudo cargar el documento.");
        }

        private void showPdf(byte[] aData) throws IOException {
            // PdfBox-Android needs its resources loaded before a document is opened.
            PDFBoxResourceLoader.init(getActivity().getApplicationContext());
            PDDocument document = PDDocument.load(aData);
            try {
                PDFRenderer renderer = new PDFRenderer(document);
                for (int i = 0; i < document.getNumberOfPages(); i++) {
                    // Scale 2 renders two pixels per point, so a 612 by 792 point page becomes a
                    // 1224 by 1584 bitmap.
                    addPage(renderer.renderImage(i, 2));
                }
            } finally {
                // Closed in finally so the document is released even when a page fails to render.
                document.close();
            }
        }

        private void addPage(Bitmap aBitmap) {
            ImageView page = new ImageView(getActivity());
            // Keeps the bitmap's aspect ratio, so each page's height follows its width in the
            // list.
            page.setAdjustViewBounds(true);
            page.setImageBitmap(aBitmap);
            _lytPages.addView(page);
        }
    }
}
