/*
 * Builds Firebase Realtime Database references and matching path strings for each part of the
 * app's data tree: posts and their metadata, id mappings, chats, users, followers, blocks,
 * violations, analytics and app configuration. Every reference starts from getBaseRef, the
 * database root, and adds child keys, so a Ref method and its Path twin must name the same keys.
 * Methods with "Current" in their name read the signed-in user from FirebaseAuth on each call, so
 * they follow whoever is signed in at that moment. Most path strings end in a slash so an id can
 * be appended.
 */
package com.jalmerel.android.api.firebase;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.kossover.core.api.Models.Author;

/**
 * This class contains utils for dealing with the firebase object model. It's mainly there
 * for getting database references and helper methods to access them.
 */
public class FirebaseUtil {

    /**
     * Keys shared by several methods below; changing one moves every reference built from it.
     */
    private static String chats = "chats";
    private static String members = "members";
    private static String posts = "posts";
    private static String user_minimal_data = "user_minimal_data";
    private static String users = "users";


    public static DatabaseReference getBaseRef() {
        // getInstance returns the default app's database, so every reference here points into that
        // one tree.
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Returns null when nobody is signed in; methods that put this id into a path need a signed-in
     * user.
     */
    public static String getCurrentUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            return user.getUid();
        }
        return null;
    }

    public static Author getAuthor(Context context){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if(firebaseUser == null) {
            return null;
        }else {
            // The Author is built from the signed-in user's display name and uid; null when signed
            // out.
            return new Author(firebaseUser.getDisplayName(), firebaseUser.getUid());
        }
    }

    public static String getCurrentUserName() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // Returns the fixed text "user" for any signed-in user, not the display name; null
            // when signed out.
            return "user";
        }
        return null;
    }

    public static DatabaseReference getCurrentUserRef() {
        // Checks sign-in first so that a null id is never passed to child; the id is read twice,
        // once for each call.
        if (FirebaseUtil.getCurrentUserId() != null) {
            return getUsersRef().child(FirebaseUtil.getCurrentUserId());
        }
        return null;
    }

    public static DatabaseReference getAppConfigurationRef(){
        return getBaseRef().child("app_configuration");
    }

    public static String getAppConfigurationPath(){
        return "app_configuration/";
    }

    public static DatabaseReference getPostsRef() {
        return getBaseRef().child(posts);
    }

    public static String getPostsPath() {
        return "posts/";
    }

    public static DatabaseReference getPostsMetaRef(){
        return getBaseRef().child("posts_meta");
    }

    public static String getPostsMetaPath(){
        return "posts_meta/";
    }

    public static DatabaseReference getAllPostsIdsRef(){
        // Id mappings live under "mapping": all_posts_map, country_code_posts_map/<code> and
        // users_posts_map/<uid>.
        return getMappingRef().child("all_posts_map");
    }
    public static DatabaseReference getMappingRef(){
        return getBaseRef().child("mapping");
    }
    public static DatabaseReference getCountryCodePostsIdsRef(String countryCode){
        return getMappingRef().child("country_code_posts_map").child(countryCode);
    }
    public static DatabaseReference getUserPostsIdsRef(String userId){
        return getMappingRef().child("users_posts_map").child(userId);
    }

    public static DatabaseReference getPostViewsRef(String postId) {
        // A post's views node sits inside the post itself, at posts/<postId>/views.
        return getPostsRef().child(postId).child("views");
    }


    public static DatabaseReference getMessagesRef(){
        return getBaseRef().child(chats).child("messages");
    }
    public static String getMessagesPath(){
        return "chats/messages/";
    }

    public static DatabaseReference getMessagesMetaRef(){
        return getBaseRef().child(chats).child("messages-meta");
    }
    public static String getMessagesMetaPath(){
        return "chats/messages-meta/";
    }

    public static DatabaseReference getConversationsRef(){
        return getBaseRef().child(chats).child("conversations");
    }

    public static String getConversationsPath(){
        return "chats/conversations/";
    }

    public static DatabaseReference getMetaKeysPerChatRef(){
        return getBaseRef().child(chats).child("meta_keys_per_chat");
    }

    public static String getMetaKeysPerChatPath(){
        return "chats/meta_keys_per_chat/";
    }


    public static DatabaseReference getMembersRef(){
        return getBaseRef().child(chats).child(members);
    }
    public static String getMembersPath(){
        return "chats/members/";
    }

    public static DatabaseReference getChatsByCurrentMemberRef(){
        // Per-user chat data lives under chats/members/<current uid>, so a signed-in user is
        // needed because the uid goes into the path.
        return getBaseRef().child(chats).child(members).child(getCurrentUserId()).child("chats_ids_per_user");
    }
    public static DatabaseReference getMemberToChatRef(){
        return getBaseRef().child(chats).child(members).child(getCurrentUserId()).child("members_to_chats");
    }

    public static DatabaseReference getBlocksToChatsRef(){
        return getBaseRef().child(chats).child("block_to_chats");
    }

    public static DatabaseReference getBlocksByUserRef(){
        return getBaseRef().child("blocks_by_user");
    }
    public static String getBlocksByUserPath(String userId){
        // No trailing slash here because the user id ends the path, e.g. "blocks_by_user/u1".
        return "blocks_by_user/" + userId;
    }

    public static DatabaseReference getChatLimitationRef(String chatId){
        // The limits of one chat are stored inside its conversation node:
        // chats/conversations/<chatId>/limitations.
        return getConversationsRef().child(chatId).child("limitations");
    }

    public static String getViolationsPath(){
        return "violations/";
    }

    public static String getChatViolationsPath(){
        return "chats/violations/";
    }



    public static String getPostsMapPerUserPath(String userId){
        // This path is under posts_map/users, not under the mapping tree used by
        // getUserPostsIdsRef.
        return "posts_map/users/" + userId;
    }
    public static DatabaseReference getPostsMataPerUserRef(String userId){
        return getPostsMetaRef();
    }

    // users ...
    public static DatabaseReference getUsersRef(){
        return getBaseRef().child(users);
    }
    public static DatabaseReference getUserRefById(String userId){
        return getBaseRef().child(users).child(userId);
    }
    public static String getUsersPath(){
        return "users/";
    }
    public static DatabaseReference getUserMinimalRef(){
        return getBaseRef().child(user_minimal_data);
    }
    public static DatabaseReference getUserMinimalRefById(String userId){
        // user_minimal_data keeps a second node per user next to users; both are keyed by the same
        // uid.
        return getBaseRef().child(user_minimal_data).child(userId);
    }
    public static String getUserPathById(String userId){
        // Concatenates onto "users/", so id "u1" gives "users/u1", matching getUserRefById.
        return getUsersPath() + userId;
    }
    public static String getUserMinimalPathById(String userId){
        return  "user_minimal_data/" + userId;
    }


    public static DatabaseReference getViolationsRef(){
        return getBaseRef().child("violations");
    }

    public static DatabaseReference getCommentsRef(){
        return getBaseRef().child("comments");
    }

    public static DatabaseReference getFeedRef(){
        return getBaseRef().child("feed");
    }

    public static DatabaseReference getLikesRef(){
        return getBaseRef().child("likes");
    }

    public static DatabaseReference getFollowersRef(){
        return getBaseRef().child("followers");
    }

    public static String getFollowersPath(){
        return "followers/";
    }

    public static DatabaseReference getUsersTotalViewsRef() {
        return getBaseRef().child("users_total_views");
    }

    public static DatabaseReference getBasicAnalyticsRef() {
        // Basic analytics sit two levels down, under z_analytics/basic.
        return getBaseRef().child("z_analytics").child("basic");
    }




    public static DatabaseReference getCurrentUserFollowingsRef(){
        // A user's following and followers lists are siblings under followers/<uid>, so for uid
        // "u1" the following list is followers/u1/following.
        return getFollowersRef().child(getCurrentUserId()).child("following");
    }
    public static DatabaseReference getCurrentUserFollowersRef(){
        return getFollowersRef().child(getCurrentUserId()).child("followers");
    }

    public static String getCurrentUserFollowingsPath(){
        // The same layout as the Ref above, as a string: "followers/u1/following/", with a
        // trailing slash for appending a followed user's id.
        return getFollowersPath() + getCurrentUserId() + "/following/";
    }

    public static String getCurrentUserFollowersPath(){
        return getFollowersPath() + getCurrentUserId() + "/followers/";
    }

    public static DatabaseReference getSpecificUserFollowingsRef(String userId){
        return getFollowersRef().child(userId).child("following");
    }
    public static DatabaseReference getSpecificUserFollowersRef(String userId){
        return getFollowersRef().child(userId).child("followers");
    }
    public static String getSpecificUserFollowingsPath(String userId){
        return getFollowersPath() + userId + "/following/";
    }
    public static String getSpecificUserFollowersPath(String userId){
        return getFollowersPath() + userId + "/followers/";
    }


    public static DatabaseReference getProfileImagesRef(){
        // Several settings are children of app_configuration: profile_images, allow_analytics and
        // youtubeapikey.
        return  getAppConfigurationRef().child("profile_images");
    }
    public static DatabaseReference getAnalyticsAllowRef(){
        return getAppConfigurationRef().child("allow_analytics");
    }

    public static DatabaseReference getFatalErrors(String errorType){
        // Errors are grouped by the caller's errorType under error/<errorType>.
        return getBaseRef().child("error").child(errorType);
    }

    public static DatabaseReference getYouTubeApiKeyRef(){
        return  getAppConfigurationRef().child("youtubeapikey");
    }
}
