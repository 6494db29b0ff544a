/*
 * Runs the main tabbed screen after login: a bar of MenuButtons chooses a Section, and
 * selectSection builds or reuses that section's fragment and commits it into home_container.
 * Fragments report clicks through listener objects made here, and each listener calls
 * selectSection again with the chosen data, so navigation between screens goes through this one
 * activity. Choosing an educational context clears fragment state, reloads system parameters in
 * the background, saves the choice to shared preferences and shows or hides tab buttons once the
 * parameters arrive. Push registration keeps the More button's unread badge current, and a global
 * observer ends the session on expiry.
 */
package com.velsatro.vmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.VMObserver;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.auth.GetLoginSysParametersTask;
import com.velsatro.vmobile.api.task.notification.MyMessagesTask;
import com.velsatro.vmobile.api.task.notification.SetDeviceTokenTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.SysParameters;
import com.velsatro.vmobile.api.to.auth.SysParamsResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.api.to.chat.Rooms;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.api.to.ia.request.Childs;
import com.velsatro.vmobile.api.to.ia.request.IAGroupsResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicketData;
import com.velsatro.vmobile.api.to.ia.ticket.Tickets;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.api.to.library.SearchItems;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.api.to.notification.MyMessagesResponse;
import com.velsatro.vmobile.api.to.notification.Payload;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.SetDeviceTokenRequest;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;
import com.velsatro.vmobile.push.PushHelper;
import com.velsatro.vmobile.ui.fragment.BuildReport;
import com.velsatro.vmobile.ui.fragment.ClassEvents;
import com.velsatro.vmobile.ui.fragment.ClassTimes;
import com.velsatro.vmobile.ui.fragment.DisciplineFiles;
import com.velsatro.vmobile.ui.fragment.ExternalWebAccess1;
import com.velsatro.vmobile.ui.fragment.FeedComments;
import com.velsatro.vmobile.ui.fragment.FeedLikes;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.fragment.IARequest;
import com.velsatro.vmobile.ui.fragment.IARequestDetail;
import com.velsatro.vmobile.ui.fragment.IARequestGroups;
import com.velsatro.vmobile.ui.fragment.IATicketDetail;
import com.velsatro.vmobile.ui.fragment.IATickets;
import com.velsatro.vmobile.ui.fragment.Material;
import com.velsatro.vmobile.ui.fragment.MoreItems;
import com.velsatro.vmobile.ui.fragment.Principal;
import com.velsatro.vmobile.ui.fragment.Profile;
import com.velsatro.vmobile.ui.fragment.PushNotification;
import com.velsatro.vmobile.ui.fragment.PushNotificationList;
import com.velsatro.vmobile.ui.fragment.PushSettings;
import com.velsatro.vmobile.ui.fragment.SchoolApprovalAttendance;
import com.velsatro.vmobile.ui.fragment.SchoolAttendance;
import com.velsatro.vmobile.ui.fragment.SchoolClassPosts;
import com.velsatro.vmobile.ui.fragment.SchoolClasses;
import com.velsatro.vmobile.ui.fragment.SchoolFinanceEntries;
import com.velsatro.vmobile.ui.fragment.SchoolScores;
import com.velsatro.vmobile.ui.fragment.SchoolScoresDetail;
import com.velsatro.vmobile.ui.fragment.Search;
import com.velsatro.vmobile.ui.fragment.StudentFaces;
import com.velsatro.vmobile.ui.fragment.UserFeeds;
import com.velsatro.vmobile.ui.fragment.chat.ChatMessages;
import com.velsatro.vmobile.ui.fragment.chat.ChatRooms;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingMain;
import com.velsatro.vmobile.ui.fragment.library.LibraryItemDetail;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearchDetail;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearchResult;
import com.velsatro.vmobile.ui.fragment.library.LibraryStart;
import com.velsatro.vmobile.ui.widget.MenuButton;
import com.velsatro.vmobile.util.ColorFilteredStateDrawable;
import com.velsatro.vmobile.util.NotificationPlayer;
import com.velsatro.vmobile.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * The activity is the click listener for all seven tab buttons and an Observer of the
 * application's global observer; update() treats every notification from it as an expired session.
 */
public class Home extends ActivityBase implements View.OnClickListener, Observer {

    public static final String TAG = Home.class.getSimpleName();
    /**
     * Request code that onActivityResult checks before handing a chooser result to
     * mFilePathCallback or mUM; any other request code is passed to the superclass.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Each constant's toString() is used as the mainTabs key and, for pushed screens, as the
     * back-stack entry name, so renaming a constant changes both tags and the names backToFragment
     * looks for.
     */
    public enum Section {
        PRINCIPAL,
        SEARCH,
        MATERIAL,
        SCHOOL_CLASSES,
        BUILD_REPORT,
        DISCIPLINE_FILES,
        SCHOOL_ATTENDANCE,
        MORE,
        PUSH_SETTINGS,
        PUSH_NOTIFICATIONS,
        PUSH_NOTIFICATIONS_LIST,
        SCHOOL_CLASS_NOTIFY,
        BUILD_FAVORITE_REPORT,
        CLASS_TIME_NATIVE,
        CLASS_EVENT_NATIVE,
        SCHOOL_FINANCE_ENTRIES,
        SCHOOL_SCORES,
        SCHOOL_SCORE_DETAIL,
        EXTERNAL_WEB_ACCESS_1,
        IA_TICKETS,
        IA_TICKET_DETAIL,
        IA_REQUEST_GROUPS,
        IA_REQUEST,
        IA_REQUEST_DETAIL,
        USER_FEEDS,
        USER_FEEDS_LINK_URL,
        CHAT_ROOMS,
        CHAT_MESSAGE,
        USER_FEED_COMMENTS,
        USER_FEED_LIKES,
        STUDENT_FACES,
        PROFILE_INFO,
        LIBRARY,
        LIBRARY_SEARCH_RESULT,
        LIBRARY_SEARCH_RESULT_DETAIL,
        LIBRARY_ITEM_DETAIL,
        SCHOOL_APPROVAL,
        COACHING,
    }

    /**
     * Every tab-root fragment goes onto the back stack under this single name, so a pop of this
     * name with POP_BACK_STACK_INCLUSIVE removes the old root and everything above it.
     */
    private static final String BACK_STACK_ROOT_TAG = "root_fragment";
    /**
     * Public so other code can move the tab highlight through selectMenuButton; btnMore is also
     * where the unread push badge is kept.
     */
    public MenuButton btnPrincipal;
    private MenuButton btnSearch;
    private MenuButton btnMaterial;
    private MenuButton btnSchoolAttendance;
    private MenuButton btnExternalWebAcces;
    private MenuButton btnUserFeeds;
    public MenuButton btnMore;
    /**
     * Parent of the tab buttons; showMenu hides it with GONE, so the freed space goes to the
     * content area.
     */
    private ViewGroup menuContainer;

