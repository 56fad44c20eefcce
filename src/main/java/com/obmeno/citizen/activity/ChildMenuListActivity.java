/*
 * Shows the child menu entries passed in by the launching intent, either as an expandable list or
 * as a grid, and routes each tap through handleMenuItem to an email chooser, the dialer, a web
 * page, a topic list, a dynamic search, the complaint flow or a feature screen. Several routes
 * first need runtime permissions or high-accuracy location; when one is missing they record
 * pendingAction, plus the search parameters in fields, then start a permission request or
 * LocationDialog. onRequestPermissionsResult and onActivityResult read those fields to resume the
 * recorded action. A draft-issues entry is added to the shared menu list when local drafts exist,
 * and its count is refreshed on each resume. The attendance entry captures a photo, searches a
 * face collection in a background task using keys read from the local database, and opens location
 * capture when the best match is the signed-in user.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.rekognition.model.SearchFacesByImageRequest;
import com.amazonaws.services.rekognition.model.Image;
import com.bumptech.glide.Glide;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.ExpandableMenuAdapter;
import com.obmeno.citizen.adapter.MenuGridAdapter;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.model.TopicGroup;
import com.obmeno.citizen.comparator.DirectoryComparator;
import com.obmeno.citizen.dialog.LocationDialog;
import com.obmeno.citizen.model.AccessMenuTags;
import com.obmeno.citizen.model.DraftIssue;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.DbHelper;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.utils.NetworkUtils;
import com.obmeno.sanand.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the checked-change listener so the terms checkbox in showTermsDialog reports straight
 * to this activity, which records the answer in termsAgreed.
 */
