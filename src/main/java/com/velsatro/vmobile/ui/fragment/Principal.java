/*
 * Home screen fragment that shows the user's favorite reports as a draggable icon grid, lets the
 * user switch the active educational context, and opens a report when its icon is tapped.
 * Favorites are loaded by an async task and cached in a static ReportResponse. onStart reuses that
 * cache and fetches only when the cache is null, which happens before the first load or after
 * clear(). A long press enters edit mode, drag callbacks reorder the cached list in place, and
 * leaving edit mode with back uploads the new order. Picking another context in the dialog updates
 * the field, notifies the listener and fetches the favorites again.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.BuildConfig;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.favorites.AddFavoriteReportTask;
import com.velsatro.vmobile.api.task.favorites.SetFavoriteReportIconsOrderTask;
import com.velsatro.vmobile.api.task.reports.GetReportParametersTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.api.to.favorites.ReportPrefOrder;
import com.velsatro.vmobile.api.to.favorites.UpdateIconsOrderRequest;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.FavIconAdapter;
import com.velsatro.vmobile.ui.widget.CustomNumberPicker;
import com.velsatro.vmobile.util.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Acts as the click listener for both the context icon and the context label, and overrides
 * update(Observable, Object) because newInstance registers each instance as an Observer of the
 * host's context observer.
 */
public class Principal extends FragmentBase implements View.OnClickListener {

    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    private OnContextSelectListener listener;
    /**
     * Index of the current context in the UserSession context list. It preselects the dialog
     * choice and stays 0 if prepareContextsView finds no match.
     */
    private int selectedContextIndex = 0;
    private TextView textViewSelectedContext;
    private ImageView imageViewContextIcon;
    private TextView textViewBuildInfo;
    private DynamicGridView gridFavoriteIcons;
    /**
     * Static, so it is shared by every instance and survives recreation of the view. Drag
     * callbacks mutate its report list in place, so the list order is the order that clicks index
     * into and that onBackPressed uploads.
     */
    private static ReportResponse reportResponse;
    private ImageView imageViewBG;
    /**
     * Set by any drag move and reset both on long press and on back, so only moves made in the
     * current edit session trigger an upload.
     */
    private boolean userDidSomeDragActions;


    /**
     * The context argument is cast to Home, so any other activity throws ClassCastException. The
     * listener is kept only in the field and is not stored in the arguments bundle.
     */
    public static Fragment newInstance(Context context, OnContextSelectListener listener) {
        Bundle params = new Bundle();
        Principal pf = (Principal) Fragment.instantiate(context, Principal.class.getName(), params);
        pf.listener = listener;
        ((Home) context).getContextObserver().addObserver(pf);
        return pf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.principal, container, false);
        // Credentials and the current context are read from the host Home each time the view is
        // created, so a recreated view picks up the host's current state.
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();

        TextView txtPersonName = (TextView) view.findViewById(R.id.principal_txt_person_name);
        // The person name is filled in only when the inflated label is still empty.
        if (txtPersonName.getText().length() == 0) {
            txtPersonName.setText(educationalContext.getUserName());
        }
        userDidSomeDragActions = false;
        gridFavoriteIcons = (DynamicGridView) view.findViewById(R.id.favoritesGrid);
        gridFavoriteIcons.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {

            }

