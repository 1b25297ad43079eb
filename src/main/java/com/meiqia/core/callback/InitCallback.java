/*
 * Configuration callback: receptionist-mode flag, enterprise id, name, description, logo URL and
 * two domain strings; failures arrive through onFailure.
 */
package com.meiqia.core.callback;

public interface InitCallback extends BaseCallback{

    void onConfigLoaded(boolean isReceptionistMode, String enterpriseId, String enterpriseName, String enterpriseDesc,
                        String enterpriseLogoUrl, String qiniuDomain, String websiteDomain);

}
