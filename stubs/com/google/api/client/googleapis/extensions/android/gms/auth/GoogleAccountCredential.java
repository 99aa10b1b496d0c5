/* Stand-in for the Google API client's GoogleAccountCredential (Android): holds the account chosen
 * in the account picker. The sign-in service is not rebuilt, so it obtains no token and requests
 * go out without an Authorization header. */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private String accountName;

    public static GoogleAccountCredential usingAudience(Context context, String audience) {
        return new GoogleAccountCredential();
    }

    public String getSelectedAccountName() {
        return accountName;
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
    }
}
