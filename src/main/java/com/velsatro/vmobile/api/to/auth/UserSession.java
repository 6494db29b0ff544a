/*
 * Keeps one process-wide session: the signed-in credentials, each role's context reply, a push
 * message, two pending flags and the system parameters. The whole object is persisted as one
 * string under the user_session key in shared preferences. getInstance creates the object lazily,
 * and init must run before anything else, because load and save both use the stored Context.
 * Credentials and contexts sit in separate student and teacher slots, and lastAccessType ("2" or
 * "3") selects which slot the getters return.
 */
package com.velsatro.vmobile.api.to.auth;

import android.content.Context;
import android.text.TextUtils;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;

public final class UserSession extends To {

    private static UserSession instance;

    /**
     * Marking the Context transient keeps it out of Java serialization, and load never replaces
     * it.
     */
    private transient Context context;

    private boolean schoolClass;
    private boolean material;
    private String lastAccessType;
    private UserCredentials student;
    private UserCredentials teacher;
    private ContextResponse studentContext;
    private ContextResponse teacherContext;
    private PushMessage pushMessage;
    private SysParamsResponse sysParams;

    private UserSession() { }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Returns the singleton so the call can be chained, as in UserSession.getInstance().init(ctx).
     * Calling init again copies any stored state over the in-memory fields.
     */
    public UserSession init(Context context) {
        this.context = context;

        load();

        return instance;
    }

    public UserCredentials getStudent() {
        return student;
    }

    public UserCredentials getTeacher() {
        return teacher;
    }

    public boolean hasMaterial() {
        return material;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
        save();
    }

    public void setMaterial(boolean pendingMaterial) {
        // Clearing both flags first means at most one is true. For example, material true followed
        // by setSchoolClass(true) leaves material false, and setMaterial(false) leaves both false.
        clearMaterialAndSchoolClass();

        this.material = pendingMaterial;
        save();
    }

    public boolean hasSchoolClass() {
        return schoolClass;
    }

    public void setSchoolClass(boolean schoolClass) {
        clearMaterialAndSchoolClass();

        this.schoolClass = schoolClass;
        save();
    }

    private void clearMaterialAndSchoolClass() {
        material = false;
        schoolClass = false;
    }

    public void setUserCredentials(UserCredentials userCredentials) {
        // Person type "2" fills the student slot and "3" fills the teacher slot, dropping the
        // other. Any other type leaves both slots alone but still becomes lastAccessType, so
        // getUserCredentials then returns null.
        if (userCredentials.getPersonType().equals("2")) {
            this.student = userCredentials;
            this.teacher = null;
        } else if (userCredentials.getPersonType().equals("3")) {
            this.teacher = userCredentials;
            this.student = null;
        }
        this.lastAccessType = userCredentials.getPersonType();

        save();
    }

    public void clearCurrent() {
        // Only the token is cleared: the active credentials object stays and the other role's slot
        // is dropped. When both slots are filled, the student branch runs.
        if (student != null) {
            student.setToken(null);
            teacher = null;
        } else if (teacher != null) {
            teacher.setToken(null);
            student = null;
        }

        save();
    }

    public String getLastAccessType() {
        return lastAccessType;
    }

    public UserCredentials getUserCredentials() {
        // A null or empty lastAccessType, or any value other than "2" or "3", yields null.
        if (!TextUtils.isEmpty(lastAccessType) && lastAccessType.equals("2")) {
            return student;
        } else if (!TextUtils.isEmpty(lastAccessType) && lastAccessType.equals("3")) {
            return teacher;
        }
        return null;
    }

    public ContextResponse getUserContext() {
        UserCredentials userCredentials = getUserCredentials();
        // The slot is chosen by the person type of the current credentials, not by lastAccessType
        // directly.
        if (userCredentials != null && userCredentials.getPersonType().equals("2")) {
            return studentContext;
        } else if (userCredentials != null && userCredentials.getPersonType().equals("3")) {
            return teacherContext;
        }
        return null;
    }

    public void setUserContext(ContextResponse contextResponse) {
        UserCredentials userCredentials = getUserCredentials();
        // Without current credentials neither context changes, but save still runs.
        if (userCredentials != null && userCredentials.getPersonType().equals("2")) {
            this.studentContext = contextResponse;
            this.teacherContext = null;
        }
        else if (userCredentials != null && userCredentials.getPersonType().equals("3")) {
            this.teacherContext = contextResponse;
            this.studentContext = null;
        }

        save();
    }

    private void load() {
        String storedUserSessionJson = SharedPreferencesHelper.read(context,
                context.getString(R.string.shared_prefs_name), "user_session", null);

        if (!TextUtils.isEmpty(storedUserSessionJson)) {
            // Copying field by field instead of replacing instance keeps existing references to
            // the singleton valid and leaves context untouched.
            UserSession userSession = createByJson(storedUserSessionJson, UserSession.class);

            this.material = userSession.material;
            this.schoolClass = userSession.schoolClass;
            this.lastAccessType = userSession.lastAccessType;
            this.student = userSession.student;
            this.teacher = userSession.teacher;
            this.studentContext = userSession.studentContext;
            this.teacherContext = userSession.teacherContext;
            this.pushMessage = userSession.pushMessage;
            this.sysParams = userSession.sysParams;
        }
    }

    private void save() {
        // The whole object is stored under one key through toString, so every save rewrites all
        // fields.
        String userSessionJson = toString();
        SharedPreferencesHelper.write(context,
                context.getString(R.string.shared_prefs_name),
                "user_session", userSessionJson);
    }

    public SysParamsResponse getSysParams() {
        return sysParams;
    }

    public void setSysParams(SysParamsResponse sysParams){
        this.sysParams = sysParams;
    }

    public String getUrlId() {
       return getSysParams().getSysParameters().getVmUrlLmsId();
    }

    public int getLmsTitleId() {
        int title = R.string.external_web_access_title_1;
        // For example, id "2" picks title 2, while "1", "3" or any other integer keeps title 1.
        Integer urlId = Integer.parseInt(getUrlId());

        switch (urlId) {
            case 2:
                title = R.string.external_web_access_title_2;
                break;
        }

        return title;
    }
}
