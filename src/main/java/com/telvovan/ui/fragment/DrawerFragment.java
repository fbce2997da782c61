/*
 * Builds the navigation drawer's list of eight rows and its profile header, and turns taps on them
 * into navigation or logout. The host calls setUp with its DrawerLayout and Toolbar after the view
 * exists. setUp installs an ActionBarDrawerToggle whose open callback refreshes the header and
 * rebuilds the list from the stored login flag. Its close callback acts on the row saved in
 * selectedPos, so a tap only records a position and the screen change happens once the drawer has
 * closed. Name, image and login type are read from Preferences through decrypt. Logout signs out
 * of the provider named by the stored login type, finishes the tracked activities, clears the
 * stored user fields and restarts HomeActivity.
 */
package com.telvovan.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.telvovan.ui.R;
import com.telvovan.ui.activity.AboutUsActivity;
import com.telvovan.ui.activity.CustomDialogActivity;
import com.telvovan.ui.activity.FavouriteActivity;
import com.telvovan.ui.activity.HistoryActivity;
import com.telvovan.ui.activity.HomeActivity;
import com.telvovan.ui.activity.LoginActivity;
import com.telvovan.ui.activity.MurgaBanaoActivity;
import com.telvovan.ui.activity.PlayTelvoVanActivity;
import com.telvovan.ui.activity.ProfileInfoActivity;
import com.telvovan.ui.activity.SettingActivity;
import com.telvovan.ui.adapter.NavDrawerListAdapter;
import com.telvovan.ui.model.NavDrawerItem;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.Encryption;
import com.telvovan.ui.utils.Preferences;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

/**
 * Registered as both the connection and the failure listener of the Google client built in
 * onCreateView.
 */
