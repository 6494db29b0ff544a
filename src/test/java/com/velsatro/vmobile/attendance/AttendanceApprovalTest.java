/*
 * Has a signed-in teacher approve absences from More on a tall screen, then reads the absences and
 * approvalWebPortal sections of StandInServer's store to check what was saved. Both the step and
 * the date spinners must be chosen, in either order, before the student rows load. select runs the
 * main looper around a settle so the delayed loads finish. The second test first launches an
 * absence on the attendance tab, then finds it awaiting approval under a new step and date.
 */
package com.velsatro.vmobile.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.AppDriver;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VRobolectricTestRunner;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.fragment.SchoolApprovalAttendance;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Absence approval from More (on a tall screen, so the student rows show). */
@RunWith(VRobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AttendanceApprovalTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
        driver.signInTeacher();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void teacherJustifiesAnAbsence() {
        openApproval();
        assertTrue(driver.fragment() instanceof SchoolApprovalAttendance);
        // Step 1 and the date at position 1 load the absences of that day.
        select(R.id.school_approval_spr_steps, 1);
        select(R.id.school_approval_spr_launch_date, 1);
        assertEquals("02/03/2026", ((Spinner) driver.view(R.id.school_approval_spr_launch_date)).getSelectedItem().toString());

        // Only the absent students, each with a box only where the absence is.
        assertEquals(2, ((ListView) driver.view(R.id.school_approval_list_students)).getChildCount());
        // In row 0 the a box shows unticked and the b box is GONE; in row 1 the b box is already
        // ticked.
        assertEquals("Bruno Alves", ((TextView) row(0).findViewById(R.id.student_list_item_txt_student)).getText().toString());
        assertFalse(box(0, R.id.student_list_item_cbx_a).isChecked());
        assertEquals(View.GONE, box(0, R.id.student_list_item_cbx_b).getVisibility());
        assertTrue(box(1, R.id.student_list_item_cbx_b).isChecked());
        CheckBox portal = driver.view(R.id.school_approval_portal_cbx);
        assertFalse(portal.isChecked());

        // Ticking row 0 and the portal box, then saving, leaves both absences of that date
        // justified and adds one portal entry for the date.
        box(0, R.id.student_list_item_cbx_a).performClick();
        portal.performClick();
        driver.click(R.id.school_approval_btn_save);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aprovação de frequência foi enviada com sucesso", shadowOf(done).getMessage().toString());
        // Row 0 is student 20231002 and row 1 is 20231003; both end with IsJustified "1", and the
        // portal entry has FrequencyAvailableWeb true.
        assertEquals("1", absence("20231002", "2026-03-02").get("IsJustified").getAsString());
        assertEquals("1", absence("20231003", "2026-03-02").get("IsJustified").getAsString());
        JsonObject shown = StandInServer.store().section("approvalWebPortal").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("2026-03-02", shown.get("Date").getAsString());
        assertTrue(shown.get("FrequencyAvailableWeb").getAsBoolean());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();

        driver.click(R.id.home_btn_more);
        openApproval();
        select(R.id.school_approval_spr_steps, 1);
        select(R.id.school_approval_spr_launch_date, 1);
        // Opening the screen again reads the saved state back: row 0's a box and the portal box
        // are ticked.
        assertTrue(box(0, R.id.student_list_item_cbx_a).isChecked());
        assertTrue(((CheckBox) driver.view(R.id.school_approval_portal_cbx)).isChecked());

        // Picking the date before the step loads the students too.
        driver.click(R.id.home_btn_more);
        openApproval();
        select(R.id.school_approval_spr_launch_date, 1);
        select(R.id.school_approval_spr_steps, 1);
        assertEquals(2, ((ListView) driver.view(R.id.school_approval_list_students)).getChildCount());
        // Unticking row 0 and saving turns its IsJustified back to "0".
        box(0, R.id.student_list_item_cbx_a).performClick();
        driver.click(R.id.school_approval_btn_save);
        assertEquals("0", absence("20231002", "2026-03-02").get("IsJustified").getAsString());
    }

    @Test
    public void anAbsenceLaunchedOnTheAttendanceTabAwaitsApproval() {
        openApproval();
        // Before any launch on a later step, the approval step spinner has two entries.
        assertEquals(2, ((Spinner) driver.view(R.id.school_approval_spr_steps)).getCount());

        driver.click(R.id.home_btn_school_attendance);
        // On the attendance tab: step 2, date 3, the first student's a box marked absent, then the
        // save dialog confirmed.
        select(R.id.school_attendance_spr_steps, 2);
        select(R.id.school_attendance_spr_launch_date, 3);
        ((ListView) driver.view(R.id.school_attendance_list_students)).getChildAt(0).findViewById(R.id.student_list_item_cbx_a).performClick();
        driver.click(R.id.school_attendance_btn_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        driver.click(R.id.home_btn_more);
        openApproval();
        Spinner steps = driver.view(R.id.school_approval_spr_steps);
        // The approval screen now offers a third step with three dates; the launched day is at
        // position 2, and its first row has the a box unticked, awaiting approval.
        assertEquals("2º Bimestre", steps.getItemAtPosition(2).toString());
        Spinner days = driver.view(R.id.school_approval_spr_launch_date);
        assertEquals(3, days.getCount());
        assertEquals("27/04/2026", days.getItemAtPosition(2).toString());
        select(R.id.school_approval_spr_steps, 2);
        select(R.id.school_approval_spr_launch_date, 2);
        assertEquals("Ana Souza", ((TextView) row(0).findViewById(R.id.student_list_item_txt_student)).getText().toString());
        assertFalse(box(0, R.id.student_list_item_cbx_a).isChecked());
    }

    private void openApproval() {
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_school_approval_container);
    }

    private void select(int spinner, int position) {
        ((Spinner) driver.view(spinner)).setSelection(position);
        // Idling one second before and after settle lets delayed loads run, both those the
        // selection posts and those posted while settling.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        driver.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private View row(int position) {
        return ((ListView) driver.view(R.id.school_approval_list_students)).getChildAt(position);
    }

    private CheckBox box(int position, int id) {
        return (CheckBox) row(position).findViewById(id);
    }

    /**
     * Linear search of stored absences by student id and ISO date; a missing pair fails the test
     * with an AssertionError instead of returning null.
     */
    private static JsonObject absence(String studentId, String date) {
        for (JsonElement element : StandInServer.store().section("absences").getAsJsonArray()) {
            JsonObject absence = element.getAsJsonObject();
            if (absence.get("StudentId").getAsString().equals(studentId) && absence.get("Date").getAsString().equals(date)) {
                return absence;
            }
        }
        throw new AssertionError("no absence of " + studentId + " on " + date);
    }
}
