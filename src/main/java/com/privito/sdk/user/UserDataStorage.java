/*
 * Process-wide holder for one UserData instance, created eagerly when the class loads. Its setters
 * forward to UserData and then log the whole updated data; changes made directly on the object
 * returned by getUserData skip that log.
 */
package com.privito.sdk.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.mediation.Gender;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.Collection;
import java.util.Date;

public class UserDataStorage {
	@NonNull
	private static final UserDataStorage instance = new UserDataStorage();
	@NonNull
	private final UserData userData = new UserData();

	private UserDataStorage() {
	}

	@NonNull
	public static UserDataStorage getInstance() {
		return instance;
	}

	@NonNull
	public UserData getUserData() {
		// Returns the shared instance itself, not a copy, so callers see the stored values and can
		// change them.
		return userData;
	}

	public void setUserBirthday(@Nullable Date birthday) {
		userData.setBirthday(birthday);
		logUpdate();
	}

	public void setUserGender(@Nullable Gender gender) {
		userData.setGender(gender);
		logUpdate();
	}

	public void setUserInterests(@Nullable Collection<String> interests) {
		userData.setInterests(interests);
		logUpdate();
	}

	private void logUpdate() {
		PrivitoLogger.debug("User data updated. " + userData);
	}
}
