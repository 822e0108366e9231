/*
 * Presents a material search field immediately and sends the submitted query back to the launching
 * activity. On submit, the query is stored in result and a short AsyncTask runs. The task hides
 * the keyboard, waits 400 ms off the UI thread, and then calls onSubmitQuery back on the UI
 * thread. onSubmitQuery adds the query to a semicolon-separated suggestion list kept in
 * preferences, so the suggestions loaded in onCreate grow across sessions. The result field is
 * shared between the submit path and the close listener, and it decides whether closing counts as
 * a cancel.
 */
package com.lanvitro.core.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.lanvitro.core.util.KMPreferences;
import com.lanvitro.core.widget.KMMaterialSearchView;
import com.lanvitro.framework.R;
import com.lanvitro.log.KMLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the search field on open and returns the submitted query to the caller as the
 * "lanvitro.framework.for.result" extra with RESULT_OK. Closing or going back without a submit
 * returns RESULT_CANCELED.
 */
public class KMSearchView extends AppCompatActivity {
    /**
     * The preference under this key holds past queries joined by ";", for example "milk;bread".
     */
    public static final String KEY_SEARCH_SUGGESTIONS = "lanvitro.framework.key.search.suggestions";
    private KMMaterialSearchView searchView;
    private String result = "";

    private enum KMSearchViewType {
        SEARCH_VIEW_DEFAULTS,
        SEARCH_VIEW_USERDEFINE;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread, so the keyboard is hidden first and the result is delivered only after the
     * TASK_DURATION pause in milliseconds.
     */
    private class SearchBackgroundTask extends AsyncTask<Void, Void, Boolean> {
        static final int TASK_DURATION = 400;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onClosedKeyboard();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(TASK_DURATION);
            } catch (InterruptedException e) {
                // An interrupted sleep still returns true, so the query is submitted anyway.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            onSubmitQuery();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        searchView = (KMMaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setEllipsize(true);
        searchView.showSearch();
        String query_suggestions = KMPreferences.getStringPreference(getBaseContext(), KEY_SEARCH_SUGGESTIONS, "");
        // An empty preference splits into a single empty string, so the suggestion array always
        // has at least one element.
        String[] token = query_suggestions.split(";");
        searchView.setSuggestions(token);
        KMLog.e("SERACHVIEW", "INIT KEY_SEARCH_SUGGESTIONS");
        searchView.setOnQueryTextListener(new KMMaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // This must be set before the task starts, because onSubmitQuery reads it and the
                // close listener treats a non-empty value as "submitted".
                result = query;
                new SearchBackgroundTask().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnSearchViewListener(new KMMaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                // After a submit, result is non-empty, so closing the view here does not override
                // the RESULT_OK that onSubmitQuery sets.
                if (result.isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
    }

    private void onClosedKeyboard() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // isAcceptingText reports whether an input view is currently attached to the input method;
        // only then is the focused window's token used to hide the keyboard.
        boolean isKeyboardUp = mInputMethodManager.isAcceptingText();
        if (isKeyboardUp) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Handles speech recognizer results for request code 9999 by placing the first,
        // highest-ranked match into the search field.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                String searchWrd = matches.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd, false);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onSubmitQuery() {
        // The intent that launched this activity is reused as the reply, so the caller gets back
        // its own extras plus the query.
        Intent returnIntent = getIntent();
        returnIntent.putExtra(KMBase.KEYS_FOR_RESULT, result);
        String query_suggestions = KMPreferences.getStringPreference(getBaseContext(), KEY_SEARCH_SUGGESTIONS, "");
        if (query_suggestions.isEmpty()) {
            KMPreferences.saveStringPreference(getBaseContext(), KEY_SEARCH_SUGGESTIONS, result);
        } else {
            String[] token = query_suggestions.split(";");
            ArrayList<String> stringList = new ArrayList<String>(Arrays.asList(token));
            // Exact, case-sensitive match on whole entries: with "milk;bread" stored, submitting
            // "bread" saves nothing, while "eggs" saves "milk;bread;eggs".
            int pos = stringList.indexOf(result);
            if (pos == -1) {
                query_suggestions = query_suggestions + ";" + result;
                KMPreferences.saveStringPreference(getBaseContext(), KEY_SEARCH_SUGGESTIONS, query_suggestions);
            }
        }
        // finish() runs right after setResult, so the caller receives this intent with RESULT_OK.
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
