/*
 * Wraps the attendance and approval endpoints of the RESTful service on the load-balance host:
 * calls under user/lp cover the service status, steps, class days and reading and posting
 * attendance, and calls under user/fa cover the approval side. Every method builds a URL with
 * format=json and the person type as l, and sends ctx and tk headers through the statically
 * imported HttpHelper.request. Each reports a 401 to the global observer as an expired token and
 * parses a non-empty body with createByJson. Null is returned on a 401, an empty body or any
 * caught exception, so callers must check for it.
 */
package com.velsatro.vmobile.api;

import static com.velsatro.vmobile.helper.HttpHelper.request;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse;
import com.velsatro.vmobile.api.to.attendance.StudentsApprovalResponse;
import com.velsatro.vmobile.api.to.attendance.StudentsAttendanceResponse;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalRequest;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalResponse;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceRequest;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceResponse;
import com.velsatro.vmobile.api.to.auth.LPServiceEnabledResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.util.Hashtable;

public final class SchoolAttendanceApi {

    /**
     * The URL is built before the try, so a null creds throws NullPointerException out of the
     * method. A null ctx or token instead fails inside the try, because Hashtable rejects null
     * values, and returns null.
     */
    public static LPServiceEnabledResponse isLPServiceEnabled(UserCredentials creds, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/lp/status?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), creds.getPersonType());
        // Stays null unless a non-401 reply with a body parses, so it is the single return value
        // for every failure path.
        LPServiceEnabledResponse lpServiceEnabledResponse = null;
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            // A 401 returns null after notifying, and the body is ignored even if present.
            Response resp = request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    // The bytes are decoded with the platform default charset, since no charset is
                    // passed to the String constructor.
                    String responseData = new String(resp.getData());
                    lpServiceEnabledResponse = LPServiceEnabledResponse.createByJson(responseData, LPServiceEnabledResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lpServiceEnabledResponse;
    }

    /**
     * Uses the lp steps path; getApprovalSteps returns the same response type from the fa path, so
     * the two results cannot be told apart by type alone.
     */
    public static AttendanceStepsResponse getAttendanceSteps(UserCredentials creds, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/lp/attendance/steps?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), creds.getPersonType());
        AttendanceStepsResponse attendanceStepsResponse = null;
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            Response resp = request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    attendanceStepsResponse = AttendanceStepsResponse.createByJson(responseData, AttendanceStepsResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attendanceStepsResponse;
    }

    /**
     * subClassId is sent as the subclass query value; a null becomes the text null through
     * String.format rather than being left out.
     */
    public static ClassDaysResponse getClassDays(UserCredentials creds, UserContext ctx, String subClassId) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/lp/attendance/classdays?subclass=%s&format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), subClassId, creds.getPersonType());
        ClassDaysResponse classDaysResponse = null;
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            Response resp = request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    classDaysResponse = ClassDaysResponse.createByJson(responseData, ClassDaysResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classDaysResponse;
    }

    /**
     * Step id, start date and end date fill three path segments in that order, with the subclass
     * in the query. Step 3, dates d1 and d2, subclass 9 and person type 2 give
     * .../students/3/d1/d2?subclass=9&format=json&l=2. The dates go in unencoded, so they must be
     * URL-safe.
     */
    public static StudentsAttendanceResponse getStudentsAttendance(UserCredentials creds, UserContext ctx, String attendanceStepId, String subClassId, String startAttendanceDate, String endAttendanceDate) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/lp/attendance/students/%s/%s/%s?subclass=%s&format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), attendanceStepId, startAttendanceDate, endAttendanceDate, subClassId, creds.getPersonType());
        StudentsAttendanceResponse studentsAttendanceResponse = null;
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            Response resp = request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    studentsAttendanceResponse = StudentsAttendanceResponse.createByJson(responseData, StudentsAttendanceResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studentsAttendanceResponse;
    }

    /**
     * Posts the text of postData as the body; a null postData throws inside the try before any
     * request is sent and returns null.
     */
    public static UpdateStudentAttendanceResponse updateStudentAttendance(UserCredentials creds, UserContext ctx, String subClassId, UpdateStudentAttendanceRequest postData) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/lp/attendance/update?subclass=%s&format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), subClassId, creds.getPersonType());
        UpdateStudentAttendanceResponse updateStudentAttendanceResponse = null;
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            // Uses POST with a body, while the read calls pass null as the body with GET.
            Response resp = request(requestUrl, RequestMethod.POST, headers, postData.toString());
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    updateStudentAttendanceResponse = UpdateStudentAttendanceResponse.createByJson(responseData, UpdateStudentAttendanceResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateStudentAttendanceResponse;
    }

    /**
     * Posts the text of postData to the fa update path; as in updateStudentAttendance, a null
     * postData fails before any request and yields null.
     */
    public static UpdateStudentApprovalResponse updateStudentApproval(UserCredentials creds, UserContext ctx, String subClassId, UpdateStudentApprovalRequest postData) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/fa/attendance/update?format=json&l=%s", VMApplication.getInstance().getLoadBalanceHost(), creds.getPersonType());
        UpdateStudentApprovalResponse updateStudentApprovalResponse = null;
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            Response resp = request(requestUrl, RequestMethod.POST, headers, postData.toString());
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    updateStudentApprovalResponse = UpdateStudentAttendanceResponse.createByJson(responseData, UpdateStudentApprovalResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateStudentApprovalResponse;
    }

    /**
     * Same path shape as getStudentsAttendance (step id, then start and end dates, then subclass)
     * but under fa and parsed as a StudentsApprovalResponse.
     */
    public static StudentsApprovalResponse getStudentsApproval(UserCredentials creds, UserContext ctx, String attendanceStepId, String subClassId, String startAttendanceDate, String endAttendanceDate) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/fa/attendance/students/%s/%s/%s?subclass=%s&format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), attendanceStepId, startAttendanceDate, endAttendanceDate, subClassId, creds.getPersonType());
        StudentsApprovalResponse studentsApprovalResponse = null;
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            Response resp = request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    studentsApprovalResponse = StudentsApprovalResponse.createByJson(responseData, StudentsApprovalResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studentsApprovalResponse;
    }

    public static AttendanceStepsResponse getApprovalSteps(UserCredentials creds, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/fa/attendance/steps?format=json&l=%s", VMApplication.getInstance().getLoadBalanceHost(), creds.getPersonType());
        AttendanceStepsResponse attendanceStepsResponse = null;
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            Response resp = request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    attendanceStepsResponse = AttendanceStepsResponse.createByJson(responseData, AttendanceStepsResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attendanceStepsResponse;
    }

    /**
     * Unlike getClassDays, takes no subclass; the request carries only format, the person type and
     * the ctx and tk headers.
     */
    public static ClassDaysResponse getApprovalClassDays(UserCredentials creds, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/fa/attendance/classdays?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), creds.getPersonType());
        ClassDaysResponse classDaysResponse = null;
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            Response resp = request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    classDaysResponse = ClassDaysResponse.createByJson(responseData, ClassDaysResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classDaysResponse;
    }

}
