package com.velvatra.honey.httpUtils;

import com.velvatra.honey.common.Comment;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUtils {

    /**
     * 获取粉丝列表
     * 
     * @param userId 用户id
     * @param pageIndex 第几页(每页大小默认)
     * @param pageSize 每页记录数
     */
    public static int getFans(String userId, int pageIndex, int pageSize, ArrayList<UserProfile> mlist) {
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getFans.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        // Stays -1 unless the server answers 200 with resp_code 0, so -1 means no count. Callers
        // cannot tell a failed request from a rejected one.
        int users_total_count = -1;
        try {
            // Parameters go in the POST body as a UTF-8 form; pageIndex and pageSize are sent as
            // decimal text without range checks.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            // A fresh client is built for every call. Connect and read timeouts are 10000 ms each,
            // so the calling thread can block for about 10 s to connect and up to 10 s for each
            // read.
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    JSONObject jsonObject = json.getJSONObject("body");
                    JSONArray jsonArray = jsonObject.getJSONArray("users");
                    users_total_count = jsonObject.getInt("users_total_count");
                    // Profiles are appended to mlist, which is never cleared here. The caller owns
                    // the list and decides whether pages accumulate.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
                        // Entries whose userId is 0 are skipped, so mlist can gain fewer entries
                        // than the page size even on a full page.
                        if (jsonObject_.getInt("userId") != 0) {
                            UserProfile mUserProfile = new UserProfile();
                            mUserProfile.userId = jsonObject_.getInt("userId") + "";
                            // Every CR and LF is removed from nickname and signature; the other
                            // strings are stored as received.
                            mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
                            mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
                            mUserProfile.score = jsonObject_.getInt("score");
                            mUserProfile.city = jsonObject_.getString("city");
                            mUserProfile.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
                            mUserProfile.isLike = jsonObject_.getInt("isLike");
                            mUserProfile.status = jsonObject_.getInt("status");
                            // These fields are optional. When one is missing the rest of the block
                            // is skipped silently and the profile is still added, with the later
                            // fields left at their defaults.
                            try {
                                mUserProfile.userNote = jsonObject_.getString("userNote");
                                mUserProfile.grade = jsonObject_.getInt("grade");
                                mUserProfile.photoMedal = jsonObject_.getInt("photoMedal");
                                mUserProfile.fanMedal = jsonObject_.getInt("fanMedal");
                                mUserProfile.tempMedal = jsonObject_.getInt("tempMedal");
                                mUserProfile.medalLeader = jsonObject_.getInt("medalLeader");
                                mUserProfile.medalCavalier = jsonObject_.getInt("medalCavalier");
                                mUserProfile.medalHero = jsonObject_.getInt("medalHero");
                                mUserProfile.medalType = jsonObject_.getInt("medalType");
                            } catch (Exception e) {
                            }
                            // If a required field above throws, the exception reaches the outer
                            // catch and the method returns -1. Profiles added for earlier entries
                            // remain in mlist.
                            mlist.add(mUserProfile);
                        }
                    }
                    return users_total_count;
                }
                return users_total_count;
            }
            return users_total_count;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取好友列表
     * 
     * @param userId 用户id
     * @param pageIndex 第几页(每页大小默认)
     * @param pageSize 每页记录数
     */
    public static int getFriends(String userId, int pageIndex, int pageSize, ArrayList<UserProfile> mlist) {
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getFriends.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        // Same contract as getFans: -1 on any failure, otherwise users_total_count from the body,
        // with matching profiles appended to mlist.
        int users_total_count = -1;
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    JSONObject jsonObject = json.getJSONObject("body");
                    JSONArray jsonArray = jsonObject.getJSONArray("users");
                    users_total_count = jsonObject.getInt("users_total_count");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
                        // Entries whose userId is 0 are skipped.
                        if (jsonObject_.getInt("userId") != 0) {
                            UserProfile mUserProfile = new UserProfile();
                            mUserProfile.userId = jsonObject_.getInt("userId") + "";
                            mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
                            mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
                            mUserProfile.score = jsonObject_.getInt("score");
                            mUserProfile.city = jsonObject_.getString("city");
                            mUserProfile.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
                            mUserProfile.isLike = jsonObject_.getInt("isLike");
                            mUserProfile.status = jsonObject_.getInt("status");
                            // These fields are optional. A missing one stops the block, and the
                            // remaining fields keep their defaults.
                            try {
                                mUserProfile.userNote = jsonObject_.getString("userNote");
                                mUserProfile.grade = jsonObject_.getInt("grade");
                                mUserProfile.photoMedal = jsonObject_.getInt("photoMedal");
                                mUserProfile.fanMedal = jsonObject_.getInt("fanMedal");
                                mUserProfile.tempMedal = jsonObject_.getInt("tempMedal");
                                mUserProfile.medalLeader = jsonObject_.getInt("medalLeader");
                                mUserProfile.medalCavalier = jsonObject_.getInt("medalCavalier");
                                mUserProfile.medalHero = jsonObject_.getInt("medalHero");
                                mUserProfile.medalType = jsonObject_.getInt("medalType");
                            } catch (Exception e) {
                            }
                            mlist.add(mUserProfile);
                        }
                    }
                    return users_total_count;
                }
                return users_total_count;
            }
            return users_total_count;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 搜索用户
     * 
     * @param pageIndex 第几页(每页大小默认)
     * @param pageSize 每页记录数
     */
    public static boolean searchUsers(String key, int pageIndex, int pageSize, ArrayList<UserProfile> mlist) {
        // Returns true only when the server answers 200 with resp_code 0 and the body parses; any
        // exception turns it back to false, though profiles already appended to mlist stay there.
        boolean ret = false;
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
                + "HC_APPClient/client-method/searchUsers.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // ResourceManager.mMyProfile must be set before this call; it is read outside the try, so
        // a null profile throws to the caller.
        params.add(new BasicNameValuePair("userId", ResourceManager.mMyProfile.userId + ""));
        // key must not be null: equals is called outside the try, so a null key throws to the
        // caller instead of returning false.
        if (key.equals("")) {
            // An empty search sends keyword with a null value instead of an empty string, so the
            // server sees no keyword text.
            params.add(new BasicNameValuePair("keyword", null));
        } else {
            params.add(new BasicNameValuePair("keyword", key + ""));
        }
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    ret = true;
                    JSONObject body = json.getJSONObject("body");
                    JSONArray jsonArray = body.getJSONArray("users");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
                        // Search results carry no optional medal or note fields; every field read
                        // here is required, and one missing field ends the call with false.
                        if (jsonObject_.getInt("userId") != 0) {
                            UserProfile mUserProfile = new UserProfile();
                            mUserProfile.userId = jsonObject_.getInt("userId") + "";
                            mUserProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
                            mUserProfile.profileThumb = jsonObject_.getString("profileThumb");
                            mUserProfile.score = jsonObject_.getInt("score");
                            mUserProfile.city = jsonObject_.getString("city");
                            mUserProfile.signature = jsonObject_.getString("signature").replaceAll("\r|\n", "");
                            mUserProfile.isLike = jsonObject_.getInt("isLike");
                            mUserProfile.status = jsonObject_.getInt("status");
                            mlist.add(mUserProfile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 获取关系值
     */
    public static int userRelationShip(String fromUserId, String toUserId) {
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
                + "HC_APPClient/client-method/userRelationShip.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fromUserId", fromUserId));
        params.add(new BasicNameValuePair("toUserId", toUserId));
        // -1 is returned for any failure: a network error, a non-200 status, a non-zero resp_code,
        // or a non-integer message.
        int mRelationShip = -1;
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                // The raw response body is printed to standard output on every successful status.
                System.out.println(strResult);
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    JSONObject jsonObject = json.getJSONObject("body");
                    // The relationship value comes from the body's message key and must parse as
                    // an int.
                    mRelationShip = jsonObject.getInt("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRelationShip;
    }

    /**
     * 获取动态列表
     * 
     * @param userId 用户id
     * @param pageIndex 第几页(每页大小默认)
     * @param pageSize 每页记录数
     */
    public static boolean getFeeds(String userId, int pageIndex, int pageSize, ArrayList<Feed> mlist) {
        // Starts true, so only an exception makes this return false. A non-200 status or a
        // non-zero resp_code still returns true with nothing added to mlist.
        boolean ret = true;
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/getFeeds.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    ret = true;
                    JSONObject body = json.getJSONObject("body");
                    // This static total is updated before any feed is parsed, so it changes even
                    // if parsing a later item fails and the call returns false.
                    ResourceManager.dynamics_total_count = body.getInt("dynamics_total_count");
                    JSONArray jsonArray = body.getJSONArray("dynamics");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
                        // Feeds whose userId is 0 are skipped and do not reach mlist.
                        if (jsonObject_.getInt("userId") != 0) {
                            Feed mFeed = new Feed();
                            mFeed.userId = jsonObject_.getInt("userId") + "";
                            mFeed.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
                            mFeed.pictureUrl = jsonObject_.getString("pictureUrl");
                            mFeed.profileThumb = jsonObject_.getString("profileThumb");
                            mFeed.thumbUrl = jsonObject_.getString("thumbUrl");
                            mFeed.createTime = jsonObject_.getString("createTime");
                            mFeed.likeCount = jsonObject_.getInt("likeCount");
                            mFeed.commentCount = jsonObject_.getInt("commentCount");
                            mFeed.dynamicId = jsonObject_.getInt("dynamicId");
                            mFeed.content = jsonObject_.getString("content");
                            mFeed.isPraise = jsonObject_.getInt("isPraise");
                            mFeed.isReport = jsonObject_.getInt("isReport");
                            mFeed.status = jsonObject_.getInt("status");
                            // These fields are optional. The first missing or failing one ends the
                            // block, and every field after it keeps its default, so the order here
                            // decides what survives a partial record.
                            try {
                                mFeed.isComment = jsonObject_.getInt("isComment");
                                mFeed.userNote = jsonObject_.getString("userNote");
                                mFeed.grade = jsonObject_.getInt("grade");
                                mFeed.photoMedal = jsonObject_.getInt("photoMedal");
                                mFeed.fanMedal = jsonObject_.getInt("fanMedal");
                                mFeed.tempMedal = jsonObject_.getInt("tempMedal");
                                // If reading channelName or channelId fails, the medal, media,
                                // city and isLike fields that follow are left unset as well.
                                mFeed.channel.name = jsonObject_.getString("channelName");
                                mFeed.channel.channelId = jsonObject_.getInt("channelId");
                                mFeed.medalLeader = jsonObject_.getInt("medalLeader");
                                mFeed.medalCavalier = jsonObject_.getInt("medalCavalier");
                                mFeed.medalHero = jsonObject_.getInt("medalHero");
                                mFeed.medalType = jsonObject_.getInt("medalType");
                                mFeed.dynamicType = jsonObject_.getInt("dynamicType");
                                mFeed.mediaUrl = jsonObject_.getString("mediaUrl");
                                mFeed.watermark = jsonObject_.getInt("watermark");
                                mFeed.city = jsonObject_.getString("city");
                                mFeed.registerTime = jsonObject_.getString("registerTime");
                                mFeed.isLike = jsonObject_.getInt("isLike");
                            } catch (Exception e) {
                            }
                            // Unlike the fields above, comments is required; a feed without it
                            // throws, ends the whole call with false, and leaves earlier feeds in
                            // mlist.
                            JSONArray comments_jsonArray = jsonObject_.getJSONArray("comments");
                            // The comment list of each new Feed is emptied and then filled only
                            // from this entry's comments array.
                            mFeed.comments.clear();
                            for (int j = 0; j < comments_jsonArray.length(); j++) {
                                JSONObject comments_jsonObject = (JSONObject)comments_jsonArray.get(j);
                                Comment mComment = new Comment();
                                mComment.nickname = comments_jsonObject.getString("nickname").replaceAll("\r|\n", "");
                                mComment.content = comments_jsonObject.getString("content");
                                mComment.userId = comments_jsonObject.getString("userId");
                                mComment.profileThumb = comments_jsonObject.getString("profileThumb");
                                mComment.createTime = comments_jsonObject.getString("createTime");
                                mComment.replyNickname = comments_jsonObject.getString("replyNickname");
                                mComment.replyUserId = comments_jsonObject.getString("replyUserId");
                                mComment.commentId = comments_jsonObject.getString("commentId");
                                // userNote is optional for a comment; when it is absent the
                                // comment is still added.
                                try {
                                    mComment.userNote = comments_jsonObject.getString("userNote");
                                } catch (Exception e) {

                                }
                                mFeed.comments.add(mComment);
                            }
                            mlist.add(mFeed);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 获取评论列表
     * 
     * @param dynamicId 动态Id
     * @param pageIndex 第几页(每页大小默认)
     * @param pageSize 每页记录数
     */
    public static boolean getDynamicsComments(int dynamicId, int pageIndex, int pageSize, List<Comment> mlist) {
        HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
                + "HC_APPClient/client-method/getDynamicsComments.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dynamicId", dynamicId + ""));
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        // Becomes true once resp_code is 0. An exception during parsing sets it back to false, and
        // comments already appended stay in mlist.
        boolean ret = false;
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                int resultCode = json.getInt("resp_code");
                if (resultCode == 0) {
                    ret = true;
                    JSONObject body = json.getJSONObject("body");
                    JSONArray jsonArray = body.getJSONArray("comments");
                    // the server lists comments newest first; add them oldest first
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        JSONObject jsonObject_ = (JSONObject)jsonArray.get(i);
                        // Comments whose userId is 0 are skipped.
                        if (jsonObject_.getInt("userId") != 0) {
                            Comment mComment = new Comment();
                            // commentId is read as an int here, while getFeeds reads it as a
                            // string. A non-numeric id fails here and ends the call with false.
                            mComment.commentId = jsonObject_.getInt("commentId") + "";
                            mComment.userId = jsonObject_.getInt("userId") + "";
                            mComment.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
                            mComment.profileThumb = jsonObject_.getString("profileThumb");
                            mComment.createTime = jsonObject_.getString("createTime");
                            mComment.content = jsonObject_.getString("content");
                            mComment.replyNickname = jsonObject_.getString("replyNickname");
                            mComment.replyUserId = jsonObject_.getString("replyUserId");
                            mlist.add(mComment);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

}
