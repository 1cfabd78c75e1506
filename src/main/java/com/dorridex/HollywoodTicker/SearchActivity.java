/*
 * Sends a suggestion request on each edit of the keyword field and a search request when the
 * button is pressed. Both replies return through onTaskCompleted and are told apart by request
 * code 15 or 4. Suggestions fill the field's drop-down, and search results open
 * SearchResultsActivity titled with the keyword.
 */
package com.dorridex.HollywoodTicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Vods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * A keyword field that suggests titles as the user types, and a search button that opens the
 * results in SearchResultsActivity.
 */
public class SearchActivity extends Activity implements AsyncTaskListner {

	private AutoCompleteTextView searchField;
	/**
	 * Set on each button press and read when the search reply arrives, so the results title is the
	 * last keyword searched.
	 */
	private String keyword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		searchField = (AutoCompleteTextView) findViewById(R.id.searchField);
		searchField.addTextChangedListener(new TextWatcher() {
			// Empty text asks for nothing. Text set by picking a suggestion is skipped, so
			// choosing one does not fetch suggestions for it again.
			public void afterTextChanged(Editable s) {
				// 15: search suggestions
				if (s.length() > 0 && !searchField.isPerformingCompletion())
					GlobalObject.dataManagerObj.getData(GlobalObject.SUGGESTION_URL + encode(s.toString()), 15, SearchActivity.this);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				keyword = searchField.getText().toString().trim();
				// The keyword is trimmed first, so a field holding only spaces counts as empty.
				if (keyword.length() == 0) {
					Utilities.showErrorMsg(Utilities.EMPTY_SEARCHSTR, SearchActivity.this);
				} else {
					Utilities.showProgressDialog("", "Please Wait", SearchActivity.this);
					// 4: search request
					GlobalObject.dataManagerObj.getData(GlobalObject.SEARCH_URL + encode(keyword), 4, SearchActivity.this);
				}
			}
		});
	}

	/**
	 * Percent-encodes text for a query, e.g. "star wars" becomes "star+wars"; every JVM supports
	 * UTF-8, so the catch is not expected to run.
	 */
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	public void onTaskCompleted(int rspType, Object data, Object viewObj, ViewGroup parent, Map args) {
		if (rspType == 15) {
			// A failed suggestion reply, or one arriving after the activity began finishing,
			// changes nothing; suggestion requests show no progress dialog.
			if (data != null && !isFinishing()) {
				searchField.setAdapter(new ArrayAdapter<String>(this, R.layout.suggesiton_list_cell, (ArrayList<String>) data));
				searchField.showDropDown();
			}
		} else if (rspType == 4) {
			Utilities.closeProgressDialog();
			if (data == null) {
				Utilities.showErrorMsg(Utilities.SEARCH_ERROR, this);
			} else {
				Intent dataIntent = new Intent(getBaseContext(), SearchResultsActivity.class);
				dataIntent.putExtra("dataObj", (ArrayList<Object_Vods>) data);
				dataIntent.putExtra("key", 4);
				dataIntent.putExtra("title", keyword);
				startActivity(dataIntent);
			}
		}
	}
}
