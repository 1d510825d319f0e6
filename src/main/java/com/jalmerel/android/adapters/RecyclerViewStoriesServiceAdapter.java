/*
 * Binds wrapped posts to recycler rows that show only the post thumbnail and a place line.
 * onCreateViewHolder inflates each row, and its ViewHolder caches the two views and sends row taps
 * to an optional listener set with setClickListener. onBindViewHolder picks the place text per
 * row: the stored home country when the metadata asks for it, otherwise the post's own place.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.kossover.core.api.Models.FirePost;
import com.kossover.core.api.Models.FirePostMeta;
import com.kossover.core.api.Models.ItemWrapper;
import com.kossover.core.utils.DescriptionUtils;
import com.kossover.core.utils.GlideUtil;
import com.kossover.core.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class RecyclerViewStoriesServiceAdapter extends RecyclerView.Adapter<RecyclerViewStoriesServiceAdapter.ViewHolder> implements IFeedAdapter {



    @Override
    public void onStoriesFetchCompleted() {

    }



    public interface ItemStoryClickListener {
        void onStoryItemClick(View view, int position);
    }

    private ArrayList<ItemWrapper> posts;
    private LayoutInflater mInflater;
    private ItemStoryClickListener mClickListener;
    String CUID;
    /**
     * Used while binding to read the home country from shared preferences.
     */
    Context context;

    // ctor passing in the data
    public RecyclerViewStoriesServiceAdapter(Context context, ArrayList<ItemWrapper> data, String CUID) {
        this.mInflater = LayoutInflater.from(context);
        this.posts = data;
        this.CUID = CUID;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.post_list_row_in_service, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Timber.d("onBindViewHolder");
        ItemWrapper itemWrapper = posts.get(position);
        FirePost post = (FirePost) itemWrapper.getData();
        FirePostMeta postMeta = (FirePostMeta) itemWrapper.getMetaData();
        post.getAuthor().getUid();
        // Set visible on every bind because rows are recycled.
        holder.videoThumb.setVisibility(View.VISIBLE);

        GlideUtil.loadImageWithURL(holder.videoThumb,  post.getThumb_url(), new GlideUtil.ImageReadyCallBack()  {
            @Override public void onImageLoaded() {
            }

            @Override public void onImageLoadFailed() {
            }
        });

        if (postMeta.isManipulateLocation()) {
            try {
                // An empty language with the stored country code yields a display name such as
                // "Germany" for "DE"; on any exception the post's real place text is shown
                // instead.
                String countryName = new Locale("", SharedPreferencesHelper.getHomeCountry(context)).getDisplayCountry();
                holder.where.setText(countryName);
            } catch (Exception e) {
                holder.where.setText((DescriptionUtils.getPostWhere(itemWrapper)));
                e.printStackTrace();
            }
        } else {
            holder.where.setText((DescriptionUtils.getPostWhere(itemWrapper)));
        }
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return posts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView videoThumb;
        TextView when, where;

        ViewHolder(View itemView) {
            super(itemView);
            videoThumb = itemView.findViewById(R.id.user_image1);
            where = itemView.findViewById(R.id.where_y);

            // The holder itself handles taps on the whole row and forwards them to the listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the position at tap time, which can differ from the one
            // used at bind; until setClickListener is called the listener is null and taps are
            // dropped.
            if (mClickListener != null) mClickListener.onStoryItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemStoryClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
