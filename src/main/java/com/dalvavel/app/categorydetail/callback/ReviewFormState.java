/*
 * Methods a host implements to supply the provider and its vendor and provider ids, and to handle
 * login, dismiss and submit.
 */
package com.dalvavel.app.categorydetail.callback;

import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;

/**
 * Review form state callbacks
 */
public interface ReviewFormState {

    void openLoginForDeals();

    void onDismiss();

    ProviderDetail getProvider();

    String getVendorId();

    String getProviderId();

    void onSubmit();
}