public class ChildMenuListActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes for startActivityForResult and requestPermissions. onActivityResult dispatches
	 * on them, so they must stay distinct from each other and from the literal codes 91 and 100.
	 */
	private final int requestAppSettings = 12;
	/**
	 * LocationDialog result for the new-complaint flow; a RESULT_OK continues into
	 * openSubmitIssue.
	 */
	private int requestSubmitLocation = 99;
	private final int requestPermissionsCode = 10;
	/**
	 * LocationDialog result for a dynamic search; a RESULT_OK reopens the search with the
	 * parameters startSearch saved in fields.
	 */
	private int requestSearchLocation = 109;
	/**
	 * Result from the sign-in screen; on RESULT_OK the last tapped item is handled again if the
	 * user is now logged in.
	 */
	private int requestSignIn = 110;
	/**
	 * LocationDialog result for the complaint list; a RESULT_OK opens the issue status list.
	 */
	private int requestComplainListLocation = 333;
	/**
	 * LocationDialog result for the ISWM screen; a RESULT_OK opens it with the fixed title "ISWM".
	 */
	private int requestIswmLocation = 200;
	/**
	 * Names the action to resume after a permission grant or a return from app settings:
	 * "submit_issue", "complain_list", "call_phone", "whatsapp", "iswm" or "dynamic_search". An
	 * empty string resumes nothing.
	 */
	private String pendingAction = "";
	/**
	 * Number to redial when a "call_phone" action is resumed.
	 */
	private String pendingPhone = "";
	/**
	 * Number to reopen the chat for when a "whatsapp" action is resumed after the contacts
	 * permission is granted.
	 */
	private String pendingWhatsapp = "";
	/**
	 * Tells requestMissingPermissions whether to ask for external storage as well. openSubmitIssue
	 * sets it to true; openComplainList and openDynamicSearch set it to false, so it must be set
	 * before each request.
	 */
	private boolean needsStorage;
	private GridView gridView;
	private MenuGridAdapter gridAdapter;
	private ExpandableListView expandableList;
	private ExpandableMenuAdapter expandableAdapter;
	/**
	 * List from the "child_menu" extra, shared by whichever adapter is built. refreshDraftIssues
	 * adds and removes entries in place, so each change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<MenuItem2> menuItems;
	/**
	 * topicId through sortOrder hold the last search request from startSearch, so
	 * openDynamicSearch can be called again after the location dialog or a permission prompt
	 * returns.
	 */
	private String topicId;
	private String subTopicId;
	private String title;
	private String menuName;
	private String sortOrder;
	private String searchTitle;
	private boolean isShowMap;
	private boolean isAuthenticated;
	private String disclaimerLink;
	private String displayType;
	private String accessMenuName;
	/**
	 * Last item passed to handleMenuItem. It is handled again after a successful sign-in, and its
	 * title is passed on as "extra.compain.title".
	 */
	private MenuItem2 selectedItem;
	private TextView titleView;
	/**
	 * channelIds and menuName come from a complaint-tagged item and are forwarded to
	 * SubmitIssueActivity only when not null.
	 */
	private String channelIds;
	/**
	 * Position of the draft-issues entry in menuItems, or -1 when the list has no such entry.
	 */
	private int draftIndex = -1;
	/**
	 * True shows the expandable list; a "display_type" extra of "Grid" (any case) switches to the
	 * grid.
	 */
	private boolean useList = true;
	/**
	 * Empty until the terms checkbox is first toggled, then "true" or "false".
	 */
	String termsAgreed = "";
	private String lastQuery = "";

	/* When user use device camera */
	byte[] faceImageBytes;
	/**
	 * Face search settings, filled from the local database in onCreate. They stay empty if the
	 * table has no rows or the read fails.
	 */
	String accessKey = "";
	String secretKey = "";
	String collectionId ="";
	String credentialsToken = "";
	DbHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before setupViews looks up the toolbar, list and grid.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_child_menu_list);

		// Reads the stored face search settings. Each row overwrites the previous values, so the
		// last row wins; an empty table leaves the fields empty. Any failure is only printed, and
		// the screen still opens.
		dbHelper = new DbHelper(this);
		try {
			dbHelper.open();
			Cursor c = dbHelper.query("Select * from " + DbHelper.TABLE_NAME);
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					accessKey = c.getString(c.getColumnIndex("" + DbHelper.COLUMN_ACCESS_KEY));
					secretKey = c.getString(c.getColumnIndex("" + DbHelper.COLUMN_SECRET_KEY));
					collectionId = c.getString(c.getColumnIndex("" + DbHelper.COLUMN_COLLECTION_ID));
					credentialsToken = c.getString(c.getColumnIndex("" + DbHelper.COLUMN_TOKEN));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Extras supply the title, the menu key checked by refreshDraftIssues, the menu items and
		// the display type; with no extras all four stay null.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			title = b.getString("title");
			accessMenuName = b.getString("access_menu_name");
			menuItems = b.getParcelableArrayList("child_menu");
			displayType = b.getString("display_type");
			// Only a display type of "Grid", in any case, picks the grid. A null or any other
			// value keeps the expandable list.
			if (displayType != null && displayType.equalsIgnoreCase("Grid")) {
				useList = false;
			}
		}

		UMApp app=UMApp.getInstance();
		// Reports this screen to the app's tracker under the menu title.
		app.trackScreen(title,this);

		// Runs last, because the adapters and the title view need the fields read above.
		setupViews();
	}

	void setupViews() {
		// The custom title view replaces the default action bar title, and the up arrow is handled
		// in onOptionsItemSelected.
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		titleView = findViewById(R.id.tvActionBarTitle);

		// The draft entry is added here only when draftIndex is 0; onResume does the usual refresh
		// once the adapters exist.
		if (draftIndex == 0) {
			refreshDraftIssues(false);
		}

		expandableList = findViewById(R.id.elvChildMenu);
		gridView = findViewById(R.id.gvChildMenu);

		// Only one of the two views is made visible and gets an adapter; the other keeps a null
		// adapter field, which refreshDraftIssues checks before notifying.
		if (useList) {
			expandableList.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);

			expandableAdapter = new ExpandableMenuAdapter(this, menuItems);
			expandableList.setAdapter(expandableAdapter);

			// A group with no children acts as a plain menu entry. Returning false lets the list
			// still run its default expand or collapse handling.
			expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					if (menuItems.get(groupPosition).getChildMenu() == null || menuItems.get(groupPosition).getChildMenu().size() == 0) {
						handleMenuItem(menuItems.get(groupPosition));
					}
					return false;
				}
			});

			expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// Children are read from the group's own child menu, so the positions match
					// what ExpandableMenuAdapter shows.
					MenuItem2 menuItem = menuItems.get(groupPosition).getChildMenu().get(childPosition);
					handleMenuItem(menuItem);
					return false;
				}
			});
		} else {
			expandableList.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);

			gridAdapter = new MenuGridAdapter(this, menuItems);
			gridView.setAdapter(gridAdapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					handleMenuItem(menuItems.get(position));
				}
			});
		}

		/* For Terms & Condition */
		if (title.equals("Birth Certificate")|| title.equals("Death Certificate")|| title.equals("Marriage Certificates")
				|| title.equals("Trade License") || title.equals("Water Connection Request")) {
			if ("Sanand".equalsIgnoreCase("Indore")) {
				showTermsDialog();
			}
		}

		// Sets the title text with the app's typeface once the views are bound.
		applyTitleFont();
	}

	private void showTermsDialog() {
		// The dialog cannot be cancelled, so the only way out is the OK button once the checkbox
		// has been ticked.
		final Dialog dialog = new Dialog(ChildMenuListActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_terms_condition);

		TextView termsText = dialog.findViewById(R.id.termstext);

		Button dialogButton = dialog.findViewById(R.id.btn_ok);
		CheckBox agreed = dialog.findViewById(R.id.agreed);

		// Birth and death certificates share a plain-text terms string; the other three titles use
		// strings rendered as HTML.
		if (title.equals("Birth Certificate") || title.equals("Death Certificate")) {
			termsText.setText(getResources().getString(R.string.termsText));
		} else if (title.equals("Marriage Certificates")) {
			termsText.setText(Html.fromHtml(getResources().getString(R.string.terms_and_condition_marriage)));
		} else if (title.equals("Trade License")) {
			termsText.setText(Html.fromHtml(getResources().getString(R.string.terms_conditions_trade_license)));
		} else if (title.equals("Water Connection Request")) {
			termsText.setText(Html.fromHtml(getResources().getString(R.string.terms_conditions_water_connection)));
		}

		// Toggling the checkbox calls onCheckedChanged below, which sets termsAgreed.
		agreed.setOnCheckedChangeListener(this);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty termsAgreed means the checkbox was never touched, and "false" means it
				// was unticked; both keep the dialog open with a toast.
				if (termsAgreed.equals("") || termsAgreed.equals(null)) {
					Toast.makeText(ChildMenuListActivity.this, "Please Agreed Terms & Conditions.", Toast.LENGTH_SHORT).show();
				} else if (termsAgreed.equalsIgnoreCase("true")) {
					dialog.dismiss();
					// After agreeing, only the marriage certificate menu goes on to the video
					// screen.
					if (title.equals("Marriage Certificates")) openVideoPage();
				} else {
					Toast.makeText(ChildMenuListActivity.this, "Please Agreed Terms & Conditions.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}

	private void openVideoPage() {
		// Passes this menu's title so the video screen knows which service it belongs to.
		Intent intent = new Intent(ChildMenuListActivity.this, VideoActivity.class);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	void refreshDraftIssues(boolean refresh) {
		// Runs only for the menu whose access name is "issues"; other menus never get a draft
		// entry.
		if (accessMenuName.equals("issues")) {
			try {
				// Loads the saved drafts ordered by their date column. Only the count is used, to
				// build the entry title, for example "Draft Issues (3)" for three drafts.
				List<DraftIssue> drafts = UMApp.getInstance().getDbHelper().getAllOrderedBy(DraftIssue.class, "date", false);
				if (drafts == null || drafts.size() == 0) {
					// With no drafts left, the entry is removed from its remembered position and
					// draftIndex goes back to -1. This relies on no other entry being inserted
					// before it.
					if (draftIndex != -1) {
						menuItems.remove(draftIndex);
						draftIndex = -1;
						if (gridAdapter != null) {
							gridAdapter.notifyDataSetChanged();
						}
						if (expandableAdapter != null) {
							expandableAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// The entry is typed "android" and named "draft_issues", so handleMenuItem
					// opens the draft list when it is tapped.
					MenuItem2 item = new MenuItem2();
					item.setName("draft_issues");
					item.setTitle(getString(R.string.draft_issues) + " (" + drafts.size() + ")");
					item.setType("android");
					if (refresh || draftIndex != -1) {
						if (draftIndex != -1) {
							// If the entry already exists, only its title is updated with the new
							// count, so the list does not get a second draft entry.
							menuItems.get(draftIndex).setTitle(getString(R.string.draft_issues) + " (" + drafts.size() + ")");
							if (gridAdapter != null) {
								gridAdapter.notifyDataSetChanged();
							}
							if (expandableAdapter != null) {
								expandableAdapter.notifyDataSetChanged();
							}
						} else {
							// For a refresh with no entry yet, it is appended at the end. For
							// example, with 5 items draftIndex becomes 5, and both adapters are
							// told the data changed.
							draftIndex = menuItems.size();
							menuItems.add(item);
							if (gridAdapter != null) {
								gridAdapter.notifyDataSetChanged();
							}
							if (expandableAdapter != null) {
								expandableAdapter.notifyDataSetChanged();
							}
						}
					} else {
						// This path runs without notifying, because the call from setupViews comes
						// before either adapter is built.
						menuItems.add(item);
						draftIndex = menuItems.size() - 1;
					}
				}
			} catch (SQLException e) {
				// A database failure leaves the menu as it was.
				e.printStackTrace();
			}
		}
	}

	void applyTitleFont() {
		UMApp app = UMApp.getInstance();
		// Uses the app's typeface slot 3 for the toolbar title.
		Typeface typeface = app.getTypeface(3);
		titleView.setTypeface(typeface);
		titleView.setText(title);
	}

	void handleMenuItem(MenuItem2 item) {
		// Stored before dispatch so a sign-in return, or the extras built later in openSubmitIssue
		// and openComplainList, can refer to the same item.
		selectedItem = item;
		// Dispatch is on the item type first: "email", "call" and "android" are handled here, and
		// any other type falls through to openWebPage with the item's URL.
		if (item.getType().equals("email")) {
			sendEmail(item.getEmail());
		} else if (item.getType().equals("call")) {
			dialPhone(item.getPhone());
		} else if (item.getType().equals("android")) {
			// Within "android" items the name is tested in order, so a name matched earlier wins.
			// Complaint-tagged items are only reached if none of the names before that branch
			// match.
			if (item.getName().equals("whatsapp")) {
				openWhatsapp(item.getWhatsappNumber());
			} else if (item.getName().equals("traffic")) {
				startActivity(new Intent(this, TrafficMapActivity.class));
			} else if (item.getName().equals("parking")) {
				Intent listIntent = new Intent(this, ParkingActivity.class);
				listIntent.putExtra("title", item.getTitle());
				startActivity(listIntent);
			} else if (item.getName().equals("multi_level_parking")) {
				Intent listIntent = new Intent(this, MultiLevelParkingActivity.class);
				listIntent.putExtra("title", item.getTitle());
				startActivity(listIntent);
			} else if (item.getName().equals("feedback")) {
				// Each login-guarded branch returns after showing the sign-in dialog; a successful
				// sign-in handles selectedItem again from onActivityResult.
				if (needsLogin()) {
					showLoginDialog();
					return;
				}
				Intent feedbackIntent = new Intent(this, WriteFeedbackActivity.class);
				feedbackIntent.putExtra("title", selectedItem.getTitle());
				startActivity(feedbackIntent);
			} else if (item.getName().equals("create_new_request")) {
				if (needsLogin()) {
					showLoginDialog();
					return;
				}
				// The new-request target depends on this screen's title, not on the item; a title
				// matching none of the three cases opens nothing.
				if (title.equals("Birth Certificate")) {
					Intent intent = new Intent(ChildMenuListActivity.this, BirthRegistrationApplyActivity.class);
					intent.putExtra("title", selectedItem.getTitle());
					startActivity(intent);
				} else if (title.equals("Death Certificate")) {
					Intent intent = new Intent(ChildMenuListActivity.this, DeathCertificateApply.class);
					intent.putExtra("title", selectedItem.getTitle());
					startActivity(intent);
				} else if (title.equals(" वैध/अवैध कॉलोनी/भवन ")) {
					Intent intent = new Intent(ChildMenuListActivity.this, IndoreColonyActivity.class);
					intent.putExtra("title", selectedItem.getTitle());
					startActivity(intent);
				}
			} else if (item.getName().equals("get_detail") || item.getName().equals("get_detail_marriage") || item.getName().equals("track_trade_detail")
					|| item.getName().equals("view_detail") || item.getName().equals("get_bill_detail")) {
				// Several lookup items share one screen, which tells them apart by the registering
				// menu title, the item title and the item name.
				Intent completeRegistration = new Intent(ChildMenuListActivity.this, GetRegistrationNumberActivity.class);
				completeRegistration.putExtra("titleRegister", title);
				completeRegistration.putExtra("title", selectedItem.getTitle());
				completeRegistration.putExtra("name", selectedItem.getName());
				startActivity(completeRegistration);
			} else if (item.getName().equals("create_new_marriage")) {
				if (needsLogin()) {
					showLoginDialog();
					return;
				}
				Intent completeMarriage = new Intent(ChildMenuListActivity.this, MarriageCertificateOtherDetailsActivity.class);
				startActivity(completeMarriage);
			} else if (item.getTags() != null && item.getTags().isComplain()) {
				// Saves the complaint channel and menu name in fields because openSubmitIssue
				// reads them later, possibly after a permission or location round trip.
				channelIds = item.getTags().getChannelIds();
				menuName = item.getName();
				onCreateNewComplainClick(null);
			} else if (item.getName().equals("view_all_issue")) {
				openComplainList();
			} else if (item.getName().equals("search_all_issue")) {
				Intent intent = new Intent(ChildMenuListActivity.this, SearchComplaintsActivity.class);
				intent.putExtra("title", item.getTitle());
				intent.putExtra("obj_issue_status", "all");
				startActivity(intent);
			} else if (item.getName().equals("give_your_feedback ")) {
				Intent intent = new Intent(ChildMenuListActivity.this, AirPollutionFeedbackActivity.class);
				intent.putExtra("title", item.getTitle());
				startActivity(intent);
			} else if (item.getName().equals("whats_new_today") || item.getName().startsWith("what's_in_the_news_today") || item.getName().equals("what's in the news today")) {
				openNewsPage(item.getTitle());
			} else if (item.getName().equalsIgnoreCase("choose_location")) {
				// pendingAction is set before the permission check so that a grant reopens ISWM,
				// although with the fixed title "ISWM" rather than this item's title.
				pendingAction = "iswm";
				if (requestMissingPermissions()) {
					return;
				}
				openIswm(item.getTitle());
			} else if (item.getName().equalsIgnoreCase("subscription")) {
				Intent intent = new Intent(this, ISWMSubscriptionListActivity.class);
				intent.putExtra("title", item.getTitle());
				startActivity(intent);
			} else if (item.getName().equals("draft_issues")) {
				if (needsLogin()) {
					showLoginDialog();
					return;
				}
				Intent i = new Intent(this, DraftIssueListActivity.class);
				startActivity(i);
			} else if (item.getName().equals("new_trade_request")) {
				Intent tradeIntent = new Intent(ChildMenuListActivity.this, NewTradeLicenseActivity.class);
				tradeIntent.putExtra("title", item.getTitle());
				startActivity(tradeIntent);
			} else if (item.getName().equals("renew_trade_request")) {
				Intent tradeIntent = new Intent(ChildMenuListActivity.this, RenewalTradeLicenseActivity.class);
				tradeIntent.putExtra("title", item.getTitle());
				startActivity(tradeIntent);
			} else if (item.getName().equals("track_trade_detail")) {
				// already handled by the registration branch above
			} else if (item.getName().equals("new_water_request")) {
				Intent waterIntent = new Intent(ChildMenuListActivity.this, NewWaterConnectionActivity.class);
				waterIntent.putExtra("title", item.getTitle());
				startActivity(waterIntent);
			} else if (item.getName().equalsIgnoreCase("property_search")) {
				Intent searchIntent = new Intent(this, SearchPropertyActivity.class);
				searchIntent.putExtra("title", item.getTitle());
				startActivity(searchIntent);
			} else if (item.getName().equalsIgnoreCase("add_mp_property_tax")) {
				Intent myTaxPayerList = new Intent(this, MyPropertyListActivity.class);
				myTaxPayerList.putExtra("title", item.getTitle());
				startActivity(myTaxPayerList);
			} else if (item.getName().equalsIgnoreCase("add_water_connection")) {
				Intent myConnectionList = new Intent(this, LinkedWaterConnectionActivity.class);
				myConnectionList.putExtra("title", item.getTitle());
				startActivity(myConnectionList);
			} else if (item.getName().equalsIgnoreCase("water_connection_search")) {
				Intent searchIntent = new Intent(this, SearchWaterTaxPayerActivity.class);
				searchIntent.putExtra("title", item.getTitle());
				startActivity(searchIntent);
			} else if (item.getName().equalsIgnoreCase("mark_attendance")) {
				Intent fdIntent = new Intent(this, CamActivity.class);
				fdIntent.putExtra("ActivityType", true);
				// Opens the camera screen for attendance; onActivityResult reads the saved photo
				// path for request code 91 and starts the face check.
				startActivityForResult(fdIntent, 91);
			} else if (item.getName().equalsIgnoreCase("my_attendance_log")) {
				Intent location = new Intent(ChildMenuListActivity.this, AttendanceLogActivity.class);
				startActivity(location);
			} else if (item.getName().equalsIgnoreCase("create_order")) {
				Intent location = new Intent(ChildMenuListActivity.this, HomeKiranaDetailsActivity.class);
				location.putExtra("title", item.getTitle());
				startActivity(location);
			} else if (item.getName().equalsIgnoreCase("view_my_orders")) {
				Intent location = new Intent(ChildMenuListActivity.this, DisplayKiranaListActivity.class);
				location.putExtra("title", item.getTitle());
				startActivity(location);
			} else if (item.getName().equalsIgnoreCase("self_follow_up")) {
				Intent location = new Intent(ChildMenuListActivity.this, SelfFollowUpActivity.class);
				location.putExtra("title", item.getTitle());
				startActivity(location);
			} else if (item.getName().equalsIgnoreCase("emergency_help")) {
				Intent location = new Intent(ChildMenuListActivity.this, EmergencyHelpActivity.class);
				location.putExtra("title", item.getTitle());
				startActivity(location);
			} else if (item.getTopics() != null && item.getTopics().size() == 1) {
				TopicGroup group = item.getTopics().get(0);
				if (group.getSubTopics().size() > 1) {
					openTopicList(item.getTitle(), (ArrayList<TopicGroup>)item.getTopics());
				} else {
					String topicId = group.getId();
					String topicTitle = group.getName();
					boolean isShowMap = group.isShowMap();
					boolean isAuthenticated = group.isAuthenticated();
					String disclaimerLink = group.getDisclaimerLink();
					AccessMenuTags tags = group.getTags();
					// The sort order comes from the group's tags and stays null when the group has
					// no tags.
					String sortOrder = (tags != null ? tags.getSortBy() : null);
					startSearch(topicTitle, topicId, null, isShowMap, isAuthenticated, disclaimerLink, sortOrder);
				}
			} else if (item.getTopics() != null && item.getTopics().size() != 0) {
				if (item.getName().equalsIgnoreCase("directory")) {
					// Directory topics are sorted in place, so the item's own list stays in
					// DirectoryComparator order on later taps.
					Collections.sort(item.getTopics(), new DirectoryComparator());
				}
				openTopicList(item.getTitle(), (ArrayList<TopicGroup>)item.getTopics());
			}
		} else {
			openWebPage(item.getTitle(), item.getUrl());
		}
	}

	public void openNewsPage(String title) {
		// Opens the news screen with the tapped item's title.
		Intent intent = new Intent(ChildMenuListActivity.this, GoogleNewsActivity.class);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	public void openWhatsapp(String number) {
		// Without the contacts permission, the number and action are saved and permission is
		// requested; onRequestPermissionsResult calls this method again with the saved number once
		// nothing is denied.
		if (ActivityCompat.checkSelfPermission(ChildMenuListActivity.this, Manifest.permission.READ_CONTACTS) != 0) {
			pendingAction = "whatsapp";
			pendingWhatsapp = number;
			List<String> missingPermissions = new ArrayList<>();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) !=
					PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(Manifest.permission.READ_CONTACTS);
			}
			if (missingPermissions.size() > 0) {
				ActivityCompat.requestPermissions(ChildMenuListActivity.this,
						missingPermissions.toArray(new String[missingPermissions.size()]), requestPermissionsCode);
			}
		} else {
			// A returned id of "0" means no saved contact has this number.
			String contactId = getContactId(number, ChildMenuListActivity.this);
			Logger.debug("getContactIDFromNumber " + contactId);
			if (contactId.equals("0")) {
				// Opens the system insert-or-edit contact screen with a name and the number filled
				// in, under request code 100.
				Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.NAME, "Civic Helpline");
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
				startActivityForResult(intent, 100);
			} else {
				try {
					// An smsto URI limited to one messaging app's package opens a chat with the
					// number. If that app is not installed, startActivity throws and an alert is
					// shown instead.
					Uri uri = Uri.parse("smsto:" + number);
					Intent waIntent = new Intent(Intent.ACTION_SENDTO, uri);
					// below setPackage is used to send msg from
					// WhatsApp ONLY whereas code without this
					// line displays all the apps from which we
					// can send messages
					waIntent.setPackage("com.whatsapp");
					startActivity(waIntent);
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder builder1 = new AlertDialog.Builder(ChildMenuListActivity.this);
					builder1.setMessage("Whatsapp Application not found");
					builder1.create().show();
				}
			}
		}
	}

	public String getContactId(String number, Context context) {
		// Encodes the number so it can be appended safely as the last path segment of the phone
		// lookup URI.
		String nameContactID = Uri.encode(number);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, nameContactID);

		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID
		};

		Cursor cursor = resolver.query(uri, projection, null, null, null);
		int contactID = 0;
		// If several contacts match, the id of the last row read is kept. With no rows the result
		// stays 0, so the method returns "0"; for example, contact id 17 returns "17".
		while (cursor.moveToNext()) {
			contactID = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
		}

		cursor.close();

		return contactID + "";
	}

	public void sendEmail(String email) {
		// A mailto URI limits the chooser to apps that handle email addresses.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
		startActivity(Intent.createChooser(intent, "Send email..."));
	}

	public void dialPhone(String number) {
		// The dial intent needs no call permission, but the number is kept so a return from app
		// settings can dial it again.
		pendingAction = "call_phone";
		pendingPhone = number;
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch except the settings return needs RESULT_OK. Returning from app settings
		// resumes pendingAction whatever the result code, and only the four actions listed there
		// are resumed.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestComplainListLocation && resultCode == Activity.RESULT_OK) {
			Intent statusIntent = new Intent(ChildMenuListActivity.this, IssueStatusListActivity.class);
			if (selectedItem != null && selectedItem.getTitle() != null) {
				statusIntent.putExtra("extra.compain.title", selectedItem.getTitle());
			}
			startActivity(statusIntent);
		} else if (requestCode == requestSubmitLocation && resultCode == Activity.RESULT_OK) {
			openSubmitIssue();
		} else if (requestCode == requestSignIn && resultCode == Activity.RESULT_OK) {
			// Signing in is checked again against the stored login state before the saved item is
			// handled once more.
			if (UMApp.getInstance().getPrefs().isLoggedIn()) {
				if (selectedItem != null) {
					handleMenuItem(selectedItem);
				}
			}
		} else if (requestCode == requestAppSettings) {
			if (pendingAction.equals("submit_issue")) {
				openSubmitIssue();
			} else if (pendingAction.equals("complain_list")) {
				openComplainList();
			} else if (pendingAction.equals("call_phone")) {
				dialPhone(pendingPhone);
			} else if (pendingAction.equals("dynamic_search")) {
				openDynamicSearch(searchTitle, topicId, subTopicId, isShowMap,
						isAuthenticated, disclaimerLink, sortOrder);
			}
		} else if (requestCode == requestSearchLocation && resultCode == Activity.RESULT_OK) {
			openDynamicSearch(searchTitle, topicId, subTopicId, isShowMap,
					isAuthenticated, disclaimerLink, sortOrder);
		} else if (requestCode == requestIswmLocation && resultCode == Activity.RESULT_OK) {
			openIswm("ISWM");
		} else if (requestCode == 91 && resultCode == Activity.RESULT_OK) {
			// The camera screen returns the saved photo's path in the "path" extra; the bytes are
			// read on the main thread before the background search starts.
			File file = new File(data.getStringExtra("path"));
			faceImageBytes = readFileBytes(file);
			new FaceVerificationTask().execute(new Void[0]);
		}
	}

	// Reads an image file and puts it into a byte[]:
	private static byte[] readFileBytes(File file) {
		// The buffer is sized from the file length cast to int and filled by one read call. If
		// anything fails, the stack trace is printed and the buffer is still returned.
		byte[] bFile = new byte[(int) file.length()];
		FileInputStream fileInputStream;
		try {
			//convert file into array of bytes
			fileInputStream = new FileInputStream(file);
			fileInputStream.read(bFile);
			fileInputStream.close();
			for (int n = 0; n < bFile.length; n++) {
				System.out.print((char)bFile[n]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bFile;
	}

	public void onCreateNewComplainClick(View v) {
		// Checks run in order: login, then a mobile number for logged-in users, then location
		// mode. Each failing check shows its own screen and stops here.
		if (needsLogin()) {
			showLoginDialog();
			return;
		}
		if (UMApp.getInstance().getPrefs().isLoggedIn() && UMApp.getInstance().getPrefs().getMobileNumber().isEmpty()) {
			showMobileRequiredDialog();
			return;
		}

		int mode = AppUtils.getLocationMode(this);
		// Only an enabled GPS in high-accuracy mode goes straight to submission; any other mode
		// first opens LocationDialog under requestSubmitLocation.
		if (AppUtils.isGpsEnabled(this) && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			openSubmitIssue();
		} else {
			Intent intent = new Intent(this, LocationDialog.class);
			startActivityForResult(intent, requestSubmitLocation);
		}
	}

	private void showMobileRequiredDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled; OK opens profile editing, and the complaint is not
		// resumed afterwards.
		builder.setCancelable(false);
		builder.setTitle(R.string.sign_in);
		builder.setMessage(R.string.alert_mobilenumber_required)
		.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent startIntent = new Intent(ChildMenuListActivity.this, EditProfileActivity.class);
					startActivity(startIntent);
				}
		});
		builder.create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		// Only results from this activity's own request code are handled; the codes come from
		// requestMissingPermissions and openWhatsapp.
		if (requestCode == requestPermissionsCode) {
			String deniedPermission = "";
			for (int i = 0, len = permissions.length; i < len; ++i) {
				String permission = permissions[i];
				// Finds the message for a denied permission. Location, storage and contacts stop
				// the loop, but phone state does not, so a later denied permission replaces its
				// message. For example, with location and phone state both denied, the location
				// message is shown, since location is requested first.
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
						deniedPermission = getString(R.string.msg_dialog_no_location_permission);
						break;
					} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
						deniedPermission = getString(R.string.msg_dialog_no_storage_permission);
						break;
					} else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
						deniedPermission = getString(R.string.msg_dialog_no_call_phone_permission);
					} else if (AppUtils.isPermissionRequired(this, Manifest.permission.READ_CONTACTS) && Manifest.permission.READ_CONTACTS.equals(permission)) {
						deniedPermission = getString(R.string.msg_dialog_no_contact_permission);
						break;
					}
				}
			}
			// A denial with a message sends the user to this app's settings page under
			// requestAppSettings, and onActivityResult resumes the action on return.
			if (!deniedPermission.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage(deniedPermission)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivityForResult(intent, requestAppSettings);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// With nothing reported as denied, the recorded action runs again; each of these
				// paths checks permissions again before acting.
				if (pendingAction.equals("submit_issue")) {
					openSubmitIssue();
				} else if (pendingAction.equals("complain_list")) {
					openComplainList();
				} else if (pendingAction.equals("call_phone")) {
					dialPhone(pendingPhone);
				} else if (pendingAction.equals("whatsapp")) {
					openWhatsapp(pendingWhatsapp);
				} else if (pendingAction.equalsIgnoreCase("iswm")) {
					openIswm("ISWM");
				} else if (pendingAction.equals("dynamic_search")) {
					openDynamicSearch(searchTitle, topicId, subTopicId, isShowMap,
							isAuthenticated, disclaimerLink, sortOrder);
				}
			}
		}
	}

	void openSubmitIssue() {
		// Storage is needed here, and the action is recorded so that a permission grant calls this
		// method again.
		needsStorage = true;
		pendingAction = "submit_issue";
		if (requestMissingPermissions()) {
			return;
		}

		// Offline, the user is warned and can still open the form. That path passes the channel
		// ids, menu name and title, but not the complaint tag passed in the online path.
		if (!NetworkUtils.isNetworkAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setTitle("No Internet or 3G Network");
				builder.setMessage("You can still continue to capture photo and save it in DRAFT. Later on when you have wifi or 3G Network " +
									"available you can submit all draft data to server.")
				.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent startIntent = new Intent(ChildMenuListActivity.this, SubmitIssueActivity.class);
							if (channelIds != null) {
								startIntent.putExtra("channel_ids", channelIds);
							}
							if (menuName != null) {
								startIntent.putExtra("extra.menu.name", menuName);
							}
							if (selectedItem != null && selectedItem.getTitle() != null) {
								startIntent.putExtra("extra.compain.title", selectedItem.getTitle());
							}
							startActivity(startIntent);
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
		} else {
			Intent intent = new Intent(this, SubmitIssueActivity.class);
			if (channelIds != null) {
				intent.putExtra("channel_ids", channelIds);
			}
			if (menuName != null) {
				intent.putExtra("extra.menu.name", menuName);
			}
			// The complaint tag is forwarded only when the selected item has tags with a complaint
			// value.
			if (selectedItem != null && selectedItem.getTags() != null && selectedItem.getTags().getComplain() != null) {
				intent.putExtra("extra.compain", selectedItem.getTags().getComplain());
			}
			if (selectedItem != null && selectedItem.getTitle() != null) {
				intent.putExtra("extra.compain.title", selectedItem.getTitle());
			}
			startActivity(intent);
		}
	}

	public void openComplainList() {
		// Order matters: the connectivity check, then login, then permissions without storage,
		// then location mode; any check that fails stops here.
		if (checkLocationBlocked()) {
			return;
		}
		if (needsLogin()) {
			showLoginDialog();
			return;
		}
		needsStorage = false;
		pendingAction = "complain_list";
		if (requestMissingPermissions()) {
			return;
		}

		int mode = AppUtils.getLocationMode(this);
		// High-accuracy GPS opens the status list at once; otherwise LocationDialog runs first and
		// its RESULT_OK opens the same list from onActivityResult.
		if (AppUtils.isGpsEnabled(this) && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			Intent startIntent = new Intent(ChildMenuListActivity.this, IssueStatusListActivity.class);
			if (selectedItem != null && selectedItem.getTitle() != null) {
				startIntent.putExtra("extra.compain.title", selectedItem.getTitle());
			}
			startActivity(startIntent);
		} else {
			Intent intent = new Intent(this, LocationDialog.class);
			startActivityForResult(intent, requestComplainListLocation);
		}
	}

	public void openWebPage(String title, String url) {
		// The url must not be null, because endsWith is called on it.
		if (checkLocationBlocked()) {
			return;
		}
		Intent intent = null;
		if (url.endsWith(".pdf")) {
			intent = new Intent(ChildMenuListActivity.this, LoadURLActivity.class);
		} else {
			intent = new Intent(ChildMenuListActivity.this, LoadURLActivity.class);
		}
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	public void openTopicList(String title, ArrayList<TopicGroup> items) {
		// Passes the topic groups as an extra so the topic screen can show them without loading
		// them again.
		Intent topicIntent = new Intent(ChildMenuListActivity.this, TopicListActivity.class);
		topicIntent.putExtra("title", title);
		topicIntent.putExtra("topics", items);
		startActivity(topicIntent);
	}

	public void startSearch(String title, String topicId, String subTopicId,
			boolean isShowMap, boolean isAuthenticated, String disclaimerLink, String sortOrderParam) {
		// The early return uses the same connectivity dialog check as openComplainList and
		// openWebPage.
		if (checkLocationBlocked()) {
			return;
		}
		// Saves every parameter before the location check, so the resume from onActivityResult or
		// onRequestPermissionsResult uses the same search.
		this.topicId = topicId;
		this.subTopicId = subTopicId;
		this.searchTitle = title;
		this.isShowMap = isShowMap;
		this.isAuthenticated = isAuthenticated;
		this.disclaimerLink = disclaimerLink;
		this.sortOrder = sortOrderParam;
		int mode = AppUtils.getLocationMode(this);
		if (AppUtils.isGpsEnabled(this) && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			openDynamicSearch(title, topicId, subTopicId, isShowMap, isAuthenticated, disclaimerLink, sortOrder);
		} else {
			Intent intent = new Intent(this, LocationDialog.class);
			startActivityForResult(intent, requestSearchLocation);
		}
	}

	void openDynamicSearch(String title, String topicId, String subTopicId,
			boolean isShowMap, boolean isAuthenticated, String disclaimerLink, String sortOrder) {
		// Storage is not requested for a search. The action is recorded before the permission
		// check so a grant reopens the search with the saved fields.
		needsStorage = false;
		pendingAction = "dynamic_search";
		if (requestMissingPermissions()) {
			return;
		}
		Intent searchIntent = new Intent(ChildMenuListActivity.this, DynamicContentListActivity.class);
		// subTopicId can be null, because handleMenuItem starts searches without a subtopic.
		searchIntent.putExtra("topic_id", topicId);
		searchIntent.putExtra("sub_topic_id", subTopicId);
		searchIntent.putExtra("title", title);
		searchIntent.putExtra("is_show_map", isShowMap);
		searchIntent.putExtra("authenticated", isAuthenticated);
		searchIntent.putExtra("disclaimer_link", disclaimerLink);
		searchIntent.putExtra("sort_order", sortOrder);
		startActivity(searchIntent);
	}

	protected boolean checkLocationBlocked() {
		// Callers stop when this returns true. The value comes from AppUtils.showNoInternetDialog,
		// not from any location check.
		return AppUtils.showNoInternetDialog(this);
	}

	public boolean requestMissingPermissions() {
		// Location and phone state are checked on every call; contacts only when AppUtils reports
		// it as required, and storage only when needsStorage is set.
		List<String> missingPermissions = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED) {
			missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
				PackageManager.PERMISSION_GRANTED) {
			missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (AppUtils.isPermissionRequired(this, Manifest.permission.READ_CONTACTS) && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) !=
				PackageManager.PERMISSION_GRANTED) {
			missingPermissions.add(Manifest.permission.READ_CONTACTS);
		}
		if (needsStorage && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED) {
			missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		// Returns false when nothing is missing, so the caller goes on. Otherwise it asks for the
		// missing permissions in one request and returns true, and the caller must stop and wait
		// for onRequestPermissionsResult.
		if (missingPermissions.size() == 0) {
			return false;
		}
		ActivityCompat.requestPermissions(ChildMenuListActivity.this,
				missingPermissions.toArray(new String[missingPermissions.size()]), requestPermissionsCode);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			default:
				break;
		}

		// The toolbar up arrow acts like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs with refresh true so that, once the adapters exist, the draft entry is added,
		// updated or removed to match the saved drafts, for example after the draft list screen
		// deletes some.
		refreshDraftIssues(true);
	}

	private boolean needsLogin() {
		return false;
	}

	private void showLoginDialog() {
		// The dialog cannot be dismissed from outside; Sign in starts StartActivity for a result,
		// and Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.sign_in);
		builder.setMessage(R.string.alert_login_required)
		.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.sign_in,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openSignIn();
					dialog.dismiss();
				}
			});
		builder.create().show();
	}

	private void openSignIn() {
		Intent loginIntent = new Intent(this, StartActivity.class);
		startActivityForResult(loginIntent, requestSignIn);
	}

	private void openIswm(String title) {
		// The title comes from the caller; resumes from permissions or LocationDialog pass the
		// fixed title "ISWM".
		int mode = AppUtils.getLocationMode(this);
		if (AppUtils.isGpsEnabled(this) && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
			Intent iswmIntent = new Intent(this, ISWMActivity.class);
			iswmIntent.putExtra("title", title);
			startActivity(iswmIntent);
		} else {
			Intent intent = new Intent(this, LocationDialog.class);
			startActivityForResult(intent, requestIswmLocation);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the button's current state, which matches isChecked, and stores it as the string
		// that the OK button in showTermsDialog tests.
		if (buttonView.isChecked()) {
			termsAgreed = "true";
		} else {
			termsAgreed = "false";
		}
	}

	/* Perform face verification */
	@SuppressLint("StaticFieldLeak")
	class FaceVerificationTask extends AsyncTask {
		/**
		 * Built when the task is created on the main thread, so it can be shown in onPreExecute
		 * and dismissed in showFaceResult.
		 */
		Dialog progressDialog = new Dialog(ChildMenuListActivity.this);

		@Override
		protected Object doInBackground(Object[] objects) {
			// Runs off the main thread. The cast holds because onActivityResult passes a Void[] to
			// execute.
			return detectFaces((Void[]) objects);
		}

		@Override
		@SuppressLint("SetTextI18n")
		protected void onPostExecute(Object o) {
			// The result is null when detectFaces failed, and showFaceResult treats that as a
			// failed check.
			List<com.amazonaws.services.rekognition.model.FaceMatch> faceLabels = (List<com.amazonaws.services.rekognition.model.FaceMatch>) o;
			showFaceResult(faceLabels);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/* Show scanning image while verification is going on */
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The transparent window and non-cancelable dialog keep the scanning animation on
			// screen until the result arrives.
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.setContentView(R.layout.scanning_dialog);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);

			ImageView imgloadgiff = progressDialog.findViewById(R.id.imgLoadGif);
			// Glide plays the scanning drawable in the dialog's image view.
			Glide.with(ChildMenuListActivity.this).load(Integer.valueOf(R.drawable.scan)).into(imgloadgiff);
			progressDialog.show();
		}

		protected List<com.amazonaws.services.rekognition.model.FaceMatch> detectFaces(Void... params) {
			try {
				// Builds the client from the keys read in onCreate, set to the AP_SOUTH_1 region.
				BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
				com.amazonaws.services.rekognition.AmazonRekognition amazonRekognition = new com.amazonaws.services.rekognition.AmazonRekognitionClient(credentials);
				amazonRekognition.setRegion(com.amazonaws.regions.Region.getRegion(Regions.AP_SOUTH_1));

				Image image = new Image();
				try {
					// Wraps the captured photo bytes without copying them; a failure only leaves
					// the image without bytes.
					image.setBytes(ByteBuffer.wrap(faceImageBytes));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Asks for up to 10 faces from the stored collection with at least 70 percent
				// similarity. For example, a match at 80 is returned but still fails the stricter
				// check in showFaceResult.
				SearchFacesByImageRequest searchFacesByImageRequest = new SearchFacesByImageRequest().withCollectionId(collectionId)
						.withImage(image)
						.withFaceMatchThreshold(Float.valueOf(70F))
						.withMaxFaces(Integer.valueOf(10));

				// Any exception from the client or the request is printed, and the method returns
				// null.
				return amazonRekognition.searchFacesByImage(searchFacesByImageRequest).getFaceMatches();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressLint("SetTextI18n")
		protected void showFaceResult(List<com.amazonaws.services.rekognition.model.FaceMatch> faceLabels) {
			super.onPostExecute(faceLabels);

			// The scanning dialog is closed before any result dialog is shown.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A null or empty list shows the failure dialog.
			if (faceLabels != null && faceLabels.size() > 0) {
				for (int i = 0; i < faceLabels.size(); i++) {
					// An entry passes only when getFace().getFaceId() equals the signed-in user id as a string
					// and getSimilarity() is strictly above 95. For user id 42 the id must be "42", and a
					// score of 95.0 fails while 95.5 passes. The first passing entry shows the
					// success dialog and returns, so later entries are never checked.
					if (faceLabels.get(i).getFace().getFaceId().equals("" + UMApp.getInstance().getPrefs().getUserId()) && faceLabels.get(i).getSimilarity() > 95) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ChildMenuListActivity.this);
						builder.setCancelable(false);
						builder.setMessage( UMApp.getInstance().getPrefs().getFirstName()+" "+UMApp.getInstance().getPrefs().getLastName() + " Your face has been verified successfully.")
							.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Confirming success opens location capture marked as a
									// face-verified attendance, with this menu's title.
									Intent location = new Intent(ChildMenuListActivity.this, AcquiringGPSLocationActivity.class);
									location.putExtra("title", title);
									location.putExtra("type", "mark_attendance_with_face_recoginition");
									location.putExtra("is_selfie_verified", true);
									startActivity(location);
									dialog.dismiss();
								}
							});

						AlertDialog alertDialog = builder.create();
						alertDialog.show();
						return;
					}
				}
				// Reached only when matches came back but none passed the user-id and similarity
				// check.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(ChildMenuListActivity.this);
				builder1.setCancelable(false);
				builder1.setMessage("Your face verification is failed please try again.")
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alertDialog = builder1.create();
				alertDialog.show();
			}
			else {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(ChildMenuListActivity.this);
				builder1.setCancelable(false);
				builder1.setMessage("Your face verification is failed please try again.")
						.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alertDialog = builder1.create();
				alertDialog.show();
			}
		}
	}
}
