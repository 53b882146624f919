/*
 * Describes the server's endpoints for Retrofit; JZApp.getJzNetApi builds the implementation
 * against the configured base address. Arguments go out as query parameters, and the sync call
 * sends its records as the body through the Gson converter.
 */
package com.lormevio.accounting.net;

import com.lormevio.accounting.data.RelateMessage;
import com.lormevio.accounting.db.RecycleBin;
import com.lormevio.accounting.net.data.SkinListData;
import com.lormevio.accounting.net.data.SyncData;

import java.util.List;

import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The app's web server. */
public interface JzNetApi {

    @GET("message/relate")
    Single<NetResponse<List<RelateMessage>>> getRelateMessages(@Query("userId") String userId);

    @POST("message/read")
    Single<NetResponse> setMessageRead(@Query("messageId") String messageId);

    @POST("comment/reply")
    Single<NetResponse> replyComment(@Query("userId") String userId, @Query("commentId") String commentId, @Query("content") String content);

    /**
     * Returns a Call rather than a Single, so the caller executes or enqueues it and chooses the
     * thread itself.
     */
    @GET("skin/list")
    Call<NetResponse<SkinListData>> getSkinList(@Query("version") String version);

    @POST("sync/recycle_bin")
    Single<NetResponse<SyncData>> syncRecycleBin(@Query("userId") String userId, @Query("version") long version, @Body List<RecycleBin.Raw> records);
}
