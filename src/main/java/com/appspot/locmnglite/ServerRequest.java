package com.appspot.locmnglite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One request to the app's server on behalf of a Google account: the account's auth token goes
 * in the Authorization header, the account name in X-Account, the parameters form-encoded.
 * Blocks (AccountManager and network): callers run it on worker threads.
 */
public final class ServerRequest {

	/** Server used while the "server_url" setting is unset ("none"). */
	static final String DEFAULT_SERVER_URL = "https://server.example";
	static final String AUTH_TOKEN_TYPE = "ah";

	private final Context context;
	private final String account;

	ServerRequest(Context context, String account) {
		this.context = context;
		this.account = account;
	}

	static String serverUrl(Context context) {
		String url = LocationProvider.getSetting(context, "server_url");
		url = url.equals("none") ? DEFAULT_SERVER_URL : url;
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * Throws LocMngException with the account manager's bundle when the user must first grant
	 * access (the bundle's "intent"); IOException when no token or no answer can be had.
	 */
	HttpResponse post(String path, List<? extends NameValuePair> params) throws LocMngException, IOException {
		HttpPost post = new HttpPost(serverUrl(context) + path);
		post.setHeader("Authorization", "GoogleLogin auth=" + authToken());
		post.setHeader("X-Account", account);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse resp = client.execute(post);
			if (resp.getEntity() != null) {
				resp.setEntity(new BufferedHttpEntity(resp.getEntity()));
			}
			return resp;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private String authToken() throws LocMngException, IOException {
		if (account == null || account.equals("none")) {
			throw new IOException("no account");
		}
		Bundle result;
		try {
			result = AccountManager.get(context.getApplicationContext())
					.getAuthToken(new Account(account, "com.google"), AUTH_TOKEN_TYPE, false, null, null)
					.getResult();
		} catch (android.accounts.OperationCanceledException | android.accounts.AuthenticatorException e) {
			throw new IOException(e);
		}
		if (result.get(AccountManager.KEY_INTENT) != null) {
			throw new LocMngException(this, result);
		}
		String token = result.getString(AccountManager.KEY_AUTHTOKEN);
		if (token == null) {
			throw new IOException("no auth token for " + account);
		}
		return token;
	}
}
