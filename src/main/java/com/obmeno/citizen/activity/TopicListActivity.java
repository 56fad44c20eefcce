/*
 * Builds an ExpandableListView from the TopicGroup list serialized in the intent, and
 * TopicExpandableAdapter resolves every clicked position. A group click lets the list expand the
 * group, or opens DynamicContentListActivity for it directly when it has no sub-topics. A child
 * click opens that screen for the sub-topic. In both cases openContentList copies the parent
 * group's settings into the extras. The search view passes each text change to adapter.filter.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.TopicExpandableAdapter;
import com.obmeno.citizen.model.TopicGroup;
import com.obmeno.citizen.model.TopicItem;
import com.obmeno.sanand.R;

import java.util.ArrayList;

/**
 * Lists the "topics" extra as groups with their sub-topics. A sub-topic, or a group without any,
 * opens its content list. The search box filters the groups by name.
 */
public class TopicListActivity extends AppCompatActivity {

    /**
     * Used for lookups by both click listeners and for filtering from the search view.
     */
    private TopicExpandableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(getIntent().getStringExtra("title"));

        // The extra must be an ArrayList; the cast does not check the element type.
        ArrayList<TopicGroup> topics = (ArrayList<TopicGroup>) getIntent().getSerializableExtra("topics");
        adapter = new TopicExpandableAdapter(this, topics);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.elvTopics);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                TopicGroup group = adapter.getTopic(groupPosition);
                // Returning false lets the list handle the click and expand or collapse the group;
                // a null or empty sub-topic list falls through to opening the group's own content.
                if (group.getSubTopics() != null && group.getSubTopics().size() > 0) {
                    return false;
                }
                openContentList(group, null, group.getName());
                // True consumes the click, so a group without sub-topics never tries to expand.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                TopicItem item = adapter.getPost(groupPosition, childPosition);
                // The child supplies sub_topic_id and the title, while topic_id and every other
                // setting come from its parent group.
                openContentList(adapter.getTopic(groupPosition), item.getId(), item.getName());
                return true;
            }
        });
    }

    /**
     * subTopicId is null when a whole group is opened, and it is still put, so the receiver finds
     * the key with a null value.
     */
    void openContentList(TopicGroup group, String subTopicId, String title) {
        Intent intent = new Intent(this, DynamicContentListActivity.class);
        intent.putExtra("topic_id", group.getId());
        intent.putExtra("sub_topic_id", subTopicId);
        intent.putExtra("title", title);
        intent.putExtra("is_show_map", group.isShowMap());
        intent.putExtra("authenticated", group.isAuthenticated());
        intent.putExtra("disclaimer_link", group.getDisclaimerLink());
        // sort_order is null when the group has no tags.
        intent.putExtra("sort_order", group.getTags() != null ? group.getTags().getSortBy() : null);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_topic_list, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering has already happened as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the box, is passed to the adapter.
                adapter.filter(newText);
                return true;
            }
        });
        // True makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
