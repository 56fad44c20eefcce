/*
 * Builds and sends this app's HTTP requests, both to its own backend and to several outside
 * services, and turns each reply into a response object or returns the raw text. Most methods
 * follow one pattern. They collect BasicNameValuePair form fields named by the key constants
 * declared above them, add the shared app id, auth token, app markers and device token read from
 * UMApp preferences, and send them through the single ApiClient. The call is a GET, POST, PUT,
 * DELETE or file upload, and the body is then parsed with HttpUtils.parse. Backend URLs are
 * serverUrl, normalized in the constructor, plus a path constant. Other services use their own
 * absolute URLs and take OData-style quoted values, JSON bodies, or text that is parsed with Gson
 * or org.json. Between calls the only state is serverUrl, which resolveServerUrl may rewrite, and
 * the weather body that getWeather writes into shared preferences.
 */
package com.obmeno.citizen.api;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.ActionResponse;
import com.obmeno.citizen.api.response.AddPropertyResponse;
import com.obmeno.citizen.model.AssessmentYearResponse;
import com.obmeno.citizen.api.response.AttendanceListResponse;
import com.obmeno.citizen.api.response.CabCountResponse;
import com.obmeno.citizen.api.response.CertificateTrackResponse;
import com.obmeno.citizen.model.CommentListResponse;
import com.obmeno.citizen.api.response.DataCaptureReportResponse;
import com.obmeno.citizen.model.DepartmentResponse;
import com.obmeno.citizen.api.response.ElectedMembersResponse;
import com.obmeno.citizen.model.GoogleNewsEntry;
import com.obmeno.citizen.model.GoogleNewsFeed;
import com.obmeno.citizen.model.GoogleNewsResponse;
import com.obmeno.citizen.model.GroceryCreateResponse;
import com.obmeno.citizen.api.response.GroceryCustomerResponse;
import com.obmeno.citizen.model.GroceryListResponse;
import com.obmeno.citizen.model.IdResult;
import com.obmeno.citizen.model.IssueDetailResponse;
import com.obmeno.citizen.model.IssueListResponse;
import com.obmeno.citizen.api.response.IswmLocationResponse;
import com.obmeno.citizen.api.response.IswmRouteResponse;
import com.obmeno.citizen.api.response.IswmVehicleResponse;
import com.obmeno.citizen.api.response.LicenseTrackResponse;
import com.obmeno.citizen.api.response.LinkedPropertyResponse;
import com.obmeno.citizen.model.LocalUpdateResponse;
import com.obmeno.citizen.api.response.NewSearchResponse;
import com.obmeno.citizen.model.NotificationResponse;
import com.obmeno.citizen.api.response.OfficerListResponse;
import com.obmeno.citizen.model.ParkingResponse;
import com.obmeno.citizen.api.response.ParticipateResponse;
import com.obmeno.citizen.api.response.PositiveCaseResponse;
import com.obmeno.citizen.api.response.PropertyInfoResponse;
import com.obmeno.citizen.api.response.PropertySearchResponse;
import com.obmeno.citizen.api.response.PropertyTrackResponse;
import com.obmeno.citizen.model.SchemesResponse;
import com.obmeno.citizen.model.SearchContentResponse;
import com.obmeno.citizen.api.response.ShopItemListResponse;
import com.obmeno.citizen.model.ShopListResponse;
import com.obmeno.citizen.api.response.ShopRatingResponse;
import com.obmeno.citizen.api.response.SosResponse;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.model.SubscribeResponse;
import com.obmeno.citizen.api.response.SubscribedRoutesResponse;
import com.obmeno.citizen.api.response.SymptomsResponse;
import com.obmeno.citizen.model.TaxSummaryResponse;
import com.obmeno.citizen.api.response.ToiletFeedbackResponse;
import com.obmeno.citizen.api.response.ToiletRatingResponse;
import com.obmeno.citizen.model.ToiletSearchResponse;
import com.obmeno.citizen.model.UpgradeCheckResponse;
import com.obmeno.citizen.api.response.VehicleByImeiResult;
import com.obmeno.citizen.api.response.VoteListResponse;
import com.obmeno.citizen.api.response.WardLookupResponse;
import com.obmeno.citizen.api.response.WaterAdviceResponse;
import com.obmeno.citizen.api.response.WaterBpResponse;
import com.obmeno.citizen.api.response.WaterOpenItemsResponse;
import com.obmeno.citizen.model.WeatherResponse;
import com.obmeno.citizen.api.response.WhoServeYouResponse;
import com.obmeno.citizen.api.response.geocode.AddressComponent;
import com.obmeno.citizen.model.GeoLocationResult;
import com.obmeno.citizen.model.GeoResult;
import com.obmeno.citizen.model.ISWMVehiclesList;
import com.obmeno.citizen.model.ISWMWardList;
import com.obmeno.citizen.model.ISWMZoneList;
import com.obmeno.citizen.model.MarriageCertificateDetails;
import com.obmeno.citizen.model.NewTradeLicenseDetail;
import com.obmeno.citizen.model.SwachhQuestions;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.HttpUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.utils.UrlUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class CitizenApi 
{        
    /**
     * Public and not final, so other code can reassign it. apiBaseUrl, shopsUrl and
     * toiletRatingUrl are static finals, however, and are computed once when the class is
     * initialized from whatever value this field holds then. Reassigning serverBaseUrl later
     * changes none of them.
     */
    public static String serverBaseUrl = "https://backend.example/";	
    /**
     * The shop item, shop rating and shop list requests build their URLs from this value, not from
     * the instance serverUrl. The shop and toilet rating URLs below append their own path after
     * it.
     */
    public static final String apiBaseUrl = serverBaseUrl + "api/v1";
    /**
     * Passed through UrlUtils.normalizeUrl by the constructor and again by each call to
     * resolveServerUrl. Most backend requests prefix their path constant with it. Paths are
     * appended exactly as written with no separator added here, and some paths below start with a
     * slash while others do not. The resulting URL therefore depends on what normalizeUrl leaves
     * at the end of this value.
     */
    private String serverUrl = "";    
    /**
     * Ends with a slash. The positive case, emergency help and symptoms paths appended to it have
     * no leading slash, so each join gives exactly one separator, for example covidApiUrl +
     * "emergency_help".
     */
    private String covidApiUrl = "https://health-backend.example/api/v1/";
	/**
	 * Endpoint queried by findWard with a location. No auth token or app id accompanies that
	 * request.
	 */
	private String geoWardFindUrl = "http://geozones.example/geozones/geo_ward_find.php";
    /**
     * getBillDetail posts to this base joined with censusQueryPath. The base ends with a slash and
     * the path has none, so they join cleanly.
     */
    private String censusServerUrl = "http://203.0.113.10:80/censvr/";
    private String censusQueryPath = "rest/query";
    	
    /**
     * Bracketed keys for the participate form. Each one nests a single field under participate in
     * the encoded body. The user[...], issue[...], certificate[...] and other groups below follow
     * the same pattern.
     */
    private String participateName = "participate[participate_name]";
    private String participateGender = "participate[gender]";
    private String participateAge = "participate[age]";
    private String participateAddress = "participate[address]";
    private String participateCity = "participate[city]";
    private String participateProfession = "participate[profession]";
    private String participateContactNumber = "participate[contact_number]";
    private String participateAudioDescription = "participate[audio_description]";
    private String participateShortFilmUrl = "participate[short_film_url]";
    private String participateShortFilmDescription = "participate[short_film_description]";
    private String participateAudio = "participate[audio]";
    
    //authorization paths
    private String signInPath = "/auth/sign_in";
    /**
     * Each auth path begins with a slash and is appended straight to serverUrl. authPath serves
     * registration by POST and profile updates by PUT, with the same URL in both cases.
     */
    private String updateFaceIdPath = "/auth/update_faceid";
    private String quarantineRegistrationPath = "/auth/quarantine_registration";
    private String authPath = "/auth";
    private String sendOtpPath = "/auth/send_otp";
    private String verifyOtpPath = "/auth/verify_otp";    
    private String verifyCodePath = "/auth/verify_code";
    private String resendCodePath = "/auth/resend_code";
    private String checkUpgradePath = "/auth/checkupgrade";
    private String signOutPath = "/auth/sign_out";
    private String passwordPath = "/auth/password";
    private String omniauthSignInPath = "/auth/omniauth_sign_in";
    private String socialSignInPath = "/auth/omniauth_sign_in";
    
    /**
     * These issue and notification paths start with a slash. The %s in issueCommentsPath and
     * issueVotePath is filled with an issue id by String.format, so id "42" gives
     * "/issues/42/comments".
     */
    private String issuesPath = "/issues";
    private String issuesSearchPath = "/issues/search";
    private String dynamicContentsSearchPath = "/dynamiccontents/search";
    private String issueCommentsPath = "/issues/%s/comments";
    private String commentsPath = "/comments";
    private String newsFeedsPath = "/newsfeeds";
    private String staticDataPath = "/auth/getstaticdata";
    private String feedbacksPath = "/feedbacks";
    private String newIssuesSearchPath = "/issues/new_search";
    private String issueVotePath = "/issues/%s/vote";
    /**
     * Unlike issuesPath, these two formats have no leading slash. They are also formatted with the
     * issue id before serverUrl is prefixed.
     */
    private String issueDetailsPath = "issues/%s/get_issue_details";
    private String issueVotesPath = "issues/%s/get_votes";
        
    /**
     * The backend paths from here on carry no leading slash, in contrast to the auth and issue
     * paths above. Track-status paths take a registration number as a query field, not as part of
     * the path.
     */
    private String swachtaFeedbackPath = "feedbacks/save_swachta_feedback";
    private String certificatesPath = "certificates";
    private String certificateTrackPath = "certificates/track_status";
    private String tradeLicensesPath = "trade_licenses";
    private String tradeLicenseTrackPath = "trade_licenses/track_status";
    private String waterConnectionsPath = "water_connections";
    private String propertyInfoRequestsPath = "property_information_requests";
    private String propertyInfoTrackPath = "property_information_requests/track_status";
    //attendance management
    private String attendancesSearchPath = "quarantine_attendances/search";
    private String attendancesPath = "quarantine_attendances";

    private String saveRequestPath = "feedbacks/save_request";
    
    private String digigovWsdlUrl = "http://203.0.113.11:9081/DIGIGOV/services/GenericService?wsdl";
    private String digigovNamespace = "http://webServices.digigov.tcs.com";
    
    /**
     * Absolute URL posted by getVehicleByImei with only the imei field. The backend's auth fields
     * are not sent with it.
     */
    private String congestionUrl = "http://traffic.example/Congestion/service.asmx/CongestionJsonForHeavyTrafficIMEI";
    
    /**
     * getWeather calls this with the id, appid and units query fields.
     */
    private String weatherUrl = "http://api.openweathermap.org/data/2.5/weather";
    /**
     * getParkingInfo calls this with a single ReqStr field that holds the encrypted request JSON.
     */
    private String parkingUrl = "http://parking.example/PoochhoParkingComp/api/UserInterface/Get";
    /**
     * Two placeholders, filled in order with the issue id and then the comment id. Swapping the
     * arguments to String.format would target a different comment.
     */
    private String deleteCommentPath = "issues/%s/comments/%s/delete";
    /**
     * Static final like apiBaseUrl, so it is fixed to serverBaseUrl's value at class
     * initialization.
     */
    public static final String shopsUrl = serverBaseUrl + "public/shops/";
    /**
     * rateToilet appends "/toiletId/userId" to this before posting.
     */
    public static final String toiletRatingUrl = apiBaseUrl + "/toilet/toilet_rating";
    
    /**
     * getGoogleNews fetches this feed, and the XML reply is converted to JSON before parsing.
     */
    private String googleNewsUrl = "https://www.google.co.in/alerts/feeds/USER_FEED_ID/ALERT_ID";
    /**
     * getCabAvailability picks between these two URLs by the server number it receives, 1 or 2.
     */
    private String suvCountUrl1 = "http://203.0.113.12:8082/service1.svc/getavailablesuvsedancount/council/council";
    private String suvCountUrl2 = "http://203.0.113.13:8082/service1.svc/getavailablesuvsedancount/council/council";
    
    public static String aboutUsUrl = "http://pages.example/city/app_aboutus.html";
    public static String whatIs311Url = "http://pages.example/city/app_whatis311.html";
    public static String privacyUrl = "http://pages.example/city/app_privacy.html";
    public static String termsUrl = "http://pages.example/city/app_terms.html";
    public static String faqUrl = "http://pages.example/city/app_asked.html";
    
    /**
     * Sent as the platform field in many backend requests. It is public and static, so it is
     * shared by every instance.
     */
    public static String platformId = "300";
    /**
     * signInWithProvider compares its provider argument with facebookProvider to decide whether to
     * build an email from the uid.
     */
    public static String facebookProvider = "facebook";
    public static String googleProvider = "google";
    /**
     * Both paths are joined to the result of resolveServerUrl(), not to the serverUrl field
     * directly.
     */
    private String verifyRwaCodePath = "issues/verify_rwa_code";
    private String whoServeYouPath = "dynamiccontents/who_serve_you";
    
    private String departmentsPath = "dynamiccontents/get_departments";
    private String drainageRequestPath = "feedbacks/save_drainage_request";
    /**
     * Shop paths are joined to the static apiBaseUrl. The item list and rating paths end with a
     * slash so that a shop id can be appended.
     */
    private String shopsListPath = "/shops/list";
    private String shopItemListPath = "/shops/item_list/";
    private String shopRatingPath = "/shops/shop_rating/";
    /**
     * getShopItems and getShops send this as the api_key value in place of emptyApiKeyValue.
     */
    private String publicApiKey = "";
    private String swachtaSurveyPath = "feedbacks/save_swachta_survey";
    
    
    /**
     * Field names shared across the backend requests. api_key always carries emptyApiKeyValue or
     * publicApiKey, and app_id carries getApiKey().
     */
    private String apiKeyParam = "api_key";
    private String sortByParam = "sort_by";
    private String appIdParam = "app_id";
    private String authTokenParam = "auth_token";
    private String smsCodeParam = "sms_code";
    private String platformParam = "platform";
    private String contentParam = "content";

    
    private String mobilePhoneParam = "mobile_phone";
    private String emailParam = "email";
    
    
    /**
     * The user[...] keys are shared by signIn, signInWithProvider, register and updateProfile.
     * updateProfile adds the password keys only when a password is given.
     */
    private String userEmailParam = "user[email]";
    private String userPasswordParam = "user[password]";
    private String userDeviceTokenParam = "user[device_token]";
    private String userAppVersionParam = "user[app_version]";
    private String userPlatformParam = "user[platform]";
    private String userOsVersionParam = "user[os_version]";
    private String userDeviceModelParam = "user[device_model]";
    /**
     * Upgrade markers sent at sign-in and registration. The caller supplies the category, zone,
     * citizen ACL and issue status values, and the department, channel, rwa office, checklist and
     * Swachh feedback versions are read from AppPreferences.
     */
    private String categoryUpgradeParam = "category_upgrade";
    private String zoneUpgradeParam = "zone_upgrade";
    private String citizenAclUpgradeParam = "citizen_acl_upgrade";
    private String issueStatusUpgradeParam = "issuestatus_upgrade";
    private String departmentUpgradeParam = "department_upgrade";
    private String channelUpgradeParam = "channel_upgrade";
    private String rwaOfficeUpgradeParam = "rwa_office_upgrade";
    private String checklistUpgradeParam = "checklist_upgrade";
    private String swachtaQueUpgradeParam = "swachta_que_upgrade";
    
    private String userGenderParam = "user[gender]";
    private String userPasswordConfirmationParam = "user[password_confirmation]";
    private String userAvatarParam = "user[avatar]";
    private String facePhotoParam = "face_photo";
    private String userFirstNameParam = "user[first_name]";
    private String isQuarantinePatientParam = "is_quarantine_patient";
    private String faceIdParam = "face_id";
    private String userLastNameParam = "user[last_name]";
    private String userProviderParam = "user[provider]";
    private String userUidParam = "user[uid]";
    private String userOauthTokenParam = "user[oauth_access_token]";
    private String userAvatarFbUrlParam = "user[avatarfb_url]";
    private String userMobileNumberParam = "user[mobile_number]";
    private String mobileNumberParam = "mobile_number";
    
    /**
     * Keys for the issue form that postIssue uploads together with a photo or video.
     */
    private String issueTitleParam = "issue[title]";
    private String issueLongitudeParam = "issue[longitude]";
    private String issueLatitudeParam = "issue[latitude]";
    private String issueDescriptionParam = "issue[description]";
    private String issueCatIdParam = "issue[cat_id]";
    private String issueSubcatIdParam = "issue[subcat_id]";
    private String issueImageParam = "issue[image]";
    private String issueAddressParam = "issue[address]";
    private String issueManualAddressParam = "issue[manual_address]";
    private String issueVideoParam = "issue[video]";
    private String issueIsVideoPostParam = "issue[is_video_post]";
    private String issueOfflineCreatedAtParam = "issue[offline_created_at]";
    private String issueChannelIdParam = "issue[channel_id]";
    private String issueRwaOfficeIdParam = "issue[rwa_office_id]";
    private String issueAssignedUserIdParam = "issue[assigned_user_id]";
    private String issueStatutaryAuthorityParam = "issue[statutary_authority]";
    
    private String issueZoneIdParam = "issue[zone_id]";
    private String issueZoneNameParam = "issue[zone_name]";
    private String issueWardIdParam = "issue[ward_id]";
    private String issueWardNameParam = "issue[ward_name]";
    
    /**
     * Address parts that postIssue sends only when findComponent locates the matching component
     * type in the geocoding result.
     */
    private String issueStreetNumberParam = "issue[street_number]";
    private String issueRouteParam = "issue[route]";
    private String issueLocalityParam = "issue[locality]";
    private String issueAdminArea1Param = "issue[administrative_area_level_1]";
    private String issueAdminArea2Param = "issue[administrative_area_level_2]";
    private String issueAdminArea3Param = "issue[administrative_area_level_3]";
    private String issuePostalCodeParam = "issue[postal_code]";
    private String issueCountryParam = "issue[country]";
    
    /**
     * Search and filter keys for the issue, dynamic content and report queries. The array-style
     * keys such as options[cat_ids][] are written inline in the methods, one pair per value.
     */
    private String optionsTypeParam = "options[type]";
    private String optionsStartDateParam = "options[start_date]";
    private String optionsEndDateParam = "options[end_date]";
    private String optionsSortParam = "options[sort]";
    private String optionsStatusParam = "options[status]";
    private String optionsLongitudeParam = "options[longitude]";
    private String optionsLatitudeParam = "options[latitude]";
    private String optionsRadiusParam = "options[radius]";
    private String optionsShowCitizenIssueParam = "options[show_citizen_issue]";
    private String optionsSearchParam = "options[search]";
    
    
    /**
     * Generic keys used by the notification, comment and listing calls.
     */
    private String notificationIdParam = "notification_id";
    private String commentContentParam = "comment[content]";
    private String notificationParam = "notification";
    private String typeParam = "type";
    private String objectTypeParam = "object_type";
    private String pageParam = "page";
    private String showMapParam = "show_map";
    private String sortParam = "sort";
        
    /**
     * updateLocalData sends these three with the value "1" when the matching update type is in its
     * list.
     */
    private String zoneRequestParam = "zone_request";
    private String categoryRequestParam = "category_request";
    private String departmentRequestParam = "department_request";
    /**
     * from_app always carries fromAppValue and accompanies most backend requests. package_name
     * always carries getPackageName().
     */
    private String fromAppParam = "from_app";
    private String fromAppValue = "1";
    private String packageNameParam = "package_name";
    
    private String emptyApiKeyValue = "";
    private String emptyKeyParam = "";
    
    /**
     * Plain keys used by the rwa office check, the location-based lookups and the toilet calls.
     */
    private String rwaOfficeIdParam = "rwa_office_id";
    private String longitudeParam = "longitude";
    private String latitudeParam = "latitude";
    private String distanceParam = "distance";
    private String toiletIdParam = "toilet_id";
    private String ratingParam = "rating";
    private String commentParam = "comment";
    /**
     * The three format strings take the question index. Index 2, for example, gives
     * swachta_feedback[answers][2][id], swachta_feedback[answers][2][title] and
     * swachta_feedback[answers][2][answer].
     */
    private String swachtaMobileParam = "swachta_feedback[mobile_number]";
    private String swachtaEmailParam = "swachta_feedback[email]";
    private String swachtaNameParam = "swachta_feedback[name]";
    private String swachtaAnswerIdFormat = "swachta_feedback[answers][%s][id]";
    private String swachtaAnswerTitleFormat = "swachta_feedback[answers][%s][title]";
    private String swachtaAnswerFormat = "swachta_feedback[answers][%s][answer]";
    
    /**
     * Keys shared by sendDrainageRequest and sendVolunteerRequest. The volunteer request sends
     * each entry under volunteer_for with an index appended.
     */
    private String drainageNameParam = "drainage_request[name]";
    private String drainageMiddleNameParam = "drainage_request[middle_name]";
    private String drainageAddressParam = "drainage_request[address]";
    private String drainageMobileParam = "drainage_request[mobile_number]";
    private String drainageRequestDateParam = "drainage_request[request_date]";
    private String drainageSitePlanParam = "drainage_request[site_plan]";
    private String drainagePhotoParam = "drainage_request[photo]";
    private String drainageRequestTypeParam = "drainage_request[request_type]";
    
    private String drainageZoneIdParam = "drainage_request[zone_id]";
    private String drainageZoneNameParam = "drainage_request[zone_name]";
    private String drainageWardIdParam = "drainage_request[ward_id]";
    private String drainageWardNameParam = "drainage_request[ward_name]";
    private String drainageVolunteerForParam = "drainage_request[volunteer_for]";
    private String drainageGenderParam = "drainage_request[gender]";
    
    /**
     * Keys for the form sent by sendSwachtaSurvey.
     */
    private String surveyZoneIdParam = "swachta_survey[zone_id]";
    private String surveyWardIdParam = "swachta_survey[ward_id]";
    private String surveyZoneNameParam = "swachta_survey[zone_name]";
    private String surveyWardNameParam = "swachta_survey[ward_name]";
    private String surveyNameParam = "swachta_survey[name]";
    private String surveyTypeParam = "swachta_survey[survey_type]";
    private String surveyRepresentativeNameParam = "swachta_survey[representative_name]";    
    private String surveyMobileParam = "swachta_survey[mobile_number]";
    private String surveyAddressParam = "swachta_survey[address]";
       
    
    /**
     * Path and keys for sendCertificateFeedback, where source id and source type identify what the
     * feedback refers to.
     */
    private String certificateFeedbackPath = "certificates/save_feedback";
    private String certificateFeedbackContentParam = "certificate_feedback[content]";
    private String certificateFeedbackSourceIdParam = "certificate_feedback[source_id]";
    private String certificateFeedbackSourceTypeParam = "certificate_feedback[source_type]";
    
    /**
     * Keys for the birth and death certificate form in applyCertificate. applyMarriageCertificate
     * reuses several of them for the bride's details.
     */
    private String certificateNameParam = "certificate[name]";
    private String certificateNameHiParam = "certificate[name_hi]";
    private String certificatePlaceParam = "certificate[place]";
    private String certificateAddressParam = "certificate[address]";
    private String certificateCremationPlaceParam = "certificate[cremation_place]";
    private String certificateBirthDateParam = "certificate[birth_date]";
    private String certificateDeathDateParam = "certificate[death_date]";    
    private String certificateMotherNameParam = "certificate[mother_name]";
    private String certificateFatherNameParam = "certificate[father_name]";    
    private String certificateTypeParam = "certificate[certificate_type]";
    private String certificateTypeKeyParam = "certificate_type";
    private String certificateAadharCardParam = "certificate[aadhar_card]";
    private String certificateHospitalAckParam = "certificate[hospital_acknowledgment]";
    
    //marriage certificate
    private String certificateBrideAgeParam = "certificate[bride_age]";
    private String certificateBrideVillageParam = "certificate[bride_village]";
    private String certificateBridePincodeParam = "certificate[bride_pincode]";
    private String certificateBridePoliceStationParam = "certificate[bride_police_station]";
    private String certificateBrideDistrictParam = "certificate[bride_district]";
    private String certificateBrideMaritalStatusParam = "certificate[bride_marital_status]";
    private String certificateBrideImageParam = "certificate[bride_image]";
    private String certificateGroomNameParam = "certificate[groom_name]";
    private String certificateGroomDobParam = "certificate[groom_dob]";
    private String certificateGroomAgeParam = "certificate[groom_age]";
    private String certificateGroomFatherNameParam = "certificate[groom_father_name]";    
    private String certificateGroomAddressParam = "certificate[groom_address]";        
    private String certificateMarriagePlaceAddressParam = "certificate[marriage_place_address]"; 
    private String certificateGroomVillageParam= "certificate[groom_village]";    
    private String certificateGroomPincodeParam = "certificate[groom_pincode]";
    private String certificateGroomPoliceStationParam = "certificate[groom_police_station]";
    private String certificateGroomDistrictParam = "certificate[groom_district]";
    private String certificateGroomMaritalStatusParam = "certificate[groom_marital_status]";    
    private String certificateGroomImageParam = "certificate[groom_image]";
    private String certificateMarriageDateParam = "certificate[marriage_date]";

    /**
     * Place keys for the marriage form. applyMarriageCertificate sends only certificate[district]
     * from this group.
     */
    private String certificateVillageParam = "certificate[village]";    
    private String certificatePincodeParam = "certificate[pincode]";
    private String certificateDistrictParam = "certificate[district]";
    private String certificatePoliceStationParam = "certificate[police_station]";

    private String certificateMarriageKindParam = "certificate[marriage_kind]";
    private String certificateAppointmentDateParam = "certificate[appointment_date]";
    private String certificateIsMarriageRegisteredParam = "certificate[is_marriage_registered]";
    private String certificateDeclarationParam = "certificate[declaration]";
    private String certificateGenderParam = "certificate[gender]";
    private String certificateMarriageRegisteredProofParam = "certificate[marriage_registered_proof]";
    private String certificateAppointmentFromTimeParam = "certificate[appointment_from_time]";
    private String certificateAppointmentToTimeParam = "certificate[appointment_to_time]";
    
    /**
     * Query fields sent unchanged by payTax and payWaterTax. Every value comes from the caller.
     */
    private String regNumberParam = "reg_number";
    private String coprIdParam = "copr_id";
    private String requestIdParam = "requestId";
    private String customerRefNoParam = "customerRefNo";
    private String amountParam = "amount";
    private String versionParam = "version";
    private String currencyParam = "currency";
    private String returnUrlParam = "returnURL";
    private String prePopulatedInfoParam = "prePopulatedInfo";
    private String reserveField1Param = "reserveField1";
    private String reserveField2Param = "reserveField2";
    private String reserveField3Param = "reserveField3";
    private String reserveField4Param = "reserveField4";
    private String reserveField5Param = "reserveField5";
    private String bankReferenceNumberParam = "bankReferenceNumber";
    private String fromSenderIpParam = "fromSenderIP";
    
    /**
     * Keys for applyTradeLicense, which fills them from a NewTradeLicenseDetail.
     */
    private String tradeLicenseLegacyNumberParam = "trade_license[legacy_number]";
    private String tradeLicenseTradeTypeParam = "trade_license[trade_type]";
    private String tradeLicenseZoneIdParam = "trade_license[zone_id]";
    private String tradeLicenseWardIdParam = "trade_license[ward_id]";
    private String tradeLicenseZoneNameParam = "trade_license[zone_name]";
    private String tradeLicenseFirstNameParam = "trade_license[first_name]";
    private String tradeLicenseLastNameParam = "trade_license[last_name]";
    private String tradeLicenseFatherFirstNameParam = "trade_license[father_first_name]";
    private String tradeLicenseFatherLastNameParam = "trade_license[father_last_name]";
    private String tradeLicenseMobileParam = "trade_license[mobile_number]";
    private String tradeLicenseEmailParam = "trade_license[email]";
    private String tradeLicensePropertyIdParam = "trade_license[property_id]";
    private String tradeLicenseFirmNameParam = "trade_license[firm_name]";
    private String tradeLicenseFirmTypeParam = "trade_license[firm_type]";
    private String tradeLicenseHouseNumberParam = "trade_license[house_number]";
    private String tradeLicenseFirmStreetParam = "trade_license[firm_street]";
    private String tradeLicenseFirmPincodeParam = "trade_license[firm_pincode]";
    private String tradeLicenseFirmPartnerNameParam = "trade_license[firm_partner_name]";
    private String tradeLicenseAppointmentDateParam = "trade_license[appointment_date]";
    private String tradeLicenseDeclarationParam = "trade_license[declaration]";
    private String tradeLicenseRequestStatusParam = "trade_license[request_status]";
    private String tradeLicenseAppointmentFromTimeParam = "trade_license[appointment_from_time]";
    private String tradeLicenseAppointmentToTimeParam = "trade_license[appointment_to_time]";
    private String tradeLicenseWardNameParam = "trade_license[ward_name]";

    /**
     * Keys for requestPropertyInformation. The document goes up as a file part under
     * property_document.
     */
    private String propertyColonyNameParam = "property_information_request[colony_name]";
    private String propertyMultiNameParam = "property_information_request[multi_name]";
    private String propertyBuildingNoParam = "property_information_request[building_no]";
    private String propertyZoneIdParam = "property_information_request[zone_id]";
    private String propertyWardIdParam = "property_information_request[ward_id]";
    private String propertyZoneNameParam = "property_information_request[zone_name]";
    private String propertyWardNameParam = "property_information_request[ward_name]";
    private String propertyBuildingAddressParam = "property_information_request[building_address]";
    private String propertyOwnerNameParam = "property_information_request[owner_name]";
    private String propertyBuildingDetailsParam = "property_information_request[building_details]";
    private String propertyBuildingEastParam = "property_information_request[building_east]";
    private String propertyBuildingWestParam = "property_information_request[building_west]";
    private String propertyBuildingSouthParam = "property_information_request[building_south]";
    private String propertyBuildingNorthParam = "property_information_request[building_north]";    
    private String propertyDocumentParam = "property_information_request[property_document]";
    
    /**
     * Extra keys for renewTradeLicense, which also reuses the firm name, mobile, appointment,
     * floor and declaration keys from the group above.
     */
    private String tradeLicenseRenewalYearParam = "trade_license[renewal_year]";
    private String tradeLicensePropertyRegNoParam = "trade_license[property_reg_no]";
    private String tradeLicenseFirmAddressParam = "trade_license[firm_address]";
    private String tradeLicenseOwnershipParam = "trade_license[ownership]";
    private String tradeLicensePropertyTaxAcInfoParam = "trade_license[property_tax_ac_info]";
    private String tradeLicenseWaterTaxAcInfoParam = "trade_license[water_tax_ac_info]";
    private String tradeLicenseBusinessAreaParam = "trade_license[business_area]";
    private String tradeLicenseFloorNumParam = "trade_license[floor_num]";
    private String tradeLicenseOldLicenseParam = "trade_license[old_license]";
    
    
    /**
     * Base for the water OData calls. Method names are appended directly because the base ends
     * with a slash, and all are read with getOData except addwaterSet, which is posted.
     */
    private String mpSapBaseUrl = "http://sap-gateway.example/devodata/SAP/ZMUNICIPAL1_SRV/";
    private String waterBpMethod = "Getwaterbp";
    private String addWaterSetMethod = "addwaterSet";
    private String openItemsMethod = "Getwateropenitems";
    private String mobDetailsMethod = "GetwaterMobDetails";
    private String waterAdviceMethod ="GetwaterAdvice";
    /**
     * These two fields hold the same URL string. payTax uses the first and payWaterTax the second.
     */
    private String payTaxUrl = "https://payments.example:50000/EasyPay20/EncDataPage.jsp";
    private String waterTaxUrl = "https://payments.example:50000/EasyPay20/EncDataPage.jsp";
    private String electedMembersPath = "dynamiccontents/get_elected_members";
    /**
     * Base for the grocery calls. The %d formats take an int order id, so id 17 gives
     * "order_by_id/17".
     */
    private String groceryBaseUrl = "https://grocery-api.example/api/v1/";
    private String groceryItemListPath = "grocery_item_list";
    private String createOrderPath = "create_order";
    private String orderListByMobilePath = "order_list_by_mobile";
    private String orderByIdFormat = "order_by_id/%d";
    private String customerByMobilePath = "get_customer_by_mobile";
    private String deleteOrderFormat = "delete_order_by_id/%d";
    private String updateOrderFormat = "update_order/%d";
    /**
     * These paths are appended to covidApiUrl.
     */
    private String positiveCaseByMobilePath = "get_postivecase_by_mobile";
    private String positiveCaseFollowupPath = "positive_case_followup";
    private String emergencyHelpPath = "emergency_help";
    private String positiveCaseGeoPath = "positivecase_geolocation";
    
    /**
     * Base for the property OData paths. taxSummaryFormat places property id and year inside
     * quotes as an OData key predicate, for example GetTaxSummary(PropId='P1',Year='Y2').
     */
    private String trmoBaseUrl = "http://203.0.113.14/trmodata/sap/";        
    private String searchPropertyPath = "ZPT_MOBILE_NEW_SRV/SearchProperty";
    private String addPropertyPath = "ZPT_MOBILE_NEW_SRV/AddProperty";    
    private String linkedPropPath = "ZPT_SRV/getLinkedProp";
    private String assessmentYearPath = "ZPT_MOBILE_SRV/GetAssesmentYear";
    private String taxSummaryFormat = "ZPT_MOBILE_SRV/GetTaxSummary(PropId='%s',Year='%s')";
    private String propertyOwnerPath = "";
    
    /**
     * Method names handed to the upload helpers. updateProfile passes PUT, and every other upload
     * passes POST.
     */
    private String postMethod = "POST";
    private String putMethod = "PUT";
    /**
     * Filled with the list index by updateLocalData for types it does not map to a request flag.
     */
    private String localUpdateTypeFormat = "type[%s]";
    
    
    private String currentLocationParam = "current_location";
    private String routeIdParam = "route_id";
    private String titleParam = "title";
    /**
     * The waste vehicle endpoints. Those ending with a slash have a zone, region, vehicle or route
     * id appended directly.
     */
    private String zoneListUrl = "http://waste-tracking.example/api/v2/citizen/zone_list?geometry=false";
    private String regionsParentUrl = "http://waste-tracking.example/api/v2/citizen/regions/parent/";
    private String regionVehiclesUrl = "http://waste-tracking.example/api/v2/citizen/vehicles/region_vehicles/";
    private String vehiclesUrl = "http://waste-tracking.example/api/v2/citizen/vehicles/";
    private String findLocationUrl = "http://waste-tracking.example/api/v2/citizen/find_location";
    private String routesUrl = "http://waste-tracking.example/api/v2/citizen/routes/";
    
    /**
     * Backend paths for route subscriptions, officers, schemes, participation and report queries.
     */
    private String subscribeRoutePath = "dynamiccontents/subscribe_route";
    private String fetchSubscribedRoutesPath = "dynamiccontents/fetch_subscribe_routes";
    private String unsubscribeRoutePath = "dynamiccontents/unsubscribe_route";
    private String statutaryOfficersPath = "issues/fetch_statutary_officers";
    private String welfareSchemesPath = "dynamiccontents/get_welfare_schemes";
    private String participatePath = "dynamiccontents/participate";
    private String dataCaptureReportsPath = "dynamiccontents/fetch_data_capture_reports";
    /**
     * Keys for sendFeedbackWithPhoto, which uploads the photo under feedback[photo].
     */
    private String feedbackUserNameParam = "feedback[user_name]";
    private String feedbackPhotoParam = "feedback[photo]";
    private String feedbackMobilePhoneParam = "feedback[mobile_phone]";
    private String feedbackContentParam = "feedback[content]";
    private String feedbackAreaParam = "feedback[area]";
    private String feedbackTypeParam = "feedback[feedback_type]";
    private String statutaryAuthorityParam = "statutary_authority";
    /**
     * Keys for sendSos. Latitude and longitude become 0.0 when no location is given.
     */
    private String sosContentParam = "sos_data[content]";
    private String sosContactNo1Param = "sos_data[contact_no1]";
    private String sosContactNo2Param = "sos_data[contact_no2]";
    private String sosContactNo3Param = "sos_data[contact_no3]";
    private String sosContactNo4Param = "sos_data[contact_no4]";
    private String sosLatitudeParam = "sos_data[latitude]";
    private String sosLongitudeParam = "sos_data[longitude]";
    private String optionsZoneIdParam = "options[zone_id]";
    private String optionsDataCaptureEntityCodeParam = "options[data_capture_entity_code]";
    private String contactNoParam = "contact_no";
    private String positiveCaseIdParam = "positive_case_id";
    private String otherDetailParam = "other_detail";
    private String oxygenSaturationParam = "oxygen_saturation_percentage";
    private String heartBeatRateParam = "heart_beat_rate";
    private String geolocationParam = "geolocation";
    private String symptomsParam = "symptoms";
    /**
     * Vehicle listing URLs. The zone and ward variants end with "=", so the zone id or ward name
     * is appended as the query value without encoding here.
     */
    private String jmcZonesUrl = "http://vehicle-tracking.example/tracker/tracker.php?type=zones";
    private String jmcZoneListUrl = "http://vehicle-tracking.example/tracker/tracker.php?type=list&zone_id=";
    private String jmcWardListUrl = "http://vehicle-tracking.example/tracker/tracker.php?type=list&ward_name=";
    private String jmcListUrl = "http://vehicle-tracking.example/tracker/tracker.php?type=list";
    
    /**
     * Keys for sendPropertyTaxPayment, whose values are wrapped in single quotes.
     */
    private String partnerKey = "Partner";
    private String amountKey = "Amount";
    private String yearKey = "YEAR";
    private String userKey = "USER";
    private String totalKey = "TOTAL";
    /**
     * Keys for applyWaterConnection.
     */
    private String waterFullNameParam = "water_connection[fullname]";
    private String waterFullNameHiParam = "water_connection[fullname_hi]";
    private String waterMobileParam = "water_connection[mobile_number]";
    private String waterBuildingNameParam = "water_connection[building_name]";
    private String waterHouseNumberParam = "water_connection[house_number]";
    private String waterFloorNumParam = "water_connection[floor_num]";
    private String waterStreetParam = "water_connection[street]";
    private String waterLocalityParam = "water_connection[locality]";
    private String waterZoneIdParam = "water_connection[zone_id]";
    private String waterWardIdParam = "water_connection[ward_id]";
    private String waterZoneNameParam = "water_connection[zone_name]";
    private String waterWardNameParam = "water_connection[ward_name]";
    private String waterPropertyIdParam = "water_connection[property_id]";
    private String waterShopIdParam = "water_connection[shop_id]";
    private String waterPincodeParam = "water_connection[pincode]";
    private String waterConnectionTypeParam = "water_connection[connection_type]";
    private String waterRateTypeParam = "water_connection[rate_type]";
    private String waterUseSameAddressParam = "water_connection[use_same_con_add]";
    
    /**
     * Billing address keys that applyWaterConnection adds only when useSameAddress is exactly
     * "false".
     */
    private String waterBillingBuildingNameParam = "water_connection[billing_building_name]";
    private String waterBillingHouseNoParam = "water_connection[billing_house_no]";
    private String waterBillingFloorNumParam = "water_connection[billing_floor_num]";
    private String waterBillingStreetParam = "water_connection[billing_street]";
    private String waterBillingLocalityParam = "water_connection[billing_locality]";
    private String waterBillingZoneIdParam = "water_connection[billing_zone_id]";
    private String waterBillingWardIdParam = "water_connection[billing_ward_id]";
    private String waterBillingZoneNameParam = "water_connection[billing_zone_name]";
    private String waterBillingWardNameParam = "water_connection[billing_ward_name]";
    private String waterBillingPropertyIdParam = "water_connection[billing_property_id]";
    private String waterBillingShopIdParam = "water_connection[billing_shop_id]";
    private String waterBillingPincodeParam = "water_connection[billing_pincode]";
    private String waterDeclarationParam = "water_connection[declaration]";
    
    private String userIdParam = "user_id";
    private String shopIdParam = "shop_id";
    private String shopOverallHygieneParam = "over_all_hygine";
    private String shopBehaviourStaffParam = "behaviour_staff";
    private String shopFoodQualityParam = "food_quality";
    
    /**
     * Upper-case keys for the property OData calls. $format and $expand are standard OData system
     * query options, the first choosing the reply format and the second inlining a related entity
     * set.
     */
    private String sapCcParam = "CC";
    private String sapEmailParam = "EMAIL";
    private String sapMobileParam = "MOBILE";
    private String sapOwnerNameParam = "OWNERNAME";
    private String sapPostalParam = "POSTAL";
    private String sapPropIdParam = "PROPID";
    private String sapWardParam = "WARD";
    private String formatParam = "$format";
    private String expandParam = "$expand";
    private String sapClientParam = "sap-client";
    private String sapMobUserParam = "MOBUSER";
    private String sapTypeParam = "TYPE";
    private String sapTypeKey = "Type";
    private String sapUserKey = "User";
    /**
     * Attendance keys for markAttendance. is_selfie_verified is sent only when true.
     */
    private String attendanceAddressParam = "attendance[address]";
    private String attendanceLongitudeParam = "attendance[longitude]";
    private String attendanceLatitudeParam = "attendance[latitude]";
    private String attendanceNotesParam = "attendance[notes]";
    private String attendanceSelfieVerifiedParam = "attendance[is_selfie_verified]";
    
    /**
     * IV_ keys for the water OData calls. Their values are always wrapped in single quotes,
     * OData's literal syntax for strings.
     */
    private String ivAddrParam = "IV_ADDR";
    private String ivCityParam = "IV_CITY";
    private String ivNameParam = "IV_NAME";
    private String ivPincodeParam = "IV_PINCODE";
    private String ivCustNoParam = "IV_CUST_NO";
    private String waterEmptyKeyParam = "";
    private String waterUserKey = "WaterUser";
    private String addressKey = "Address";
    private String nameKey = "Name";
    private String ivMobIdParam = "IV_MOBID";
    private String ivPartnerParam = "IV_PARTNER";
    private String ivTypeParam = "IV_TYPE";
    private String ivAmountParam = "IV_AMOUNT";
    private String ivBPartnerParam = "IV_BPARTNER";
    private String ivrsKey = "ivrs";
    private String agencyKey = "agency";
    
    private String nameParam = "name";
    private String mobileNoParam = "mobile_no";
    private String addressParam = "address";
    private String colonyIdParam = "colony_id";
    private String geolocationParamAlt = "geolocation";
    private String priorityParam = "priority";
    private String fromCitizenParam = "from_citizen";
    private String orderItemIdParam = "order[][item_id]";
    private String orderQuantityIdParam = "order[][quantity_id]";
    
    
    
    /**
     * The one client through which every request in this class goes. It is created once per
     * CitizenApi instance.
     */
    private ApiClient apiClient;
    
    
    /**
     * Creates the client and normalizes serverUrl once, so that methods reading the serverUrl
     * field directly see the normalized value.
     */
    public CitizenApi() {       

        apiClient = new ApiClient(false);
        this.resolveServerUrl();

    }
    

    /**
     * Logs a description of the current serverUrl, stores the normalized form back into the field
     * and returns it. Calling it again re-normalizes whatever the field holds. verifyRwaCode and
     * getWhoServeYou call it for every request.
     */
    public String resolveServerUrl() {
        Logger.debug("baseUrl " + UrlUtils.describeUrl(serverUrl));
        serverUrl = UrlUtils.normalizeUrl(serverUrl);
        return serverUrl;
    }



    /**
     * Posts email, password, device details and cached data versions to the sign-in path, then
     * parses the reply into the model ApiResponse. Every field is always added, even when the
     * caller passes null.
     */
    public com.obmeno.citizen.model.ApiResponse signIn(String email, String password, String deviceToken, String appVersion, String platform, String osVersion, String deviceModel, String categoryUpgrade, String zoneUpgrade, String citizenAclUpgrade, String issueStatusUpgrade) throws ApiException {
        
        UMApp app = UMApp.getInstance();
        AppPreferences prefs = app.getPrefs();
        // The list is copied into an array at the end. apiClient.post takes the pairs either one
        // by one, as register does, or as a single array.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(userEmailParam, email));
        params.add(new BasicNameValuePair(userPasswordParam, password));
        params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        
        params.add(new BasicNameValuePair(userAppVersionParam, appVersion));
        params.add(new BasicNameValuePair(userPlatformParam, platform));
        params.add(new BasicNameValuePair(userOsVersionParam, osVersion));
        params.add(new BasicNameValuePair(userDeviceModelParam, deviceModel));
        params.add(new BasicNameValuePair(categoryUpgradeParam, categoryUpgrade));
        params.add(new BasicNameValuePair(zoneUpgradeParam, zoneUpgrade));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        params.add(new BasicNameValuePair(citizenAclUpgradeParam, citizenAclUpgrade));                        
        params.add(new BasicNameValuePair(issueStatusUpgradeParam, issueStatusUpgrade));
        // Versions from AppPreferences are made into text with + "". A stored version 4, for
        // example, is sent as "4".
        params.add(new BasicNameValuePair(departmentUpgradeParam, prefs.getDepartmentVersion() + ""));        
        params.add(new BasicNameValuePair(channelUpgradeParam, prefs.getChannelsVersion() + ""));        
        params.add(new BasicNameValuePair(rwaOfficeUpgradeParam, prefs.getRwaOfficeVersion()+ ""));  
        params.add(new BasicNameValuePair(checklistUpgradeParam, prefs.getChecklistVersion()+ ""));        
        params.add(new BasicNameValuePair(swachtaQueUpgradeParam, prefs.getSwachhFeedbackVersion()+ ""));  
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);        
        // apiClient.post returns this package's ApiResponse, the raw reply whose getBody gives the
        // text. The fully qualified com.obmeno.citizen.model.ApiResponse is a different type and
        // holds the parsed result.
        String responseBody = apiClient.post(serverUrl + signInPath, primitiveParams).getBody();               
        return HttpUtils.parse(responseBody, com.obmeno.citizen.model.ApiResponse.class);

    }


     /**
      * Signs in through a social provider by posting the provider's identity fields, device
      * details and cached data versions to the omniauth sign-in path. The raw reply is logged
      * before it is parsed.
      */
     public com.obmeno.citizen.model.ApiResponse signInWithProvider(String provider, String email, String firstName, String lastName, String uid, String oauthToken, String avatarFbUrl, String deviceToken, String appVersion, String platform, String osVersion, String deviceModel, String categoryUpgrade, String gender, String zoneUpgrade, String citizenAclUpgrade, String issueStatusUpgrade) throws ApiException, Exception {        
        
        if(provider.equals(facebookProvider) && TextUtils.isEmpty(email)){
            email = uid + "@facebook.com" ;
        }
        UMApp app = UMApp.getInstance();
        AppPreferences prefs = app.getPrefs();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(userEmailParam, email));
        params.add(new BasicNameValuePair(userGenderParam, gender));
        params.add(new BasicNameValuePair(userFirstNameParam, firstName));
        params.add(new BasicNameValuePair(userLastNameParam, lastName));
        params.add(new BasicNameValuePair(userProviderParam, provider));
        params.add(new BasicNameValuePair(userUidParam, uid));
        params.add(new BasicNameValuePair(userOauthTokenParam, oauthToken));
        params.add(new BasicNameValuePair(userAvatarFbUrlParam, avatarFbUrl));
        params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        
        params.add(new BasicNameValuePair(userAppVersionParam, appVersion));
        params.add(new BasicNameValuePair(userPlatformParam, platform));
        params.add(new BasicNameValuePair(categoryUpgradeParam, categoryUpgrade));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        params.add(new BasicNameValuePair(citizenAclUpgradeParam, citizenAclUpgrade)); 
        params.add(new BasicNameValuePair(zoneUpgradeParam, zoneUpgrade));
        params.add(new BasicNameValuePair(issueStatusUpgradeParam, issueStatusUpgrade));
        params.add(new BasicNameValuePair(departmentUpgradeParam, prefs.getDepartmentVersion() + ""));        
        params.add(new BasicNameValuePair(channelUpgradeParam, prefs.getChannelsVersion() + ""));        
        params.add(new BasicNameValuePair(rwaOfficeUpgradeParam, prefs.getRwaOfficeVersion()+ ""));  
        
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);        
        // The provider name and raw body go to Logger.debug before parsing, so a failed parse
        // still leaves the server text in the log.
        String responseBody = apiClient.post(serverUrl + omniauthSignInPath, primitiveParams).getBody();
        Logger.debug("login " + provider  + " " + responseBody);                        
        return HttpUtils.parse(responseBody, com.obmeno.citizen.model.ApiResponse.class);

    }
        
    
    
       
    /**
     * Registers an account. Both branches send the same fields, with the password sent a second
     * time as its confirmation. Only the transport differs: a file upload when an avatar exists, a
     * plain form post otherwise.
     */
    public com.obmeno.citizen.model.ApiResponse register(String email, String password, String firstName, String lastName, File avatar, String deviceToken, String appVersion, String platform, String osVersion, String deviceModel, String categoryUpgrade, String gender, String zoneUpgrade, String citizenAclUpgrade, String issueStatusUpgrade, String mobile, String uid, String provider, String oauthToken, String avatarFbUrl) throws ApiException {
                
        ApiResponse apiResponse = null;
        UMApp app = UMApp.getInstance();
        AppPreferences prefs = app.getPrefs();
        if (avatar != null) {            
            // With an avatar, the form goes as a POST upload and the image is attached under
            // user[avatar].
            apiResponse = apiClient.uploadFileWithMethod(serverUrl + authPath, avatar,  userAvatarParam, postMethod , false, 
                    new BasicNameValuePair(apiKeyParam, emptyApiKeyValue),
                    new BasicNameValuePair(appIdParam, this.getApiKey()),
                    new BasicNameValuePair(userEmailParam, email),                
                    new BasicNameValuePair(userPasswordParam, password),
                    new BasicNameValuePair(userGenderParam, gender),                
                    new BasicNameValuePair(userPasswordConfirmationParam, password),
                    new BasicNameValuePair(userFirstNameParam, firstName),
                    new BasicNameValuePair(userLastNameParam, lastName),
                    new BasicNameValuePair(userDeviceTokenParam, deviceToken),
                    
                    new BasicNameValuePair(userAppVersionParam, appVersion),
                    new BasicNameValuePair(userPlatformParam, platform),
                    new BasicNameValuePair(userOsVersionParam, osVersion),
                    new BasicNameValuePair(userDeviceModelParam, deviceModel),
                    new BasicNameValuePair(categoryUpgradeParam, categoryUpgrade),
                    new BasicNameValuePair(fromAppParam, fromAppValue),
                    new BasicNameValuePair(packageNameParam, getPackageName()),
                    new BasicNameValuePair(zoneUpgradeParam, zoneUpgrade),
                    new BasicNameValuePair(citizenAclUpgradeParam, citizenAclUpgrade),
                    new BasicNameValuePair(issueStatusUpgradeParam, issueStatusUpgrade),
                    new BasicNameValuePair(departmentUpgradeParam, prefs.getDepartmentVersion() + ""),        
                    new BasicNameValuePair(channelUpgradeParam, prefs.getChannelsVersion() + ""),        
                    new BasicNameValuePair(rwaOfficeUpgradeParam, prefs.getRwaOfficeVersion()+ "")                    
                    );                    
        } else {
            // Without an avatar, the same fields go as a plain form post to the same auth path.
            apiResponse = apiClient.post(
                    serverUrl + authPath,                    
                    new BasicNameValuePair(apiKeyParam, emptyApiKeyValue),
                    new BasicNameValuePair(appIdParam, this.getApiKey()),
                    new BasicNameValuePair(userEmailParam, email),              
                    new BasicNameValuePair(userPasswordParam, password),
                    new BasicNameValuePair(userGenderParam, gender),                
                    new BasicNameValuePair(userPasswordConfirmationParam, password),                
                    new BasicNameValuePair(userFirstNameParam, firstName),
                    new BasicNameValuePair(userLastNameParam, lastName),
                    new BasicNameValuePair(userDeviceTokenParam, deviceToken),
                    
                    new BasicNameValuePair(userAppVersionParam, appVersion),
                    new BasicNameValuePair(userPlatformParam, platform),
                    new BasicNameValuePair(userOsVersionParam, osVersion),
                    new BasicNameValuePair(userDeviceModelParam, deviceModel),
                    new BasicNameValuePair(categoryUpgradeParam, categoryUpgrade),
                    new BasicNameValuePair(fromAppParam, fromAppValue),
                    new BasicNameValuePair(packageNameParam, getPackageName()),
                    new BasicNameValuePair(zoneUpgradeParam, zoneUpgrade),
                    new BasicNameValuePair(citizenAclUpgradeParam, citizenAclUpgrade),
                    new BasicNameValuePair(issueStatusUpgradeParam, issueStatusUpgrade),
                    new BasicNameValuePair(departmentUpgradeParam, prefs.getDepartmentVersion() + ""),        
                    new BasicNameValuePair(channelUpgradeParam, prefs.getChannelsVersion() + ""),        
                    new BasicNameValuePair(rwaOfficeUpgradeParam, prefs.getRwaOfficeVersion()+ "")  
                    );
        }
        
        Logger.debug("register " + apiResponse.getBody());        
        return HttpUtils.parse(apiResponse.getBody(), com.obmeno.citizen.model.ApiResponse.class);

    }

    
    /**
     * Posts the SMS code to verifyCodePath along with the stored auth token and device token from
     * AppPreferences, then parses the model ApiResponse.
     */
    public com.obmeno.citizen.model.ApiResponse verifyOtpCode(String code,String deviceToken) throws ApiException {        
        ApiResponse apiResponse = null;
        apiResponse = apiClient.post(serverUrl + verifyCodePath, 
                new BasicNameValuePair(apiKeyParam, emptyApiKeyValue),
                new BasicNameValuePair(appIdParam, this.getApiKey()),
                new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()),
                new BasicNameValuePair(userDeviceTokenParam, UMApp.getInstance().getPrefs().getDeviceToken()),
                new BasicNameValuePair(platformParam, platformId),
                new BasicNameValuePair(smsCodeParam, code),
                new BasicNameValuePair(fromAppParam, fromAppValue),
                new BasicNameValuePair(packageNameParam, getPackageName()));
        String responseBody = apiResponse.getBody();
        return HttpUtils.parse(responseBody, com.obmeno.citizen.model.ApiResponse.class);

    }

    
    /**
     * Posts the mobile number to resendCodePath with the stored auth token. The raw reply is
     * logged and parsed into a SubmitResponse.
     */
    public SubmitResponse resendVerificationCode(String mobile) throws ApiException {
        ApiResponse apiResponse = null;
        apiResponse = apiClient.post(serverUrl + resendCodePath, 
                new BasicNameValuePair(apiKeyParam, emptyApiKeyValue),
                new BasicNameValuePair(appIdParam, this.getApiKey()),
                new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()),                
                new BasicNameValuePair(platformParam, platformId),
                new BasicNameValuePair(mobileNumberParam, mobile),                
                new BasicNameValuePair(fromAppParam, fromAppValue),
                new BasicNameValuePair(packageNameParam, getPackageName()));

        Logger.debug("verifyCode " + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubmitResponse.class);
    }

    /**
     * Posts to the password path with the app id and app markers and parses a SubmitResponse.
     */
    public SubmitResponse changePassword(String newPassword) throws ApiException {
        ApiResponse apiResponse = null;                
        apiResponse = apiClient.post(serverUrl + passwordPath, 
                new BasicNameValuePair(apiKeyParam, emptyApiKeyValue),
                new BasicNameValuePair(appIdParam, this.getApiKey()),
                new BasicNameValuePair(userEmailParam, newPassword),
                new BasicNameValuePair(fromAppParam, fromAppValue),
                new BasicNameValuePair(packageNameParam, getPackageName()));
        String responseBody = apiResponse.getBody();
        return HttpUtils.parse(responseBody, SubmitResponse.class);

    }

    /**
     * Posts the app version and citizen ACL version to the check-upgrade path and parses the reply
     * into an UpgradeCheckResponse.
     */
    public UpgradeCheckResponse checkUpgrade(String citizenAclUpgrade, String appVersion) throws ApiException {
                
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));        
        params.add(new BasicNameValuePair(userAppVersionParam, appVersion));

        // The device token is added only when one is stored, so the field is left out rather than
        // sent empty. Many methods below repeat this pattern.
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
                        
        params.add(new BasicNameValuePair(platformParam, platformId));
        params.add(new BasicNameValuePair(citizenAclUpgradeParam, citizenAclUpgrade));                
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.post(serverUrl + checkUpgradePath, primitiveParams).getBody();
        Logger.debug("checkUpgrade response " + responseBody);
        return HttpUtils.parse(responseBody, UpgradeCheckResponse.class);

    }

    /**
     * Asks the static data path for fresh reference data. Each requested type becomes a field, and
     * the reply is parsed into a LocalUpdateResponse.
     */
    public LocalUpdateResponse updateLocalData(ArrayList<String> localUpdateTypes) throws ApiException {        
        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));         
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));        
                
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
                        
        params.add(new BasicNameValuePair(platformParam, platformId));
        // A null list sends only the shared fields. An empty list does the same, because the loop
        // never runs.
        if (localUpdateTypes != null) {
            for (int i = 0; i < localUpdateTypes.size(); i++) {
                // equals is called on each element, so a null entry throws NullPointerException.
                // The three known names become flag fields with the value "1".
                if (localUpdateTypes.get(i).equals("zone_update")) {
                    params.add(new BasicNameValuePair(zoneRequestParam, "1"));
                } else if (localUpdateTypes.get(i).equals("category_update")) {
                    params.add(new BasicNameValuePair(categoryRequestParam, "1"));
                } else if (localUpdateTypes.get(i).equals("department_update")) {
                    params.add(new BasicNameValuePair(departmentRequestParam, "1"));
                } else {
                    // Any other type is sent as type[i], where i is its position in the whole
                    // list. ["zone_update", "wards", "category_update"] gives zone_request=1,
                    // type[1]=wards and category_request=1, so the numbering can skip indexes.
                    params.add(new BasicNameValuePair(String.format(localUpdateTypeFormat, i), localUpdateTypes.get(i)));                                        
                }
            }
        }
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);        
        String responseBody = apiClient.post(serverUrl + staticDataPath, primitiveParams).getBody();
        Logger.debug("localUpdate response " + responseBody);
        return HttpUtils.parse(responseBody, LocalUpdateResponse.class);

    }

    
    /**
     * Posts the stored auth token to the sign-out path. A reply that cannot be parsed is reported
     * as a failed SubmitResponse instead of an exception.
     */
    public SubmitResponse logout() throws ApiException {
        
        String responseBody = apiClient.post(serverUrl + signOutPath,                 
                new BasicNameValuePair(apiKeyParam, emptyApiKeyValue),
                new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()),
                new BasicNameValuePair(appIdParam, this.getApiKey()),
                new BasicNameValuePair(fromAppParam, fromAppValue),
                new BasicNameValuePair(packageNameParam, getPackageName())                               
                ).getBody();
        // Pre-built so that the catch below has an object to mark as failed. If HttpUtils.parse
        // throws, the method returns success false rather than propagating the error.
        SubmitResponse submitResponse = new SubmitResponse();
        try {
            submitResponse = HttpUtils.parse(responseBody, SubmitResponse.class);
        } catch (Exception e) {
            submitResponse.setSuccess(false);
        }
        return submitResponse;
    }
    


    /**
     * Reports a new issue. It posts the title, description, category ids, coordinates, address
     * details and device fields as an upload with the photo or video attached, then parses the
     * reply into an IdResult.
     */
    public IdResult postIssue(File photo, String title, String description, int catId,int subcatId, LatLng mapLocation, GeoLocationResult geoLocation, String address, boolean isVideoPost , String appVersion, String OsVersion, String deviceModel, String offlineCreatedAt, String manualAddress, String channelId,String rwaOfficeId, String statutaryAuthority, String assignedUserId, String zoneId, String zoneName, String wardId, String wardName) throws ApiException {        
        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));        
        params.add(new BasicNameValuePair(appIdParam, getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        params.add(new BasicNameValuePair(issueTitleParam, title));
        params.add(new BasicNameValuePair(issueDescriptionParam, description));
        params.add(new BasicNameValuePair(issueCatIdParam, Integer.toString(catId)));
        params.add(new BasicNameValuePair(issueSubcatIdParam, Integer.toString(subcatId)));        
        // A missing map location sends 0.0 for both coordinates instead of skipping the fields.
        params.add(new BasicNameValuePair(issueLatitudeParam, Double.toString(mapLocation == null ? 0.0 : mapLocation.latitude)));
        params.add(new BasicNameValuePair(issueLongitudeParam, Double.toString(mapLocation == null ? 0.0 : mapLocation.longitude)));
        // Concatenation turns the boolean into the text "true" or "false".
        params.add(new BasicNameValuePair(issueIsVideoPostParam, "" + isVideoPost));
        // The offline timestamp, channel, assigned user and statutary authority fields are each
        // added only when the argument is not null.
        if(offlineCreatedAt != null){
            params.add(new BasicNameValuePair(issueOfflineCreatedAtParam, offlineCreatedAt));
        }
        if(channelId != null){        
            params.add(new BasicNameValuePair(issueChannelIdParam, channelId));
        }
        // an empty office id falls back to the stored one
        if(rwaOfficeId != null && rwaOfficeId.equalsIgnoreCase("") && UMApp.getInstance().getPrefs().getRwaOfficeId() != null){
            params.add(new BasicNameValuePair(issueRwaOfficeIdParam, UMApp.getInstance().getPrefs().getRwaOfficeId()));
        } else if (rwaOfficeId != null && !rwaOfficeId.equalsIgnoreCase("")) {
            params.add(new BasicNameValuePair(issueRwaOfficeIdParam, rwaOfficeId));
        }
                
        if(assignedUserId != null){        
            params.add(new BasicNameValuePair(issueAssignedUserIdParam, assignedUserId));
        }
        
        if (statutaryAuthority != null) {            
            params.add(new BasicNameValuePair(issueStatutaryAuthorityParam, statutaryAuthority));
        }
        
        // With a geocoding result, the formatted address is sent along with each address part that
        // findComponent can locate. The plain address argument is then ignored.
        if (geoLocation != null) {
            String fullAddress = geoLocation.getFormattedAddress();
            // Each lookup scans the components of the first result only, so parts that appear only
            // in later results are not sent.
            String streetNumber = findComponent(geoLocation, "street_number");
            String route = findComponent(geoLocation, "route");
            String locality = findComponent(geoLocation, "locality");                        
            String administrative_area_level_1 = findComponent(geoLocation,"administrative_area_level_1");
            String administrative_area_level_2 = findComponent(geoLocation,"administrative_area_level_2");
            String administrative_area_level_3 = findComponent(geoLocation,"administrative_area_level_3");
            String postal_code = findComponent(geoLocation,"postal_code");
            String country = findComponent(geoLocation,"country");
            params.add(new BasicNameValuePair(issueAddressParam, fullAddress));
            if(streetNumber != null){                
                params.add(new BasicNameValuePair(issueStreetNumberParam, streetNumber));
            }
            if(route != null){
                params.add(new BasicNameValuePair(issueRouteParam, route));
            }
            if(locality != null){
                params.add(new BasicNameValuePair(issueLocalityParam, locality));
            }
            if(administrative_area_level_1 != null){
                params.add(new BasicNameValuePair(issueAdminArea1Param, administrative_area_level_1));
            }
            if(administrative_area_level_2 != null){
                params.add(new BasicNameValuePair(issueAdminArea2Param, administrative_area_level_2));
            }
            if(administrative_area_level_3 != null){
                params.add(new BasicNameValuePair(issueAdminArea3Param, administrative_area_level_3));
            }
            if(postal_code != null){            
                params.add(new BasicNameValuePair(issuePostalCodeParam, postal_code));
            }
            if (country != null) {
                params.add(new BasicNameValuePair(issueCountryParam, country));
            }
        }else{            
            // Without a geocoding result, the caller's address string is the only address field
            // sent.
            params.add(new BasicNameValuePair(issueAddressParam, address));
        }
        
        if(manualAddress != null){
            params.add(new BasicNameValuePair(issueManualAddressParam, manualAddress));
        }
         String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        
        params.add(new BasicNameValuePair(platformParam, platformId));
        params.add(new BasicNameValuePair(userAppVersionParam, appVersion));
        params.add(new BasicNameValuePair(userOsVersionParam, OsVersion));
        params.add(new BasicNameValuePair(userDeviceModelParam, deviceModel));
         BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
         // The file field name and the upload helper's boolean both follow isVideoPost. A video
         // goes up under issue[video], a photo under issue[image].
         String responseBody = apiClient.uploadFileWithMethod(serverUrl + issuesPath , photo , isVideoPost ? issueVideoParam : issueImageParam , postMethod ,  isVideoPost, primitiveParams).getBody();
         Logger.debug("Response " + responseBody);
         return HttpUtils.parse(responseBody, IdResult.class);
    }

    
    /**
     * Searches dynamic content around a location and parses the reply into a
     * SearchContentResponse. A nonzero radius switches the query from paged sorting to a nearby
     * search.
     */
    public SearchContentResponse searchDynamicContent(String type, Location mapLocation, int page , String topic,String subtopic ,  int radius , String searchTerm) throws ApiException {
        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));      
        
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
                
        params.add(new BasicNameValuePair(platformParam, platformId));
        
        // The search term is added only when it is neither null nor equal to "".
        if(searchTerm != null && !searchTerm.equals("")){
            params.add(new BasicNameValuePair(optionsSearchParam, searchTerm));
        }
        // With radius 5, the query carries options[radius]=5 and options[type]=nearby but no page
        // or sort. With radius 0, it carries page and, when type is set, options[sort].
        if(radius != 0) {
            params.add(new BasicNameValuePair(optionsRadiusParam,radius + ""));
            params.add(new BasicNameValuePair(optionsTypeParam, "nearby"));
        }else{        
            params.add(new BasicNameValuePair(pageParam, Integer.toString(page)));
            if (type != null) {
                params.add(new BasicNameValuePair(optionsSortParam, type));
            }
        }
        params.add(new BasicNameValuePair(optionsLatitudeParam, Double.toString(mapLocation == null ? 0.0 : mapLocation.getLatitude())));
        params.add(new BasicNameValuePair(optionsLongitudeParam, Double.toString(mapLocation == null ? 0.0 : mapLocation.getLongitude())));        
        // Topic and subtopic are sent under array-style keys, each holding a single value.
        if(subtopic != null) {
            params.add(new BasicNameValuePair("options[arrSubtopics][]",subtopic));
        }
        if(topic != null) {
            params.add(new BasicNameValuePair("options[arrTopics][]",topic));
        }
        
        String url = (this.serverUrl + dynamicContentsSearchPath);
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);                
        // Sent as a GET, so the fields are passed to apiClient.get instead of being posted.
        String responseBody = apiClient.get(url, primitiveParams).getBody();
        Logger.debug("Response searchDynamicContent " + responseBody);
        return HttpUtils.parse(responseBody, SearchContentResponse.class);
        
    }
    


   
    /**
     * Searches issues with any mix of filters and parses the reply into an IssueListResponse.
     * Optional filters are added only when present, and each list filter adds one repeated array
     * key per entry.
     */
    public IssueListResponse searchIssues(String searchType, String sortType , String statusType , List<Integer> department_ids , LatLng mapPoint, double radiusKm , String startDate , String endDate , List<Integer> category_ids ,List<Integer> subcategory_ids ,String keyword,int page, String showCitizenIssue , boolean newSearch , boolean showMap , List<String> zoneFilters, String mobile, String searchTerm) throws ApiException {
        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));        
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(pageParam, Integer.toString(page)));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        
        // A search type of "roadcheckingforms" is not sent as options[type]. Every other non-null
        // type is.
        if (searchType != null && !searchType.equals("roadcheckingforms")) {                
            params.add(new BasicNameValuePair(optionsTypeParam, searchType));
        }
        
        params.add(new BasicNameValuePair(optionsLatitudeParam, Double.toString(mapPoint == null ? 0.0 : mapPoint.latitude)));
        params.add(new BasicNameValuePair(optionsLongitudeParam, Double.toString(mapPoint == null ? 0.0 : mapPoint.longitude)));
        // The radius is written as a double, so 2 becomes "2.0".
        params.add(new BasicNameValuePair(optionsRadiusParam, radiusKm + ""));        
        if(showCitizenIssue != null) {
            params.add(new BasicNameValuePair(optionsShowCitizenIssueParam, showCitizenIssue));
        }
        if(statusType != null) {        
            params.add(new BasicNameValuePair(optionsStatusParam, statusType));
        }
        // Each id adds its own options[arrStatus][] pair. The ids [3, 8] give two pairs with the
        // same key.
        if(department_ids != null) {            
            for(int i=0; i<department_ids.size(); i++) {
                params.add(new BasicNameValuePair("options[arrStatus][]", department_ids.get(i).toString()));
            }
        }
        
        // searchTerm and mobile are skipped when null or empty, following TextUtils.isEmpty.
        if(!TextUtils.isEmpty(searchTerm)){
            params.add(new BasicNameValuePair(optionsSearchParam, searchTerm));
        }
        if(!TextUtils.isEmpty(mobile)){
            params.add(new BasicNameValuePair("options[search_mobile]", mobile));
        }
        
        if(startDate != null) {            
            params.add(new BasicNameValuePair(optionsStartDateParam, startDate));
        }
        if(endDate != null) {
            params.add(new BasicNameValuePair(optionsEndDateParam, endDate));
        }
        // show_map is sent only when true, as "true". When false, the field is left out entirely.
        if(showMap) {
            params.add(new BasicNameValuePair(showMapParam, showMap + ""));
        }        
                String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        
        params.add(new BasicNameValuePair(platformParam, platformId));
        
        // Category, subcategory and zone lists each add one array-key pair per entry. Null lists
        // add nothing.
        if(category_ids != null) {            
            for(int i=0; i<category_ids.size(); i++) {
                params.add(new BasicNameValuePair("options[cat_ids][]", category_ids.get(i).toString()));
            }
        }
        if(subcategory_ids != null) {            
            for(int i=0; i<subcategory_ids.size(); i++) {
                params.add(new BasicNameValuePair("options[subcat_ids][]", subcategory_ids.get(i).toString()));
            }
        }
        if(zoneFilters != null){        
            for(int i=0; i<zoneFilters.size(); i++) {
                params.add(new BasicNameValuePair("options[zones][]", zoneFilters.get(i).toString()));
            }
        }
        
        if(sortType != null) {                
            params.add(new BasicNameValuePair(optionsSortParam, sortType));
        }
        
       // Adds an options[search] pair after any one added from searchTerm, so when both are set
       // the query carries two values under that key.
       if (keyword != null) {
            params.add(new BasicNameValuePair(optionsSearchParam, keyword));
        }
        
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String url = (this.serverUrl + issuesSearchPath );
        String responseBody = apiClient.get(url, primitiveParams).getBody();        
        Logger.debug("Response searchIssues " + responseBody);
        return HttpUtils.parse(responseBody, IssueListResponse.class);
    }
    
    

    /**
     * Posts a comment on an issue and parses the reply into an ActionResponse. The optional status
     * code and feedback type ride along with the comment text.
     */
    public ActionResponse postComment(String issueId, String commentText,  boolean showMap, int statusCode , String feedbackType) throws ApiException {
        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(commentContentParam, commentText));
        params.add(new BasicNameValuePair(userDeviceTokenParam, UMApp.getInstance().getPrefs().getDeviceToken()));
        params.add(new BasicNameValuePair(platformParam, platformId));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        // A status code of 0 means no status_code field is sent. Any other value is sent as text.
        if (statusCode != 0) {
            params.add(new BasicNameValuePair("status_code", statusCode + ""));
        }
        if (feedbackType != null) {
            params.add(new BasicNameValuePair("comment[feedback_type]", feedbackType));
        }
        
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        // The issue id fills the comments path format, so id "42" posts to serverUrl +
        // "/issues/42/comments".
        String url = this.serverUrl + String.format(this.issueCommentsPath, issueId);
        ApiResponse apiResponse = apiClient.post(url, primitiveParams);
        Logger.debug("SendComment status_code " + statusCode + " Response " + apiResponse.getBody());
        
        return HttpUtils.parse(apiResponse.getBody(), ActionResponse.class);
    }


    /**
     * Same request as postComment, plus the checklist ids sent as one comment[checklist_ids]
     * value, so the caller passes them already joined into a single string.
     */
    public ActionResponse postCommentWithChecklist(String issueId, String commentText,  boolean showMap, int statusCode , String feedbackType, String checklistItems) throws ApiException {
        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(commentContentParam, commentText));
        params.add(new BasicNameValuePair(userDeviceTokenParam, UMApp.getInstance().getPrefs().getDeviceToken()));
        params.add(new BasicNameValuePair(platformParam, platformId));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        if (statusCode != 0) {
            params.add(new BasicNameValuePair("status_code", statusCode + ""));
        }
        if (feedbackType != null) {
            params.add(new BasicNameValuePair("comment[feedback_type]", feedbackType));
        }
        
        if(checklistItems != null){
            params.add(new BasicNameValuePair("comment[checklist_ids]", checklistItems));
        }
        
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String url = this.serverUrl + String.format(this.issueCommentsPath, issueId);
        ApiResponse apiResponse = apiClient.post(url, primitiveParams);
        Logger.debug("SendComment status_code " + statusCode + " Response " + apiResponse.getBody());
        
        return HttpUtils.parse(apiResponse.getBody(), ActionResponse.class);
    }
    
  /**
   * Posts a vote to /issues/{id}/vote with the stored token and app id only. The raw reply is
   * logged and parsed into a SubmitResponse.
   */
  public SubmitResponse voteOnIssue(String issueId) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));        
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String url = this.serverUrl + String.format(this.issueVotePath, issueId);
        ApiResponse apiResponse = apiClient.post(url, primitiveParams);        
        Logger.debug("Vote result  Response " + apiResponse.getBody());        
        return HttpUtils.parse(apiResponse.getBody(), SubmitResponse.class);
    }
    
    /**
     * Fetches one page of an issue's comments with the given sort. Issue "42" requests serverUrl +
     * "/issues/42/comments".
     */
    public CommentListResponse getIssueComments(int page,String id, String sort) throws ApiException {
        
        ApiResponse apiResponse = null;
             apiResponse = apiClient.get(this.serverUrl + this.issuesPath + String.format("/%s", id) + this.commentsPath, 
                    new BasicNameValuePair(this.apiKeyParam, emptyApiKeyValue),
                    new BasicNameValuePair(this.appIdParam, this.getApiKey()),
                    new BasicNameValuePair(this.authTokenParam, UMApp.getInstance().getPrefs().getToken()),
                    new BasicNameValuePair(this.userDeviceTokenParam, UMApp.getInstance().getPrefs().getDeviceToken()),
                    new BasicNameValuePair(this.platformParam, platformId),
                    new BasicNameValuePair(this.fromAppParam, fromAppValue),
                    new BasicNameValuePair(this.packageNameParam, getPackageName()),
                    new BasicNameValuePair(this.sortParam, sort),
                    new BasicNameValuePair(this.pageParam, Integer.toString(page)));
        
        String responseStr = apiResponse.getBody();
        
        return HttpUtils.parse(responseStr, CommentListResponse.class);
    }
    
    /**
     * Same comments URL as getIssueComments but with notification=true and no sort field.
     */
    public CommentListResponse getNotificationComments(String id, int page) throws ApiException {

        ApiResponse apiResponse = null;
        apiResponse = apiClient.get(this.serverUrl + this.issuesPath + String.format("/%s", id) + this.commentsPath,
                new BasicNameValuePair(this.apiKeyParam, emptyApiKeyValue),
                new BasicNameValuePair(this.appIdParam, this.getApiKey()),
                new BasicNameValuePair(this.authTokenParam, UMApp.getInstance().getPrefs().getToken()),
                new BasicNameValuePair(this.userDeviceTokenParam, UMApp.getInstance().getPrefs().getDeviceToken()),
                new BasicNameValuePair(this.platformParam, platformId),
                new BasicNameValuePair(this.fromAppParam, fromAppValue),
                new BasicNameValuePair(this.notificationParam, "true"),  
                new BasicNameValuePair(this.packageNameParam, getPackageName()),
                new BasicNameValuePair(this.pageParam, Integer.toString(page)));

        String responseStr = apiResponse.getBody();

        return HttpUtils.parse(responseStr, CommentListResponse.class);
        }
    

    /**
     * Updates the profile with a PUT to the auth path and parses the model ApiResponse. The
     * password and email are included only when non-empty, and the device token comes from stored
     * preferences.
     */
    public com.obmeno.citizen.model.ApiResponse updateProfile(String firstName, String lastName, File avatar, String password, String mobileNumber, String gender, String email, String deviceToken , String appVersion, String deviceModel, String OsVersion, String DeviceId) throws ApiException{
        
         List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
         params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
         params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
         params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));         
         params.add(new BasicNameValuePair(userFirstNameParam, firstName));
         params.add(new BasicNameValuePair(userLastNameParam, lastName));
         params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
         params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
         params.add(new BasicNameValuePair(userMobileNumberParam, mobileNumber));
         params.add(new BasicNameValuePair(userGenderParam, gender));
        
         // The password goes out twice, as the password and as its confirmation. An empty or null
         // password leaves both fields out, so the request does not change it.
         if (!TextUtils.isEmpty(password)) {
             params.add(new BasicNameValuePair(userPasswordParam, password));
             params.add(new BasicNameValuePair(userPasswordConfirmationParam, password));
        }
         if (!TextUtils.isEmpty(email)) {
             params.add(new BasicNameValuePair(userEmailParam, email));
        }
         String deviceTokenValue = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceTokenValue != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceTokenValue));
        }
        
         params.add(new BasicNameValuePair(platformParam, platformId));
        
         
         ApiResponse apiResponse = null;
         BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
         // With an avatar, the fields go as a PUT upload with the image under user[avatar].
         // Otherwise they go as a PUT form.
         if (avatar != null) {
             apiResponse = apiClient.uploadFileWithMethod(this.serverUrl + authPath, avatar, userAvatarParam, putMethod, false, primitiveParams);
        } else {
             apiResponse = apiClient.putForm(this.serverUrl + authPath, primitiveParams);
        }

         String responseStr = apiResponse.getBody();
         return HttpUtils.parse(responseStr, com.obmeno.citizen.model.ApiResponse.class);
        
    }

    
    /**
     * Fetches one page of the news feed path, optionally filtered by type and object type, and
     * parses the reply into a NotificationResponse.
     */
    public NotificationResponse getNotifications(int page,String type,String object_type) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));        
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        if(type!= null){
            params.add(new BasicNameValuePair(typeParam, type));
        }
        if(object_type != null){
            params.add(new BasicNameValuePair(objectTypeParam, object_type));
        }
        params.add(new BasicNameValuePair(pageParam, Integer.toString(page)));
        
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
                
        params.add(new BasicNameValuePair(platformParam, platformId));
        
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        
        ApiResponse apiResponse = apiClient.get(this.serverUrl + newsFeedsPath, primitiveParams);        
        String responseStr = apiResponse.getBody();
        return HttpUtils.parse(responseStr, NotificationResponse.class);
    }

    /**
     * Fetches one news feed item at /newsfeeds/{id} and parses the reply into a SubmitResponse.
     */
    public SubmitResponse getNewsFeedItem(String id) throws ApiException {
        ApiResponse apiResponse = null;
        apiResponse = apiClient.get(this.serverUrl + this.newsFeedsPath + String.format("/%s", id),
                new BasicNameValuePair(this.apiKeyParam, emptyApiKeyValue),
                new BasicNameValuePair(this.appIdParam, this.getApiKey()),
                new BasicNameValuePair(this.authTokenParam, UMApp.getInstance().getPrefs().getToken()),
                new BasicNameValuePair(this.userDeviceTokenParam, UMApp.getInstance().getPrefs().getDeviceToken()),
                new BasicNameValuePair(this.platformParam, platformId),
                new BasicNameValuePair(this.fromAppParam, fromAppValue));
        String responseStr = apiResponse.getBody();
        return HttpUtils.parse(responseStr, SubmitResponse.class);
    }

    /**
     * Fetches /issues/{id}, passing notification_id when given, and parses the reply into an
     * IdResult.
     */
    public IdResult getIssueNotifications(String id, String notificationId) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(userDeviceTokenParam, UMApp.getInstance().getPrefs().getDeviceToken()));
        params.add(new BasicNameValuePair(platformParam, platformId));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
                
        if (notificationId != null) {
            params.add(new BasicNameValuePair(notificationIdParam, notificationId));
        }
        
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String url = this.serverUrl + this.issuesPath + String.format("/%s", id);
        ApiResponse apiResponse = apiClient.get(url, primitiveParams);
        String responseStr = apiResponse.getBody();
        IdResult apiResponse2 = HttpUtils.parse(responseStr, IdResult.class);
        return apiResponse2;
    }
    
    /**
     * Posts to /issues/{id}/delete with the shared fields and parses the reply into an IdResult.
     * No DELETE method is used here.
     */
    public IdResult deleteIssue(String id) throws ApiException {
        
        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
                
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }

        params.add(new BasicNameValuePair(platformParam, platformId));
        
        
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.post(this.serverUrl + this.issuesPath + "/" + id + "/delete",primitiveParams).getBody();        
        Logger.debug("Delete issue Response " + responseBody);                               
        return HttpUtils.parse(responseBody, IdResult.class);
    }

    /**
     * Formats deleteCommentPath with the issue id and then the comment id, sends it through
     * apiClient.delete, and parses the reply into an ActionResponse.
     */
    public ActionResponse postIssueComment(String issueId, String commentId) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(platformParam, platformId));
        String path = String.format(deleteCommentPath, issueId, commentId);
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse = apiClient.delete(this.serverUrl + path, primitiveParams);
        return HttpUtils.parse(apiResponse.getBody(), ActionResponse.class);
    }
    
    /**
     * Posts to /newsfeeds/{id}/delete with the shared fields and parses the reply into a
     * SubmitResponse.
     */
    public SubmitResponse deleteNotification(String id) throws ApiException {
                        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
                
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }

        params.add(new BasicNameValuePair(platformParam, platformId));
                
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        
        ApiResponse apiResponse = apiClient.post(this.serverUrl + this.newsFeedsPath + "/" + id +"/delete",primitiveParams);        
        String responseStr = apiResponse.getBody();        
        return HttpUtils.parse(responseStr, SubmitResponse.class);
    }

    
   /**
    * Posts only the imei to the congestion URL and parses the reply into a VehicleByImeiResult.
    */
   public VehicleByImeiResult getVehicleByImei(String imei) throws ApiException {                

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("imei", imei));
        

        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
                
        String responseStr = apiClient.post(congestionUrl, primitiveParams).getBody();
        return HttpUtils.parse(responseStr, VehicleByImeiResult.class);
    }

    /**
     * Requests the cab count from the chosen server, 1 for suvCountUrl1 and 2 for suvCountUrl2,
     * with no fields, and parses a CabCountResponse.
     */
    public CabCountResponse getCabAvailability(int server) throws ApiException {
        String url = server == 1 ? suvCountUrl1 : server == 2 ? suvCountUrl2 : null;
        return HttpUtils.parse(apiClient.get(url, (BasicNameValuePair[]) null).getBody(), CabCountResponse.class);
    }

    /**
     * Asks the parking service for parking near a point. The request JSON is encrypted, and the
     * reply is decrypted and then decoded back to JSON before parsing.
     */
    public ParkingResponse getParkingInfo(String latitude, String longitude) throws ApiException {
        // A null latitude or the text "0.0" blanks both coordinates, clearing the longitude as
        // well. Latitude "0.0" with longitude "72.5" sends "Latitude":"" and "Longitude":"".
        if (latitude == null || latitude.equals("0.0")) {
            latitude = "";
            longitude = "";
        }
        String requestString = "{\"MethodName\":\"GetParkingByLocation\",\"Parameter\":[{\"ParkingCount\":\"0\",\"Vehicle_Type\":\"0\",\"Latitude\":\""
                + latitude + "\",\"Longitude\":\"" + longitude + "\"}]}";
        Logger.debug("requestString " + requestString);
        // The JSON text goes through UMApp.encrypt and is then sent as the single ReqStr field.
        String encodedRequest = UMApp.getInstance().encrypt(requestString);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("ReqStr", encodedRequest));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.get(parkingUrl, primitiveParams).getBody();
        Logger.debug("Response getParkingInfo " + responseBody);
        String decompressedResponse = null;
        try {
            // The reply is decrypted with UMApp.decrypt first and decoded with decodeGzipBase64
            // second, in that order. If either step throws IOException, decompressedResponse keeps
            // its null value when it is parsed.
            String decryptedResponse = UMApp.getInstance().decrypt(responseBody);
            Logger.debug("Response decryptResponse " + decryptedResponse);
            decompressedResponse = UMApp.getInstance().decodeGzipBase64(decryptedResponse);
            Logger.debug("Response decompressResponse " + decompressedResponse);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return HttpUtils.parse(decompressedResponse, ParkingResponse.class);
        }
        return HttpUtils.parse(decompressedResponse, ParkingResponse.class);
    }

    /**
     * Fetches current weather from the weather service with the query sent as the id field and
     * parses a WeatherResponse.
     */
    public WeatherResponse getWeather(String appId, String query, String units) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("id", query));
        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("units", units));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.get(weatherUrl, primitiveParams).getBody();
        Logger.debug("WeatherResult " + responseBody);
        // The raw body is saved under "weather_response" before it is parsed, so it stays cached
        // even when parsing fails. commit writes synchronously on the calling thread.
        UMApp.getInstance().getPrefs().getSharedPreferences().edit().putString("weather_response", responseBody).commit();
        return HttpUtils.parse(responseBody, WeatherResponse.class);
    }

    /**
     * Posts general feedback with contact details and department names and ids to the feedbacks
     * path, then parses a SubmitResponse.
     */
    public SubmitResponse sendFeedback(String content, String email, String mobile, String departmentId, String subDepartmentId, String departmentName, String subDepartmentName) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        params.add(new BasicNameValuePair(platformParam, platformId));
        params.add(new BasicNameValuePair(contentParam, content));
        params.add(new BasicNameValuePair(emailParam, email));
        params.add(new BasicNameValuePair(mobilePhoneParam, mobile));
        params.add(new BasicNameValuePair("department_id", departmentId));
        params.add(new BasicNameValuePair("sub_department_id", subDepartmentId));
        params.add(new BasicNameValuePair("department_name", departmentName));
        params.add(new BasicNameValuePair("sub_department_name", subDepartmentName));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.post(serverUrl + feedbacksPath, primitiveParams).getBody(), SubmitResponse.class);
    }

    /**
     * Fetches the news alert feed, converts its XML to JSON with org.json's XML.toJSONObject and
     * parses a GoogleNewsResponse. It returns null when neither the normal parse nor the
     * single-entry fallback succeeds.
     */
    public GoogleNewsResponse getGoogleNews() throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.get(googleNewsUrl, primitiveParams).getBody();
        Logger.debug("GoogleNewsResponse " + responseBody);
        GoogleNewsResponse newsResponse = null;
        JSONObject json = null;
        try {
            json = XML.toJSONObject(responseBody);
            newsResponse = HttpUtils.parse(json.toString(), GoogleNewsResponse.class);
        } catch (Exception e) {
            // fall back to mapping a single entry by hand
            if (json != null && json.has("feed")) {
                try {
                    JSONObject feedJson = json.getJSONObject("feed");
                    if (feedJson.has("entry")) {
                        // XML.toJSONObject turns a lone entry element into a JSONObject and
                        // repeated entries into a JSONArray. This branch handles the first case.
                        // For an array, getJSONObject throws JSONException, which the inner catch
                        // absorbs, so null is returned.
                        JSONObject entryJson = feedJson.getJSONObject("entry");
                        newsResponse = new GoogleNewsResponse();
                        GoogleNewsFeed feed = new GoogleNewsFeed();
                        GoogleNewsEntry entry = new GoogleNewsEntry();
                        // An element that has both attributes and text comes out of
                        // XML.toJSONObject with the text under "content". That is why title and
                        // content read the type attribute and the "content" key.
                        JSONObject titleJson = entryJson.getJSONObject("title");
                        entry.setTitle(titleJson.optString("type", ""), titleJson.optString("content", ""));
                        // getString and getJSONObject throw when published, updated, title or
                        // content is missing. In that case no response is built and the method
                        // returns null.
                        entry.setPubDate(entryJson.getString("published"));
                        if (entryJson.has("link")) {
                            JSONObject linkJson = entryJson.getJSONObject("link");
                            if (linkJson != null) {
                                entry.setLink(linkJson.optString("href", ""));
                            }
                        }
                        JSONObject contentJson = entryJson.getJSONObject("content");
                        entry.setContent(contentJson.optString("type", ""), contentJson.optString("content", ""));
                        entry.setUpdated(entryJson.getString("updated"));
                        List<GoogleNewsEntry> entries = new ArrayList<GoogleNewsEntry>();
                        entries.add(entry);
                        feed.setEntries(entries);
                        newsResponse.setFeed(feed);
                        return newsResponse;
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return newsResponse;
    }

    /**
     * Returns the name of the first address component of the first geocoding result whose types
     * include the given type. It returns null when there are no results or no component matches.
     */
    private String findComponent(GeoLocationResult geoLocation, String type) {
        List<GeoResult> results = geoLocation.getResults();
        if (results != null && results.size() > 0) {
            for (AddressComponent component : results.get(0).getAddressComponents()) {
                if (component.getTypes().contains(type)) {
                    return component.getName();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Posts an rwa office id and code to the verify path built from resolveServerUrl(),
     * re-normalizing serverUrl first, and parses the model ApiResponse. The code goes under
     * emptyKeyParam.
     */
    public com.obmeno.citizen.model.ApiResponse verifyRwaCode(String rwaOfficeId, String code) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        params.add(new BasicNameValuePair(rwaOfficeIdParam, rwaOfficeId));
        params.add(new BasicNameValuePair(emptyKeyParam, code));
        params.add(new BasicNameValuePair(platformParam, platformId));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.post(resolveServerUrl() + verifyRwaCodePath, primitiveParams).getBody(), com.obmeno.citizen.model.ApiResponse.class);
    }

    /**
     * Fetches departments with the stored token and device token and parses a DepartmentResponse.
     */
    public DepartmentResponse getDepartments() throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(userDeviceTokenParam, UMApp.getInstance().getPrefs().getDeviceToken()));
        params.add(new BasicNameValuePair(platformParam, platformId));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse = apiClient.get(serverUrl + departmentsPath, primitiveParams);
        apiResponse.getBody();
        return HttpUtils.parse(apiResponse.getBody(), DepartmentResponse.class);
    }

    /**
     * Fetches who serves a location for a department, joining the path to resolveServerUrl(), and
     * parses a WhoServeYouResponse.
     */
    public WhoServeYouResponse getWhoServeYou(String department, String subDepartment, double latitude, double longitude) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        params.add(new BasicNameValuePair(latitudeParam, String.valueOf(latitude)));
        params.add(new BasicNameValuePair(longitudeParam, String.valueOf(longitude)));
        // A department with no subdepartment sends the department, and a non-empty subdepartment
        // is sent in its place. Department "5" with subdepartment "" sends 5, and with "7" sends
        // 7. A null department sends no department field, even when a subdepartment is set.
        if (department != null && (subDepartment == null || subDepartment.isEmpty())) {
            params.add(new BasicNameValuePair("department", String.valueOf(department)));
        } else if (department != null) {
            params.add(new BasicNameValuePair("department", String.valueOf(subDepartment)));
        }
        params.add(new BasicNameValuePair(platformParam, platformId));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.get(resolveServerUrl() + whoServeYouPath, primitiveParams).getBody(), WhoServeYouResponse.class);
    }

    /**
     * Reads the web_api_key string resource through UMApp's resources. This is the value sent as
     * app_id.
     */
    public String getApiKey() {
        return UMApp.getInstance().getResources().getString(com.obmeno.sanand.R.string.web_api_key);
    }

    /**
     * Same stored token that several methods read inline from AppPreferences.
     */
    private String getAuthToken() {
        return UMApp.getInstance().getPrefs().getToken();
    }

    public String getPackageName() {
        return UMApp.getInstance().getPackageName();
    }

    /**
     * Runs the new issue search with type, point, page and search text and parses a
     * NewSearchResponse. Both searchTerm and keyword can add an options[search] pair.
     */
    public NewSearchResponse newSearchIssues(String type, LatLng mapPoint, String keyword, int page, String searchTerm) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(pageParam, Integer.toString(page)));
        params.add(new BasicNameValuePair(optionsTypeParam, type));
        params.add(new BasicNameValuePair(optionsLatitudeParam, Double.toString(mapPoint == null ? 0.0 : mapPoint.latitude)));
        params.add(new BasicNameValuePair(optionsLongitudeParam, Double.toString(mapPoint == null ? 0.0 : mapPoint.longitude)));
        if (!TextUtils.isEmpty(searchTerm)) {
            params.add(new BasicNameValuePair(optionsSearchParam, searchTerm));
        }
        if (keyword != null) {
            params.add(new BasicNameValuePair(optionsSearchParam, keyword));
        }
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String url = this.serverUrl + newIssuesSearchPath;
        String responseBody = apiClient.get(url, primitiveParams).getBody();
        Logger.debug("Response searchIssues " + responseBody);
        return HttpUtils.parse(responseBody, NewSearchResponse.class);
    }

    /**
     * Fetches issue details through the formatted details path, adding notification_id when given,
     * and parses an IssueDetailResponse.
     */
    public IssueDetailResponse getIssueDetails(String issueId, String notificationId) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        if (notificationId != null) {
            params.add(new BasicNameValuePair(notificationIdParam, notificationId));
        }
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.get(this.serverUrl + String.format(issueDetailsPath, issueId), primitiveParams).getBody();
        Logger.debug("Response searchIssues " + responseBody);
        return HttpUtils.parse(responseBody, IssueDetailResponse.class);
    }

    /**
     * Fetches an issue's votes through the formatted votes path and parses a VoteListResponse.
     */
    public VoteListResponse getIssueVotes(String issueId) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.get(this.serverUrl + String.format(issueVotesPath, issueId), primitiveParams).getBody();
        Logger.debug("Response searchIssues " + responseBody);
        return HttpUtils.parse(responseBody, VoteListResponse.class);
    }

    /**
     * Posts Swachh feedback with one id, title and answer triple per question, then parses a
     * SubmitResponse. questions must not be null, since its size is read.
     */
    public SubmitResponse sendSwachhFeedback(String name, String mobile, String email, String comment, List<SwachhQuestions> questions) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(swachtaMobileParam, mobile));
        params.add(new BasicNameValuePair(swachtaEmailParam, email));
        params.add(new BasicNameValuePair(swachtaNameParam, name));
        // The index i fills all three formats, so the first question goes out as
        // swachta_feedback[answers][0][id], [title] and [answer].
        for (int i = 0; i < questions.size(); i++) {
            params.add(new BasicNameValuePair(String.format(swachtaAnswerIdFormat, i), questions.get(i).get_id()));
            params.add(new BasicNameValuePair(String.format(swachtaAnswerTitleFormat, i), questions.get(i).getTitle()));
            params.add(new BasicNameValuePair(String.format(swachtaAnswerFormat, i), questions.get(i).getFinalanswer()));
        }
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse = apiClient.post(this.serverUrl + swachtaFeedbackPath, primitiveParams);
        Logger.debug("Send Swachh feedback status_code  Response " + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubmitResponse.class);
    }

    /**
     * Uploads a drainage request with its photo under drainage_request[photo] and parses a
     * SubmitResponse.
     */
    public SubmitResponse sendDrainageRequest(File photo, String name, String middleName, String address, String mobile, String requestDate, String sitePlan) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(drainageNameParam, name));
        params.add(new BasicNameValuePair(drainageMiddleNameParam, middleName));
        params.add(new BasicNameValuePair(drainageAddressParam, address));
        params.add(new BasicNameValuePair(drainageMobileParam, mobile));
        params.add(new BasicNameValuePair(drainageRequestDateParam, requestDate));
        params.add(new BasicNameValuePair(drainageSitePlanParam, sitePlan));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.uploadFileWithMethod(serverUrl + drainageRequestPath, photo, drainagePhotoParam, postMethod, false, primitiveParams).getBody();
        Logger.debug("Response " + responseBody);
        return HttpUtils.parse(responseBody, SubmitResponse.class);
    }

    /**
     * Looks up the ward for a location at the geo ward service and parses a WardLookupResponse.
     * Without a location, only the fixed fields are sent.
     */
    public WardLookupResponse findWard(Location location) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair("app_master_id", ""));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        if (location != null) {
            params.add(new BasicNameValuePair(latitudeParam, "" + location.getLatitude()));
            params.add(new BasicNameValuePair(longitudeParam, "" + location.getLongitude()));
        }
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.get(geoWardFindUrl, primitiveParams).getBody(), WardLookupResponse.class);
    }

    /**
     * Fetches statutary officers for one authority with a GET and parses an OfficerListResponse.
     */
    public OfficerListResponse getStatutaryOfficers(String statutaryAuthority) throws ApiException {
        return HttpUtils.parse(apiClient.get(serverUrl + statutaryOfficersPath,
                new BasicNameValuePair(apiKeyParam, emptyApiKeyValue),
                new BasicNameValuePair(appIdParam, this.getApiKey()),
                new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()),
                new BasicNameValuePair(fromAppParam, fromAppValue),
                new BasicNameValuePair(statutaryAuthorityParam, statutaryAuthority)).getBody(), OfficerListResponse.class);
    }

    /**
     * Fetches one page of welfare schemes and parses a SchemesResponse.
     */
    public SchemesResponse getWelfareSchemes(int page) throws ApiException {
        return HttpUtils.parse(apiClient.get(serverUrl + welfareSchemesPath,
                new BasicNameValuePair(apiKeyParam, emptyApiKeyValue),
                new BasicNameValuePair(appIdParam, this.getApiKey()),
                new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()),
                new BasicNameValuePair(fromAppParam, fromAppValue),
                new BasicNameValuePair(pageParam, Integer.toString(page))).getBody(), SchemesResponse.class);
    }

    /**
     * Uploads feedback with a photo under feedback[photo] to the feedbacks path and parses a
     * SubmitResponse.
     */
    public SubmitResponse sendFeedbackWithPhoto(String userName, String content, String mobile, String area, String feedbackType, File photo) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        params.add(new BasicNameValuePair(platformParam, platformId));
        params.add(new BasicNameValuePair(feedbackTypeParam, feedbackType));
        params.add(new BasicNameValuePair(feedbackAreaParam, area));
        params.add(new BasicNameValuePair(feedbackContentParam, content));
        params.add(new BasicNameValuePair(feedbackMobilePhoneParam, mobile));
        params.add(new BasicNameValuePair(feedbackUserNameParam, userName));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.uploadFileWithMethod(serverUrl + feedbacksPath, photo, feedbackPhotoParam, postMethod, false, primitiveParams).getBody(), SubmitResponse.class);
    }

    /**
     * Reads the zone list as text and maps it with Gson directly, not through HttpUtils.parse. The
     * wards, vehicles, vehicle and route calls below do the same.
     */
    public ISWMZoneList getIswmZones() throws ApiException {
        String responseBody = apiClient.getText(zoneListUrl, "");
        return new Gson().fromJson(responseBody, ISWMZoneList.class);
    }

    /**
     * The zone id is appended straight to the parent regions URL, so zone "12" requests
     * .../regions/parent/12.
     */
    public ISWMWardList getIswmWards(String zoneId) throws ApiException {
        String responseBody = apiClient.getText(regionsParentUrl + zoneId, "");
        return new Gson().fromJson(responseBody, ISWMWardList.class);
    }

    public ISWMVehiclesList getIswmVehicles(String regionId) throws ApiException {
        String responseBody = apiClient.getText(regionVehiclesUrl + regionId, "");
        return new Gson().fromJson(responseBody, ISWMVehiclesList.class);
    }

    public IswmVehicleResponse getIswmVehicle(String vehicleId) throws ApiException {
        String responseBody = apiClient.getText(vehiclesUrl + vehicleId, "");
        return new Gson().fromJson(responseBody, IswmVehicleResponse.class);
    }

    /**
     * Sends {"current_location": value} as a JSON body and maps the reply with Gson.
     */
    public IswmLocationResponse findIswmLocation(String currentLocation) throws ApiException {
        JSONObject json = new JSONObject();
        try {
            json.put(currentLocationParam, currentLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String responseBody = apiClient.postJson(findLocationUrl, json.toString());
        return new Gson().fromJson(responseBody, IswmLocationResponse.class);
    }

    /**
     * Posts a route subscription with location, route id and title, then parses a
     * SubscribeResponse.
     */
    public SubscribeResponse subscribeRoute(String latitude, String longitude, String routeId, String title) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(latitudeParam, latitude));
        params.add(new BasicNameValuePair(longitudeParam, longitude));
        params.add(new BasicNameValuePair(routeIdParam, routeId));
        params.add(new BasicNameValuePair(titleParam, title));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse = apiClient.post(serverUrl + subscribeRoutePath, primitiveParams);
        Logger.debug("Subscribe iswm route  Response " + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubscribeResponse.class);
    }

    /**
     * Fetches the subscribed routes with a GET and parses a SubscribedRoutesResponse.
     */
    public SubscribedRoutesResponse getSubscribedRoutes() throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse = apiClient.get(serverUrl + fetchSubscribedRoutesPath, primitiveParams);
        Logger.debug("Subscribe iswm route  Response " + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubscribedRoutesResponse.class);
    }

    /**
     * Sends a participation entry. It posts a plain form when a short film link is given and
     * otherwise uploads the audio file, then parses a ParticipateResponse.
     */
    public ParticipateResponse participate(String name, String gender, String age, String address, String city, String profession, String contactNumber, String audioDescription, String shortFilmUrl, String shortFilmDescription, String audioPath) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(participateName, name));
        params.add(new BasicNameValuePair(participateGender, gender));
        params.add(new BasicNameValuePair(participateAge, age));
        params.add(new BasicNameValuePair(participateAddress, address));
        params.add(new BasicNameValuePair(participateCity, city));
        params.add(new BasicNameValuePair(participateProfession, profession));
        params.add(new BasicNameValuePair(participateContactNumber, contactNumber));
        params.add(new BasicNameValuePair(participateAudioDescription, audioDescription));
        params.add(new BasicNameValuePair(participateShortFilmUrl, shortFilmUrl));
        params.add(new BasicNameValuePair(participateShortFilmDescription, shortFilmDescription));
        Log.d("mytag", "List Paremeters : " + params.size());
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        // shortFilmUrl must not be null, because isEmpty is called on it. audio stays null when
        // audioPath is null.
        File audio = audioPath != null ? new File(audioPath) : null;
        ApiResponse apiResponse;
        // a film link is sent as a form, otherwise the audio file is uploaded
        if (!shortFilmUrl.isEmpty()) {
            apiResponse = apiClient.post(serverUrl + participatePath, primitiveParams);
        } else {
            // The audio goes up under participate[audio], and this upload passes true as its
            // boolean, where the other uploads in this class pass false.
            apiResponse = apiClient.uploadFileWithMethod(serverUrl + participatePath, audio, participateAudio, postMethod, true, primitiveParams);
        }
        apiResponse.getBody();
        return HttpUtils.parse(apiResponse.getBody(), ParticipateResponse.class);
    }

    public IswmRouteResponse getIswmRoute(String routeId) throws ApiException {
        String responseBody = apiClient.getText(routesUrl + routeId, "");
        return new Gson().fromJson(responseBody, IswmRouteResponse.class);
    }

    /**
     * Unsubscribes a route with a GET carrying route_id and parses a SubmitResponse.
     */
    public SubmitResponse unsubscribeRoute(String routeId) throws ApiException {
        return HttpUtils.parse(apiClient.get(serverUrl + unsubscribeRoutePath,
                new BasicNameValuePair(apiKeyParam, emptyApiKeyValue),
                new BasicNameValuePair(appIdParam, this.getApiKey()),
                new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()),
                new BasicNameValuePair(fromAppParam, fromAppValue),
                new BasicNameValuePair(routeIdParam, routeId)).getBody(), SubmitResponse.class);
    }

    /**
     * Posts the JSON follow-up body to the covid service and returns the reply text. When
     * ApiException is thrown, it returns "" after printing the trace. String.format with no
     * arguments returns the path as written.
     */
    public String sendPositiveCaseFollowup(JSONObject json) throws ApiException, JSONException {
        try {
            return apiClient.postJson(covidApiUrl + String.format(positiveCaseFollowupPath), json.toString());
        } catch (ApiException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Posts a volunteer request under the drainage_request keys to the save request path and
     * parses the model ApiResponse.
     */
    public com.obmeno.citizen.model.ApiResponse sendVolunteerRequest(String name, String middleName, String address, String mobile, String requestType, String zoneId, String zoneName, String wardId, String wardName, ArrayList<String> volunteerFor, String gender) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(drainageNameParam, name));
        params.add(new BasicNameValuePair(drainageMiddleNameParam, middleName));
        params.add(new BasicNameValuePair(drainageAddressParam, address));
        params.add(new BasicNameValuePair(drainageMobileParam, mobile));
        params.add(new BasicNameValuePair(drainageRequestTypeParam, requestType));
        params.add(new BasicNameValuePair(drainageZoneIdParam, zoneId));
        params.add(new BasicNameValuePair(drainageZoneNameParam, zoneName));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(drainageWardIdParam, wardId));
        params.add(new BasicNameValuePair(drainageWardNameParam, wardName));
        // Each volunteer entry is indexed, so ["a", "b"] gives
        // drainage_request[volunteer_for][0]=a and drainage_request[volunteer_for][1]=b.
        if (volunteerFor != null) {
            for (int i = 0; i < volunteerFor.size(); i++) {
                params.add(new BasicNameValuePair(drainageVolunteerForParam + "[" + i + "]", volunteerFor.get(i)));
            }
        }
        params.add(new BasicNameValuePair(drainageGenderParam, gender));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.post(serverUrl + saveRequestPath, primitiveParams).getBody();
        Logger.debug("checkUpgrade response " + responseBody);
        return HttpUtils.parse(responseBody, com.obmeno.citizen.model.ApiResponse.class);
    }

    /**
     * Sends the payment fields as a GET to payTaxUrl, logs the reply and parses a SubmitResponse.
     */
    public SubmitResponse payTax(String coprId, String requestId, String customerRefNo, String amount, String version, String type, String currency, String returnUrl, String prePopulatedInfo, String reserveField1, String reserveField2, String reserveField3, String reserveField4, String reserveField5, String bankReferenceNumber, String fromSenderIp) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(coprIdParam, coprId));
        params.add(new BasicNameValuePair(requestIdParam, requestId));
        params.add(new BasicNameValuePair(customerRefNoParam, customerRefNo));
        params.add(new BasicNameValuePair(amountParam, amount));
        params.add(new BasicNameValuePair(versionParam, version));
        params.add(new BasicNameValuePair(typeParam, type));
        params.add(new BasicNameValuePair(currencyParam, currency));
        params.add(new BasicNameValuePair(returnUrlParam, returnUrl));
        params.add(new BasicNameValuePair(prePopulatedInfoParam, prePopulatedInfo));
        params.add(new BasicNameValuePair(reserveField1Param, reserveField1));
        params.add(new BasicNameValuePair(reserveField2Param, reserveField2));
        params.add(new BasicNameValuePair(reserveField3Param, reserveField3));
        params.add(new BasicNameValuePair(reserveField4Param, reserveField4));
        params.add(new BasicNameValuePair(reserveField5Param, reserveField5));
        params.add(new BasicNameValuePair(bankReferenceNumberParam, bankReferenceNumber));
        params.add(new BasicNameValuePair(fromSenderIpParam, fromSenderIp));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.get(payTaxUrl, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        String responseBody = apiResponse.getBody();
        Log.e("pay tax response", responseBody);
        return HttpUtils.parse(responseBody, SubmitResponse.class);
    }

    /**
     * Reads open water items by partner and type. Values are quoted, so partner ABC is sent as
     * IV_PARTNER='ABC', and the reply is parsed into a WaterOpenItemsResponse.
     */
    public WaterOpenItemsResponse getWaterOpenItems(String partner, String type, String format) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(ivPartnerParam, "'" + partner + "'"));
        params.add(new BasicNameValuePair(ivTypeParam, "'" + type + "'"));
        params.add(new BasicNameValuePair(formatParam, format));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.getOData(mpSapBaseUrl + openItemsMethod, primitiveParams).getBody();
        Log.e("addProperty", String.valueOf(responseBody));
        return HttpUtils.parse(responseBody, WaterOpenItemsResponse.class);
    }

    /**
     * Posts the water user, address and name to the addwaterSet method and returns the raw reply
     * text without parsing.
     */
    public String addWaterConnection(String value, String waterUser, String address, String name) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(waterEmptyKeyParam, value));
        params.add(new BasicNameValuePair(waterUserKey, waterUser));
        params.add(new BasicNameValuePair(addressKey, address));
        params.add(new BasicNameValuePair(nameKey, name));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.post(mpSapBaseUrl + addWaterSetMethod, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        String responseBody = apiResponse.getBody();
        Log.e("addWater", String.valueOf(responseBody));
        return responseBody;
    }

    /**
     * Reads water connections linked to a mobile id, sent quoted as IV_MOBID, and returns the raw
     * reply text.
     */
    public String getLinkedWaterConnections(String mobileId) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(ivMobIdParam, "'" + mobileId + "'"));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.getOData(mpSapBaseUrl + mobDetailsMethod, primitiveParams).getBody();
        Log.e("linked water connection", String.valueOf(responseBody));
        return responseBody;
    }

    /**
     * Reads water advice for an amount and business partner, both quoted, with $format=json, and
     * parses a WaterAdviceResponse.
     */
    public WaterAdviceResponse getWaterAdvice(String amount, String businessPartner) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(ivAmountParam, "'" + amount + "'"));
        params.add(new BasicNameValuePair(ivBPartnerParam, "'" + businessPartner + "'"));
        params.add(new BasicNameValuePair(formatParam, "json"));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.getOData(mpSapBaseUrl + waterAdviceMethod, primitiveParams).getBody();
        Log.e("linked water connection", String.valueOf(responseBody));
        return HttpUtils.parse(responseBody, WaterAdviceResponse.class);
    }

    /**
     * Posts the JSON emergency body to the covid service and returns the reply text. It returns ""
     * when ApiException is thrown.
     */
    public String sendEmergencyHelp(JSONObject json) throws ApiException, JSONException {
        try {
            return apiClient.postJson(covidApiUrl + String.format(emergencyHelpPath), json.toString());
        } catch (ApiException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Fetches one page of elected members, optionally filtered by search text and zones, and
     * parses an ElectedMembersResponse.
     */
    public ElectedMembersResponse getElectedMembers(int page, List<String> zones, String searchTerm) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        params.add(new BasicNameValuePair(pageParam, Integer.toString(page)));
        params.add(new BasicNameValuePair(platformParam, platformId));
        if (searchTerm != null) {
            params.add(new BasicNameValuePair(optionsSearchParam, searchTerm));
        }
        // Each zone adds its own options[zones][] pair.
        if (zones != null) {
            for (int i = 0; i < zones.size(); i++) {
                params.add(new BasicNameValuePair("options[zones][]", zones.get(i)));
            }
        }
        String url = this.serverUrl + electedMembersPath;
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.get(url, primitiveParams).getBody();
        Logger.debug("Response searchDynamicContent " + responseBody);
        return HttpUtils.parse(responseBody, ElectedMembersResponse.class);
    }

    /**
     * Posts the ivrs and agency fields through postQuery to the census query URL and returns the
     * raw reply text.
     */
    public String getBillDetail(String ivrs, String agency) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(ivrsKey, ivrs));
        params.add(new BasicNameValuePair(agencyKey, agency));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.postQuery(censusServerUrl + censusQueryPath, primitiveParams).getBody();
        Log.e("bill detail", String.valueOf(responseBody));
        return responseBody;
    }

    /**
     * Fetches one grocery order by its int id with no fields and returns the raw reply text.
     */
    public String getGroceryOrder(int orderId) {
        ApiResponse apiResponse = null;
        try {
            apiResponse = apiClient.get(groceryBaseUrl + String.format(orderByIdFormat, orderId), (BasicNameValuePair[]) null);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        String responseBody = apiResponse.getBody();
        Log.e("groceryDetail response", responseBody);
        return responseBody;
    }

    /**
     * Posts the JSON body to the customer lookup path and parses a GroceryCustomerResponse.
     */
    public GroceryCustomerResponse getGroceryCustomer(JSONObject json) {
        String responseBody;
        try {
            responseBody = apiClient.postJson(groceryBaseUrl + customerByMobilePath, json.toString());
        } catch (ApiException e) {
            e.printStackTrace();
            responseBody = null;
        }
        Log.e("create request", responseBody);
        return HttpUtils.parse(responseBody, GroceryCustomerResponse.class);
    }

    /**
     * Deletes a grocery order through the formatted delete path and returns the raw reply text.
     */
    public String deleteGroceryOrder(int orderId) {
        ApiResponse apiResponse = null;
        try {
            apiResponse = apiClient.delete(groceryBaseUrl + String.format(deleteOrderFormat, orderId), (BasicNameValuePair[]) null);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        String responseBody = apiResponse.getBody();
        Log.e("groceryDelete response", responseBody);
        return responseBody;
    }

    /**
     * Sends the JSON body by PUT to the formatted update path and returns the reply text.
     */
    public String updateGroceryOrder(int orderId, JSONObject json) {
        String responseBody;
        try {
            responseBody = apiClient.putJson(groceryBaseUrl + String.format(updateOrderFormat, orderId), json.toString());
        } catch (ApiException e) {
            e.printStackTrace();
            responseBody = null;
        }
        Log.e("put result", responseBody);
        return responseBody;
    }

    /**
     * Posts the contact number to the covid positive case lookup and parses a
     * PositiveCaseResponse.
     */
    public PositiveCaseResponse getPositiveCase(String contactNo) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(contactNoParam, contactNo));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse = apiClient.post(covidApiUrl + positiveCaseByMobilePath, primitiveParams);
        apiResponse.getBody();
        return HttpUtils.parse(apiResponse.getBody(), PositiveCaseResponse.class);
    }

    /**
     * Fetches symptoms from a URL that already carries its visibility query, passes no fields, and
     * parses a SymptomsResponse.
     */
    public SymptomsResponse getSymptoms() {
        ApiResponse apiResponse = null;
        try {
            apiResponse = apiClient.get(covidApiUrl + "symptoms?visibility=home_isolation", (BasicNameValuePair[]) null);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        Log.e("groceryDetail response", apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SymptomsResponse.class);
    }

    /**
     * Same payment fields as payTax, sent as a GET to waterTaxUrl. The reply is parsed into a
     * SubmitResponse.
     */
    public SubmitResponse payWaterTax(String coprId, String requestId, String customerRefNo, String amount, String version, String type, String currency, String returnUrl, String prePopulatedInfo, String reserveField1, String reserveField2, String reserveField3, String reserveField4, String reserveField5, String bankReferenceNumber, String fromSenderIp) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(coprIdParam, coprId));
        params.add(new BasicNameValuePair(requestIdParam, requestId));
        params.add(new BasicNameValuePair(customerRefNoParam, customerRefNo));
        params.add(new BasicNameValuePair(amountParam, amount));
        params.add(new BasicNameValuePair(versionParam, version));
        params.add(new BasicNameValuePair(typeParam, type));
        params.add(new BasicNameValuePair(currencyParam, currency));
        params.add(new BasicNameValuePair(returnUrlParam, returnUrl));
        params.add(new BasicNameValuePair(prePopulatedInfoParam, prePopulatedInfo));
        params.add(new BasicNameValuePair(reserveField1Param, reserveField1));
        params.add(new BasicNameValuePair(reserveField2Param, reserveField2));
        params.add(new BasicNameValuePair(reserveField3Param, reserveField3));
        params.add(new BasicNameValuePair(reserveField4Param, reserveField4));
        params.add(new BasicNameValuePair(reserveField5Param, reserveField5));
        params.add(new BasicNameValuePair(bankReferenceNumberParam, bankReferenceNumber));
        params.add(new BasicNameValuePair(fromSenderIpParam, fromSenderIp));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.get(waterTaxUrl, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        String responseBody = apiResponse.getBody();
        Log.e("water tax response", responseBody);
        return HttpUtils.parse(responseBody, SubmitResponse.class);
    }

    /**
     * Posts an attendance record with point, address, notes and the optional selfie flag, then
     * parses a SubmitResponse. mapPoint must not be null, since its coordinates are read directly.
     */
    public SubmitResponse markAttendance(LatLng mapPoint, String address, String notes, boolean selfieVerified) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(attendanceLatitudeParam, "" + mapPoint.latitude));
        params.add(new BasicNameValuePair(attendanceLongitudeParam, "" + mapPoint.longitude));
        params.add(new BasicNameValuePair(attendanceAddressParam, address));
        params.add(new BasicNameValuePair(attendanceNotesParam, notes));
        // The selfie field is sent only when true. A false value leaves it out rather than sending
        // "false".
        if (selfieVerified) {
            params.add(new BasicNameValuePair(attendanceSelfieVerifiedParam, "" + selfieVerified));
        }
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        params.add(new BasicNameValuePair(platformParam, platformId));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.post(serverUrl + attendancesPath, primitiveParams).getBody(), SubmitResponse.class);
    }

    /**
     * Fetches the grocery item list with no fields and parses a GroceryListResponse.
     */
    public GroceryListResponse getGroceryItems() {
        ApiResponse apiResponse = null;
        try {
            apiResponse = apiClient.get(groceryBaseUrl + groceryItemListPath, (BasicNameValuePair[]) null);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        String responseBody = apiResponse.getBody();
        Log.e("groceryList response", responseBody);
        return HttpUtils.parse(responseBody, GroceryListResponse.class);
    }

    /**
     * Posts the JSON order body to create_order and parses a GroceryCreateResponse.
     */
    public GroceryCreateResponse createGroceryOrder(JSONObject json) {
        String responseBody;
        try {
            responseBody = apiClient.postJson(groceryBaseUrl + createOrderPath, json.toString());
        } catch (ApiException e) {
            e.printStackTrace();
            responseBody = null;
        }
        Log.e("create request", responseBody);
        return HttpUtils.parse(responseBody, GroceryCreateResponse.class);
    }

    /**
     * Posts user_id to the order list path and returns the raw reply text.
     */
    public String getGroceryOrders(String userId) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(userIdParam, userId));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return apiClient.post(groceryBaseUrl + orderListByMobilePath, primitiveParams).getBody();
    }

    /**
     * Posts an SOS with content, four contact numbers and location, then parses an SosResponse. A
     * null location sends 0.0 for both coordinates.
     */
    public SosResponse sendSos(String content, String contactNo1, String contactNo2, String contactNo3, String contactNo4, Location location) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(sosContentParam, content));
        params.add(new BasicNameValuePair(sosContactNo1Param, contactNo1));
        params.add(new BasicNameValuePair(sosContactNo2Param, contactNo2));
        params.add(new BasicNameValuePair(sosContactNo3Param, contactNo3));
        params.add(new BasicNameValuePair(sosContactNo4Param, contactNo4));
        params.add(new BasicNameValuePair(sosLatitudeParam, Double.toString(location == null ? 0.0 : location.getLatitude())));
        params.add(new BasicNameValuePair(sosLongitudeParam, Double.toString(location == null ? 0.0 : location.getLongitude())));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse = null;
        try {
            apiResponse = apiClient.post(serverUrl + "dynamiccontents/create_SOS_data", primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        Logger.debug("get help sos" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SosResponse.class);
    }

    /**
     * Fetches one page of data capture reports by zone and entity code, with an optional sort and
     * the location, then parses a DataCaptureReportResponse.
     */
    public DataCaptureReportResponse getDataCaptureReports(String sort, String zoneId, String entityCode, int page, Location location) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(optionsZoneIdParam, zoneId));
        params.add(new BasicNameValuePair(optionsDataCaptureEntityCodeParam, entityCode));
        params.add(new BasicNameValuePair(pageParam, Integer.toString(page)));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        if (sort != null) {
            params.add(new BasicNameValuePair(optionsSortParam, sort));
        }
        params.add(new BasicNameValuePair(optionsLatitudeParam, Double.toString(location == null ? 0.0 : location.getLatitude())));
        params.add(new BasicNameValuePair(optionsLongitudeParam, Double.toString(location == null ? 0.0 : location.getLongitude())));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse = apiClient.get(serverUrl + dataCaptureReportsPath, primitiveParams);
        Logger.debug("fetched data captured reports " + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), DataCaptureReportResponse.class);
    }

    /**
     * Uploads a birth or death certificate application with two document files and parses a
     * SubmitResponse. Cremation place, birth date and death date are added only when not null.
     */
    public SubmitResponse applyCertificate(String name, String place, String address, String cremationPlace, String birthDate, String deathDate, String motherName, String fatherName, String certificateType, File aadharCard, File hospitalAcknowledgment, String nameHi, String gender) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(certificateNameParam, name));
        params.add(new BasicNameValuePair(certificateNameHiParam, nameHi));
        params.add(new BasicNameValuePair(certificatePlaceParam, place));
        params.add(new BasicNameValuePair(certificateAddressParam, address));
        if (cremationPlace != null) {
            params.add(new BasicNameValuePair(certificateCremationPlaceParam, cremationPlace));
        }
        if (birthDate != null) {
            params.add(new BasicNameValuePair(certificateBirthDateParam, birthDate));
        }
        if (deathDate != null) {
            params.add(new BasicNameValuePair(certificateDeathDateParam, deathDate));
        }
        params.add(new BasicNameValuePair(certificateMotherNameParam, motherName));
        params.add(new BasicNameValuePair(certificateFatherNameParam, fatherName));
        params.add(new BasicNameValuePair(certificateTypeParam, certificateType));
        params.add(new BasicNameValuePair(certificateGenderParam, gender));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        List<File> files = new ArrayList<File>();
        List<String> fileParams = new ArrayList<String>();
        // files and fileParams are paired by index: the first file goes under
        // certificate[aadhar_card] and the second under certificate[hospital_acknowledgment].
        // Changing the order of one list without the other would attach the files under the wrong
        // names.
        files.add(0, aadharCard);
        files.add(1, hospitalAcknowledgment);
        fileParams.add(0, certificateAadharCardParam);
        fileParams.add(1, certificateHospitalAckParam);
        ApiResponse apiResponse = null;
        try {
            apiResponse = apiClient.uploadFiles(serverUrl + certificatesPath, files, fileParams, postMethod, false, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        Logger.debug("birthCertificate" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubmitResponse.class);
    }

    /**
     * Fetches a certificate's status by registration number and certificate type and parses a
     * CertificateTrackResponse.
     */
    public CertificateTrackResponse trackCertificate(String regNumber, String certificateType) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(regNumberParam, regNumber));
        params.add(new BasicNameValuePair(certificateTypeKeyParam, certificateType));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.get(serverUrl + certificateTrackPath, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("birthCertificate TrackDetails" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), CertificateTrackResponse.class);
    }

    /**
     * Posts the JSON location body to the covid service and returns the reply text. It returns ""
     * when ApiException is thrown.
     */
    public String sendPositiveCaseLocation(JSONObject json) throws ApiException, JSONException {
        try {
            return apiClient.postJson(covidApiUrl + String.format(positiveCaseGeoPath), json.toString());
        } catch (ApiException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the assessment years with $format=json and a fixed sap-client value, then parses an
     * AssessmentYearResponse.
     */
    public AssessmentYearResponse getAssessmentYears() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(formatParam, "json"));
        params.add(new BasicNameValuePair(sapClientParam, "100"));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.getOData(trmoBaseUrl + assessmentYearPath, primitiveParams).getBody();
        Log.e("assessment years", responseBody);
        return HttpUtils.parse(responseBody, AssessmentYearResponse.class);
    }

    /**
     * Fetches a shop's items from apiBaseUrl with publicApiKey as api_key. Any exception while
     * parsing returns null instead of being thrown.
     */
    public ShopItemListResponse getShopItems(String shopId) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, publicApiKey));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.get(apiBaseUrl + shopItemListPath + shopId, primitiveParams).getBody();
        try {
            return HttpUtils.parse(responseBody, ShopItemListResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uploads a trade license renewal with the old license file under trade_license[old_license]
     * and parses a SubmitResponse.
     */
    public SubmitResponse renewTradeLicense(String renewalYear, String propertyRegNo, String firmName, String firmAddress, String mobile, String ownership, String propertyTaxAcInfo, String waterTaxAcInfo, String appointmentDate, String businessArea, String appointmentFromTime, String appointmentToTime, String floorNum, File oldLicense, String declaration) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(tradeLicenseRenewalYearParam, renewalYear));
        params.add(new BasicNameValuePair(tradeLicensePropertyRegNoParam, propertyRegNo));
        params.add(new BasicNameValuePair(tradeLicenseFirmNameParam, firmName));
        params.add(new BasicNameValuePair(tradeLicenseFirmAddressParam, firmAddress));
        params.add(new BasicNameValuePair(tradeLicenseMobileParam, mobile));
        params.add(new BasicNameValuePair(tradeLicenseOwnershipParam, ownership));
        params.add(new BasicNameValuePair(tradeLicensePropertyTaxAcInfoParam, propertyTaxAcInfo));
        params.add(new BasicNameValuePair(tradeLicenseWaterTaxAcInfoParam, waterTaxAcInfo));
        params.add(new BasicNameValuePair(tradeLicenseAppointmentDateParam, appointmentDate));
        params.add(new BasicNameValuePair(tradeLicenseBusinessAreaParam, businessArea));
        // This request sends request_status "2", while applyTradeLicense sends "1". The two
        // otherwise share the same trade license path.
        params.add(new BasicNameValuePair(tradeLicenseRequestStatusParam, "2"));
        params.add(new BasicNameValuePair(tradeLicenseAppointmentFromTimeParam, appointmentFromTime));
        params.add(new BasicNameValuePair(tradeLicenseAppointmentToTimeParam, appointmentToTime));
        params.add(new BasicNameValuePair(tradeLicenseFloorNumParam, floorNum));
        params.add(new BasicNameValuePair(tradeLicenseDeclarationParam, floorNum));
        params.add(new BasicNameValuePair(tradeLicenseDeclarationParam, declaration));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.uploadFileWithMethod(serverUrl + tradeLicensesPath, oldLicense, tradeLicenseOldLicenseParam, postMethod, false, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("tradeLicense response" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubmitResponse.class);
    }

    /**
     * Posts certificate feedback tied to a source id and type, then parses a SubmitResponse.
     */
    public SubmitResponse sendCertificateFeedback(String content, String sourceId, String sourceType) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(certificateFeedbackContentParam, content));
        params.add(new BasicNameValuePair(certificateFeedbackSourceIdParam, sourceId));
        params.add(new BasicNameValuePair(certificateFeedbackSourceTypeParam, sourceType));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.post(serverUrl + certificateFeedbackPath, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("certificate feedback" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubmitResponse.class);
    }

    /**
     * Posts the SMS code to the verify OTP path, adding security_pin only when not null, and
     * parses the model ApiResponse.
     */
    public com.obmeno.citizen.model.ApiResponse verifyOtp(String code, String securityPin) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(userDeviceTokenParam, UMApp.getInstance().getPrefs().getDeviceToken()));
        params.add(new BasicNameValuePair(smsCodeParam, code));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(platformParam, platformId));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        if (securityPin != null) {
            params.add(new BasicNameValuePair("security_pin", securityPin));
        }
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.post(serverUrl + verifyOtpPath, primitiveParams).getBody(), com.obmeno.citizen.model.ApiResponse.class);
    }

    /**
     * Links a property through the AddProperty OData path with quoted mobile user, property id and
     * type, then parses an AddPropertyResponse.
     */
    public AddPropertyResponse addProperty(String mobileUser, String propertyId, String type) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(sapMobUserParam, "'" + mobileUser + "'"));
        params.add(new BasicNameValuePair(sapPropIdParam, "'" + propertyId + "'"));
        params.add(new BasicNameValuePair(sapTypeParam, "'" + type + "'"));
        params.add(new BasicNameValuePair(formatParam, "json"));
        params.add(new BasicNameValuePair(sapClientParam, "100"));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.getOData(trmoBaseUrl + addPropertyPath, primitiveParams).getBody();
        Log.e("addProperty", responseBody);
        return HttpUtils.parse(responseBody, AddPropertyResponse.class);
    }

    /**
     * Reads properties linked to a user and type, both quoted, and parses a
     * LinkedPropertyResponse.
     */
    public LinkedPropertyResponse getLinkedProperties(String user, String type) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(sapUserKey, "'" + user + "'"));
        params.add(new BasicNameValuePair(sapTypeKey, "'" + type + "'"));
        params.add(new BasicNameValuePair(formatParam, "json"));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.getOData(trmoBaseUrl + linkedPropPath, primitiveParams).getBody();
        Log.e("addProperty", responseBody);
        return HttpUtils.parse(responseBody, LinkedPropertyResponse.class);
    }

    /**
     * Posts a rating and comment for one toilet and user, then parses a ToiletRatingResponse.
     */
    public ToiletRatingResponse rateToilet(String toiletId, String userId, String rating, String comment) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(ratingParam, rating));
        params.add(new BasicNameValuePair(commentParam, comment));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            // Only spaces are escaped. toiletId "T 1" and userId "u9" give
            // .../toilet_rating/T%201/u9, and other characters go into the path unchanged.
            String url = (toiletRatingUrl + "/" + toiletId + "/" + userId).replaceAll(" ", "%20");
            apiResponse = apiClient.post(url, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("nearByToiletFeedback" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), ToiletRatingResponse.class);
    }

    /**
     * Fetches a property information request's status by registration number and parses a
     * PropertyTrackResponse.
     */
    public PropertyTrackResponse trackPropertyInformation(String regNumber) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(regNumberParam, regNumber));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.get(serverUrl + propertyInfoTrackPath, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("property TrackDetails" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), PropertyTrackResponse.class);
    }

    /**
     * Searches properties by the given details and parses a PropertySearchResponse. Each value is
     * quoted, and since string concatenation writes null as "null", a null email is sent as
     * EMAIL='null'.
     */
    public PropertySearchResponse searchProperty(String email, String mobile, String ownerName, String postal, String propertyId, String ward, String user) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(sapCcParam, "'0427'"));
        params.add(new BasicNameValuePair(sapEmailParam, "'" + email + "'"));
        params.add(new BasicNameValuePair(sapMobileParam, "'" + mobile + "'"));
        params.add(new BasicNameValuePair(sapOwnerNameParam, "'" + ownerName + "'"));
        params.add(new BasicNameValuePair(sapPostalParam, "'" + postal + "'"));
        params.add(new BasicNameValuePair(sapPropIdParam, "'" + propertyId + "'"));
        params.add(new BasicNameValuePair(sapWardParam, "'" + ward + "'"));
        params.add(new BasicNameValuePair(formatParam, "json"));
        params.add(new BasicNameValuePair(sapClientParam, "100"));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.getOData(trmoBaseUrl + searchPropertyPath, primitiveParams).getBody();
        Log.e("searchProperty", responseBody);
        return HttpUtils.parse(responseBody, PropertySearchResponse.class);
    }

    /**
     * Posts toilet_id to the toilet feedback endpoint and parses a ToiletFeedbackResponse.
     */
    public ToiletFeedbackResponse getToiletFeedback(String toiletId) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(toiletIdParam, toiletId));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.post("http://toilets.example/backend/web/index.php?r=api/user/toilet-feedback", primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("nearByToilet" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), ToiletFeedbackResponse.class);
    }

    /**
     * Sends the partner, user, amount, year and total, each quoted, through getOData and returns
     * the raw reply text.
     */
    public String sendPropertyTaxPayment(String partner, String amount, String year, String user, String total) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(partnerKey, "'" + partner + "'"));
        params.add(new BasicNameValuePair(userKey, "'" + user + "'"));
        params.add(new BasicNameValuePair(amountKey, "'" + amount + "'"));
        params.add(new BasicNameValuePair(yearKey, "'" + year + "'"));
        params.add(new BasicNameValuePair(totalKey, "'" + total + "'"));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.getOData(trmoBaseUrl + propertyOwnerPath, primitiveParams).getBody();
        Log.e("addProperty", String.valueOf(responseBody));
        return responseBody;
    }

    /**
     * Reads the vehicle list for a ward as text and returns it as a JSONArray. A body that is not
     * a JSON array returns null, because the JSONException is swallowed.
     */
    public JSONArray getVehiclesByWard(String wardName) {
        JSONArray vehicles = null;
        String responseBody;
        try {
            responseBody = apiClient.getText(jmcWardListUrl + wardName, "");
        } catch (ApiException e) {
            e.printStackTrace();
            responseBody = null;
        }
        try {
            vehicles = new JSONArray(responseBody);
        } catch (JSONException e) {}
        return vehicles;
    }

    /**
     * Posts the three shop ratings to apiBaseUrl's rating path for one shop and user, then parses
     * a ShopRatingResponse.
     */
    public ShopRatingResponse rateShop(String shopId, String userId, String overallHygiene, String behaviourStaff, String foodQuality) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(shopOverallHygieneParam, overallHygiene));
        params.add(new BasicNameValuePair(shopBehaviourStaffParam, behaviourStaff));
        params.add(new BasicNameValuePair(shopFoodQualityParam, foodQuality));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.post(apiBaseUrl + shopRatingPath + shopId + "/" + userId, primitiveParams).getBody(), ShopRatingResponse.class);
    }

    /**
     * Posts a face id with the shared fields to the update face id path and parses a
     * SubmitResponse.
     */
    public SubmitResponse updateFaceId(String faceId) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(faceIdParam, faceId));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        params.add(new BasicNameValuePair(platformParam, platformId));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.post(serverUrl + updateFaceIdPath, primitiveParams).getBody(), SubmitResponse.class);
    }

    /**
     * Reads the vehicle zones as text and returns them as a JSONArray, or null when the body is
     * not a JSON array.
     */
    public JSONArray getVehicleZones() throws ApiException {
        String responseBody = apiClient.getText(jmcZonesUrl, "");
        JSONArray zones = null;
        try {
            zones = new JSONArray(responseBody);
        } catch (JSONException e) {}
        return zones;
    }

    /**
     * Posts a water connection application to the water connections path and parses a
     * SubmitResponse. Billing fields are added only when the billing address differs.
     */
    public SubmitResponse applyWaterConnection(String fullName, String fullNameHi, String mobile, String buildingName, String houseNumber, String floorNum, String street, String locality, String zoneId, String wardId, String zoneName, String wardName, String propertyId, String shopId, String pincode, String connectionType, String rateType, String useSameAddress, String billingFloorNum, String billingStreet, String billingLocality, String billingZoneId, String billingWardId, String billingZoneName, String billingWardName, String billingPropertyId, String billingShopId, String billingPincode, String declaration, String billingBuildingName, String billingHouseNo) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(waterFullNameParam, fullName));
        params.add(new BasicNameValuePair(waterFullNameHiParam, fullNameHi));
        params.add(new BasicNameValuePair(waterMobileParam, mobile));
        params.add(new BasicNameValuePair(waterBuildingNameParam, buildingName));
        params.add(new BasicNameValuePair(waterHouseNumberParam, houseNumber));
        params.add(new BasicNameValuePair(waterFloorNumParam, floorNum));
        params.add(new BasicNameValuePair(waterStreetParam, street));
        params.add(new BasicNameValuePair(waterLocalityParam, locality));
        params.add(new BasicNameValuePair(waterZoneIdParam, zoneId));
        params.add(new BasicNameValuePair(waterWardIdParam, wardId));
        params.add(new BasicNameValuePair(waterZoneNameParam, zoneName));
        params.add(new BasicNameValuePair(waterWardNameParam, wardName));
        params.add(new BasicNameValuePair(waterPropertyIdParam, propertyId));
        params.add(new BasicNameValuePair(waterShopIdParam, shopId));
        params.add(new BasicNameValuePair(waterPincodeParam, pincode));
        params.add(new BasicNameValuePair(waterConnectionTypeParam, connectionType));
        params.add(new BasicNameValuePair(waterRateTypeParam, rateType));
        params.add(new BasicNameValuePair(waterUseSameAddressParam, useSameAddress));
        // Compared case-sensitively, so only "false" adds the billing fields, and "False" or "no"
        // leave them out. useSameAddress must not be null.
        if (useSameAddress.equals("false")) {
            params.add(new BasicNameValuePair(waterBillingBuildingNameParam, billingBuildingName));
            params.add(new BasicNameValuePair(waterBillingHouseNoParam, billingHouseNo));
            params.add(new BasicNameValuePair(waterBillingFloorNumParam, billingFloorNum));
            params.add(new BasicNameValuePair(waterBillingStreetParam, billingStreet));
            params.add(new BasicNameValuePair(waterBillingLocalityParam, billingLocality));
            params.add(new BasicNameValuePair(waterBillingZoneIdParam, billingZoneId));
            params.add(new BasicNameValuePair(waterBillingWardIdParam, billingWardId));
            params.add(new BasicNameValuePair(waterBillingZoneNameParam, billingZoneName));
            params.add(new BasicNameValuePair(waterBillingWardNameParam, billingWardName));
            params.add(new BasicNameValuePair(waterBillingPropertyIdParam, billingPropertyId));
            params.add(new BasicNameValuePair(waterBillingShopIdParam, billingShopId));
            params.add(new BasicNameValuePair(waterBillingPincodeParam, billingPincode));
        }
        params.add(new BasicNameValuePair(waterDeclarationParam, declaration));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse = null;
        try {
            apiResponse = apiClient.post(serverUrl + waterConnectionsPath, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        Logger.debug("water connection response" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubmitResponse.class);
    }

    /**
     * Uploads a property information request with its document under property_document and parses
     * a PropertyInfoResponse.
     */
    public PropertyInfoResponse requestPropertyInformation(String colonyName, String multiName, String buildingNo, String zoneId, String wardId, String zoneName, String wardName, String ownerName, String buildingDetails, String buildingEast, String buildingWest, String buildingNorth, String buildingSouth, File propertyDocument) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(propertyColonyNameParam, colonyName));
        params.add(new BasicNameValuePair(propertyMultiNameParam, multiName));
        params.add(new BasicNameValuePair(propertyBuildingNoParam, buildingNo));
        params.add(new BasicNameValuePair(propertyZoneIdParam, zoneId));
        params.add(new BasicNameValuePair(propertyWardIdParam, wardId));
        params.add(new BasicNameValuePair(propertyZoneNameParam, zoneName));
        params.add(new BasicNameValuePair(propertyWardNameParam, wardName));
        params.add(new BasicNameValuePair(propertyOwnerNameParam, ownerName));
        params.add(new BasicNameValuePair(propertyBuildingDetailsParam, buildingDetails));
        params.add(new BasicNameValuePair(propertyBuildingEastParam, buildingEast));
        params.add(new BasicNameValuePair(propertyBuildingWestParam, buildingWest));
        params.add(new BasicNameValuePair(propertyBuildingNorthParam, buildingNorth));
        params.add(new BasicNameValuePair(propertyBuildingSouthParam, buildingSouth));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.uploadFileWithMethod(serverUrl + propertyInfoRequestsPath, propertyDocument, propertyDocumentParam, postMethod, false, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("property information response" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), PropertyInfoResponse.class);
    }

    /**
     * Fetches the shop list sorted as asked, with publicApiKey as api_key. A parse exception
     * returns null.
     */
    public ShopListResponse getShops(String sortBy) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, publicApiKey));
        params.add(new BasicNameValuePair(sortByParam, sortBy));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.get(apiBaseUrl + shopsListPath, primitiveParams).getBody();
        try {
            return HttpUtils.parse(responseBody, ShopListResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts a mobile number to the send OTP path, adding security_pin only when not null, and
     * parses a SubmitResponse.
     */
    public SubmitResponse sendOtp(String mobile, String securityPin) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(userDeviceTokenParam, UMApp.getInstance().getPrefs().getDeviceToken()));
        params.add(new BasicNameValuePair(mobileNumberParam, mobile));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(platformParam, platformId));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        if (securityPin != null) {
            params.add(new BasicNameValuePair("security_pin", securityPin));
        }
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.post(serverUrl + sendOtpPath, primitiveParams).getBody(), SubmitResponse.class);
    }

    /**
     * Fetches a trade license's status by registration number and parses a LicenseTrackResponse.
     */
    public LicenseTrackResponse trackTradeLicense(String regNumber) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(regNumberParam, regNumber));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.get(serverUrl + tradeLicenseTrackPath, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("track tradeLicense response" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), LicenseTrackResponse.class);
    }

    /**
     * Reads the tax summary for one property and year through the key-predicate path, with
     * $expand=TaxItems so the items come inline. The reply is parsed into a TaxSummaryResponse.
     */
    public TaxSummaryResponse getTaxSummary(String propertyId, String year) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(formatParam, "json"));
        params.add(new BasicNameValuePair(expandParam, "TaxItems"));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        String responseBody = apiClient.getOData(trmoBaseUrl + String.format(taxSummaryFormat, propertyId, year), primitiveParams).getBody();
        Log.e("get tax summary", responseBody);
        return HttpUtils.parse(responseBody, TaxSummaryResponse.class);
    }

    /**
     * Registers quarantine status. With a face photo it uploads the photo under face_photo, and
     * without one it posts a plain form. The reply is parsed into the model ApiResponse.
     */
    public com.obmeno.citizen.model.ApiResponse registerQuarantine(boolean isQuarantinePatient, File facePhoto) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(isQuarantinePatientParam, "" + isQuarantinePatient));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(packageNameParam, getPackageName()));
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        params.add(new BasicNameValuePair(platformParam, platformId));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        if (facePhoto != null) {
            apiResponse = apiClient.uploadFileWithMethod(serverUrl + quarantineRegistrationPath, facePhoto, facePhotoParam, postMethod, false, primitiveParams);
        } else {
            apiResponse = apiClient.post(serverUrl + quarantineRegistrationPath, primitiveParams);
        }
        return HttpUtils.parse(apiResponse.getBody(), com.obmeno.citizen.model.ApiResponse.class);
    }

    /**
     * Posts a new trade license application filled from the detail object, with request_status
     * "1", and parses a SubmitResponse.
     */
    public SubmitResponse applyTradeLicense(NewTradeLicenseDetail detail) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(tradeLicenseLegacyNumberParam, detail.getLegacyNumber()));
        params.add(new BasicNameValuePair(tradeLicenseTradeTypeParam, detail.getTradeType()));
        params.add(new BasicNameValuePair(tradeLicenseZoneIdParam, detail.getZoneId()));
        params.add(new BasicNameValuePair(tradeLicenseWardIdParam, detail.getWardId()));
        params.add(new BasicNameValuePair(tradeLicenseZoneNameParam, detail.getZoneName()));
        params.add(new BasicNameValuePair(tradeLicenseFirstNameParam, detail.getApplicantFirstName()));
        params.add(new BasicNameValuePair(tradeLicenseLastNameParam, detail.getApplicantLastName()));
        params.add(new BasicNameValuePair(tradeLicenseFatherFirstNameParam, detail.getApplicantFatherFirstName()));
        params.add(new BasicNameValuePair(tradeLicenseFatherLastNameParam, detail.getApplicantFatherLastName()));
        params.add(new BasicNameValuePair(tradeLicenseMobileParam, detail.getMobileNumber()));
        params.add(new BasicNameValuePair(tradeLicenseEmailParam, detail.getMail()));
        params.add(new BasicNameValuePair(tradeLicensePropertyIdParam, detail.getPropertyId()));
        params.add(new BasicNameValuePair(tradeLicenseFirmNameParam, detail.getFirmName()));
        params.add(new BasicNameValuePair(tradeLicenseFirmTypeParam, detail.getFirmType()));
        params.add(new BasicNameValuePair(tradeLicenseHouseNumberParam, detail.getHouseNumber()));
        params.add(new BasicNameValuePair(tradeLicenseFirmStreetParam, detail.getStreet()));
        params.add(new BasicNameValuePair(tradeLicenseFirmPincodeParam, detail.getPinCode()));
        params.add(new BasicNameValuePair(tradeLicenseFirmPartnerNameParam, detail.getPartnerName()));
        params.add(new BasicNameValuePair(tradeLicenseAppointmentDateParam, detail.getSubmissionDateApi()));
        // Concatenation sends the declaration boolean as "true" or "false".
        params.add(new BasicNameValuePair(tradeLicenseDeclarationParam, "" + detail.isDeclaration()));
        params.add(new BasicNameValuePair(tradeLicenseRequestStatusParam, "1"));
        params.add(new BasicNameValuePair(tradeLicenseAppointmentFromTimeParam, detail.getAppointmentFromTime()));
        params.add(new BasicNameValuePair(tradeLicenseAppointmentToTimeParam, detail.getAppointmentToTime()));
        params.add(new BasicNameValuePair(tradeLicenseWardNameParam, detail.getWardName()));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.post(serverUrl + tradeLicensesPath, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("tradeLicense response" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubmitResponse.class);
    }

    /**
     * Reads vehicles for a zone as text and returns a JSONArray, or null when the body is not a
     * JSON array.
     */
    public JSONArray getVehiclesByZone(String zoneId) throws ApiException {
        String responseBody = apiClient.getText(jmcZoneListUrl + zoneId, "");
        JSONArray vehicles = null;
        try {
            vehicles = new JSONArray(responseBody);
        } catch (JSONException e) {}
        return vehicles;
    }

    /**
     * Posts a Swachh survey entry with zone, ward and contact fields, then parses a
     * SubmitResponse.
     */
    public SubmitResponse sendSwachtaSurvey(String surveyType, String name, String representativeName, String mobile, String address, String wardId, String wardName, String zoneName, String zoneId) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(surveyZoneIdParam, zoneId));
        params.add(new BasicNameValuePair(surveyWardIdParam, wardId));
        params.add(new BasicNameValuePair(surveyZoneNameParam, zoneName));
        params.add(new BasicNameValuePair(surveyWardNameParam, wardName));
        params.add(new BasicNameValuePair(surveyNameParam, name));
        params.add(new BasicNameValuePair(surveyTypeParam, surveyType));
        params.add(new BasicNameValuePair(surveyRepresentativeNameParam, representativeName));
        params.add(new BasicNameValuePair(surveyMobileParam, mobile));
        params.add(new BasicNameValuePair(surveyAddressParam, address));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        Logger.debug("swachta ranking param" + primitiveParams.toString());
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.post(serverUrl + swachtaSurveyPath, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("swachta ranking" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubmitResponse.class);
    }

    /**
     * Searches attendances between a start and end date and parses an AttendanceListResponse.
     */
    public AttendanceListResponse getAttendances(String startDate, String endDate, String type) throws ApiException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, this.getAuthToken()));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(optionsEndDateParam, endDate));
        params.add(new BasicNameValuePair(optionsStartDateParam, startDate));
        String deviceToken = UMApp.getInstance().getPrefs().getDeviceToken();
        if (deviceToken != null) {
            params.add(new BasicNameValuePair(userDeviceTokenParam, deviceToken));
        }
        params.add(new BasicNameValuePair(platformParam, platformId));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        return HttpUtils.parse(apiClient.get(serverUrl + attendancesSearchPath, primitiveParams).getBody(), AttendanceListResponse.class);
    }

    /**
     * Reads the full vehicle list as text and returns a JSONArray, or null when the body is not a
     * JSON array.
     */
    public JSONArray getAllVehicles() {
        JSONArray vehicles = null;
        String responseBody;
        try {
            responseBody = apiClient.getText(jmcListUrl, "");
        } catch (ApiException e) {
            e.printStackTrace();
            responseBody = null;
        }
        try {
            vehicles = new JSONArray(responseBody);
        } catch (JSONException e) {}
        return vehicles;
    }

    /**
     * Uploads a marriage certificate application with bride, groom and registration proof files,
     * sending certificate_type "3", and parses a SubmitResponse.
     */
    public SubmitResponse applyMarriageCertificate(MarriageCertificateDetails details, File brideImage, File groomImage, File registeredProof) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(apiKeyParam, emptyApiKeyValue));
        params.add(new BasicNameValuePair(appIdParam, this.getApiKey()));
        params.add(new BasicNameValuePair(authTokenParam, UMApp.getInstance().getPrefs().getToken()));
        params.add(new BasicNameValuePair(certificateNameParam, details.getBrideName()));
        params.add(new BasicNameValuePair(certificateBirthDateParam, details.getBrideApiDOB()));
        params.add(new BasicNameValuePair(certificateFatherNameParam, details.getBrideFatherName()));
        params.add(new BasicNameValuePair(certificateBrideAgeParam, details.getBrideAge()));
        params.add(new BasicNameValuePair(certificateAddressParam, details.getBrideAddress()));
        params.add(new BasicNameValuePair(certificateBrideDistrictParam, details.getBrideDistrict()));
        params.add(new BasicNameValuePair(certificateBrideMaritalStatusParam, details.getBrideStatus()));
        params.add(new BasicNameValuePair(certificateGroomNameParam, details.getGroomName()));
        params.add(new BasicNameValuePair(certificateGroomDobParam, details.getGroomDOB()));
        params.add(new BasicNameValuePair(certificateGroomAgeParam, details.getGroomAge()));
        params.add(new BasicNameValuePair(certificateGroomFatherNameParam, details.getGroomFatherName()));
        params.add(new BasicNameValuePair(certificateGroomAddressParam, details.getGroomAddress()));
        params.add(new BasicNameValuePair(certificateGroomDistrictParam, details.getGroomDistrict()));
        params.add(new BasicNameValuePair(certificateGroomMaritalStatusParam, details.getGroomStatus()));
        params.add(new BasicNameValuePair(certificateMarriageDateParam, details.getApiMariageDate()));
        params.add(new BasicNameValuePair(certificatePlaceParam, details.getMarriagePlace()));
        params.add(new BasicNameValuePair(certificateDistrictParam, details.getMarriageDistrict()));
        params.add(new BasicNameValuePair(certificateMarriageKindParam, details.getMarriageKind()));
        params.add(new BasicNameValuePair(certificateAppointmentDateParam, details.getApiSubmissiondate()));
        params.add(new BasicNameValuePair(certificateIsMarriageRegisteredParam, "" + details.isMarriageRegisterd()));
        params.add(new BasicNameValuePair(certificateDeclarationParam, "" + details.isDeclaration()));
        params.add(new BasicNameValuePair(certificateDeclarationParam, "" + details.isDeclaration()));
        params.add(new BasicNameValuePair(certificateTypeParam, "3"));
        params.add(new BasicNameValuePair(fromAppParam, fromAppValue));
        params.add(new BasicNameValuePair(certificateMarriagePlaceAddressParam, details.getMarriagePlaceAddress()));
        params.add(new BasicNameValuePair(certificateAppointmentFromTimeParam, details.getFromSubmissionTime()));
        params.add(new BasicNameValuePair(certificateAppointmentToTimeParam, details.getToSubmissionTime()));
        List<File> files = new ArrayList<File>();
        List<String> fileParams = new ArrayList<String>();
        // The three files and three field names are paired by index: bride image, groom image,
        // then registered proof. Both lists must keep the same order.
        files.add(0, brideImage);
        files.add(1, groomImage);
        files.add(2, registeredProof);
        fileParams.add(0, certificateBrideImageParam);
        fileParams.add(1, certificateGroomImageParam);
        fileParams.add(2, certificateMarriageRegisteredProofParam);
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.uploadFiles(serverUrl + certificatesPath, files, fileParams, postMethod, false, primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("marriageCerificate" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), SubmitResponse.class);
    }

    /**
     * Looks up a water business partner by address, city, name, pincode and customer number, each
     * quoted, then parses a WaterBpResponse.
     */
    public WaterBpResponse getWaterBp(String address, String city, String name, String pincode, String customerNo) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(ivAddrParam, "'" + address + "'"));
        params.add(new BasicNameValuePair(ivCityParam, "'" + city + "'"));
        params.add(new BasicNameValuePair(ivNameParam, "'" + name + "'"));
        params.add(new BasicNameValuePair(ivPincodeParam, "'" + pincode + "'"));
        params.add(new BasicNameValuePair(ivCustNoParam, "'" + customerNo + "'"));
        params.add(new BasicNameValuePair(formatParam, "'" + customerNo + "'"));
        params.add(new BasicNameValuePair(formatParam, "json"));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse = apiClient.getOData(mpSapBaseUrl + waterBpMethod, primitiveParams);
        Log.e("waterBp", String.valueOf(apiResponse.getBody()));
        return HttpUtils.parse(apiResponse.getBody(), WaterBpResponse.class);
    }

    /**
     * Posts a point and a fixed distance of "10" to the nearby toilet endpoint and parses a
     * ToiletSearchResponse. mapPoint must not be null.
     */
    public ToiletSearchResponse getNearbyToilets(LatLng mapPoint) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(latitudeParam, String.valueOf(mapPoint.latitude)));
        params.add(new BasicNameValuePair(longitudeParam, String.valueOf(mapPoint.longitude)));
        params.add(new BasicNameValuePair(distanceParam, "10"));
        BasicNameValuePair[] primitiveParams = params.toArray(new BasicNameValuePair[params.size()]);
        ApiResponse apiResponse;
        try {
            apiResponse = apiClient.post("http://toilets.example/backend/web/index.php?r=api/user/find-near-by-toilet", primitiveParams);
        } catch (ApiException e) {
            e.printStackTrace();
            apiResponse = null;
        }
        Logger.debug("nearByToilet" + apiResponse.getBody());
        return HttpUtils.parse(apiResponse.getBody(), ToiletSearchResponse.class);
    }
   }
