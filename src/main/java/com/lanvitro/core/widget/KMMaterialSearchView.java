/*
 * Search box built in code: an EditText above a ListView of suggestions, hidden (GONE) until
 * showSearch. Each text change narrows the list to the suggestions that contain the text, ignoring
 * case, and then reports the new text. Both the keyboard action and a tapped suggestion go through
 * onSubmitQuery, which calls onQueryTextSubmit only for non-empty text. _suggestions holds the
 * full list and _adapter the filtered subset, which filterSuggestions rebuilds from it. The
 * boolean results of the query listener are ignored.
 */
package com.lanvitro.core.widget;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A search field with a list of earlier queries under it. Typing narrows the list to the
 * suggestions that contain the text; tapping one submits it.
 */
public class KMMaterialSearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final EditText _editSearch;
    private final ListView _listSuggestions;
    private final ArrayList<String> _suggestions = new ArrayList<>();
    private final ArrayAdapter<String> _adapter;
    private OnQueryTextListener _queryListener;
    private SearchViewListener _searchViewListener;
    /**
     * Tracks showSearch/closeSearch. closeSearch returns early when this is false, so
     * onSearchViewClosed fires once per close; showSearch has no such check and notifies on every
     * call.
     */
    private boolean _open = false;

    public KMMaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);

        _editSearch = new EditText(context);
        _editSearch.setSingleLine(true);
        _editSearch.setHint("Buscar");
        _editSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(_editSearch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _listSuggestions = new ListView(context);
        // The adapter gets its own empty list, not _suggestions, because _adapter.clear() empties
        // the adapter's backing list and would otherwise wipe the full set.
        _adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        _listSuggestions.setAdapter(_adapter);
        addView(_listSuggestions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId is not checked, so any editor action submits; returning true consumes
                // it.
                onSubmitQuery();
                return true;
            }
        });
        _editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs before the listener, so onQueryTextChange sees the list already
                // narrowed. setText in setQuery also passes through here.
                filterSuggestions(s.toString());
                if (_queryListener != null) _queryListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        _listSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText refilters the list to the entries containing the tapped text and then
                // submits it.
                setQuery(_adapter.getItem(position), true);
            }
        });
    }

    /**
     * Example: with "Rock", "pop rock" and "Jazz", the text "ROCK" keeps the first two. Empty text
     * keeps all, since every string contains "". Lower-casing uses the default locale.
     */
    private void filterSuggestions(String aText) {
        _adapter.clear();
        for (String suggestion : _suggestions) {
            if (suggestion.toLowerCase().contains(aText.toLowerCase())) _adapter.add(suggestion);
        }
        _adapter.notifyDataSetChanged();
    }

    private void onSubmitQuery() {
        String query = _editSearch.getText().toString();
        // An empty field is not submitted; text made only of spaces is.
        if (!query.isEmpty() && _queryListener != null) _queryListener.onQueryTextSubmit(query);
    }

    /**
     * Kept for callers that turn voice input off; this view has no voice button, so it does nothing.
     */
    public void setVoiceSearch(boolean aVoice) {
    }

    public void setCursorDrawable(int aDrawable) {
        // setTextCursorDrawable exists only from API 29 (Q); on older devices the default cursor
        // stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) _editSearch.setTextCursorDrawable(aDrawable);
    }

    public void setEllipsize(boolean aEllipsize) {
        // false passes null, which turns ellipsizing off.
        _editSearch.setEllipsize(aEllipsize ? TextUtils.TruncateAt.END : null);
    }

    /**
     * Empty entries are left out.
     */
    public void setSuggestions(String[] aSuggestions) {
        // A null array, or a null entry in it, throws NullPointerException here or in the isEmpty
        // check below.
        _suggestions.clear();
        for (String suggestion : aSuggestions) {
            if (!suggestion.isEmpty()) _suggestions.add(suggestion);
        }
        // Refilters with the text already in the field, so the shown list matches it at once.
        filterSuggestions(_editSearch.getText().toString());
    }

    public void setQuery(CharSequence aQuery, boolean aSubmit) {
        _editSearch.setText(aQuery);
        // setText leaves the cursor at the start, so it is moved to the end of the new text.
        _editSearch.setSelection(_editSearch.getText().length());
        if (aSubmit) onSubmitQuery();
    }

    public void setOnQueryTextListener(OnQueryTextListener aListener) {
        _queryListener = aListener;
    }

    public void setOnSearchViewListener(SearchViewListener aListener) {
        _searchViewListener = aListener;
    }

    public boolean isSearchOpen() {
        return _open;
    }

    public void showSearch() {
        setVisibility(VISIBLE);
        _editSearch.requestFocus();
        _open = true;
        if (_searchViewListener != null) _searchViewListener.onSearchViewShown();
    }

    public void closeSearch() {
        if (!_open) return;
        setVisibility(GONE);
        _open = false;
        if (_searchViewListener != null) _searchViewListener.onSearchViewClosed();
    }
}
