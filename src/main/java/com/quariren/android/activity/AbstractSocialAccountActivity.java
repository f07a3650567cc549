/*
 * Gives subclasses the session's AccountService, taken once per instance from UserSession at
 * construction, and finds the Facebook entry in its repository's social account list.
 * onAccountsChanged is an empty hook, and overriders must call super because of @CallSuper.
 */
package com.quariren.android.activity;

import android.support.annotation.CallSuper;

import com.quariren.android.session.UserSession;
import com.quariren.domain.session.AccountService;
import com.quariren.domain.util.SocialAccountUtils;
import com.quariren.sdk.model.UserSocialAccount;

import java.util.List;

public abstract class AbstractSocialAccountActivity extends AbstractIapActivity {

    private final AccountService accountService = UserSession.getGraph();

    public AccountService getAccountService() {
        return accountService;
    }

    protected UserSocialAccount getFacebookAccount() {
        return SocialAccountUtils.findByType(getSocialAccounts(), UserSocialAccount.TypeEnum.FACEBOOK);
    }

    private List<UserSocialAccount> getSocialAccounts() {
        return accountService.getUserRepository().getSocialAccounts();
    }

    @CallSuper protected void onAccountsChanged() {
    }
}
