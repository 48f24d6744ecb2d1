/*
 * Builds request objects from integer request types and supplies the common API headers.
 * createRequest maps each known type number to a BaseRequest subclass and passes the number and
 * the callback to its constructor, so the request reports results under that type. Unknown numbers
 * give null. getDefaultHeaders builds a fresh header map on every call and adds the session token
 * only when one is stored.
 */
package com.dalvavel.app.request;

import com.dalvavel.app.authenticate.service.AccountDetailsRequest;
import com.dalvavel.app.authenticate.service.AccountRequest;
import com.dalvavel.app.authenticate.service.ForgotPasswordRequest;
import com.dalvavel.app.authenticate.service.OtpRequest;
import com.dalvavel.app.authenticate.service.ResetPasswordRequest;
import com.dalvavel.app.authenticate.service.SessionRequest;
import com.dalvavel.app.authenticate.service.VerifyRequest;
import com.dalvavel.app.car.request.CarListRequest;
import com.dalvavel.app.car.request.CarProfileLoadRequest;
import com.dalvavel.app.car.request.CarSaveRequest;
import com.dalvavel.app.car.request.CarUpdateRequest;
import com.dalvavel.app.car.request.ProfileDeleteRequest;
import com.dalvavel.app.categorydetail.service.ProductCompareTask;
import com.dalvavel.app.categorydetail.service.ProductDetailTask;
import com.dalvavel.app.categorydetail.service.ProductFilterTask;
import com.dalvavel.app.categorydetail.service.ProductListTask;
import com.dalvavel.app.categorydetail.service.ProductReviewTask;
import com.dalvavel.app.categorydetail.service.ProductShareTask;
import com.dalvavel.app.categorydetail.service.ReportTask;
import com.dalvavel.app.download.FileListFetcher;
import com.dalvavel.app.download.FileStatusFetcher;
import com.dalvavel.app.deals.DealCategoriesRequest;
import com.dalvavel.app.deals.task.DealsTask;
import com.dalvavel.app.deals.task.TncTask;
import com.dalvavel.app.diagnostic.fetch.IndicatorFetcher;
import com.dalvavel.app.diagnostic.fetch.ModelIndicatorFetcher;
import com.dalvavel.app.feedback.task.SubmitFeedbackTask;
import com.dalvavel.app.find.service.BrowseCategoriesTask;
import com.dalvavel.app.find.service.PlaceLookupTask;
import com.dalvavel.app.getquote.loader.AuthenticateLoader;
import com.dalvavel.app.getquote.loader.ConfirmQuoteLoader;
import com.dalvavel.app.getquote.loader.QuoteDetailLoader;
import com.dalvavel.app.getquote.loader.SaveQuoteLoader;
import com.dalvavel.app.getquote.loader.ServiceGroupLoader;
import com.dalvavel.app.getquote.loader.UserQuotesLoader;
import com.dalvavel.app.locationselection.autocomplete.PlacesRequest;
import com.dalvavel.app.notificationmanager.service.PushStatusRequest;
import com.dalvavel.app.notificationmanager.service.RegisterDeviceRequest;
import com.dalvavel.app.profile.task.ChangePasswordTask;
import com.dalvavel.app.profile.task.ProfileFetchTask;
import com.dalvavel.app.profile.task.ProfileUpdateTask;
import com.dalvavel.app.searchresult.cache.SearchResultFetcher;
import com.dalvavel.app.settings.service.AppUpdateInfoTask;
import com.dalvavel.app.settings.service.SettingsFetchTask;
import com.dalvavel.app.splash.sync.BrandSyncRequest;
import com.dalvavel.app.splash.sync.ModelSyncRequest;
import com.dalvavel.app.suggestvendor.task.SuggestVendorTask;
import com.dalvavel.app.universalsearch.service.PopularKeywordsTask;
import com.dalvavel.app.universalsearch.service.SuggestTask;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public final class RequestFactory {
    /**
     * Every constructor receives the same i that selected it. This matters where one class serves
     * several numbers: FileListFetcher serves 26, 27, 31 to 33, 49 to 51 and 63 to 65, and
     * FileStatusFetcher serves 35 to 39. The type number is the only thing passed that tells those
     * instances apart.
     */
    public static BaseRequest createRequest(int i, RequestCallback requestCallback) {
        // Numbers 11 and 61 have no case, and neither does anything below 1 or above 65. These
        // reach default and return null, so callers must check the result before calling execute.
        switch (i) {
            // Types 1 to 4, 8, 34 and 40 go to classes from the authenticate.service package.
            case 1:
                return new AccountRequest(i, requestCallback);
            case 2:
                return new SessionRequest(i, requestCallback);
            case 3:
                return new ForgotPasswordRequest(i, requestCallback);
            case 4:
                return new ResetPasswordRequest(i, requestCallback);
            case 5:
                // Types 5 to 7 go to classes from the profile.task package.
                return new ProfileUpdateTask(i, requestCallback);
            case 6:
                return new ProfileFetchTask(i, requestCallback);
            case 7:
                return new ChangePasswordTask(i, requestCallback);
            case 8:
                return new AccountDetailsRequest(i, requestCallback);
            case 9:
                // Types 9 and 10 go to classes from the splash.sync package.
                return new BrandSyncRequest(i, requestCallback);
            case 10:
                return new ModelSyncRequest(i, requestCallback);
            case 12:
                // Types 12 to 15 and 25 go to classes from the car.request package.
                return new ProfileDeleteRequest(i, requestCallback);
            case 13:
                return new CarUpdateRequest(i, requestCallback);
            case 14:
                return new CarSaveRequest(i, requestCallback);
            case 15:
                return new CarListRequest(i, requestCallback);
            case 16:
                return new SearchResultFetcher(i, requestCallback);
            case 17:
                return new SuggestTask(i, requestCallback);
            case 18:
                // Types 18 to 21, 28, 41 and 54 go to classes from the categorydetail.service
                // package.
                return new ProductDetailTask(i, requestCallback);
            case 19:
                return new ProductReviewTask(i, requestCallback);
            case 20:
                return new ProductListTask(i, requestCallback);
            case 21:
                return new ProductFilterTask(i, requestCallback);
            case 22:
                return new SubmitFeedbackTask(i, requestCallback);
            case 23:
                return new PlacesRequest(i, requestCallback);
            case 24:
                return new PlaceLookupTask(i, requestCallback);
            case 25:
                return new CarProfileLoadRequest(i, requestCallback);
            case 26:
                // Consecutive cases that build the same class are kept separate, so removing one
                // number does not affect the others.
                return new FileListFetcher(i, requestCallback);
            case 27:
                return new FileListFetcher(i, requestCallback);
            case 28:
                return new ReportTask(i, requestCallback);
            case 29:
                // Type 29 builds ModelIndicatorFetcher and type 30 builds IndicatorFetcher. The
                // two classes are distinct.
                return new ModelIndicatorFetcher(i, requestCallback);
            case 30:
                return new IndicatorFetcher(i, requestCallback);
            case 31:
                return new FileListFetcher(i, requestCallback);
            case 32:
                return new FileListFetcher(i, requestCallback);
            case 33:
                return new FileListFetcher(i, requestCallback);
            case 34:
                return new VerifyRequest(i, requestCallback);
            case 35:
                return new FileStatusFetcher(i, requestCallback);
            case 36:
                return new FileStatusFetcher(i, requestCallback);
            case 37:
                return new FileStatusFetcher(i, requestCallback);
            case 38:
                return new FileStatusFetcher(i, requestCallback);
            case 39:
                return new FileStatusFetcher(i, requestCallback);
            case 40:
                return new OtpRequest(i, requestCallback);
            case 41:
                return new ProductCompareTask(i, requestCallback);
            case 42:
                return new BrowseCategoriesTask(i, requestCallback);
            case 43:
                return new PopularKeywordsTask(i, requestCallback);
            case 44:
                // Types 44 to 48 and 55 go to the getquote.loader classes.
                return new ServiceGroupLoader(i, requestCallback);
            case 45:
                return new SaveQuoteLoader(i, requestCallback);
            case 46:
                return new ConfirmQuoteLoader(i, requestCallback);
            case 47:
                return new AuthenticateLoader(i, requestCallback);
            case 48:
                return new UserQuotesLoader(i, requestCallback);
            case 49:
                return new FileListFetcher(i, requestCallback);
            case 50:
                return new FileListFetcher(i, requestCallback);
            case 51:
                return new FileListFetcher(i, requestCallback);
            case 52:
                // Types 52, 53 and 56 go to the deals classes.
                return new DealCategoriesRequest(i, requestCallback);
            case 53:
                return new DealsTask(i, requestCallback);
            case 54:
                return new ProductShareTask(i, requestCallback);
            case 55:
                return new QuoteDetailLoader(i, requestCallback);
            case 56:
                return new TncTask(i, requestCallback);
            case 57:
                // Types 57 and 58 go to the notificationmanager.service classes.
                return new RegisterDeviceRequest(i, requestCallback);
            case 58:
                return new PushStatusRequest(i, requestCallback);
            case 59:
                // Types 59 and 60 go to the settings.service classes.
                return new SettingsFetchTask(i, requestCallback);
            case 60:
                return new AppUpdateInfoTask(i, requestCallback);
            case 62:
                return new SuggestVendorTask(i, requestCallback);
            case 63:
                return new FileListFetcher(i, requestCallback);
            case 64:
                return new FileListFetcher(i, requestCallback);
            case 65:
                return new FileListFetcher(i, requestCallback);
            default:
                // Returning null instead of throwing leaves the handling of an unknown type to
                // each caller.
                return null;
        }
    }

    public static Map<String, String> getDefaultHeaders() {
        // A new HashMap is built on every call, so a caller can add or remove headers without
        // affecting other requests.
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("API-ID", "1");
        hashMap.put("API-VERSION", "1.0");
        hashMap.put("API-DEVICE", "android");
        // The device ID from CommonUtils.getAndroidId is stored exactly as returned.
        hashMap.put("API-DEVICE-ID", CommonUtils.getAndroidId());
        String token = UserPreferences.getToken();
        // With no stored token the map holds four entries. With a token it holds five, including
        // API-TOKEN, and the header is never sent as null.
        if (token != null) {
            hashMap.put("API-TOKEN", token);
        }
        return hashMap;
    }
}
