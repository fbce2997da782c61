/*
 * Marker subtype returned by MediationConfig.buildFullscreenAdAdapter; it adds no methods.
 */
package com.privito.sdk.mediation;

public interface FullscreenMediationAdapter extends MediationAdapter {
}