            // Repeats the grid's move on the cached list by removing the item at the old index and
            // inserting it at the new one. For example, [A,B,C,D] moved from 0 to 2 becomes
            // [B,C,D] and then [B,C,A,D].
            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Report objectToMove = reportResponse.getReports().get(oldPosition);
                reportResponse.getReports().remove(oldPosition);
                reportResponse.getReports().add(newPosition, objectToMove);
                userDidSomeDragActions = true;
            }
        });

        // Starts edit mode at the pressed icon and disables pull to refresh while editing;
        // onBackPressed turns it back on.
        gridFavoriteIcons.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                gridFavoriteIcons.startEditMode(position);
                swipeContainer.setEnabled(false);
                userDidSomeDragActions = false;
                return true;
            }
        });


        gridFavoriteIcons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Position indexes the static list directly, so that list must stay in the same
                // order as the grid.
                Report report = reportResponse.getReports().get(position);
                // Native reports are routed by a case-insensitive type code to a matching
                // search-listener method. A code outside the five handled ones only reselects the
                // principal menu button. Non-native reports first fetch their parameters.
                if (report.isNative()) {
                    if (report.getTipo().equalsIgnoreCase("E")) {
                        ((Home) getActivity()).getSearchListener().onSelectReportClassTimeNative(report);
                    } else if (report.getTipo().equalsIgnoreCase("A")) {
                        ((Home) getActivity()).getSearchListener().onSelectReportClassEventNative(report);
                    } else if (report.getTipo().equalsIgnoreCase("J")) {
                        ((Home) getActivity()).getSearchListener().onSelectReportSchoolFinanceEntriesNative(report);
                    } else if (report.getTipo().equalsIgnoreCase("H")) {
                        ((Home) getActivity()).getSearchListener().onSelectReportSchoolScoresNative(report);
                    } else if (report.getTipo().equalsIgnoreCase("C")){
                        ((Home) getActivity()).getSearchListener().onSelectReportFacesNative(report);
                    }
                    ((Home) getActivity()).selectMenuButton(((Home) getActivity()).btnPrincipal);
                } else {
                    getReportParameters(report);
                }
            }
        });

        this.imageViewBG = (ImageView) view.findViewById(R.id.imgBG);
        this.imageViewContextIcon = (ImageView) view.findViewById(R.id.principal_context_icon);
        // Tints the context icon with the navbar text color.
        this.imageViewContextIcon.setColorFilter(getContext().getResources().getColor(R.color.default_navbar_textcolor));
        this.imageViewContextIcon.setOnClickListener(this);
        this.textViewSelectedContext = (TextView) view.findViewById(R.id.principal_selected_context_text);
        this.textViewSelectedContext.setOnClickListener(this);

        // The grid stays hidden until showFavorites decides whether there is anything to show.
        this.gridFavoriteIcons.setVisibility(View.INVISIBLE);
        this.swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads favorites without the background animation.
                getFavorites(false);
            }
        });
        this.swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);

        // Must run after textViewSelectedContext is assigned above, because it writes to that
        // view.
        prepareContextsView();

        // Build info is shown only when an approval host is configured
        Boolean isApprovalHost = Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.is_approval));
        // Boolean.parseBoolean yields true only for the text "true", ignoring case, so any other
        // resource value hides the build info.
        Boolean isApprovalApiHost = Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.is_approval_api));
        boolean visibleBuildInfo = (isApprovalHost || isApprovalApiHost);

        this.textViewBuildInfo = (TextView) view.findViewById(R.id.principal_build_info_text);
        this.textViewBuildInfo.setVisibility(visibleBuildInfo ? View.VISIBLE : View.GONE);
        if (visibleBuildInfo) {
            // Each host is chosen on its own. For example, is_approval true with is_approval_api
            // false shows the approval host next to the production API host.
            String host = (isApprovalHost ? getString(R.string.approval_host) : getString(R.string.production_host));
            String apiHost = (isApprovalApiHost ? getString(R.string.aproval_api_host) : getString(R.string.production_api_host));
            textViewBuildInfo.setText(String.format("Versão: %s \nBuild: %s \nHost1: %s\nHost2: %s", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, host, apiHost));
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no cache, the fetch is posted on the activity handler with a 500 ms delay, and only
        // while the fragment is attached. With a cache, it is shown at once without animation.
        if (Principal.reportResponse == null) {
            if (this.isAdded()) {
                ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFavorites(false);
                    }
                }, 500);
            }
        } else if (this.isAdded()) {
            showFavorites(Principal.reportResponse, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only acts while the grid is in edit mode. It leaves edit mode and re-enables pull
        // to refresh.
        if (this.gridFavoriteIcons != null && this.gridFavoriteIcons.isEditMode()) {
            this.gridFavoriteIcons.stopEditMode();
            this.swipeContainer.setEnabled(true);

            // Persist the new icon order after dragging
            if (this.userDidSomeDragActions) {
                this.userDidSomeDragActions = false;
                // One entry per report, keyed by getIdUserPref, with 1-based positions in the
                // current list order. For example, [B,C,A] is sent as B→1, C→2, A→3.
                List<ReportPrefOrder> iconsOrder = new ArrayList<ReportPrefOrder>();
                for (int i = 0; i < Principal.reportResponse.getReports().size(); i++) {
                    ReportPrefOrder iconOrder = new ReportPrefOrder();
                    iconOrder.setIdUserPref(Principal.reportResponse.getReports().get(i).getIdUserPref());
                    iconOrder.setNewPosition((i + 1));
                    iconsOrder.add(iconOrder);
                }
                UpdateIconsOrderRequest request = new UpdateIconsOrderRequest();
                request.setNewOrders(iconsOrder);
                // The running task is kept in the inherited service field, and its result callback
                // below does nothing.
                service = setFavoriesIconsOrderTask(request);
            }
        }
    }

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    public boolean cancelCloseApp() {
        // True only while the grid is in edit mode, which is exactly when onBackPressed has work
        // to do.
        return this.gridFavoriteIcons != null && this.gridFavoriteIcons.isEditMode();
    }

    /**
     * animate is passed through to showFavorites, and it is honored only when the fetched list is
     * not empty.
     */
    private void getFavorites(boolean animate) {
        // When offline, the refresh ends with a toast and no request is made.
        if (!NetworkHelper.isOnline(getActivity())) {
            finishFragment();
            Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
        } else {
            getFavoritesTask(animate);
        }
    }

    private AsyncTask<?, ?, ?> getFavoritesTask(final boolean animate) {
        // The request carries the current context plus the user's person type, both serialized
        // with toString as task arguments.
        UserContext userContext = new UserContext(educationalContext);
        userContext.setUsrType(credentials.getPersonType());
        return new AddFavoriteReportTask.GetFavoritesReportsTask(new TaskResult() {

            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    // finishFragment runs on every result. A null payload leaves the previous
                    // cache and grid untouched, and exceptions such as a failed cast are printed
                    // and swallowed.
                    finishFragment();
                    if (taskResponse.getTo() != null) {
                        Principal.reportResponse = (ReportResponse) taskResponse.getTo();
                        showFavorites(Principal.reportResponse, animate && !Principal.reportResponse.getReports().isEmpty());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(credentials.toString(), userContext.toString());
    }

    /**
     * The home_bg_swap_enabled resource picks the mode. Without swapping, only the grid's
     * visibility and adapter change. With swapping, the background also switches between the
     * splash and home images, with an optional crossfade.
     */
    private void showFavorites(ReportResponse reportResponse, Boolean animate) {
        final List<Report> favIconReports = reportResponse.getReports();
        Boolean swapBg = Boolean.parseBoolean(getResources().getString(R.string.home_bg_swap_enabled));
        if (!swapBg) {
            if (favIconReports.isEmpty()) {
                gridFavoriteIcons.setVisibility(View.INVISIBLE);
            } else {
                gridFavoriteIcons.setVisibility(View.VISIBLE);
                gridFavoriteIcons.setAdapter(new FavIconAdapter(getContext(), favIconReports, 4));
            }
        } else {
            if (favIconReports.isEmpty()) {
                imageViewBG.setImageResource(R.drawable.bg_splash);
                gridFavoriteIcons.setVisibility(View.INVISIBLE);
                if (animate) {
                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setInterpolator(new AccelerateInterpolator());
                    fadeOut.setDuration(1000);

                    // Crossfades from the home image to the splash image over 500 ms while the
                    // grid fades out over 1000 ms.
                    TransitionDrawable tdFadeIn = new TransitionDrawable(new Drawable[]{
                            getResources().getDrawable(R.drawable.bg_home),
                            getResources().getDrawable(R.drawable.bg_splash)
                    });

                    imageViewBG.setImageDrawable(tdFadeIn);
                    tdFadeIn.startTransition(500);
                    gridFavoriteIcons.startAnimation(fadeOut);
                }
            } else {
                gridFavoriteIcons.setAdapter(new FavIconAdapter(getContext(), favIconReports, 4));
                imageViewBG.setImageResource(R.drawable.bg_home);
                gridFavoriteIcons.setVisibility(View.VISIBLE);
                if (animate) {
                    // The reverse crossfade, splash to home over 500 ms, while the grid fades in
                    // over the same 500 ms.
                    Drawable[] backgrounds = new Drawable[2];
                    Resources res = getResources();
                    backgrounds[0] = res.getDrawable(R.drawable.bg_splash);
                    backgrounds[1] = res.getDrawable(R.drawable.bg_home);

                    TransitionDrawable crossfader = new TransitionDrawable(backgrounds);
                    imageViewBG.setImageDrawable(crossfader);
                    crossfader.startTransition(500);

                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setInterpolator(new DecelerateInterpolator());
                    fadeIn.setDuration(500);

                    gridFavoriteIcons.startAnimation(fadeIn);
                }
            }
        }
    }

    /**
     * Offline, it only shows a toast. Online, the task is stored in service before the progress
     * dialog appears, so cancelling the dialog cancels that task with interruption.
     */
    public void getReportParameters(final Report report) {
        if (!NetworkHelper.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
        } else {
            service = getReportParametersTask(report);
            ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    service.cancel(true);
                }
            });
        }
    }

    private AsyncTask<?, ?, ?> getReportParametersTask(final Report report) {
        final UserContext userContext = new UserContext(educationalContext);
        return new GetReportParametersTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    if (taskResponse.getTo() != null) {
                        ReportParamResponse reportParamResponse = (ReportParamResponse) taskResponse.getTo();
                        if (TextUtils.isEmpty(reportParamResponse.getError())) {

                            List<Param> params = ((ActivityBase) getActivity()).bindParameters(credentials, educationalContext, reportParamResponse.getReportParams());
                            // The report is built directly when bindParameters supplied a value
                            // for every parameter, or when the report has no parameters. For
                            // example, with 3 parameters, 3 bound values build the report, while 2
                            // bound values or null open the parameter screen.
                            if ((params != null && params.size() == reportParamResponse.getReportParams().size()) || reportParamResponse.getReportParams().size() == 0) {
                                buildReport(credentials, userContext, report, getParamsJson(params));
                            } else {
                                ((Home) getActivity()).getSearchListener().onSelectReportWithParameters(report, reportParamResponse);
                                finishFragment();
                            }

                        } else {
                            finishFragment();
                            // A non-empty error from the server is shown as a toast, and no report
                            // is built.
                            Toast.makeText(getActivity(), reportParamResponse.getError(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        finishFragment();
                    }
                } catch (Exception e) {
                    finishFragment();
                    e.printStackTrace();
                }
            }
        }).execute(credentials.toString(), userContext.toString(), Integer.toString(report.getIdSql()));
    }

    /**
     * Drops the shared cache so the next onStart fetches favorites again.
     */
    public static void clear() {
        Principal.reportResponse = null;
    }

    /**
     * Shows the current context name and finds its index in the session list by case-insensitive
     * name. The first match wins, and with no match the previous index is kept.
     */
    private void prepareContextsView() {
        textViewSelectedContext.setText(educationalContext.getContexto());
        for (int i = 0; i < UserSession.getInstance().getUserContext().getContexts().size(); i++) {
            if (this.educationalContext.getContexto().equalsIgnoreCase(UserSession.getInstance().getUserContext().getContexts().get(i).getContexto())) {
                this.selectedContextIndex = i;
                break;
            }
        }
    }

    /**
     * Choosing the already active context, compared by name ignoring case, does nothing. Any other
     * choice switches the context, notifies the listener, records the index and reloads favorites
     * without animation.
     */
    DialogInterface.OnClickListener getSelectedContextListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!UserSession.getInstance().getUserContext().getContexts().get(which).getContexto().equalsIgnoreCase(educationalContext.getContexto())) {
                    educationalContext = UserSession.getInstance().getUserContext().getContexts().get(which);
                    textViewSelectedContext.setText(educationalContext.getContexto());
                    listener.onSelect(educationalContext);
                    selectedContextIndex = which;
                    getFavorites(false);
                }
            }
        };
    }

    /**
     * Items are built in the same order as the session context list, so the dialog's which value
     * indexes that list. The OK button has an empty handler, and choices take effect as soon as
     * they are tapped.
     */
    void displayContexts() {
        ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
        AlertDialog.Builder adb = new AlertDialog.Builder(cw);
        adb.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        adb.setTitle(getResources().getString(R.string.education_context_titulo));

        ArrayList<String> contexts = new ArrayList<>();
        for (ContextResponse.EducationalContext context : UserSession.getInstance().getUserContext().getContexts()) {
            contexts.add(context.getContexto());
        }
        CharSequence[] itens = contexts.toArray(new CharSequence[contexts.size()]);
        adb.setSingleChoiceItems(itens, this.selectedContextIndex, getSelectedContextListener());
        adb.show();
    }

    /**
     * The dialog is shown first and then its window is resized to the default display's width,
     * keeping the height from its current layout attributes.
     */
    public void showPickerAlertDialog(Context context, CustomNumberPicker picker, int height, int width) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(picker);

        AlertDialog dlg = alertDialog.show();
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The window is only available after show(), which is why the resize follows it.
        dlg.getWindow().setLayout(display.getWidth(), lp.height);
    }

    @Override
    public void onClick(View v) {
        // The icon and the label share one case, so tapping either opens the context chooser.
        switch (v.getId()) {
            case R.id.principal_context_icon:
            case R.id.principal_selected_context_text: {
                displayContexts();
                break;
            }
        }
    }

    /**
     * Sends the serialized order request with the current context and person type, and its result
     * callback does nothing.
     */
    private AsyncTask<?, ?, ?> setFavoriesIconsOrderTask(UpdateIconsOrderRequest request) {
        UserContext userContext = new UserContext(educationalContext);
        userContext.setUsrType(credentials.getPersonType());
        return new SetFavoriteReportIconsOrderTask(new TaskResult() {

            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {

            }
        }).execute(credentials.toString(), userContext.toString(), request.toString());
    }

    /**
     * Callback through which the host learns which context the user chose in the dialog.
     */
    public interface OnContextSelectListener {
        void onSelect(ContextResponse.EducationalContext context);
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
