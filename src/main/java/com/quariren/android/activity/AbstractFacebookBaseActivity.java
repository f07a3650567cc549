/*
 * Adds Facebook login handling on top of the social account activity. A CallbackManager created in
 * onCreate receives every activity result, and ensureLoggedIn compares the server-side Facebook
 * account with the current Facebook AccessToken. Depending on that comparison it logs out, starts
 * a fresh login with the stored account, sends the token to the user repository, or reports the
 * user as logged in, which also triggers onAccountsChanged.
 */
package com.quariren.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.quariren.android.facebook.FacebookManager;
import com.quariren.android.utils.TokenValidator;
import com.quariren.domain.network.callback.NoOpCallback;
import com.quariren.domain.util.SocialAccountUtils;
import com.quariren.sdk.model.UserSocialAccount;

public abstract class AbstractFacebookBaseActivity extends AbstractSocialAccountActivity {

    private CallbackManager callbackManager;

    public final CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding after super lets Facebook SDK callbacks registered on getCallbackManager()
        // receive the results of their requests.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the destroyed activity no longer holds the manager.
        callbackManager = null;
        super.onDestroy();
    }

    @CallSuper
    protected boolean ensureLoggedIn() {

        // 验证整个登陆的情况
        final boolean loggedIn = getSocialAccounts();
        if (loggedIn) {
            onAccountsChanged();
        }
        return loggedIn;
    }

    /**
     * 检查当前facebook账号与token的状态
     * @return
     */
    private boolean getSocialAccounts() {


        final UserSocialAccount socialAccount = getFacebookAccount();
        final AccessToken token = AccessToken.getCurrentAccessToken();

        return isAccountTokenValid(socialAccount, token);
    }

    /**
     * 是否账户token有效
     * @param socialAccount 服务器上的账号
     * @param token 当前的facebook token
     */
    private boolean isAccountTokenValid(UserSocialAccount socialAccount, AccessToken token) {

        // Decision order: an incomplete account logs out and returns false; a missing or expired
        // Facebook token returns true if the server account is already expired, and otherwise
        // starts a login and returns false; a token for another account returns true; in every
        // other case the result is true only when the server token is expired and syncToken finds
        // no user id.
        final boolean accountExpired = SocialAccountUtils.isTokenExpired(socialAccount);

        if (SocialAccountUtils.isIncomplete(socialAccount)) {
            return onRecoverySent();
        }
        if (token == null) {
            return accountExpired || unlinkAccount(socialAccount);
        }

        if (!TokenValidator.matches(socialAccount, token)) {
            // token不属于这个账号,不用再验证了
            return true;
        }

        if (FacebookManager.isTokenExpired(token)) {
            return accountExpired || unlinkAccount(socialAccount);
        }
        return accountExpired && !syncToken(token);
    }


    /**
     * 登出并返回false
     */
    private boolean onRecoverySent() {
        FacebookManager.getInstance().logOut();
        return false;
    }

    /**
     * 更新服务器上的token
     * @return
     */
    private boolean syncToken(AccessToken newToken) {

        final Long id = getAccountService().getUserId();
        // With no user id nothing is sent and false is returned, which makes isAccountTokenValid
        // return true for an expired account.
        if (id == null) {

            return false;
        }
        getAccountService()
                .getUserRepository()
                .unlinkSocialAccount(id, newToken.getToken(), new NoOpCallback());
        return true;
    }

    /**
     * 不是合法的token,去恢复登录
     * @return
     */
    private boolean unlinkAccount(UserSocialAccount socialAccount) {

        FacebookManager
                .getInstance()
                .loginWithSocialAccount(this, socialAccount)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
        return false;
    }
}
