/*
 * Lists the stories of one category by title and opens a story's page when one is tapped. The list
 * is refilled from the manager each time onConnectedResume runs. The adapter's item ids are story
 * ids, which the click handler passes on as the storyId extra.
 */
package com.google.android.spotlightstories.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.spotlightstories.app.StoryServiceFragment;
import com.google.android.spotlightstories.app.service.Story;

import java.util.ArrayList;
import java.util.List;

/**
 * The stories of one drawer category (MainActivity's navigation items). A tap opens the story's
 * page.
 */
public class StoriesFragment extends StoryServiceFragment {
    /**
     * The category whose stories onConnectedResume asks the manager for.
     */
    int category;
    StoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new StoryAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), StoryPageActivity.class);
                // id comes from getItemId, so it is the tapped story's id, sent as a long extra.
                intent.putExtra("storyId", id);
                startActivity(intent);
            }
        });
        return list;
    }

    @Override
    protected void onConnectedResume() {
        adapter.setStories(getManager().storiesForCategory(category));
    }

    final class StoryAdapter extends BaseAdapter {
        private List<Story> stories = new ArrayList<>();

        void setStories(List<Story> stories) {
            // Keeps the given list itself rather than a copy, then redraws the rows.
            this.stories = stories;
            notifyDataSetChanged();
        }

        @Override public int getCount() { return stories.size(); }

        @Override public Object getItem(int position) { return stories.get(position); }

        @Override public long getItemId(int position) { return stories.get(position).id; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one; simple_list_item_1 has a TextView as its
            // root, which makes both casts hold.
            TextView view = convertView != null ? (TextView) convertView : (TextView)
                    LayoutInflater.from(parent.getContext())
                            .inflate(android.R.layout.simple_list_item_1, parent, false);
            view.setText(stories.get(position).title);
            return view;
        }
    }
}
