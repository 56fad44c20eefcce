/*
 * Lets the user pick one RWA office from the local database and hands it back to the caller.
 * onCreate reads any office passed in from the launching intent. loadOffices then fills the list,
 * checks the row whose server id matches that office, and wires up item clicks. A click marks that
 * row, stores it and at once finishes with the office as the "rwa_office" result. The toolbar
 * search view narrows the shown rows by address through OfficeAdapter.filter, which rebuilds
 * offices from the full copy kept in filteredOffices, and the query text is kept when the search
 * item collapses and expands.
 */
package com.obmeno.citizen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.RWAOffice;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * To render the RWA office selector
 */
public class SelectRWAOfficeActivity extends AppCompatActivity {
    /**
     * Rows currently shown; the adapter, the click handler and markFiltered all index into this
     * list, and filter rewrites it in place.
     */
    private ArrayList<RWAOffice> offices;

    /**
     * Full list as loaded from the database, holding the same office objects as offices; filter
     * copies from it, so it must be filled before any search text arrives.
     */
    private ArrayList<RWAOffice> filteredOffices;
    private Toolbar toolbar;
    private TextView titleView;
    private ListView listView;
    private OfficeAdapter adapter;
    /**
     * Office to return; it starts as the one passed in, if any, and is replaced by the clicked
     * row.
     */
    private RWAOffice selectedOffice;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Last search text, saved so it can be restored when the search item expands again and checked
     * by the Up button.
     */
    private String query;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_rwa_office);

        Bundle extras = getIntent().getExtras();
        // The extra is optional; without it selectedOffice stays null until loadOffices gives it a
        // placeholder.
        if (extras != null) if (extras.containsKey("rwa_office")) {
            this.selectedOffice = (RWAOffice) extras.getSerializable("rwa_office");
        }


        // Views must exist before loadOffices, which sets the adapter on listView.
        initViews();
        try {
            loadOffices();
        } catch (SQLException e) {
            Logger.error(e.getMessage());
            throw new RuntimeException(e);
        }
    }


    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(getString(R.string.select_rwa_office));
        listView = (ListView) findViewById(R.id.lvOffice);

    }


    private void loadOffices() throws SQLException {

        // A placeholder office with an empty server id gives the match below an office to compare
        // against when none was passed in.
        if (selectedOffice == null) {
            selectedOffice = new RWAOffice();
            selectedOffice.setServerId("");
        }
        // Data loads only once per instance; a later call just recreates the adapter and listener
        // over the existing lists.
        if (offices == null) {
            offices = new ArrayList<>();

            try {
                List<RWAOffice> results = UMApp.getInstance().getDbHelper().getAll(RWAOffice.class);
                if (results != null) {

                    for (RWAOffice item : results) {
                        // The row shown as checked is the one whose server id equals the incoming
                        // office's, ignoring case; every other row is cleared.
                        if (selectedOffice != null && item.getServerId().equalsIgnoreCase(selectedOffice.getServerId())) {
                            item.setFiltered(true);
                        } else {
                            item.setFiltered(false);
                        }
                    }
                    this.offices.addAll(results);

                    filteredOffices = new ArrayList<>();
                    filteredOffices.addAll(this.offices);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        adapter = new OfficeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position refers to the shown, possibly filtered list, which is why offices is
                // read here and not filteredOffices.
                selectedOffice = offices.get(position);
                markFiltered(position);
                // This finishes the activity at once, so a single tap both selects and confirms.
                confirmSelection();
            }


        });

    }

    /**
     * To render each RWA office option
     */
    public class OfficeAdapter extends BaseAdapter {
        private class ViewHolder   // Just a grouping of references to improve performance
        {
            ImageView icon;
            TypefaceTextView title;
            public CheckBox checkBox;
            LinearLayout parentDivider;
            LinearLayout childDivider;
        }

        @Override
        public int getCount() {
            // Counts the shown list, so a search that matches nothing yields an empty ListView.
            if (offices == null)
                return 0;

            return offices.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item, and every row gets id 0; the click handler reads offices directly
            // instead of going through these.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;

            if (convertView == null) {
                // Create a view from the layout
                convertView = li.inflate(R.layout.item_request_type, null);
                holder = new ViewHolder();
                // Set references to the relevant controls to improve performance
                ImageView iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
                TypefaceTextView titleView = (TypefaceTextView) convertView.findViewById(R.id.tfRequestTitle);
                CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbChecked);
                LinearLayout parentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
                LinearLayout childDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);

                holder.icon = iconView;
                holder.title = titleView;
                holder.checkBox = checkBox;
                holder.parentDivider = parentDivider;
                holder.childDivider = childDivider;

                // The holder is stored on the view's tag, which the else branch reads back when
                // ListView hands in a recycled row.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RWAOffice item = offices.get(position);

            // The row text is the office address, with the not-available string passed to
            // firstNonEmpty as the alternative.
            holder.title.setText(UMApp.getInstance().firstNonEmpty(item.getAddress(), getString(R.string.not_available)));
            // The filtered flag drives the checkbox, so checking a row means setting the flag and
            // notifying the adapter, as markFiltered does.
            holder.checkBox.setChecked(item.isFiltered());

            // The shared row layout is reused here with its header divider and icon hidden.
            holder.childDivider.setVisibility(View.VISIBLE);
            holder.parentDivider.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            return convertView;
        }

        public void filter(String query) {
            // Matching ignores case because both the query and each address are lower-cased with
            // the default locale, so "Park" and "park" both match "North Park Road".
            query = query.toLowerCase();
            // The shown list is cleared and rebuilt from the full copy. An empty query restores
            // every office; otherwise only offices with a non-null address containing the query
            // are kept.
            offices.clear();
            if (query.isEmpty()) {
                offices.addAll(filteredOffices);
            } else {
                for (RWAOffice item : filteredOffices) {
                    if (item.getAddress() != null && item.getAddress().toLowerCase().contains(query)) {
                        offices.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_topic_list, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Reaches the SearchView's inner text field by the support library's id so the typed text
        // can be styled.
        final EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);

        editText.setTextColor(ContextCompat.getColor(this, R.color.white));
        // set the cursor
        editText.setCursorVisible(true);
        // Sets the cursor drawable through TextView's private mCursorDrawableRes field by
        // reflection; if the field is absent or inaccessible, the exception is swallowed and the
        // default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.cursor);
        } catch (Exception ignored) {
        }
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Saves the text on collapse so the expand handler can put it back.
                query = searchView.getQuery().toString();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Restore the saved query once the search view expands
                searchView.post(new Runnable() {

                    @Override
                    public void run() {
                        // To prevent secondary fire
                        searchView.setQuery(query, false);
                    }
                });

                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                query = searchView.getQuery().toString();
                // Returning false lets SearchView carry out its default close handling after the
                // text is saved.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.setIconified(true);
                Logger.debug("onQueryTextSubmit " + query);
                // Collapsing fires the collapse listener, which copies the search view's text into
                // query; the submitted text is assigned and filtered after that, so it is what
                // remains.
                searchMenuItem.collapseActionView();
                // The title shows the active filter in quotes, for example "park", until Up clears
                // it.
                titleView.setText("\"" + query + "\"");
                SelectRWAOfficeActivity.this.query = query;
                adapter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.debug("onQueryTextChange " + newText);
                // Filters on every keystroke, so the list follows the text as it is typed.
                query = newText;
                adapter.filter(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            // Up first clears an active search, resetting the list and title while staying here;
            // it goes back only when there is no query.
            if (query != null && !TextUtils.isEmpty(query)) {
                query = "";
                adapter.filter(query);
                titleView.setText(getString(R.string.select_rwa_office));
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void confirmSelection() {
        // The alert appears only when offices exist and nothing is selected; otherwise
        // selectedOffice is returned under the key onCreate reads.
        if (offices != null && offices.size() > 0 && selectedOffice == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.alert_select_rwa_office)).setPositiveButton(getString(R.string.ok), null);
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("rwa_office", selectedOffice);


        setResult(RESULT_OK, resultIntent);
        finish();

    }

    public void markFiltered(int position) {
        // Checks only the row at position and unchecks every other shown row; with four rows and
        // position 2, only the third ends up checked. Offices hidden by the current filter keep
        // their flags.
        for (int i = 0; i < offices.size(); i++) {
            if (position == i) {
                offices.get(i).setFiltered(true);
            } else {
                offices.get(i).setFiltered(false);
            }
        }

        // Skips the refresh when no adapter has been created yet.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

}