    /**
     * Created in onCreate before the first updateEducationalContext call, because that method ends
     * by calling notifyContextDidChange on it.
     */
    private VMObserver contextObserver;
    /**
     * Read from UserSession once in onCreate; its context list gives the starting context, and the
     * SchoolClasses screen also receives it.
     */
    private ContextResponse contextResponse;
    private UserCredentials credentials;
    /**
     * Replaced by each updateEducationalContext call; its toString() is passed to every background
     * task started here.
     */
    private ContextResponse.EducationalContext currentContext;

    /**
     * Caches the tab-root fragments, keyed by Section name. Only PRINCIPAL, SEARCH, MATERIAL,
     * SCHOOL_ATTENDANCE, MORE, EXTERNAL_WEB_ACCESS_1 and USER_FEEDS are stored and reused. Every
     * other section gets a new fragment on each call.
     */
    private HashMap<String, Fragment> mainTabs;
    /**
     * Handoff field: the search listener stores it right before selecting BUILD_REPORT, and both
     * report sections pass whatever value was stored last to BuildReport.
     */
    private ReportParamResponse reportParamResponse;
    /**
     * Handoff field set by the school-scores listener just before SCHOOL_SCORE_DETAIL is selected,
     * so the detail screen gets the subtitle from the row that was tapped.
     */
    private String schoolScoreText;
    /**
     * Built in onCreate after the first context has been chosen, so it holds the credentials and
     * the context as they were then; it marks notifications read and carries out their actions.
     */
    private NotificationPlayer notificationPlayer;

    public ContextResponse.EducationalContext getCurrentContext() {
        return currentContext;
    }

    public UserCredentials getCredentials() {
        return credentials;
    }

    public VMObserver getContextObserver() {
        return contextObserver;
    }

    public ContextResponse getCurrentContextResponse() {
        return contextResponse;
    }

    /**
     * Refreshed from UserSession by each updateMenuVisibility call; checkMaterialOrAttendance
     * reads this cached copy and does not fetch the parameters again.
     */
    SysParameters sysParams = null;

    /**
     * Single-Uri file callback; only the older-API branch of onActivityResult uses it, and it is
     * cleared after one value has been delivered.
     */
    public ValueCallback<Uri> mUM;
    /**
     * Multi-Uri file callback. onActivityResult handles the file request only while this is
     * non-null, and sets it back to null after delivering a result.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Returned as the chosen file when the chooser result carries extras, instead of the intent's
     * data string.
     */
    public String mCameraPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any call to selectSection, which both reads and writes this map.
        mainTabs = new HashMap<>();

        // The user context is read a few lines below and its context list is used right away, so
        // the session is initialised when it has no context yet.
        if (UserSession.getInstance().getUserContext() == null) {
            UserSession.getInstance().init(getApplicationContext());
        }

        hideActionBar();
        setContentView(R.layout.home);
        // Must exist before updateEducationalContext runs further down, because that method
        // notifies this observer.
        contextObserver = new VMObserver();

        contextResponse = UserSession.getInstance().getUserContext();
        credentials = UserSession.getInstance().getUserCredentials();


