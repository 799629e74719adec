/*
 * Wraps two synchronous search requests made through TWXRetrofitBase's search APIs. Both calls
 * block the calling thread and propagate IOException instead of using callbacks. downloadSearchDb
 * returns the raw response, so the caller owns reading and closing the body. searchSync returns
 * only the parsed body.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;

import android.content.Context;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.retrofit.model.SearchModel;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.Map;

public final class SearchCalls extends TWXRetrofitBase {
    public static final SearchCalls INSTANCE = new SearchCalls();

    private SearchCalls() {
    }

    /**
     * Uses the buffered search API and returns the response for any status, including errors.
     * Callers must check isSuccessful and close the body.
     */
    public final Response<ResponseBody> downloadSearchDb(Context context, String url, Map<String, String> params) throws IOException {
        Call<ResponseBody> searchDbCall = TWXRetrofitBase.Companion.getSearchBufferedApi(context).downloadSearchDb(url, params);
        Intrinsics.checkNotNull(searchDbCall);
        Response<ResponseBody> response = searchDbCall.execute();
        Intrinsics.checkNotNullExpressionValue(response, "execute(...)");
        return response;
    }

    public final SearchModel searchSync(Context context, String endpoint, String query, String scope) throws IOException {
        Call<SearchModel> searchCall = TWXRetrofitBase.Companion.getSearchApi(context).search(endpoint, query, scope);
        Intrinsics.checkNotNull(searchCall);
        Response<SearchModel> response = searchCall.execute();
        // Returns null for a non-successful status, because Retrofit's body() is null for error
        // responses, and also null when the body is empty.
        return (SearchModel) response.body();
    }
}