public class DrawerFragment extends Fragment implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Used only when logging out a Twitter session, to build the TwitterAuthConfig handed to
	 * Fabric.
	 */
	public static String TWITTER_KEY = "YOUR_TWITTER_KEY";
	public static String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
	/**
	 * Filled from R.array.nav_drawer_items; entries 2 and 6 are never shown, because those rows
	 * get labels chosen from the login flag.
	 */
	private String[] navMenuTitles;
	String session, fav;
	/**
	 * Replaced by a new instance every time the list is rebuilt; setUp notifies whichever instance
	 * exists at that moment.
	 */
	public NavDrawerListAdapter adapter;
	/**
	 * Obtained again for each rebuild and recycled once the resource ids are copied into the
	 * items, so it must not be read after a rebuild ends.
	 */
	private TypedArray navMenuIcons;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private ListView list_slidermenu;
	public ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Null until setUp runs, yet the row listeners from onCreateView and every navigate helper
	 * dereference it, so setUp must come before the user can tap a row.
	 */
	private DrawerLayout drawerlayout;
	private Preferences preference;
	View v;
	/**
	 * -1 means no pending choice. A row tap sets it and onDrawerClosed consumes it and resets it,
	 * so closing the drawer without a tap does nothing.
	 */
	private int selectedPos = -1;
	public LinearLayout ProfileLayout, profile_viewLyt;
	public TextView txtName;
	public CircularImageView imgProfile;
	/**
	 * Every decrypt call in this fragment goes through this instance; callers check its result for
	 * null and for an empty string.
	 */
	public Encryption encryption;
	public CustomDialogActivity dialog;
	private static final int RC_SIGN_IN = 0;
	/**
	 * Built in onCreateView and disconnected in onStop; processSignOut touches it only while it is
	 * connected.
	 */
	public GoogleApiClient mGoogleApiClient;
	private ConnectionResult mConnectionResult;
	private boolean mIntentInProgress;
	private boolean mSignInClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		v = inflater.inflate(R.layout.left_slide_list_layout, container,false);
		preference = Preferences.getInstance(getActivity());
		txtName = v.findViewById(R.id.name);
		imgProfile = v.findViewById(R.id.circleView);
		ProfileLayout = v.findViewById(R.id.profile_lay);
		profile_viewLyt = v.findViewById(R.id.profile_view);
		encryption = Encryption.getDefault("Key", "Salt", new byte[16]);
		dialog = new CustomDialogActivity();

		try {
			navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
			navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
			navDrawerItems = new ArrayList<NavDrawerItem>();

			// Rows are added in the fixed order 0 to 7 that the switch in onDrawerClosed relies
			// on. Reordering them here without changing the switch sends taps to the wrong screen.
			// -1 is the id returned when the icon array has no resource at that index.
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));

			// The extra true argument goes only to rows 2 and 6, the two rows whose labels depend
			// on the login flag.
			navDrawerItems.add(new NavDrawerItem(preference.getBoolean("User_logined") ? "My Favorites": "Favorites", navMenuIcons.getResourceId(2, -1), true));

			navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
			// Row 6 reads Logout when the flag is set and Login otherwise; onDrawerClosed checks
			// the same flag to choose between the logout popup and the login screen.
			navDrawerItems.add(new NavDrawerItem(preference.getBoolean("User_logined") ? "Logout" : "Login", navMenuIcons.getResourceId( 6, -1), true));

			navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(7, -1)));

		} catch (Exception e) {
			// A resource array with fewer than eight entries throws here. The rows added before
			// the failure are kept and still shown.
			System.out.println("Exception in drawer"+e);
		}
		// The resource ids have already been copied into the items, so the TypedArray can go back
		// to the system.
		navMenuIcons.recycle();
		list_slidermenu = v.findViewById(R.id.list_slidermenu);
		// The tap only records the position and closes the drawer; the navigation itself runs in
		// onDrawerClosed.
		list_slidermenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Closing the drawer on item click
				selectedPos = position;
				drawerlayout.closeDrawers();
			}
		});

		adapter = new NavDrawerListAdapter(getActivity(), navDrawerItems);
		list_slidermenu.setAdapter(adapter);
		// profile_viewLyt is left without a click handler of its own; ProfileLayout is the header
		// view that reacts to taps.
		profile_viewLyt.setOnClickListener(null);
		ProfileLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// A logged-in user opens ProfileInfoActivity. A guest gets the drawer closed
					// and the login dialog with the profile message instead.
					if (preference.getBoolean("User_logined")) {
						Intent intent = new Intent(getActivity(),ProfileInfoActivity.class);
						startActivity(intent);

					} else {

						// This listener can fire before setUp has stored the DrawerLayout, hence
						// the null check.
						if (drawerlayout != null) {
							drawerlayout.closeDrawers();
						}
						String message = getString(R.string.login_profile);
						String title = getString(R.string.login_tittle);
						dialog.LoginIn(getActivity(), title, message);

					}
				} catch (Exception e) {
					System.out.println("Drawer:" + e);
				}

			}
		});
		list_slidermenu = v.findViewById(R.id.list_slidermenu);
		list_slidermenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Closing the drawer on item click
				selectedPos = position;
				drawerlayout.closeDrawers();
			}
		});

		adapter = new NavDrawerListAdapter(getActivity(), navDrawerItems);
		list_slidermenu.setAdapter(adapter);

		// The client is built so that processSignOut can clear the default Google account at
		// logout.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestProfile().requestEmail().build();
		// getActivity is null while the fragment is detached, and then no client is built.
		if (getActivity() != null) {
			// enableAutoManage binds the client to the host activity's lifecycle under client id
			// 1, with this fragment as the listener for unresolved connection failures.
			mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).enableAutoManage(getActivity(), 1, this)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
			mGoogleApiClient.connect();
		}
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Disconnects only a client that is still connected; processSignOut may already have
		// disconnected it.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
	

	/**
	 * Must be called after onCreateView, because the callbacks below use v, ProfileLayout, the
	 * header views and preference, which are all set there.
	 */
	@SuppressLint("NewApi")
	public void setUp(DrawerLayout dl, Toolbar toolbar) {
		this.drawerlayout = dl;

		// adapter is still null if setUp runs before onCreateView.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), dl, toolbar, R.string.open_drawer,R.string.close_drawer) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Asks the activity to rebuild its options menu now that the drawer is open.
				getActivity().invalidateOptionsMenu();

				
				try {
					
					
					try {
						// Hides the soft keyboard from whichever view has focus; both null checks
						// cover the case where no view has focus.
						InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if ((getActivity().getCurrentFocus() != null) && (getActivity().getCurrentFocus().getWindowToken() != null))
							inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
								0);

						// Both values are stored encrypted, and decrypt may return null, which the
						// checks below handle.
						String userName = decrypt(preference.getString("User_name"));
						String profilePic = decrypt(preference.getString(AppConstants.PROFILE_IMAGE));

						// A non-empty decrypted string is passed to Picasso as the image to load.
						// Otherwise the bundled profile_img mipmap is shown, scaled by fit() to
						// the view.
						if (profilePic != null && !profilePic.equals("")) {
							Picasso.with(getActivity()).load(profilePic).into(imgProfile);
						} else {
							Picasso.with(getActivity()).load(R.mipmap.profile_img).fit().into(imgProfile);
						}
						// For example, a stored name that decrypts to abc shows "Hi, abc", while
						// null or empty shows "Welcome Guest".
						if (userName != null && !userName.equals("")) {
							txtName.setText("Hi, " + userName);

						} else {
							txtName.setText("Welcome Guest");
						}
					} catch (NullPointerException npe) {
						System.out.println(npe);
					}

					// The list is rebuilt on every open so that rows 2 and 6 follow the current
					// login flag, which may have changed since the view was created.
					navMenuTitles = getResources().getStringArray(
							R.array.nav_drawer_items);
					navMenuIcons = getResources().obtainTypedArray(
							R.array.nav_drawer_icons);
					navDrawerItems = new ArrayList<NavDrawerItem>();

					navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
							navMenuIcons.getResourceId(0, -1)));
					navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
							navMenuIcons.getResourceId(1, -1)));

					navDrawerItems.add(new NavDrawerItem(preference
									.getBoolean("User_logined") ? "My Favorites"
									: "Favorites", navMenuIcons.getResourceId(2, -1),
							true));

					navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
							navMenuIcons.getResourceId(3, -1)));
					navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
							navMenuIcons.getResourceId(4, -1)));
					navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
							navMenuIcons.getResourceId(5, -1)));

					// Logout
					navDrawerItems.add(new NavDrawerItem(preference
									.getBoolean("User_logined") ? "Logout"
									: "Login", navMenuIcons.getResourceId(6, -1),
							true));
					navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
							navMenuIcons.getResourceId(7, -1)));

					navMenuIcons.recycle();
					list_slidermenu = v
							.findViewById(R.id.list_slidermenu);
					list_slidermenu
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {

									selectedPos = position;
									// Closes the DrawerLayout passed to setUp rather than reading
									// the field.
									dl.closeDrawers();
								}
							});

					// The new adapter replaces the old one; row positions stay 0 to 7, so the
					// switch in onDrawerClosed still matches.
					adapter = new NavDrawerListAdapter(getActivity(),
							navDrawerItems);
					list_slidermenu.setAdapter(adapter);

					ProfileLayout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									try {
										if (preference
												.getBoolean("User_logined"))
										{
											Intent intent = new Intent(getActivity(),
													ProfileInfoActivity.class);
											startActivity(intent);

										} else {

											if (dl != null) {
												dl.closeDrawers();
											}
											String message = getString(R.string.login_profile);
											String title = getString(R.string.login_tittle);
											dialog.LoginIn(getActivity(), title,
													message);

										}
									} catch (Exception e) {
										System.out.println("Drawer:" + e);
									}

								}
							});
					list_slidermenu = v
							.findViewById(R.id.list_slidermenu);
					list_slidermenu
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {

									// Closing the drawer on item click
									selectedPos = position;
									dl.closeDrawers();
								}
							});

					adapter = new NavDrawerListAdapter(getActivity(),
							navDrawerItems);
					list_slidermenu.setAdapter(adapter);

					try {
						ProfileLayout.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										try {
											if (preference.getBoolean
													("User_logined"))
											{
												Intent intent = new Intent(
														getActivity(),
														ProfileInfoActivity.class);
												startActivity(intent);

											} else {

												if (dl != null) {
													dl.closeDrawers();
												}
												String message = getString(R.string.login_profile);
												String title = getString(R.string.login_tittle);
												dialog.LoginIn(getActivity(), title,message);

											}
										} catch (Exception e) {
											System.out.println("Drawer:" + e);
										}

									}
								});
					} catch (Exception e) {
						System.out.println("Exception in profile click"+e);
					}

				}catch(ArrayIndexOutOfBoundsException e){
					// An icon or title array shorter than eight entries ends up here. The header
					// is already refreshed, but the previous adapter stays on screen because the
					// new one was never set.
					System.out.println("Exception in drawer"+e);
					
				}
			}

			@Override
			@SuppressLint("NewApi")
			public void onDrawerClosed(View view) {
				try {
					// getRunningTasks(1) returns the front task; its top activity is compared
					// below so that choosing the screen already on top just closes the drawer.
					ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

					ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
					super.onDrawerClosed(view);
					// -1 means the drawer closed without a row tap, so nothing happens.
					if (selectedPos != -1) {
						switch (selectedPos) {
						case 0: // home
							// getShortClassName strips the package only for classes under the app
							// package. For example, com.telvovan.ui.activity.HomeActivity in
							// package com.telvovan.ui gives .activity.HomeActivity, and the
							// literals here depend on that form.
							if (!cn.getShortClassName().equals
									(".activity.HomeActivity")) {
								navigateToHome();
							} else {
								dl.closeDrawers();
							}
							break;
						case 1: // play mirchi murga
							if (!cn.getShortClassName().equals(".activity.PlayTelvoVanActivity")) {
								navigateToPlayMM();
							} else {
								dl.closeDrawers();
							}

							break;
						case 2: // favorites
							if (!cn.getShortClassName().equals
									(".activity.FavouriteActivity")) {
								navigateToFavourite();
							} else {
								dl.closeDrawers();
							}
							break;
						// History needs a login; a guest gets the dialog with the history message
						// instead of the screen.
						case 3: // history
							if (preference
									.getBoolean("User_logined"))
							{
								if (!cn.getShortClassName().equals(".activity.HistoryActivity")) {
									navigateToHistory();
								} else {
									dl.closeDrawers();
								}
							} else {
								String message = getString(R.string.for_history_login_msg);
								String title = getString(R.string.login_tittle);
								dialog.LoginIn(getActivity(), title,message);
							}
							break;
						// For a guest, row 4 opens LoginActivity with the mb_fromslider extra,
						// unless LoginActivity is already on top.
						case 4: // murga banao
							if (preference.getBoolean("User_logined"))
							{
								if (!cn.getShortClassName().equals(".activity.MurgaBanaoActivity")) {
									navigateToMurgaBanaoActivity();
								} else {
									dl.closeDrawers();
								}
							} else {
								if (!cn.getShortClassName().equals(".activity.LoginActivity"))
									navigateToSignInActivityForMB();
								else
									dl.closeDrawers();
							}

							break;
						case 5: // setting
							if (!cn.getShortClassName().equals(".activity.SettingActivity")) {
								navigateToSettingActivity();
							} else {
								dl.closeDrawers();
							}
							break;

						// A logged-in user gets the logout confirmation; a guest goes to
						// LoginActivity with the drawer extra.
						case 6: // login
							if (preference.getBoolean("User_logined"))
							{
								LogoutPopup();
							} else {
								if (!cn.getShortClassName().equals
										(".activity.LoginActivity"))
									navigateToSignInActivity();
								else
									dl.closeDrawers();
							}
							break;
						case 7: // about us
							if (!cn.getShortClassName().equals
									(".activity.AboutUsActivity")) {
								navigateToAboutUsActivity();
							} else {
								dl.closeDrawers();
							}
							break;
						}
						// Resets the choice so the next close without a tap does nothing.
						selectedPos = -1;
					}
				} catch (SecurityException e) {
					System.out.println("Drawer:" + e);
				}
			}
		};

		// setDrawerListener replaces any earlier listener, so the toggle is the only
		// DrawerListener.
		dl.setDrawerListener(mDrawerToggle);

		// Posting syncState makes it run after the DrawerLayout has settled its open or closed
		// state, so the toolbar icon matches that state.
		dl.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

	}

	/**
	 * Needs drawerlayout from setUp. Shows a translucent, title-less dialog: YES logs out, while
	 * NO and the close icon only dismiss it.
	 */
	public void LogoutPopup() {
		
		drawerlayout.closeDrawers();
		final Dialog dialogLogout = new Dialog(getActivity() ,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialogLogout.setContentView(R.layout.custom_layout);
		TextView textMessage = dialogLogout.findViewById
				(R.id.text_exit);
		TextView dialog_header = dialogLogout
				.findViewById(R.id.dialog_header);
		dialog_header.setVisibility(View.VISIBLE);
		textMessage.setText("Are you sure you want to logout?");
		dialog_header.setText("Logout");
		Button btnYesButton = dialogLogout.findViewById(R.id.btn_yes_exit);
		btnYesButton.setText("YES");
		Button btnNoButton = dialogLogout.findViewById(R.id.btn_no_exit);
		btnNoButton.setText("NO");
		ImageView ivClose = dialogLogout.findViewById(R.id.dialog_header_cross);
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogout.dismiss();

			}
		});
		btnYesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				// The dialog is dismissed first, because the host activity is finished at the end
				// of this handler.
				dialogLogout.dismiss();
				try {
					// The login type is stored encrypted and compared case-insensitively; each
					// provider check stands alone, and a null or unknown type skips all four.
					String loginType = decrypt(preference.getString("User_type"));
					System.out.println("loginType" + loginType);
					if (loginType != null && loginType.equalsIgnoreCase("facebook")) {
						// The Facebook SDK is initialized before LoginManager is used to log out.
						FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
						LoginManager.getInstance().logOut();
					}
					if (loginType != null
							&& loginType.equalsIgnoreCase("google plus")) {
						// This takes effect only if the Google client is connected at this moment.
						processSignOut();						
					}
					if (loginType != null
							&& loginType.equalsIgnoreCase("Facebook_Kit")) {
						
						// AccountKit must be initialized before logOut is called on it.
						AccountKit.initialize(getActivity().getApplicationContext());
						AccountKit.logOut();
					}
					if (loginType != null && loginType.equalsIgnoreCase("twitter")) {
						
						// The Twitter kit is started through Fabric before the session is cleared.
						// The WebView session cookies are removed as well.
						TwitterAuthConfig authConfig = new TwitterAuthConfig(
								TWITTER_KEY, TWITTER_SECRET);
						Fabric.with(getActivity(), new Twitter(authConfig));
						CookieSyncManager.createInstance(getActivity());
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeSessionCookie();
						Twitter.getSessionManager().clearActiveSession();
						Twitter.logOut();
						
					}
					// Every tracked activity is finished, but the list itself is not emptied here.
					for (int i = 0; i < AppConstants.ACTIVITIES.size(); i++) {
						if (AppConstants.ACTIVITIES.get(i) != null) {
							AppConstants.ACTIVITIES.get(i).finish();							
						}
					}
					
					// The stored fields are cleared before HomeActivity starts, so the new screen
					// and the next drawer rebuild see the logged-out state.
					cleanData();
					Intent intent = new Intent(getActivity(), HomeActivity.class);
					startActivity(intent);
					// Finishing the host keeps Back from returning to the logged-in screen.
					getActivity().finish();
					
				} catch (Exception e) {
					System.out.println("DrawerFragment" + e);
				}

			}
		});
		btnNoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogout.dismiss();

			}
		});
		dialogLogout.show();

	}
	
	/**
	 * Matches through toString, which for an Activity that does not override it gives the class
	 * name followed by @ and a hash. For example, "com.telvovan.ui.activity.HistoryActivity@1a2b"
	 * contains the HistoryActivity name. Only the first match is finished and removed; the break
	 * also avoids skipping an element after remove shifts the indexes.
	 */
	private void removeActivity(String className){
		
		for (int i = 0; i < AppConstants.ACTIVITIES.size(); i++) {
			if (AppConstants.ACTIVITIES.get(i) != null) {
				if (AppConstants.ACTIVITIES.get(i).toString().contains(className)) {
					AppConstants.ACTIVITIES.get(i).finish();
					AppConstants.ACTIVITIES.remove(i);
					break;
				}
			}
		} 
	}

	/**
	 * Finishes every tracked activity and the host, then starts HomeActivity with a left-pull
	 * animation, the reverse of the slide used by the other destinations.
	 */
	private void navigateToHome(){
		
		drawerlayout.closeDrawers();
		
		for (int i = 0; i < AppConstants.ACTIVITIES.size(); i++) {
			if (AppConstants.ACTIVITIES.get(i) != null) {
				AppConstants.ACTIVITIES.get(i).finish();
			}
		}

		getActivity().finish();
		Intent i = new Intent(getActivity(), HomeActivity.class);
		startActivity(i);
		// overridePendingTransition must follow startActivity to apply to this transition.
		getActivity().overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
	
	}
	
	private void navigateToPlayMM(){
		
		drawerlayout.closeDrawers();
		
		// Finishing any tracked instance of the target first leaves a single copy of that screen
		// after the new start.
		removeActivity("com.telvovan.ui.activity.PlayTelvoVanActivity");
		
		Intent i = new Intent(getActivity(),PlayTelvoVanActivity.class);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
		
	}
	
	private void navigateToFavourite()
	{
		drawerlayout.closeDrawers();
		
		removeActivity("com.telvovan.ui.activity.FavouriteActivity");
		
		Intent fav = new Intent(getActivity(),FavouriteActivity.class);
		startActivity(fav);
		
		getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
		
	}
	
	private void navigateToHistory(){
		drawerlayout.closeDrawers();

		removeActivity("com.telvovan.ui.activity.HistoryActivity");
		
		Intent i = new Intent(getActivity(),HistoryActivity.class);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
	}
	
	private void navigateToMurgaBanaoActivity(){
		drawerlayout.closeDrawers();
		
		removeActivity("com.telvovan.ui.activity.MurgaBanaoActivity");
		
		Intent mb = new Intent(getActivity(),MurgaBanaoActivity.class);
		startActivity(mb);
		getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
	}
	
	private void navigateToSignInActivity(){
		drawerlayout.closeDrawers();
		
		removeActivity("com.telvovan.ui.activity.LoginActivity");
		
		Intent loginact = new Intent(getActivity(),LoginActivity.class);
		// The two login paths differ only in this extra: the drawer Login row passes
		// login_fromslider, and row 4 passes mb_fromslider.
		loginact.putExtra("login_fromslider", "from_Drawer_side");
		startActivity(loginact);
		getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
	}
	
	private void navigateToSignInActivityForMB(){
		drawerlayout.closeDrawers();

		removeActivity("com.telvovan.ui.activity.LoginActivity");

		Intent mb = new Intent(getActivity(), LoginActivity.class);
		mb.putExtra("mb_fromslider", "mb_fromslider");
		startActivity(mb);
		getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
	}
	
	private void navigateToSettingActivity(){
		drawerlayout.closeDrawers();
		
		removeActivity("com.telvovan.ui.activity.SettingActivity");
		
		Intent st = new Intent(getActivity(),SettingActivity.class);
		startActivity(st);
		getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
	}
	
	private void navigateToAboutUsActivity(){
		drawerlayout.closeDrawers();

		removeActivity("com.telvovan.ui.activity.AboutUsActivity");
		
		Intent ab = new Intent(getActivity(),AboutUsActivity.class);
		startActivity(ab);
		getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
	}
	

	@Override
	public void onConnected(@Nullable Bundle bundle) {

		getActivity();

	}

	/**
	 * Suspension and failure need no handling here: processSignOut skips Google sign-out whenever
	 * the client is not connected.
	 */
	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	public void processSignOut() {
		System.out.println("logout");

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			// Clears the chosen Google account, so the next Google sign-in asks for an account
			// again, and then disconnects.
			mGoogleApiClient.clearDefaultAccountAndReconnect();
			mGoogleApiClient.disconnect();			
		}

	}

	/**
	 * Delegates to the shared Encryption instance; callers handle a null result.
	 */
	public String decrypt(String code) {

		return encryption.decryptOrNull(code);
	}

	/**
	 * Resets the login flag and each stored user field to an empty string; after this the drawer
	 * shows Favorites and Login again.
	 */
	private void cleanData() {

		preference.setBoolean("User_logined", false);
		preference.setString(AppConstants.PROFILE_IMAGE, "");
		preference.setString("user_id", "");
		preference.setString("User_name", "");
		preference.setString("User_mobile", "");
		preference.setString("User_email", "");
		preference.setString("User_type", "");
		preference.setString("last_login_type", "");
		preference.setString("session", "");

	}

}
