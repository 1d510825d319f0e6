/*
 * Keeps one list of posts, each wrapped with its key and metadata, sorted by key in descending
 * order and shared with an adapter that is told after every change. fetchMore keeps a live
 * listener on the last PAGE_SIZE posts by key, replacing any earlier listener; fetchOlder reads
 * once the page ending at the oldest key held. For every post that arrives, a second single read
 * fetches its meta, and addStory merges the pair in; posts with no meta are skipped.
 */
package com.jalmerel.android.flow;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.adapters.IFeedAdapter;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.kossover.core.api.Models.FirePost;
import com.kossover.core.api.Models.FirePostMeta;
import com.kossover.core.api.Models.ItemWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps one live list of feed posts (key = post id, data FirePost, metadata FirePostMeta), newest
 * first, and tells its adapter when it changes. fetchMore follows the newest page; fetchOlder
 * reaches one page further back.
 */
public class FeedHandler {

    private static final int PAGE_SIZE = 10;

    private final ArrayList<ItemWrapper> feedStories = new ArrayList<>();
    private IFeedAdapter adapter;
    private Query newestPostsQuery;
    private ValueEventListener newestPostsListener;

    public FeedHandler(Context context) {
    }

    public ArrayList<ItemWrapper> getFeedStories() {
        return feedStories;
    }

    public void setAdapter(IFeedAdapter adapter) {
        this.adapter = adapter;
    }

    public void fetchMore() {
        if (newestPostsListener != null) {
            // Only one live listener is kept: the previous one is detached before a new query
            // replaces it, so repeated calls do not pile up listeners.
            newestPostsQuery.removeEventListener(newestPostsListener);
        }
        newestPostsQuery = FirebaseUtil.getPostsRef().orderByKey().limitToLast(PAGE_SIZE);
        newestPostsListener = newestPostsQuery.addValueEventListener(new PostsListener());
    }

    public void fetchOlder() {
        if (feedStories.isEmpty()) {
            fetchMore();
            return;
        }
        String oldestKey = feedStories.get(feedStories.size() - 1).getKey();
        // endAt includes oldestKey itself, so asking for PAGE_SIZE + 1 yields up to 10 older posts
        // plus the one already held, which addStory replaces in place.
        FirebaseUtil.getPostsRef().orderByKey().endAt(oldestKey).limitToLast(PAGE_SIZE + 1)
                .addListenerForSingleValueEvent(new PostsListener());
    }

    /**
     * Reads the metadata of the posts that arrived and merges both into the list.
     */
    private class PostsListener implements ValueEventListener {
        @Override
        public void onDataChange(DataSnapshot posts) {
            // Each post's meta arrives in its own callback, so stories are added one at a time in
            // any order and the sort in addStory restores the order.
            for (final DataSnapshot post : posts.getChildren()) {
                FirebaseUtil.getPostsMetaRef().child(post.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot meta) {
                        if (meta.exists()) {
                            addStory(new ItemWrapper<>(post.getKey(), post.getValue(FirePost.class), meta.getValue(FirePostMeta.class)));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    }

    private void addStory(ItemWrapper story) {
        // A linear scan by key keeps keys unique: a live update or a repeated post replaces its
        // entry and skips the resort.
        for (int i = 0; i < feedStories.size(); i++) {
            if (feedStories.get(i).getKey().equals(story.getKey())) {
                feedStories.set(i, story);
                notifyAdapter();
                return;
            }
        }
        feedStories.add(story);
        Collections.sort(feedStories, new Comparator<ItemWrapper>() {
            @Override
            public int compare(ItemWrapper first, ItemWrapper second) {
                // The arguments are swapped for descending key order; e.g. keys b, a, c sort as c,
                // b, a.
                return second.getKey().compareTo(first.getKey());
            }
        });
        notifyAdapter();
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.onStoriesFetchCompleted();
        }
    }
}
