package com.allalin.articlelibrary.data.retrofit.calls;

import B5.S_2;

import T5.Q_2;
import T5.d_2;

import android.content.Context;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.retrofit.model.SearchModel;

import i5.i;

import java.io.IOException;
import java.util.Map;

public final class SearchCalls extends TWXRetrofitBase {
    public static final SearchCalls INSTANCE = new SearchCalls();

    private SearchCalls() {
    }

    /**
     * Synchronous; throws IOException on network failure and must not run on the main thread. The
     * caller must read and close the returned body.
     */
    public final Q_2<S_2> downloadSearchDb(Context context, String url, Map<String, String> params) throws IOException {
        d_2<S_2> searchDbCall = TWXRetrofitBase.Companion.getSearchBufferedApi(context).downloadSearchDb(url, params);
        i.c(searchDbCall);
        Q_2<S_2> response = searchDbCall.f();
        i.e(response, "execute(...)");
        return response;
    }

    /**
     * Synchronous; returns null when the response has no parsed body, including for unsuccessful
     * HTTP status codes.
     */
    public final SearchModel searchSync(Context context, String endpoint, String query, String scope) throws IOException {
        d_2<SearchModel> searchCall = TWXRetrofitBase.Companion.getSearchApi(context).search(endpoint, query, scope);
        i.c(searchCall);
        Q_2<SearchModel> response = searchCall.f();
        return (SearchModel) response.b;
    }
}
