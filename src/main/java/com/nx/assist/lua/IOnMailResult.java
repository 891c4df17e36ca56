package com.nx.assist.lua;

/** The outcome of sending a mail. */
public interface IOnMailResult {
    void onSuccess();

    void onFailed(String error);
}
