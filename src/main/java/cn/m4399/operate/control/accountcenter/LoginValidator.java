/*
 * Moves an existing stored login through a server check and reports the outcome through a
 * ValidateCallback. validate records the context, progress dialog, mode and callback in fields,
 * then either fails at once (validation-only mode with no stored uid or state) or posts the stored
 * state and code. A response with code "100" is merged with stored fields into a new UserInfo and
 * accepted; codes "99" and "98" carry a login url; anything else fails. Network failures go to
 * onRequestFailed, which in validation-only mode can fall back to the stored info. The async
 * handlers read these fields, so a second validate before the first response arrives replaces the
 * callback, dialog and flags the first one will use.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;

import cn.m4399.operate.User;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.store.AccountCache;
import cn.m4399.operate.store.SdkEnvironment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Validating an existed user to determine the single user is authorised or not.
 * 
 */
public class LoginValidator {

    /**
     * Set true when there is no usable stored session in full mode; in the shown code it only
     * switches the progress message shown in onStart.
     */
    boolean fetchLoginUrl;
    /**
     * When true, a server rejection only clears the login flag without calling the callback, and a
     * network failure may fall back to the stored info.
     */
    private boolean validateOnly;

    /**
     * Default no-op callback, so results arriving before any callback is given are dropped; it is
     * kept across validate calls that pass null.
     */
    private ValidateCallback callback = new ValidateCallback() {
        @Override
        public void onSuccess(User user) {
        }

        @Override
        public void onFailure(String loginUrl) {
        }
    };

    private SdkEnvironment userStore;
    private MyProgressDialog progressDialog;

    private Context context;

    /**
     * Constructor: init environment.
     */
    public LoginValidator() {
        userStore = SdkEnvironment.getInstance();
    }

    /**
     * Handle with validating.
     * 
     * @param onlyValidation
     *            Only validation without getting login url or not.
     * @param callback
     * .
     */
    public void validate(Context context, boolean onlyValidation, ValidateCallback callback) {
        this.context = context;
        // The dialog is built here but only shown once the request starts, in onStart.
        progressDialog = MyProgressDialog.create(this.context,
                FtnnRes.RStringStr("m4399_ope_checking_login_state"));
        this.validateOnly = onlyValidation;
        if (callback != null) {
            this.callback = callback;
        }
        UserInfo userInfo = SdkEnvironment.getInstance().getUserInfo();
        FtnnLog.v("LoginValidator", "validate: to validate info: [ mValOnly: " + onlyValidation + ", info: "
                + userInfo + "]");
        // An empty uid or an empty state both count as having no usable session.
        if (StringUtils.isEmpty(userInfo.getUid()) || StringUtils.isEmpty(userInfo.getState())) {
            if (onlyValidation) {
                // Validation-only with no session fails with a null url and sends no request.
                this.callback.onFailure(null);
            } else {
                // if is looking for user info, and is not validating, then just
                // fetch a login url.
                fetchLoginUrl = true;
                validateOnServer();
            }
        } else {
            // stored info is valid, then try to fetch user info and validating.
            fetchLoginUrl = false;
            // Both branches post the same request; only the progress message differs.
            validateOnServer();
        }
    }

    /**
     * Validation request and handle request failure.
     */
    private void validateOnServer() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkEnvironment.getInstance().toDeviceJson());
        params.put("state", userStore.getUserInfo().getState());
        params.put("code", userStore.getUserInfo().getCode());

        // Saved account names go with the request alongside the stored state and code, which may
        // be empty when no session exists.
        params.put("usernames", AccountCache.getInstance().getSavedAccounts());
        params.put("topbar", "true");

        FtnnLog.v("LoginValidator", "validateOnServer: {https://gateway.example/openapi/oauth.html}");
        asyncHttpClient.post("https://gateway.example/openapi/oauth.html", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (fetchLoginUrl) {
                    progressDialog.setMessage(FtnnRes.RStringStr("m4399_ope_fetching_login_url"));
                }
                progressDialog.showDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The library calls onFinish after either success or failure, so the dialog is
                // hidden on every path.
                progressDialog.hideDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("LoginValidator", "validateOnServer, onSuccess: [ statusCode=" + statusCode
                        + "]");
                handleValidateResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("LoginValidator", "validateOnServer, onFailure: [ statusCode=" + statusCode
                        + ", response=" + errorResponse + "]");
                // This overload covers failures with a JSON error body; the one below covers
                // non-JSON bodies, and both end in onRequestFailed.
                onRequestFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("LoginValidator", "validateOnServer, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");
                onRequestFailed();
            }

        });

    }

    /**
     * Handles the validation response.
     * 
     * @param response
     *            Response user info from server.
     */
    private void handleValidateResponse(JSONObject response) {
        // A success with no JSON body is handled like a failed request.
        if (response != null) {
            String code = response.optString("code");
            JSONObject result = response.optJSONObject("result");
            if (code.equals("100") && result != null) {
                String state = userStore.getUserInfo().getState();
                // isNull is true for a missing key or a JSON null, so the stored state is kept in
                // both cases; e.g. stored "s1" and no state in the result gives "s1". Nick, phone
                // and username fall back to "" the same way.
                String userState = (result.isNull("state") ? state : result.optString("state"));
                String oldCode = userStore.getUserInfo().getCode();
                String nick = (result.isNull("nick") ? "" : result.optString("nick"));
                String uid = result.optString("uid");
                String mobile = (result.isNull("bindedphone") ? "" : result
                        .optString("bindedphone"));
                String username = (result.isNull("username") ? "" : result.optString("username"));
                String avatarMiddle = result.optString("avatar_middle");
                String accessToken = result.optString("access_token");
                // The stored code, server and account type are carried over unchanged; only the
                // other fields come from the server.
                onValidated(new UserInfo(userState, oldCode, username, nick, uid, mobile,
                        userStore.getUserInfo().getServer(), avatarMiddle, accessToken,
                        userStore.getUserInfo().getAccountType()));
            } else if (code.equals("99") || code.equals("98")) {
                // For these codes the result field holds the login url handed to the callback.
                String loginUrl = response.optString("result");
                onValidateFailed(loginUrl);
            } else {
                onValidateFailed(null);
            }
        } else {
            onRequestFailed();
        }
    }

    private void useStoredInfo() {
        onValidated(userStore.getUserInfo());
    }

    /**
     * The login flag and the environment are updated before the callback runs, so the callback
     * sees the new user info.
     */
    private void onValidated(UserInfo userInfo) {
        AccountManager.setLogin(true);
        SdkEnvironment.getInstance().setUserInfo(userInfo);
        this.callback.onSuccess(new User(userInfo.getUid(), userInfo.getName(), userInfo.getNick(),
                userInfo.getState()));
    }

    private void onValidateFailed(String loginUrl) {
        AccountManager.setLogin(false);
        if (!validateOnly) {
            this.callback.onFailure(loginUrl);
        }
    }

    /**
     * Stored info is reused only in validation-only mode with both state and code present;
     * otherwise the callback gets a null url, which LoginHelper.login reports as failure code 19.
     */
    private void onRequestFailed() {
        if (validateOnly && !StringUtils.isEmpty(userStore.getUserInfo().getState())
                && !StringUtils.isEmpty(userStore.getUserInfo().getCode())) {
            useStoredInfo();
        } else {
            AccountManager.setLogin(false);
            this.callback.onFailure(null);
        }
    }

    /**
     * A callback to deliver the login url or just validation result.
     * 
     * 
     */
    public interface ValidateCallback {

        void onSuccess(User user);

        void onFailure(String loginUrl);

    }

}
