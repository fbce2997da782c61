/*
 * Marker subtype returned by MediationConfig.buildStandardAdAdapter; it adds no methods.
 */
package com.privito.sdk.mediation;

public interface StandardMediationAdapter extends MediationAdapter {
}
