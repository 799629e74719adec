/*
 * Registers a push token or a test device with the distribution platform and checks the body
 * before reporting success. Both methods enqueue an asynchronous call and wrap the caller's
 * callback in an anonymous TWXCallback subclass. Its onResponse accepts only a body whose result
 * equals "ok", ignoring case. Anything else goes to the inherited onFailure, carrying the body's
 * error text, or the HTTP reason phrase when there is no body. Only a successful push registration
 * stores the token in TWXPreferences.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import retrofit2.Response;
import retrofit2.Call;

import android.content.Context;

import com.allalin.articlelibrary.data.retrofit.TWXDistributionPlatformApi;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class RegisterCalls extends TWXRetrofitBase {
    public static final RegisterCalls INSTANCE = new RegisterCalls();

    private RegisterCalls() {
    }

    /**
     * The application id is sent in two argument positions. A null projectId throws at
     * checkNotNull on the calling thread, before any request, rather than reaching callback.
     */
    public final void register(final Context context, String projectId, final String token, final TWXRetroCallback<RegisterModel> callback) {
        Intrinsics.checkNotNullParameter(token, "token");
        String applicationId = TWXReaderSettings.INSTANCE.applicationId();
        TWXRetrofitBase.Companion companion = TWXRetrofitBase.Companion;
        Intrinsics.checkNotNull(projectId);
        TWXDistributionPlatformApi dpApiService = companion.getDistributionApi(context, projectId, true);
        Intrinsics.checkNotNull(dpApiService);
        Call<RegisterModel> registerCall = dpApiService.registerPushToken(companion.getBaseValues(context), token, applicationId, applicationId);
        if (registerCall != null) {
            registerCall.enqueue(new TWXRetrofitBase.TWXCallback<RegisterModel>(callback) {
                @Override
                public void onResponse(Call<RegisterModel> call, Response<RegisterModel> response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    RegisterModel registerModel = (RegisterModel) response.body();
                    // A null body is reported through onFailure.
                    if (registerModel == null || !StringsKt.equals(registerModel.getResult(), "ok", true)) {
                        // The HTTP reason phrase is the default message. A body's error field
                        // replaces it even when that field is null.
                        String error = response.message();
                        if (registerModel != null) {
                            TWXLogger.INSTANCE.error(registerModel.getError());
                            error = registerModel.getError();
                        }
                        // Failure is routed through the inherited onFailure rather than by calling
                        // callback directly, and the method returns before anything is stored.
                        super.onFailure(call, new RuntimeException(error));
                        return;
                    }
                    // The token is stored only after the server confirms, so a rejected
                    // registration leaves the previously saved token unchanged. At this point
                    // context must be non-null or checkNotNull throws.
                    TWXPreferences twxPreferences = TWXPreferences.INSTANCE;
                    Context context2 = context;
                    Intrinsics.checkNotNull(context2);
                    twxPreferences.setPushNotificationToken(token, context2);
                    TWXLogger.INSTANCE.info("Register succeeded: " + token);
                    // Passes the accepted response on through the inherited handler.
                    super.onResponse(call, response);
                }
            });
        }
    }

    /**
     * Like register, but a missing body is reported through onFailure.
     */
    public static void registerTestDevice(Context context, TWXProject project, final TWXRetroCallback<RegisterModel> callback) {
        // Unlike register, this method is static and takes the project rather than an id. It
        // applies the same ok-check but stores nothing on success.
        Intrinsics.checkNotNullParameter(project, "project");
        TWXRetrofitBase.Companion companion = TWXRetrofitBase.Companion;
        TWXDistributionPlatformApi dpApiService = companion.getDistributionApi(context, project.getId(), true);
        Intrinsics.checkNotNull(dpApiService);
        Call<RegisterModel> registerCall = dpApiService.registerTestDevice(companion.getBaseValues(context), project.getId());
        if (registerCall != null) {
            registerCall.enqueue(new TWXRetrofitBase.TWXCallback<RegisterModel>(callback) {
                @Override
                public void onResponse(Call<RegisterModel> call, Response<RegisterModel> response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    RegisterModel registerModel = (RegisterModel) response.body();
                    // For example, a result of "OK" passes, while "error" or a null result falls
                    // through to the failure path below.
                    if (registerModel != null && StringsKt.equals(registerModel.getResult(), "ok", true)) {
                        super.onResponse(call, response);
                        return;
                    }
                    TWXLogger twxLogger = TWXLogger.INSTANCE;
                    String error = response.message();
                    if (registerModel != null) {
                        twxLogger.error(registerModel.getError());
                        error = registerModel.getError();
                    }
                    super.onFailure(call, new RuntimeException(error));
                }
            });
        }
    }
}
