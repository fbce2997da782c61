/*
 * Holds optional gender, birthday and interests; every setter accepts null, and the has methods
 * together with isEmpty let callers leave out absent fields.
 */
package com.privito.sdk.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.mediation.Gender;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * User targeting data the SDK sends with ad requests.
 */
public interface UserDataInterface {
    @Nullable
    Gender getGender();

    void setGender(@Nullable Gender gender);

    @Nullable
    Date getBirthday();

    void setBirthday(@Nullable Date birthday);

    /**
     * Never null, unlike the gender and birthday getters; because a Set is returned, duplicates
     * passed to setInterests cannot show up here.
     */
    @NonNull
    Set<String> getInterests();

    void setInterests(@Nullable Collection<String> interests);

    boolean hasBirthday();

    boolean hasGender();

    boolean hasInterests();

    boolean isEmpty();
}