        // PRINCIPAL
        btnPrincipal = (MenuButton) findViewById(R.id.home_btn_principal);
        // Each tab icon is wrapped with two colours, one for the selected state and one for
        // normal, and the same pattern repeats for every button below; selectMenuButton switches
        // the state that picks the colour.
        ColorFilteredStateDrawable statesPrincipal =  new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_home),
                getResources().getColor(R.color.tabbar_button_selected_color), getResources().getColor(R.color.tabbar_button_color));
        btnPrincipal.setIconDrawable(statesPrincipal);

        // CONSULTA
        btnSearch = (MenuButton) findViewById(R.id.home_btn_search);
        ColorFilteredStateDrawable statesSearch =  new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_consulta),
                getResources().getColor(R.color.tabbar_button_selected_color), getResources().getColor(R.color.tabbar_button_color));
        btnSearch.setIconDrawable(statesSearch);


        // MATERIAL
        btnMaterial = (MenuButton) findViewById(R.id.home_btn_material);
        ColorFilteredStateDrawable statesMaterial =  new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_material),
                getResources().getColor(R.color.tabbar_button_selected_color), getResources().getColor(R.color.tabbar_button_color));
        btnMaterial.setIconDrawable(statesMaterial);

        // EXTERNAL WEB ACCESS 1 - WEB
        btnExternalWebAcces = (MenuButton) findViewById(R.id.home_btn_web_acces);
        // The web tab takes its label from a string resource whose id UserSession supplies, not
        // from a fixed string.
        String title = getResources().getString(UserSession.getInstance().getLmsTitleId());
        btnExternalWebAcces.setTitleText(title);
        ColorFilteredStateDrawable statesWebAccess =  new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_web),
                getResources().getColor(R.color.tabbar_button_selected_color), getResources().getColor(R.color.tabbar_button_color));
        btnExternalWebAcces.setIconDrawable(statesWebAccess);

        // SCHOOL ATTENDANCE - FREQUENCIA
        btnSchoolAttendance = (MenuButton) findViewById(R.id.home_btn_school_attendance);
        ColorFilteredStateDrawable statesAttendance =  new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_frequencia),
                getResources().getColor(R.color.tabbar_button_selected_color), getResources().getColor(R.color.tabbar_button_color));
        btnSchoolAttendance.setIconDrawable(statesAttendance);

        // USER FEEDS - FEEDS
        btnUserFeeds = (MenuButton) findViewById(R.id.home_btn_user_feeds);
        ColorFilteredStateDrawable statesUserFeeds =  new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.icon_feed),
                getResources().getColor(R.color.tabbar_button_selected_color), getResources().getColor(R.color.tabbar_button_color));
        btnUserFeeds.setIconDrawable(statesUserFeeds);

        // MORE - MAIS
        btnMore = (MenuButton) findViewById(R.id.home_btn_more);
        ColorFilteredStateDrawable statesMore =  new ColorFilteredStateDrawable(getResources().getDrawable(R.drawable.ico_mais),
                getResources().getColor(R.color.tabbar_button_selected_color), getResources().getColor(R.color.tabbar_button_color));
        btnMore.setIconDrawable(statesMore);

        menuContainer = (ViewGroup) findViewById(R.id.home_menu_container);

        // All seven buttons share onClick, which tells them apart by view id.
        btnPrincipal.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnMaterial.setOnClickListener(this);
        btnSchoolAttendance.setOnClickListener(this);
        btnUserFeeds.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnExternalWebAcces.setOnClickListener(this);

        // Starts with the saved context when one matches, otherwise with index 0, so the context
        // list must not be empty. This also starts the first system-parameter load.
        updateEducationalContext(contextResponse.getContexts().get(getLastUsedContextPosition(contextResponse.getContexts())));
        // Constructed only after updateEducationalContext has set currentContext, which it
        // receives here.
        notificationPlayer = new NotificationPlayer(this, credentials, currentContext);
        // This first pass uses whatever parameters the session already holds. The menu is
        // evaluated again when the task started above returns.
        updateMenuVisibility();

        // PRINCIPAL is the first tab root, and a tab-root commit clears the back stack.
        selectSection(Section.PRINCIPAL, null);

        // Registration is asynchronous; the badge count and push listener are set up only in its
        // success callback.
        registerFcm();

        // The flag only says a notification should be handled; the message itself is read from
        // shared preferences by getPush, not from the intent.
        boolean shouldProcessNotification = getIntent().getBooleanExtra(Constant.ItentParams.SHOULD_PROCESS_NOTIFICATION, false);
        if (shouldProcessNotification) {
            PushMessage push = getPush();
            if (push != null) {
                UserSession.getInstance().setPushMessage(push);
                processNotification();
            }
        }

        // Paired with deleteObserver in onDestroy, so a finished activity gets no session-expiry
        // callbacks.
        VMApplication.getInstance().getGlobalObserver().addObserver(this);
        checkAndroidMStoragePermission();
    }

    /**
     * Works out all four optional tab buttons from the session's current parameters; it runs in
     * onCreate and again after every parameter load.
     */
    private void updateMenuVisibility() {
        sysParams = UserSession.getInstance().getSysParams().getSysParameters();
        Boolean hasMaterial = sysParams.isMaterialEnabled();
        Boolean hasSchoolClass = sysParams.isAttendanceEnabled();
        // Person type "2" is the only value that sets this flag, and it is needed for the web tab.
        Boolean isStudent = (credentials.getPersonType().equals("2"));
        // The web tab needs all four conditions. Boolean.parseBoolean gives true only for the text
        // "true" in any case, so if external_web_access_enabled is "true" but
        // external_web_access_show_in_tab_bar is "false", the button is hidden.
        Boolean hasLmsAcccess =  Boolean.parseBoolean(getResources().getString(R.string.external_web_access_enabled)) && isStudent
                && Boolean.parseBoolean(getResources().getString(R.string.external_web_access_show_in_tab_bar)) && sysParams.isLmsEnabled();

        // Feeds need both the resource flag and the server-side feed flag.
        Boolean hasFeeds = Boolean.parseBoolean(getResources().getString(R.string.user_feeds_enabled)) && sysParams.isFeedEnabled();

        hasCourseMaterial(hasMaterial);
        hasSchoolAttendance(hasSchoolClass);
        hasWebAccess(hasLmsAcccess);
        hasFeeds(hasFeeds);
    }

    /**
     * Takes the stored push message once. A missing or empty value gives null, and otherwise the
     * stored value is blanked before parsing, so the same message is not handled again on a later
     * launch.
     */
    private PushMessage getPush() {
        PushMessage message = null;
        String json = SharedPreferencesHelper.read(this, getString(R.string.shared_prefs_name), Constant.SharedPreferences.PUSH_MESSAGE, null);
        if (!TextUtils.isEmpty(json)) {
            // The stored value is overwritten with an empty string before the JSON is parsed, so
            // it is cleared even if parsing fails.
            SharedPreferencesHelper.write(this, getString(R.string.shared_prefs_name), Constant.SharedPreferences.PUSH_MESSAGE, "");
            message = PushMessage.createByJson(json, PushMessage.class);
        }
        return message;
    }

    public void showMenu(boolean show) {
        menuContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The push listener is cleared as well, so pushes that arrive after destruction do not try
        // to update this activity's buttons.
        VMApplication.getInstance().getGlobalObserver().deleteObserver(this);
        VMApplication.getInstance().getPushHelper().setPushHelperListener(null);
        super.onDestroy();
    }

    /**
     * Acts on the session's pending push only if checkPushToUser matches it to the logged-in
     * login. If not, the message stays in the session. Otherwise each branch marks it read before
     * acting, and it is cleared afterwards even when the payload type matches no branch.
     */
    private void processNotification() {
        if (UserSession.getInstance().getPushMessage() != null) {
            String alert = UserSession.getInstance().getPushMessage().getAlert();
            String strPayload = UserSession.getInstance().getPushMessage().getPayload();

            if (checkPushToUser(strPayload)) {
                Payload payload = Payload.createByJson(strPayload, Payload.class);

                // Payload types are compared ignoring case, so "al" and "AL" both take this
                // branch.
                if (payload.getPayloadType().equalsIgnoreCase("AL")) {
                    notificationPlayer.setNotificationRead(UserSession.getInstance().getPushMessage());
                    showInformation(getString(R.string.app_name), alert, "OK", null);

                } else if (payload.getPayloadType().equalsIgnoreCase("MT")) {
                    // The payload's file name fills both the file name and the displayed name
                    // before the player fetches the file.
                    ClassDisciplineFileListResponse.DisciplineFile disciplineFile = new ClassDisciplineFileListResponse.DisciplineFile();
                    disciplineFile.setClassDisciplineCode(payload.getClassDisciplineCode());
                    disciplineFile.setFileId(payload.getFileId());
                    disciplineFile.setFileName(payload.getFileName());
                    disciplineFile.setFileNameUI(payload.getFileName());
                    disciplineFile.setFileUrl(payload.getFileUrl());
                    notificationPlayer.setNotificationRead(UserSession.getInstance().getPushMessage());
                    notificationPlayer.getFile(disciplineFile);

                } else if (payload.getPayloadType().equalsIgnoreCase("RP")) { // Relatórios
                    // The active flag and description are set to fixed values. The two ids come
                    // from the payload through Integer.parseInt, which throws
                    // NumberFormatException if either is not numeric.
                    Report report = new Report();
                    report.setAtivo(true);
                    report.setDescricao("report");
                    report.setIdLayout(Integer.parseInt(payload.getIdLayout()));
                    report.setIdSql(Integer.parseInt(payload.getIdSql()));

                    // The same parameter dump that checkPushToUser reads is also passed as the
                    // report's parameters.
                    String params = Util.dumpParameters(strPayload);

                    notificationPlayer.setNotificationRead(UserSession.getInstance().getPushMessage());
                    notificationPlayer.buildReport(credentials, report, params);

                } else if (payload.getPayloadType().equalsIgnoreCase("PS")) { // Pesquisas
                    notificationPlayer.setNotificationRead(UserSession.getInstance().getPushMessage());

                    // Host and survey id are copied from the payload's parameter map into its own
                    // fields before the survey is shown.
                    payload.setSurveyHost(payload.getParameters().get("Host").getAsString());
                    payload.setIdPesquisa(payload.getParameters().get("IdPesquisa").getAsString());
                    notificationPlayer.showSurvey(payload.getIdPesquisa(), payload.getSurveyHost());

                }

                UserSession.getInstance().setPushMessage(null);
            }
        }
    }

    /**
     * Returns true only when the payload's parameters parse as JSON, contain "RA", and that value
     * equals the login ignoring case. For example, "ab12" against login "AB12" gives true. Empty
     * parameters, a null object, a missing key or an exception all give false.
     */
    private boolean checkPushToUser(String payload) {
        boolean result = false;
        String params = Util.dumpParameters(payload);
        if (!TextUtils.isEmpty(params)) {
            JSONObject json = Util.toJsonObject(params);
            if (json != null && json.has("RA")) {
                try {
                    String ra = json.getString("RA");
                    result = credentials.getLogin().equalsIgnoreCase(ra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Installed only after device registration succeeds. Both callbacks change views, so their
     * work is posted to the UI thread.
     */
    private PushHelper.PushHelperListener getPushHelperListener() {
        return new PushHelper.PushHelperListener() {
            @Override
            public void onNewPushReceived(PushMessage message) {
                // Pushes meant for another login are ignored and do not change the badge.
                if (checkPushToUser(message.getPayload())) {
                    Home.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The badge is read and then written back one higher, so with 3 unread
                            // it shows 4.
                            int badge = btnMore.getBadgeValue();
                            btnMore.setBadgeValue(badge + 1);

                            // If the notification screen is showing, it refreshes in place; for
                            // any other fragment, including none, the instanceof check fails and
                            // only the badge changes.
                            FragmentBase currentFragment = (FragmentBase) getSupportFragmentManager().findFragmentById(R.id.home_container);
                            if (currentFragment instanceof PushNotification) {
                                PushNotification pushNotification = (PushNotification) currentFragment;
                                pushNotification.update();
                            }
                        }
                    });
                }
            }

            @Override
            public void onConsumedPush() {
                // The mirror of a new push: a consumed push lowers the badge by one, so 4 becomes
                // 3.
                Home.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int badge = btnMore.getBadgeValue();
                        btnMore.setBadgeValue(badge - 1);
                    }
                });
            }
        };
    }

    /**
     * The callback is set before register() is called, so the registration result has somewhere to
     * go.
     */
    private void registerFcm() {
        VMApplication.getInstance().getPushHelper().setOnRegisterCallback(getRegistrationDeviceCallback());
        VMApplication.getInstance().getPushHelper().register();
    }

    /**
     * On success it sends the token, loads the unread count and installs the push listener, in
     * that order; on failure none of these run.
     */
    private PushHelper.OnRegisterCallback getRegistrationDeviceCallback() {
        return new PushHelper.OnRegisterCallback() {
            @Override
            public void onRegisterResult(boolean success, String registrationId) {
                if (success) {
                    registerDeviceToken(registrationId);
                    getPushCount(null);
                    VMApplication.getInstance().getPushHelper().setPushHelperListener(getPushHelperListener());
                }
            }
        };
    }

    /**
     * Person type is sent as an int via Integer.parseInt and the login as the identifier. The
     * task's result callback is empty, so this screen does nothing with the outcome.
     */
    private void registerDeviceToken(String registrationId) {
        SetDeviceTokenRequest request = new SetDeviceTokenRequest();
        request.setTokenId(registrationId);
        request.setBundleId(getString(R.string.bundle_id));
        request.setUserIdentifier(credentials.getLogin());
        request.setUserIdentifierType(Integer.parseInt(credentials.getPersonType()));

        SetDeviceTokenTask task = new SetDeviceTokenTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {

            }
        });
        task.execute(credentials.toString(), currentContext.toString(), request.toString());
    }

    /**
     * Only one of the two buttons is touched, depending on person type, using the cached sysParams
     * field.
     */
    private void checkMaterialOrAttendance() {
        if (credentials.getPersonType().equals("2")) {
            hasCourseMaterial(sysParams.isMaterialEnabled());
        } else {
            hasSchoolAttendance(sysParams.isAttendanceEnabled());
        }
    }

    /**
     * Calls the static clear of five fragment classes; this runs on every context change and on
     * logout.
     */
    public void clearFragments(){
        Search.clear();
        Material.clear();
        UserFeeds.clear();
        IATickets.clear();
        Principal.clear();
    }

    /**
     * Context changes go through here. The new context gets the user name, fragment statics are
     * cleared, and the context is saved and observers notified straight away, before the parameter
     * task returns. Cached tab fragments in mainTabs are kept.
     */
    private void updateEducationalContext(ContextResponse.EducationalContext context) {
        currentContext = context;
        currentContext.setUserName(contextResponse.getUserName());
        clearFragments();

        // On a result, the session gets the new parameters plus the material flag for person type
        // "2" or the attendance flag for any other type. Exceptions are only printed, and
        // updateMenuVisibility runs either way.
        GetLoginSysParametersTask sysParamsTask = new GetLoginSysParametersTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    if (taskResponse.getTo() != null) {
                        SysParamsResponse response = (SysParamsResponse) taskResponse.getTo();
                        UserSession.getInstance().setSysParams(response);
                        if (credentials.getPersonType().equals("2")) {
                            UserSession.getInstance().setMaterial(response.getSysParameters().isMaterialEnabled());
                        } else {
                            UserSession.getInstance().setSchoolClass(response.getSysParameters().isAttendanceEnabled());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateMenuVisibility();
            }
        });
        // The task is given the context passed in as an argument; it is the same object just
        // stored in currentContext.
        sysParamsTask.execute(credentials.toString(), context.toString());

        saveLastUsedContext(context);
        // Observers run before the new parameters arrive, so they see the new context with the
        // previous session parameters.
        contextObserver.notifyContextDidChange();
    }


    /**
     * Finds or builds the fragment for a section, highlights its tab button if it has one, then
     * commits it. selectedObj is cast to the type each section expects, so callers must pass that
     * type. A section with no case leaves fragment null and nothing is committed.
     */
    public void selectSection(Section section, Object selectedObj) {
        String tag = section.toString();
        Fragment fragment = null;

        // A cached fragment skips the create branch; only the seven tab sections are ever put into
        // the cache.
        if(mainTabs != null) {
            fragment = mainTabs.get(tag);
        }

        if (fragment == null) {
            switch (section) {
                // Tab sections highlight their button and store the new fragment, so the next call
                // takes the cached path.
                case PRINCIPAL:
                    selectMenuButton(btnPrincipal);
                    fragment = Principal.newInstance(this, getOnContextChange());
                    mainTabs.put(tag, fragment);
                    break;
                case SEARCH:
                    selectMenuButton(btnSearch);
                    fragment = Search.newInstance(this, getSearchListener());
                    mainTabs.put(tag, fragment);
                    break;
                case MATERIAL:
                    selectMenuButton(btnMaterial);
                    fragment = Material.newInstance(this, getMaterialListener());
                    mainTabs.put(tag, fragment);
                    break;
                // Both report sections build the same screen from the stored reportParamResponse
                // and differ only in where cancel goes: SEARCH here, PRINCIPAL for the favorite
                // variant.
                case BUILD_REPORT:
                    fragment = BuildReport.newInstance(this, (Report) selectedObj, reportParamResponse, getOnBuildReportCancel());
                    break;
                case BUILD_FAVORITE_REPORT:
                    fragment = BuildReport.newInstance(this, (Report) selectedObj, reportParamResponse, getOnBuildReportFavoriteCancel());
                    break;
                case DISCIPLINE_FILES:
                    // Unchecked generic cast: the caller must pass a list of DisciplineFile.
                    fragment = DisciplineFiles.newInstance(this, (List<ClassDisciplineFileListResponse.DisciplineFile>) selectedObj, getDisciplineFilesListener());
                    break;
                case SCHOOL_ATTENDANCE:
                    selectMenuButton(btnSchoolAttendance);
                    fragment = SchoolAttendance.newInstance(this);
                    mainTabs.put(tag, fragment);
                    break;
                case SCHOOL_APPROVAL:
                    fragment = SchoolApprovalAttendance.newInstance(this);
                    break;
                case MORE:
                    selectMenuButton(btnMore);
                    fragment = MoreItems.newInstance(this, getMoreItemsListener());
                    mainTabs.put(tag, fragment);
                    break;
                case PUSH_SETTINGS:
                    fragment = PushSettings.newInstance(this, getPushSettingsListener());
                    break;
                case PUSH_NOTIFICATIONS:
                    fragment = PushNotification.newInstance(this, getPushNotificationsListener());
                    break;
                case PUSH_NOTIFICATIONS_LIST:
                    fragment = PushNotificationList.newInstance(this, (ArrayList<PushMessage>) selectedObj, getPushNotificationListListener());
                    break;
                case SCHOOL_CLASS_NOTIFY:
                    fragment = SchoolClassPosts.newInstance(this, (ContextResponse.EducationalContext) selectedObj);
                    break;
                case CLASS_TIME_NATIVE:
                    fragment = ClassTimes.newInstance(this, (Report) selectedObj);
                    break;
                case CLASS_EVENT_NATIVE:
                    fragment = ClassEvents.newInstance(this, (Report) selectedObj);
                    break;
                case SCHOOL_FINANCE_ENTRIES:
                    fragment = SchoolFinanceEntries.newInstance(this, (Report) selectedObj);
                    break;
                case SCHOOL_SCORES:
                    fragment = SchoolScores.newInstance(this, getSchoolScoresListener(), (Report) selectedObj);
                    break;
                case SCHOOL_SCORE_DETAIL:
                    fragment = SchoolScoresDetail.newInstance(this, (Disciplines) selectedObj, schoolScoreText);
                    break;
                case EXTERNAL_WEB_ACCESS_1:
                    selectMenuButton(btnExternalWebAcces);
                    fragment = ExternalWebAccess1.newInstance(this);
                    mainTabs.put(tag, fragment);
                    break;
                case IA_TICKETS:
                    fragment = IATickets.newInstance(this, getIATicketsListener());
                    break;
                case IA_TICKET_DETAIL:
                    fragment = IATicketDetail.newInstance(this, (Tickets) selectedObj);
                    break;
                case IA_REQUEST_GROUPS:
                    fragment = IARequestGroups.newInstance(this, (IAGroupsResponse) selectedObj, getIARequestGroupListener());
                    break;
                case IA_REQUEST:
                    fragment = IARequest.newInstance(this, (Childs) selectedObj, getIARequestListener());
                    break;
                case IA_REQUEST_DETAIL:
                    fragment = IARequestDetail.newInstance(this, (IARequestTicketData) selectedObj, getIARequestDetailListener());
                    break;
                case USER_FEEDS:
                    selectMenuButton(btnUserFeeds);
                    fragment = UserFeeds.newInstance(this, getUserFeedsListener());
                    mainTabs.put(tag, fragment);
                    break;
                case CHAT_ROOMS:
                    fragment = ChatRooms.newInstance(this, getChatRoomsListener());
                    break;
                case CHAT_MESSAGE:
                    fragment = ChatMessages.newInstance(this, (Rooms) selectedObj);
                    break;
                case USER_FEED_COMMENTS:
                    fragment = FeedComments.newInstance(this, (Feeds) selectedObj, getUserFeedsListener());
                    break;
                case USER_FEED_LIKES:
                    fragment = FeedLikes.newInstance(this, (Feeds) selectedObj);
                    break;
                case STUDENT_FACES:
                    fragment = StudentFaces.newInstance(this, (Report) selectedObj);
                    break;
                case PROFILE_INFO:
                    fragment = Profile.newInstance(this, (String) selectedObj, getProfileListener());
                    break;
                case SCHOOL_CLASSES:
                    fragment = SchoolClasses.newInstance(this, contextResponse, getClassChanged());
                    break;
                case LIBRARY:
                    fragment = LibraryStart.newInstance(this, getLibraryStartListener());
                    break;
                case LIBRARY_SEARCH_RESULT:
                    fragment = LibrarySearchResult.newInstance(this, getLibrarySearchResultListener(), (LibrarySearchResponse) selectedObj);
                    break;
                case LIBRARY_SEARCH_RESULT_DETAIL:
                    fragment = LibrarySearchDetail.newInstance(this, getLibrarySearchDetailListener(), (SearchItems) selectedObj);
                    break;
                case LIBRARY_ITEM_DETAIL:
                    fragment = LibraryItemDetail.newInstance(this, (List<TitleDetails>) selectedObj);
                    break;
                case COACHING:
                    fragment = CoachingMain.newInstance(this);
                    break;
            }
        } else {
            switch (section) {
                case PRINCIPAL:
                    selectMenuButton(btnPrincipal);
                    break;
                case SEARCH:
                    selectMenuButton(btnSearch);
                    break;
                case MATERIAL:
                    selectMenuButton(btnMaterial);
                    break;
                case SCHOOL_ATTENDANCE:
                    selectMenuButton(btnSchoolAttendance);
                    break;
                case MORE:
                    selectMenuButton(btnMore);
                    break;
                case EXTERNAL_WEB_ACCESS_1:
                    selectMenuButton(btnExternalWebAcces);
                    break;
                case USER_FEEDS:
                    selectMenuButton(btnUserFeeds);
                    break;
                default:
                    break;
            }
        }
        if (fragment != null) {

            Boolean tabSelected = false;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // canBack decides both the animation and the kind of back-stack entry: a fragment that
            // can go back slides in as a pushed screen, and any other fragment fades in as a new
            // tab root.
            if (((FragmentBase) fragment).canBack()) {
                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
            } else {
                ft.setCustomAnimations(R.anim.mainfadein, R.anim.splashfadeout);
                tabSelected = true;
            }

            if (tabSelected) {
                // A tab switch clears the whole back stack, root entry included, before adding the new root.
                getSupportFragmentManager().popBackStackImmediate(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // For example, with a root plus two pushed screens on the stack, choosing a root
                // fragment pops all three and leaves only the new root entry.
                ft.replace(R.id.home_container, fragment).addToBackStack(BACK_STACK_ROOT_TAG).commit();
            } else {
                // Pushed screens are named after their section, which lets backToFragment return
                // to them later.
                ft.replace(R.id.home_container, fragment).addToBackStack(tag).commit();
            }
        }
    }

    /**
     * When the list runs out of messages, a back press is simulated, which leaves the empty
     * screen.
     */
    private PushNotificationList.PushNotificationListListener getPushNotificationListListener() {
        return new PushNotificationList.PushNotificationListListener() {
            @Override
            public void onEmptyList() {
                Home.this.onBackPressed();
            }

            @Override
            public void onOpenSurvey(String idPesquisa, String host) {
                showSurvey(idPesquisa, host);
            }
        };
    }

    private PushNotification.PushNotificationsListener getPushNotificationsListener() {
        return new PushNotification.PushNotificationsListener() {
            @Override
            public void onCategoryClick(List<PushMessage> messages) {
                Home.this.selectSection(Section.PUSH_NOTIFICATIONS_LIST, messages);
            }
        };
    }

    /**
     * Saving settings goes back to the More tab (cached, if it has been shown) and then shows a
     * confirmation toast.
     */
    private PushSettings.PushSettingsListener getPushSettingsListener() {
        return new PushSettings.PushSettingsListener() {
            @Override
            public void onSaveClick() {
                Home.this.selectSection(Section.MORE, null);
                Toast.makeText(Home.this, getString(R.string.save_categories_success), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Each More entry maps to one section. Close logs out through closeApp(false). The IA entry
     * sets the tickets fragment's static reload flag before it opens.
     */
    private MoreItems.MoreItemsListener getMoreItemsListener() {
        return new MoreItems.MoreItemsListener() {
            @Override
            public void onSchoolClassNotifyClick() {
                Home.this.selectSection(Section.SCHOOL_CLASSES, null);
            }

            @Override
            public void onProfileClick(String title) {
                Home.this.selectSection(Section.PROFILE_INFO, title);
            }

            @Override
            public void onCloseClick() {
                Home.this.closeApp(false);
            }

            @Override
            public void onIAClick() {
                IATickets.shouldReload = true;
                Home.this.selectSection(Section.IA_TICKETS, null);
            }

            @Override
            public void onNotificationClick() {
                Home.this.selectSection(Section.PUSH_NOTIFICATIONS, null);
            }

            @Override
            public void onChatClick() {
                Home.this.selectSection(Section.CHAT_ROOMS, null);
            }

            @Override
            public void onWebAccessClick() {
                Home.this.selectSection(Section.EXTERNAL_WEB_ACCESS_1, null);
            }

            @Override
            public void onLibraryClick() {
                Home.this.selectSection(Section.LIBRARY, null);
            }

            @Override
            public void onApprovalClick() {
                Home.this.selectSection(Section.SCHOOL_APPROVAL, null);
            }

            @Override
            public void onCoachingClick() {
                Home.this.selectSection(Section.COACHING, null);
            }
        };
    }

    /**
     * Cancel selects the Material tab, which, as a tab-root commit, clears the pushed file list
     * from the stack.
     */
    private DisciplineFiles.DisciplineFilesListener getDisciplineFilesListener() {
        return new DisciplineFiles.DisciplineFilesListener() {
            @Override
            public void onDisciplineFilesCancel() {
                Home.this.selectSection(Section.MATERIAL, null);
            }
        };
    }

    private Material.MaterialListener getMaterialListener() {
        return new Material.MaterialListener() {
            @Override
            public void onGetDisciplineFiles(List<ClassDisciplineFileListResponse.DisciplineFile> files) {
                Home.this.selectSection(Section.DISCIPLINE_FILES, files);
            }
        };
    }

    private SchoolClasses.OnSchoolClassesListener getClassChanged() {
        return new SchoolClasses.OnSchoolClassesListener() {
            @Override
            public void onSelectClass(ContextResponse.EducationalContext context) {
                Home.this.selectSection(Section.SCHOOL_CLASS_NOTIFY, context);
            }
        };
    }

    /**
     * A context picked on the principal screen goes through updateEducationalContext, so the
     * parameters reload and the menu is evaluated again.
     */
    private Principal.OnContextSelectListener getOnContextChange() {
        return new Principal.OnContextSelectListener() {
            @Override
            public void onSelect(ContextResponse.EducationalContext context) {
                Home.this.updateEducationalContext(context);
            }
        };
    }

    /**
     * The report parameters are stored before the section is selected, because BuildReport reads
     * the field while selectSection runs.
     */
    public Search.SearchListener getSearchListener() {
        return new Search.SearchListener() {
            @Override
            public void onSelectReportWithParameters(Report report, ReportParamResponse reportParamResponse) {
                Home.this.reportParamResponse = reportParamResponse;
                Home.this.selectSection(Section.BUILD_REPORT, report);
            }

            @Override
            public void onSelectReportClassTimeNative(Report report) {
                Home.this.selectSection(Section.CLASS_TIME_NATIVE, report);
            }

            @Override
            public void onSelectReportClassEventNative(Report report) {
                Home.this.selectSection(Section.CLASS_EVENT_NATIVE, report);
            }

            @Override
            public void onSelectReportSchoolFinanceEntriesNative(Report report) {
                Home.this.selectSection(Section.SCHOOL_FINANCE_ENTRIES, report);
            }

            @Override
            public void onSelectReportSchoolScoresNative(Report report) {
                Home.this.selectSection(Section.SCHOOL_SCORES, report);
            }

            @Override
            public void onSelectReportFacesNative(Report report) {
                Home.this.selectSection(Section.STUDENT_FACES, report);
            }
        };
    }

    private BuildReport.OnBuildReportCancel getOnBuildReportCancel() {
        return new BuildReport.OnBuildReportCancel() {
            @Override
            public void onBuildReportCancel() {
                Home.this.selectSection(Section.SEARCH, null);
            }
        };
    }

    private BuildReport.OnBuildReportCancel getOnBuildReportFavoriteCancel() {
        return new BuildReport.OnBuildReportCancel() {
            @Override
            public void onBuildReportCancel() {
                Home.this.selectSection(Section.PRINCIPAL, null);
            }
        };
    }

    /**
     * The subtitle is kept in a field because selectSection passes only one object, and the
     * discipline takes that slot.
     */
    private SchoolScores.SchoolScoresListener getSchoolScoresListener() {
        return new SchoolScores.SchoolScoresListener() {
            @Override
            public void onSchoolScoreClick(Disciplines discipline, String subtitleText) {
                Home.this.schoolScoreText = subtitleText;
                Home.this.selectSection(Section.SCHOOL_SCORE_DETAIL, discipline);
            }
        };
    }

    private IATickets.IATicketsListener getIATicketsListener() {
        return new IATickets.IATicketsListener() {
            @Override
            public void onAddClick(IAGroupsResponse groups) {
                Home.this.selectSection(Section.IA_REQUEST_GROUPS, groups);
            }

            @Override
            public void onSeeDetailClick(Tickets ticket) {
                Home.this.selectSection(Section.IA_TICKET_DETAIL, ticket);
            }
        };
    }

    private IARequestGroups.IARequestGroupsListener getIARequestGroupListener() {
        return new IARequestGroups.IARequestGroupsListener() {
            @Override
            public void onRequestClick(Childs request) {
                Home.this.selectSection(Section.IA_REQUEST, request);
            }
        };
    }

    /**
     * Sending a ticket sets the reload flag and pops back to the tickets entry, keeping that entry
     * and removing the screens pushed above it.
     */
    private IARequest.IARequestListener getIARequestListener() {
        return new IARequest.IARequestListener() {
            @Override
            public void onSendTicketClick() {
                IATickets.shouldReload = true;
                Home.this.backToFragment(Section.IA_TICKETS);
            }

            @Override
            public void onCompleteTicketClick(IARequestTicketData ticketData) {
                Home.this.selectSection(Section.IA_REQUEST_DETAIL, ticketData);
            }
        };
    }

    /**
     * Finishing a ticket takes the same path as sending one: the reload flag, then a pop back to
     * the tickets entry.
     */
    private IARequestDetail.IARequestDetailListener getIARequestDetailListener() {
        return new IARequestDetail.IARequestDetailListener() {
            @Override
            public void onfinishTicketClick() {
                IATickets.shouldReload = true;
                Home.this.backToFragment(Section.IA_TICKETS);
            }
        };
    }

    /**
     * One listener type serves both the feed list and the comments screen, which both receive a
     * new instance from this method.
     */
    private UserFeeds.FeedsListener getUserFeedsListener() {
        return new UserFeeds.FeedsListener() {
            @Override
            public void onOpenLink(Feeds feedData) {
                Home.this.selectSection(Section.USER_FEEDS_LINK_URL, feedData);
            }

            @Override
            public void onOpenComments(Feeds feed) {
                Home.this.selectSection(Section.USER_FEED_COMMENTS, feed);
            }

            @Override
            public void onOpenLikes(Feeds feed) {
                Home.this.selectSection(Section.USER_FEED_LIKES, feed);
            }
        };
    }

    private ChatRooms.ChatRoomsListener getChatRoomsListener() {
        return new ChatRooms.ChatRoomsListener() {
            @Override
            public void onSelectRoom(Rooms room) {
                Home.this.selectSection(Section.CHAT_MESSAGE, room);
            }
        };
    }

    private Profile.ProfileListener getProfileListener() {
        return new Profile.ProfileListener() {
            @Override
            public void onSelectConfig() {
                Home.this.selectSection(Section.PUSH_SETTINGS, null);
            }
        };
    }

    /**
     * Borrowed and booked items both open the same item-detail section with their title list.
     */
    private LibraryStart.LibraryStartListener getLibraryStartListener() {
        return new LibraryStart.LibraryStartListener() {
            @Override
            public void displaySearchResults(LibrarySearchResponse items) {
                Home.this.selectSection(Section.LIBRARY_SEARCH_RESULT, items);
            }

            @Override
            public void displayBorrowItemDetail(List<TitleDetails> titleDetailsList) {
                Home.this.selectSection(Section.LIBRARY_ITEM_DETAIL, titleDetailsList);
            }

            @Override
            public void displayBookingItemDetail(List<TitleDetails> titleDetailsList) {
                Home.this.selectSection(Section.LIBRARY_ITEM_DETAIL, titleDetailsList);
            }
        };
    }

    private LibrarySearchResult.LibrarySearchResultListener getLibrarySearchResultListener() {
        return new LibrarySearchResult.LibrarySearchResultListener() {
            @Override
            public void onSeeDetailClick(SearchItems searchItems) {
                Home.this.selectSection(Section.LIBRARY_SEARCH_RESULT_DETAIL, searchItems);
            }
        };
    }

    private LibrarySearchDetail.LibrarySearchDetailListener getLibrarySearchDetailListener() {
        return new LibrarySearchDetail.LibrarySearchDetailListener() {
            @Override
            public void onSeeItemClick(List<TitleDetails> titleDetailsList) {
                Home.this.selectSection(Section.LIBRARY_ITEM_DETAIL, titleDetailsList);
            }
        };
    }

    /**
     * The tab-click helpers all go through selectSection, so tapping the current tab again
     * recommits its cached fragment as a new root.
     */
    private void btnPrincipalClick() {
        selectSection(Section.PRINCIPAL, null);
    }

    private void btnSearchClick() {
        selectSection(Section.SEARCH, null);
    }

    private void btnMaterialClick() {
        selectSection(Section.MATERIAL, null);
    }

    private void btnSchoolAttendanceClick() {
        selectSection(Section.SCHOOL_ATTENDANCE, null);
    }

    private void btnWebAccessClick() {
        selectSection(Section.EXTERNAL_WEB_ACCESS_1, null);
    }

    /**
     * With hide true it acts like a home press: if the principal fragment is visible, the launcher
     * is started and this activity stays alive; otherwise the app returns to the principal tab.
     * With hide false it clears fragment statics and the session, then opens login.
     */
    private void closeApp(Boolean hide) {
        if (hide) {
            FragmentBase currentFragment = (FragmentBase) getSupportFragmentManager().findFragmentById(R.id.home_container);
            if (currentFragment != null && currentFragment instanceof Principal && currentFragment.isVisible()) {
                // An ACTION_MAIN intent with CATEGORY_HOME and NEW_TASK brings the device launcher
                // forward instead of finishing the activity.
                Intent main = new Intent(Intent.ACTION_MAIN);
                main.addCategory(Intent.CATEGORY_HOME);
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main);
            } else {
                selectSection(Section.PRINCIPAL, null);
                selectMenuButton(btnPrincipal);
            }
        } else {
            clearFragments();
            UserSession.getInstance().clearCurrent();
            showLogin();
        }
    }

    /**
     * finish() removes this activity, so pressing back on the login screen cannot bring it back.
     */
    private void showLogin() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        finish();
    }

    /**
     * The survey id and host travel as the intent extras "survey_id" and "survey_host".
     */
    private void showSurvey(String idPesquisa, String host) {
        Intent intent = new Intent(this, Survey.class);
        intent.putExtra("survey_id", idPesquisa);
        intent.putExtra("survey_host", host);
        startActivity(intent);
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
    }

    private void btnMoreClick() {
        selectSection(Section.MORE, null);
    }

    private void btnUserFeedsClick() {
        selectSection(Section.USER_FEEDS, null);
    }

    /**
     * The four has* helpers use GONE rather than INVISIBLE, so hidden buttons take up no room in
     * the bar.
     */
    private void hasCourseMaterial(boolean enabled) {
        btnMaterial.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void hasSchoolAttendance(boolean enabled) {
        btnSchoolAttendance.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void hasWebAccess(boolean enabled) {
        btnExternalWebAcces.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void hasFeeds(boolean enabled) {
        btnUserFeeds.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads messages in the background and sets the badge to the unread count, or to 0 when the
     * response reports failure. The optional callback runs after the badge is set, and neither
     * happens when the task returns no response object.
     */
    public void getPushCount(final Runnable runnableCallBack) {
        MyMessagesTask myMessages = new MyMessagesTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                if (taskResponse.getTo() != null) {
                    MyMessagesResponse messagesResponse = (MyMessagesResponse) taskResponse.getTo();
                    int badgeValue = 0;
                    if (messagesResponse.isSuccess()) {
                        badgeValue = getUnreadMessagesCount(messagesResponse.getMessages());
                    }
                    btnMore.setBadgeValue(badgeValue);

                    if (runnableCallBack != null) {
                        runnableCallBack.run();
                    }
                }
            }
        });
        myMessages.execute(credentials.toString(), currentContext.toString(), VMApplication.getInstance().getPushHelper().getToken());
    }

    /**
     * Counts messages whose read flag is false; for example, five messages with two read gives 3.
     */
    private int getUnreadMessagesCount(List<PushMessage> messages) {
        int result = 0;
        for (PushMessage item : messages) {
            if (!item.isRead()) {
                result++;
            }
        }
        return result;
    }

    private void unSelectAllMenuButtons() {
        btnPrincipal.setSelected(false);
        btnSearch.setSelected(false);
        btnUserFeeds.setSelected(false);
        btnMore.setSelected(false);
        btnMaterial.setSelected(false);
        btnSchoolAttendance.setSelected(false);
        btnExternalWebAcces.setSelected(false);
    }

    /**
     * All buttons are cleared first, so exactly one tab is highlighted afterwards.
     */
    public void selectMenuButton(MenuButton button) {
        unSelectAllMenuButtons();
        button.setSelected(true);
    }

    /**
     * Pops entries above the named one and keeps the named entry itself, since the flags are 0.
     * Tab roots are stored under BACK_STACK_ROOT_TAG rather than their section name, so only
     * pushed sections can be found; an unknown name pops nothing.
     */
    public void backToFragment(Section section) {
        getSupportFragmentManager().popBackStackImmediate(section.toString(), 0);
    }

    /**
     * A fragment that can go back is popped and then told about the back press; a root fragment is
     * told first and, unless it cancels closing, closeApp(true) follows. With no fragment, the app
     * is closed the same way.
     */
    @Override
    public void onBackPressed() {
        FragmentBase currentFragment = (FragmentBase) getSupportFragmentManager().findFragmentById(R.id.home_container);
        if (currentFragment != null) {
            if (currentFragment.canBack()) {
                // The pop happens only when the stack has entries, and the fragment's own
                // onBackPressed runs after the pop.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                    currentFragment.onBackPressed();
                }
            } else {
                if (!currentFragment.cancelCloseApp()) {
                    currentFragment.onBackPressed();
                    closeApp(true);
                } else {
                    currentFragment.onBackPressed();
                }
            }
        } else {
            closeApp(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btn_principal:
                btnPrincipalClick();
                break;
            case R.id.home_btn_search:
                btnSearchClick();
                break;
            case R.id.home_btn_material:
                btnMaterialClick();
                break;
            case R.id.home_btn_web_acces:
                btnWebAccessClick();
                break;
            case R.id.home_btn_school_attendance:
                btnSchoolAttendanceClick();
                break;
            case R.id.home_btn_user_feeds:
                btnUserFeedsClick();
                break;
            case R.id.home_btn_more:
                btnMoreClick();
                break;
        }
    }

    /**
     * Any notification from the global observer leads here. Work is posted to the activity's
     * handler, the progress dialog is hidden, and confirming the expired-session dialog logs out
     * through closeApp(false).
     */
    @Override
    public void update(Observable o, Object arg) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                Home.this.showConfirmation(getString(R.string.app_name), getString(R.string.expired_session_error), getString(R.string.ok), new Runnable() {
                    @Override
                    public void run() {
                        closeApp(false);
                    }
                }, null, null);
            }
        });
    }

    /**
     * Person type "3" reads the user_context_teacher key and every other type reads
     * user_context_student. The key is built from the same code fields saveLastUsedContext joins,
     * and the result is the first index whose key matches ignoring case. With three contexts and a
     * saved value equal to the second one's key, the result is 1; with nothing saved or no match,
     * it is 0.
     */
    private int getLastUsedContextPosition(List<ContextResponse.EducationalContext> contexts) {
        int position = 0;
        String value;
        if (credentials.getPersonType().equals("3")) {
            value = SharedPreferencesHelper.read(this, getString(R.string.shared_prefs_name), "user_context_teacher", null);
        } else {
            value = SharedPreferencesHelper.read(this, getString(R.string.shared_prefs_name), "user_context_student", null);
        }
        if (value != null) {
            for (int i = 0; i < contexts.size(); i++) {
                String contexto;
                if (credentials.getPersonType().equals("3")) {
                    contexto = contexts.get(i).getCodColigada() + contexts.get(i).getCodFilial() + contexts.get(i).getCodTipoCurso() + contexts.get(i).getCodPerlet() + contexts.get(i).getCodTurmaDisc();
                } else {
                    contexto = contexts.get(i).getCodColigada() + contexts.get(i).getCodFilial() + contexts.get(i).getCodTipoCurso() + contexts.get(i).getCodPerlet() + contexts.get(i).getCodHabilitacaoFilial();
                }
                if (value.equalsIgnoreCase(contexto)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Person type "3" joins the codes with the class-discipline code, and every other type joins
     * them with the branch qualification code. The lookup above must build its comparison string
     * the same way for a match.
     */
    private void saveLastUsedContext(ContextResponse.EducationalContext context) {
        String key;
        String value;
        if (credentials.getPersonType().equals("3")) {
            key = "user_context_teacher";
            value = context.getCodColigada() + context.getCodFilial() + context.getCodTipoCurso() + context.getCodPerlet() + context.getCodTurmaDisc();
        } else {
            key = "user_context_student";
            value = context.getCodColigada() + context.getCodFilial() + context.getCodTipoCurso() + context.getCodPerlet() + context.getCodHabilitacaoFilial();
        }
        SharedPreferencesHelper.write(this, getString(R.string.shared_prefs_name), key, value);
    }

    /**
     * The file branch runs only for INPUT_FILE_REQUEST_CODE while mFilePathCallback is set; on
     * newer APIs the result is an Uri array, on older ones a single Uri through mUM.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK && requestCode == INPUT_FILE_REQUEST_CODE) {
                    if (mFilePathCallback == null) {
                        return;
                    }
                    // A result without extras returns its data string as the only Uri; a result
                    // with extras returns mCameraPhotoPath instead, and that path is null-checked
                    // before use.
                    if (intent.getExtras() == null) {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    } else {
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    }
                }

                // The callback is completed even when results is null, as on cancel, and is then
                // cleared so a later result cannot be delivered to it twice.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                }
            } else {
                if (requestCode == INPUT_FILE_REQUEST_CODE && mUM != null) {
                    Uri uri = null;
                    // On the older path a cancelled or null intent gives a null Uri, which is
                    // still delivered before the callback is cleared.
                    if (intent != null && resultCode == Activity.RESULT_OK) {
                        uri = intent.getData();
                    }

                    mUM.onReceiveValue(uri);
                    mUM = null;
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The file name is "img_" plus a yyyyMMdd_HHmmss timestamp and an underscore.
     * File.createTempFile adds random characters before ".jpg" and creates the file in the public
     * Pictures directory, throwing IOException if that fails.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }
}
