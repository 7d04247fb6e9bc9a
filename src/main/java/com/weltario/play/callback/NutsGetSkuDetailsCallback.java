package com.weltario.play.callback;

import com.weltario.play.utils.billing.SkuDetails;

import java.util.List;

/**
 * Receives the SkuDetails list on success, or a message when the lookup fails.
 */
public interface NutsGetSkuDetailsCallback {
    void onSuccess(List<SkuDetails> skuDetailsList);

    void onFail(String msg);
}
