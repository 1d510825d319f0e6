/*
 * Shows the user's post feed in a pull-to-refresh list and can play posts full screen in sequence.
 * onCreate builds the FeedHandler and adapter and starts the first fetch. onCreateView inflates a
 * separate feed view and wires its buttons, list clicks, scrolling and refresh; onViewCreated then
 * adds that view to the root layout. Tapping a post plays it and then each post below it through a
 * PostPlayerViewLoader, which back press can close. An idle list scrolled to its end calls
 * fetchOlder, while refreshes call fetchMore.
 */
package com.jalmerel.android.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.jalmerel.android.R;
import com.jalmerel.android.adapters.FirePostAdapterTmp;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.FeedHandler;
import com.jalmerel.android.views.PostPlayerViewLoader;
import com.jalmerel.ontop.helpers.StoreMusicCacheHelper;
import com.kossover.core.api.Models.FragmentsMessaging;
import com.kossover.core.api.Models.ItemWrapper;
import com.kossover.core.api.callbacks.IStoriesPlayerManager;
import com.kossover.core.api.enums.enums;
import com.kossover.core.flow.models.PostCreationData;
import com.kossover.core.utils.Utils;
import com.kossover.core.utils.cache.FireBaseCacheManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import timber.log.Timber;

public class FeedFragment extends BaseSunnyFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static String TAG = "FeedFragment";
    SwipeRefreshLayout swipeRefreshLayout;
    PostPlayerViewLoader postPlayerViewLoader;

    HashMap<String, ItemWrapper> postsKeyMap = new HashMap<>();
    public LayoutInflater inflater;
    View feedView;
    ListView list;

    ViewGroup parentView;
    /**
     * The current user id is read once in onCreate and handed to both the adapter and each player
     * loader.
     */
    String CUID;
    FirePostAdapterTmp adapter;
    Activity context;
    FeedHandler feedHandler;
    ProgressBar feedLoading;

    FireBaseCacheManager fireBaseCacheManager;

    /**
     * Set in onAttach by casting the host activity, which therefore must implement
     * FragmentsMessaging.
     */
    FragmentsMessaging fragmentsMessaging;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentsMessaging = (FragmentsMessaging) getActivity();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentView = (ViewGroup) view;
        // feedView is created in onCreateView, which always runs before this, and is attached to
        // the inflated root only here.
        parentView.addView(feedView, Utils.createSurfaceViewLayoutParams());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CUID = FirebaseUtil.getCurrentUserId();
        context = getActivity();
        feedHandler = new FeedHandler(context);
        // The adapter is built on the very list returned by getFeedStories, and the handler gets
        // the adapter, so fetched stories and the displayed rows share one list.
        adapter = new FirePostAdapterTmp(this, feedHandler.getFeedStories(), CUID);
        feedHandler.setAdapter(adapter);
        feedHandler.fetchMore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.feed_fragment_inflater,
                container, false);
        this.inflater = inflater;
        // Inflated without a parent, so it has no layout params until onViewCreated adds it with
        // surface-view params.
        feedView = inflater.inflate(R.layout.feed_view, null);

        feedView.setBackgroundColor(Color.WHITE);
        LinearLayout openPlayerWrapper = feedView.findViewById(R.id.open_player_wrapper);
        openPlayerWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentsMessaging.checkAndAskForOverlay();
            }
        });

        list = feedView.findViewById(R.id.post_list);
        ImageButton sendButton = feedView.findViewById(R.id.start_story_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new post for the current user, prefilled with cached YouTube props from
                // StoreMusicCacheHelper, and opens the camera fragment in the base container.
                PostCreationData postCreationData = new PostCreationData(FirebaseUtil.getCurrentUserId(),
                        enums.PostType.POST.toString());

                postCreationData.setYouTubeProps(StoreMusicCacheHelper.getCacheYoutubeProps(context, "1"));
                addMainCameraFragment(getBaseParentId(), postCreationData);
            }
        });


        feedLoading = feedView.findViewById(R.id.loading_feed);
        // MULTIPLY with black tints the indeterminate spinner dark so it stays visible on the
        // white feed background.
        feedLoading.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout = feedView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the run until the layout is attached, so the refresh indicator can show,
        // and then triggers a fetch.
        swipeRefreshLayout.post(loadingRunnable);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                final List<ItemWrapper> itemWrappers = feedHandler.getFeedStories();
                // Takes the clicked post and every post after it, e.g. 10 stories and position 3
                // give positions 3 to 9, 7 items; clicking past the end gives an empty list and
                // nothing plays.
                final List<ItemWrapper> sublistItems = itemWrappers.subList(position, itemWrappers.size());
                Timber.e(Integer.toString(sublistItems.size()) + " " + Integer.toString(position));

                if (sublistItems.size() == 0) {
                    return;
                }


                // reversed so that the clicked post is on top of the stack
                final Stack<ItemWrapper> st = new Stack<>();
                // Copies the sublist into the stack, so playback keeps its own order even if the
                // feed list changes later. After the reverse, pop returns position 3, then 4, and
                // so on.
                st.addAll(sublistItems);
                Collections.reverse(st);

                Timber.e(Integer.toString(st.size()));
                final ItemWrapper itemWrapper = st.pop();
                // Drives sequential playback from the stack: start shows the player with the
                // clicked post, each finished story pops the next one, and an empty stack closes
                // the player and drops the loader.
                IStoriesPlayerManager iStoriesPlayerManager = new IStoriesPlayerManager() {
                    @Override
                    public void onStoriesStarted() {
                        postPlayerViewLoader.addViewToParent();
                        postPlayerViewLoader.playPostSequentially(itemWrapper);
                    }

                    @Override
                    public void onStoryDone() {
                        if(st.size() == 0)
                        {
                            onStoriesCompletion();
                            return;
                        }
                        postPlayerViewLoader.playPostSequentially(st.pop());

                    }

                    @Override
                    public void onStoriesCompletion() {
                        postPlayerViewLoader.removePlayerView();
                        postPlayerViewLoader = null;
                    }
                };


                // A new loader is created per click, attached to parentView, and given the manager
                // before playback starts so its done callbacks reach onStoryDone.
                postPlayerViewLoader = new PostPlayerViewLoader(getContext(), inflater, fragmentsMessaging, parentView, CUID, isBaseFragment);
                postPlayerViewLoader.setIStoriesPlayerManager(iStoriesPlayerManager);
                iStoriesPlayerManager.onStoriesStarted();

            }
        });


        // Ten times the default friction makes flings stop much sooner.
        list.setFriction(ViewConfiguration.getScrollFriction() * 10);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    Timber.i("scrolling stopped...");
                }

                if (absListView.getId() == list.getId()) {
                    final int currentFirstVisibleItem = list.getFirstVisiblePosition();
                    final int currentLastVisibleItem = list.getLastVisiblePosition();
                    Timber.i("scrolling : " + Integer.toString(currentFirstVisibleItem) + "last :" + Integer.toString(currentLastVisibleItem) + " size :" + Integer.toString(feedHandler.getFeedStories().size() - 1));
                    // When idle, reaching the top only logs. The last visible row being one of the
                    // final two triggers fetchOlder: with 20 stories the threshold is 18, so last
                    // index 19 fetches.
                    if (scrollState == SCROLL_STATE_IDLE && currentFirstVisibleItem == 0) {
                        Timber.i("scrolling up for request feed");
                    } else if (scrollState == SCROLL_STATE_IDLE && currentLastVisibleItem > feedHandler.getFeedStories().size() - 2) {
                        Timber.i("scrolling down for request feed");
                        feedHandler.fetchOlder();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });


        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        try {

            // While a player is showing, back closes it and returns false without calling super;
            // otherwise super runs and true is returned. An exception while closing is logged to
            // Crashlytics, and the method then falls through to super.
            if (postPlayerViewLoader != null) {
                postPlayerViewLoader.removePlayerView();
                postPlayerViewLoader = null;
                return false;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        super.onBackPressed();
        return true;
    }


    /**
     * Shows the refresh spinner for a fixed 1000 ms, whether or not the fetch has finished, and
     * asks the handler for newer stories.
     */
    Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
            feedHandler.fetchMore();
        }
    };


    @Override
    public void onRefresh() {
        // Each pull therefore calls fetchMore twice: once directly here and once when
        // loadingRunnable runs.
        swipeRefreshLayout.post(loadingRunnable);
        feedHandler.fetchMore();
    }
}
