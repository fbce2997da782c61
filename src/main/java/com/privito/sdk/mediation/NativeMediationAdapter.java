package com.privito.sdk.mediation;

public interface NativeMediationAdapter extends MediationAdapter {
    /**
     * Tells the network's ads apart, e.g. to avoid showing one ad twice in a list.
     */
    int getUniqueId();
}
