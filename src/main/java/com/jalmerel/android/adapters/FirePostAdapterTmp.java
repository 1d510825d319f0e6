/*
 * Fills a plain list of feed rows from a list of wrapped posts, where each item holds a post and
 * its metadata. getView reuses or inflates a row and loads the post thumbnail into the avatar
 * image. It then picks the location and description texts from the metadata and sets up two taps:
 * the avatar opens the author's profile through the fragment, and the add button follows the
 * author through FirebaseCommonCalls. The list and the current user id are stored as given, so
 * changes the caller makes to that list show up after notifyDataSetChanged.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.BaseSunnyFragment;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.kossover.core.api.Models.FirePost;
import com.kossover.core.api.Models.FirePostMeta;
import com.kossover.core.api.Models.ItemWrapper;
import com.kossover.core.utils.DescriptionUtils;
import com.kossover.core.utils.GlideUtil;
import com.kossover.core.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter class for loading data for a feed
 */
public class FirePostAdapterTmp extends BaseAdapter implements IFeedAdapter {


    private static String TAG = FirePostAdapterTmp.class.getSimpleName();
    /**
     * Id of the signed-in user; rows whose author uid equals it get no profile tap and no add
     * button.
     */
    String CUID;
    private ArrayList<ItemWrapper> posts;
    private LayoutInflater inflater;
    private Context context;
    private BaseSunnyFragment baseSunnyFragment;


    /**
     * Holds the fragment so avatar taps can open profiles.
     */
    public FirePostAdapterTmp(BaseSunnyFragment baseSunnyFragment, ArrayList<ItemWrapper> posts, String CUID) {
        this.baseSunnyFragment = baseSunnyFragment;
        // The context is read once here, so the fragment must already be attached; it is used
        // later for preferences and Firebase calls.
        this.context = baseSunnyFragment.getContext();
        this.posts = posts;
        this.CUID = CUID;
        inflater = (LayoutInflater) baseSunnyFragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View viewNormal;

        // A null convertView means no recycled row is available; otherwise the old row is
        // refilled, so every piece of view state below must be set on each call.
        if (convertView == null) {
            viewNormal = inflater.inflate(R.layout.post_list_row_tmpa, parent, false);
        }
        else
            viewNormal = convertView;


        final ItemWrapper itemWrapper = posts.get(position);

        FirePost post = (FirePost) itemWrapper.getData();
        final FirePostMeta postMeta = (FirePostMeta) itemWrapper.getMetaData();
        final String userId = post.getAuthor().getUid();
        DescriptionUtils.getPostDescriptionByPost(itemWrapper, true);

        // convertView is reused to hold the inner row container, which is made visible and
        // searched for the avatar image.
        convertView = viewNormal.findViewById(R.id.youtube_row);

            convertView.setVisibility(View.VISIBLE);
            TextView where = viewNormal.findViewById(R.id.where_y);
            TextView userPlusWhen = viewNormal.findViewById(R.id.user_plus_when_y);
            ImageView userImage = convertView.findViewById(R.id.user_image1);

            GlideUtil.loadImageWithURL(userImage,  post.getThumb_url(), new GlideUtil.ImageReadyCallBack()  {
                @Override public void onImageLoaded() {
                }

                @Override public void onImageLoadFailed() {
                }
            });

            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping one's own avatar does nothing; other authors' profiles are pushed
                    // onto the fragment's back stack.
                    if(!userId.equals(CUID))
                        baseSunnyFragment.addProfileFragmentToBackStack(baseSunnyFragment.getBaseParentId(), userId);

                }
            });

            // When the metadata asks for it, the row shows the user's stored home country instead
            // of the post place; for a stored code "FR" the empty-language Locale gives "France"
            // under an English default locale, and any exception falls back to the real place
            // text.
            if (postMeta.isManipulateLocation()) {
                try {
                    String countryName = new Locale("", SharedPreferencesHelper.getHomeCountry(context)).getDisplayCountry();
                    where.setText(countryName);
                } catch (Exception e) {
                    where.setText((DescriptionUtils.getPostWhere(itemWrapper)));
                    e.printStackTrace();
                }
                userPlusWhen.setText(DescriptionUtils.getPostDescriptionFake(context, itemWrapper));
            } else {
                where.setText((DescriptionUtils.getPostWhere(itemWrapper)));
                userPlusWhen.setText(DescriptionUtils.getPostDescription(itemWrapper));
            }


        final ImageButton followAddRemove = viewNormal.findViewById(R.id.add_user);

        // Both branches are needed because rows are recycled: a button hidden for one author must
        // be shown again when the row is bound to another.
        if(SharedPreferencesHelper.isFriendExists(context, userId) || userId.equals(CUID)) {
            followAddRemove.setVisibility(View.INVISIBLE);
        }
        else
            followAddRemove.setVisibility(View.VISIBLE);

        followAddRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides at once, before the add call finishes, so the same row offers
                // no second tap.
                followAddRemove.setVisibility(View.INVISIBLE);
                FirebaseCommonCalls.addUser(context,userId, CUID);
            }
        });


        return viewNormal;
    }

    @Override
    public void onStoriesFetchCompleted() {

    }


}
