/*
 * Declares the server's REST calls as a Retrofit 1 interface. Every call goes to one PHP script,
 * and the fixed action query parameter selects the operation; Retrofit appends the @Query values
 * after it. Each method returns void and delivers the parsed pojo or a RetrofitError to its
 * Callback, which Retrofit 1 runs on the Android main thread. Several methods share an action such
 * as getVideo and differ only in which optional parameters they add: sort_by, UserId or
 * search_key. Credentials, session and user id travel mostly in request headers, and
 * changepassword is the only form-encoded POST. RestClient builds the single implementation used
 * by callers.
 */
package com.telvovan.ui.model;

import com.telvovan.ui.pojo.AppUserInfoPojo;
import com.telvovan.ui.pojo.AudioCommentPojo;
import com.telvovan.ui.pojo.AudioMODPojo;
import com.telvovan.ui.pojo.AudiosInfoPojo;
import com.telvovan.ui.pojo.BasePojo;
import com.telvovan.ui.pojo.FavouriteAudiosInfoPojo;
import com.telvovan.ui.pojo.FavouriteVideosInfoPojo;
import com.telvovan.ui.pojo.IsFavDetailPojo;
import com.telvovan.ui.pojo.RatingPojo;
import com.telvovan.ui.pojo.RegisterUserPojo;
import com.telvovan.ui.pojo.VersionPojo;
import com.telvovan.ui.pojo.VideoInfoPojo;
import com.telvovan.ui.pojo.VideoMODPojo;
import com.telvovan.ui.pojo.YoutubeCommentPojo;
import com.telvovan.ui.pojo.YoutubePojo;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface Api {
    /**
     * Pages through audio items with from as the offset and howmany as the page size, both passed
     * as strings.
     */
    @GET("/api_new.php?action=getAudio")
    void getAudiolist(
            @Query("from") String from,
            @Query("howmany") String howmany,
            Callback<AudiosInfoPojo> audiosInfoPojo
    );

    /**
     * Unsorted video page; it shares the getVideo action with the sorted, watched and search
     * variants below.
     */
    @GET("/api_new.php?action=getVideo")
    void getVideolist(
            @Query("from") String from,
            @Query("howmany") String howmany,
            Callback<VideoInfoPojo> videoInfoPojo
    );

    /**
     * Takes no parameters; the response type alone defines what comes back.
     */
    @GET("/api_new.php?action=getAudioMOD")
    void getAudioMod(
            Callback<AudioMODPojo> audioMODPojo
    );

    @GET("/api_new.php?action=getVideoMOD")
    void getVideoMod(
            Callback<VideoMODPojo> videoMODPojo
    );

    /**
     * Sends both a videoid and a video_id parameter, exactly as named.
     */
    @GET("/api_new.php?action=getyoutubecomment")
    void getyoutubecomment(
            @Query("videoid") String videoid,
            @Query("video_id") String video_id,
            Callback<YoutubeCommentPojo> youtubeCommentPojo
    );

    @GET("/api_new.php?action=getyoutubeviews")
    void getyoutubeviews(
            @Query("videoid") String videoid,
            Callback<YoutubePojo> youtubePojo
    );

    /**
     * Used by VideoListFragment for anonymous users. An empty sort_by string is still sent as an
     * empty parameter, because Retrofit 1 omits only null query values.
     */
    @GET("/api_new.php?action=getVideo")
    void getSortedVideolist(
            @Query("from") String from,
            @Query("howmany") String howmany,
            @Query("sort_by") String sort_by,
            Callback<VideoInfoPojo> videoInfoPojo
    );

    /**
     * The sorted request plus a UserId query parameter, used by VideoListFragment when the login
     * flag is set.
     */
    @GET("/api_new.php?action=getVideo")
    void getSortedVideolistOnWatched(
            @Query("from") String from,
            @Query("howmany") String howmany,
            @Query("sort_by") String sort_by,
            @Query("UserId") String UserId,
            Callback<VideoInfoPojo> videoInfoPojo
    );

    @GET("/api_new.php?action=getAudio")
    void getSortedAudiolist(
            @Query("from") String from,
            @Query("howmany") String howmany,
            @Query("sort_by") String sort_by,
            Callback<AudiosInfoPojo> audiosInfoPojo
    );

    /**
     * Audio counterpart of the watched video request; it shares the getAudio action with the other
     * audio list calls.
     */
    @GET("/api_new.php?action=getAudio")
    void getSortedAudiolistOnWatched(
            @Query("from") String from,
            @Query("howmany") String howmany,
            @Query("sort_by") String sort_by,
            @Query("UserId") String UserId,
            Callback<AudiosInfoPojo> audiosInfoPojo
    );

    /**
     * All nine values are sent as HTTP headers rather than query parameters, so they do not appear
     * in the URL.
     */
    @GET("/api_new.php?action=murgaRequest")
    void murgabanao(
            @Header("name") String name,
            @Header("mobile") String mobile,
            @Header("relation") String relation,
            @Header("datetime") String datetime,
            @Header("yourname") String yourname,
            @Header("yourmobile") String yourmobile,
            @Header("userid") String userid,
            @Header("details") String details,
            @Header("session") String session,
            Callback<BasePojo> basePojo
    );

    /**
     * Device identifiers and the app version go in the query string.
     */
    @GET("/api_new.php?action=signinAndroid")
    void signinAndroid(
            @Query("device_type") String device_type,
            @Query("device_id") String device_id,
            @Query("imei") String imei,
            @Query("app_version") String app_version,
            Callback<BasePojo> signinPojo
    );

    /**
     * Registration details, including the password, are sent as headers on a GET request.
     */
    @GET("/api_new.php?action=createAppUser")
    void registerAppUser(
            @Header("fullname") String fullname,
            @Header("username") String username,
            @Header("password") String password,
            @Header("mobile") String mobile,
            @Header("email") String email,
            @Header("device_id") String device_id,
            @Header("device_type") String device_type,
            Callback<RegisterUserPojo> registerUserPojo
    );

    @GET("/api_new.php?action=getVersion")
    void getVersion(
            @Query("device") String device,
            Callback<VersionPojo> versionPojo
    );

    /**
     * Email and password go in headers; the response is parsed as AppUserInfoPojo.
     */
    @GET("/api_new.php?action=loginAppUser")
    void loginAppUser(
            @Header("email") String email,
            @Header("password") String password,
            Callback<AppUserInfoPojo> appUserInfoPojo
    );

    /**
     * Has the same header set and response type as login below and differs only in the action
     * name.
     */
    @GET("/api_new.php?action=fblogin")
    void fblogin(
            @Header("username") String username,
            @Header("logintype") String logintype,
            @Header("email") String email,
            @Header("token") String token,
            @Header("fullname") String fullname,
            @Header("device_type") String device_type,
            @Header("device_id") String device_id,
            Callback<AppUserInfoPojo> appUserInfoPojo
    );

    @GET("/api_new.php?action=login")
    void login(
            @Header("username") String username,
            @Header("logintype") String logintype,
            @Header("email") String email,
            @Header("token") String token,
            @Header("fullname") String fullname,
            @Header("device_type") String device_type,
            @Header("device_id") String device_id,
            Callback<AppUserInfoPojo> appUserInfoPojo
    );

    @GET("/api_new.php?action=forgetPassword")
    void forgetPassword(
            @Header("email") String email,
            Callback<BasePojo> basePojo
    );

    /**
     * Sends a view count and an embed id as query values.
     */
    @GET("/api_new.php?action=updateVideo")
    void updateVideo(
            @Query("viewcount") String viewcount,
            @Query("embed_id") String embed_id,
            Callback<BasePojo> basePojo
    );

    @GET("/api_new.php?action=updateAudioViews")
    void updateAudioViews(
            @Query("audio_id") String audio_id,
            Callback<BasePojo> basePojo
    );

    /**
     * The only POST: the passwords go in the URL-encoded form body, while the session and UserId
     * go in headers.
     */
    @FormUrlEncoded
    @POST("/api_new.php?action=changepassword")
    void changepassword(
            @Field("NewPassword") String NewPassword,
            @Field("OldPassword") String OldPassword,
            @Header("session") String session,
            @Header("UserId") String UserId,
            Callback<BasePojo> basePojo
    );

    /**
     * rate_value is a float that Retrofit turns into text with String.valueOf, e.g. 4.5f is sent
     * as "4.5".
     */
    @GET("/api_new.php?action=videoRate")
    void videoRate(
            @Query("video_id") String video_id,
            @Query("rate_value") float rate_value,
            @Header("session") String session,
            @Header("userid") String userid,
            Callback<RatingPojo> ratingPojo
    );

    @GET("/api_new.php?action=audioRate")
    void audioRate(
            @Query("audio_id") String audio_id,
            @Query("rate_value") float rate_value,
            @Header("session") String session,
            @Header("userid") String userid,
            Callback<RatingPojo> ratingPojo
    );

    /**
     * The comment text is sent as a query parameter, so Retrofit URL-encodes it into the request
     * line; the session and user id go in headers.
     */
    @GET("/api_new.php?action=setVideoComment")
    void setVideoComment(
            @Query("video_id") String video_id,
            @Header("userid") String userid,
            @Header("session") String session,
            @Query("comment") String comment,
            Callback<BasePojo> basePojo
    );

    @GET("/api_new.php?action=setAudioComment")
    void setAudioComment(
            @Query("audio_id") String audio_id,
            @Header("userid") String userid,
            @Header("session") String session,
            @Query("comment") String comment,
            Callback<BasePojo> basePojo
    );

    /**
     * Fetches an audio item's comments, with an extra timestamp value passed as a string.
     */
    @GET("/api_new.php?action=getAudioComments")
    void getAudioComments(
            @Query("audio_id") String audio_id,
            @Query("timestamp") String timestamp,
            Callback<AudioCommentPojo> audioCommentPojo
    );

    /**
     * Uses type and type_id to choose the item, with the session and user id sent as headers.
     */
    @GET("/api_new.php?action=getMyRatings")
    void getMyRatings(
            @Query("type") String type,
            @Query("type_id") String type_id,
            @Header("session") String session,
            @Header("userid") String userid,
            Callback<RatingPojo> ratingPojo
    );

    /**
     * The header is spelled UserID here, while other calls use userid or UserId; each name is sent
     * exactly as written.
     */
    @GET("/api_new.php?action=WatchSave")
    void WatchSaved(
            @Query("FileID") String FileID,
            @Header("UserID") String UserID,
            @Header("session") String session,
            @Query("Type") String Type,
            Callback<BasePojo> basePojo
    );

    /**
     * The query name is capitalised as Video_id, unlike video_id elsewhere, and is sent as
     * written.
     */
    @GET("/api_new.php?action=getVideoFav")
    void getVideoFav(
            @Query("Video_id") String video_id,
            @Query("UserId") String UserId,
            Callback<IsFavDetailPojo> favDetailPojo
    );

    @GET("/api_new.php?action=getAudioFav")
    void getAudioFav(
            @Query("Audio_id") String audio_id,
            @Query("UserId") String UserId,
            Callback<IsFavDetailPojo> favDetailPojo
    );

    /**
     * The video id query name here is videoid, not video_id.
     */
    @GET("/api_new.php?action=favoriteVideo")
    void favoriteVideo(
            @Query("videoid") String videoid,
            @Header("session") String session,
            @Header("userid") String userid,
            Callback<BasePojo> basePojo
    );

    @GET("/api_new.php?action=favoriteAudio")
    void favoriteAudio(
            @Query("audio_id") String audio_id,
            @Header("session") String session,
            @Header("userid") String userid,
            Callback<BasePojo> basePojo
    );

    /**
     * Same getAudio action as the plain list, with UserId added and no sort_by.
     */
    @GET("/api_new.php?action=getAudio")
    void getWatchedAudiolist(
            @Query("from") String from,
            @Query("howmany") String howmany,
            @Query("UserId") String UserId,
            Callback<AudiosInfoPojo> audiosInfoPojo
    );

    @GET("/api_new.php?action=getVideo")
    void getWatchedVideolist(
            @Query("from") String from,
            @Query("howmany") String howmany,
            @Query("UserId") String UserId,
            Callback<VideoInfoPojo> videoInfoPojo
    );

    /**
     * Takes only a UserId and no paging parameters.
     */
    @GET("/api_new.php?action=getAudioHistory")
    void getMyHistoryAudiolist(
            @Query("UserId") String UserId,
            Callback<AudiosInfoPojo> audiosInfoPojo
    );

    @GET("/api_new.php?action=getVideoHistory")
    void getMyHistoryVideolist(
            @Query("UserId") String UserId,
            Callback<VideoInfoPojo> videoInfoPojo
    );

    /**
     * Takes no parameters; the most-favourite list is not tied to a user.
     */
    @GET("/api_new.php?action=mostFavoriteVideo")
    void getFavouriteVideolist(
            Callback<FavouriteVideosInfoPojo> favouriteVideosInfoPojo
    );

    /**
     * The user is identified by a user_id query parameter, not by a header.
     */
    @GET("/api_new.php?action=getMyFavoriteVideo")
    void getMyFavouriteVideolist(
            @Query("user_id") String user_id,
            Callback<FavouriteVideosInfoPojo> favouriteVideosInfoPojo
    );

    @GET("/api_new.php?action=getMyFavoriteAudio")
    void getMyFavouriteAudiolist(
            @Query("user_id") String user_id,
            Callback<FavouriteAudiosInfoPojo> favouriteAudiosInfoPojo
    );

    @GET("/api_new.php?action=mostFavoriteAudio")
    void getFavouriteAudiolist(
            Callback<FavouriteAudiosInfoPojo> favouriteAudiosInfoPojo
    );

    /**
     * The search key is added to the same getVideo action alongside the paging values.
     */
    @GET("/api_new.php?action=getVideo")
    void getSearchVideolist(
            @Query("search_key") String search_key,
            @Query("from") String from,
            @Query("howmany") String howmany,
            Callback<VideoInfoPojo> videoInfoPojo
    );

    @GET("/api_new.php?action=getAudio")
    void getSearchAudiolist(
            @Query("search_key") String search_key,
            @Query("from") String from,
            @Query("howmany") String howmany,
            Callback<AudiosInfoPojo> audiosInfoPojo
    );

}
